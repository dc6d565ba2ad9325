/*
 * Groups string constants naming why a face swap task failed, each computed from a decoded string
 * when the type initializes.
 */
package com.ai.photoart.fx.beans;

import com.ai.photoart.fx.StringDecoder;

/**
 * 换脸任务失败原因
 */
public @interface FaceSwapTaskErrorType {

    // 敏感内容
    String PROHIBITED_CONTENT = StringDecoder.decode("", "");


    String NO_FACE = StringDecoder.decode("", "");

    /**
     * 本地超时
     */
    String LOCAL_TIMEOUT = StringDecoder.decode("", "");
}
