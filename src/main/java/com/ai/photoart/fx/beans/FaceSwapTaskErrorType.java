package com.ai.photoart.fx.beans;

import com.ai.photoart.fx.StringHelper;

/**
 * 换脸任务失败原因
 */
public @interface FaceSwapTaskErrorType {

    // 敏感内容
    String PROHIBITED_CONTENT = StringHelper.a("", "");


    String NO_FACE = StringHelper.a("", "");

    /**
     * 本地超时
     */
    String LOCAL_TIMEOUT = StringHelper.a("", "");
}
