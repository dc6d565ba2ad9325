package com.ai.photoart.fx.beans;

import com.ai.photoart.fx.StringHelper;

public @interface FaceSwapTaskStatus {
    String PROCESSING = StringHelper.a("", "");

    String SUCCESS = StringHelper.a("", "");

    String FAILED = StringHelper.a("", "");
}
