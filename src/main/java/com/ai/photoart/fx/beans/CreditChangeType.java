package com.ai.photoart.fx.beans;

import com.ai.photoart.fx.StringHelper;

public @interface CreditChangeType {
    String SUBS_BENEFITS = StringHelper.a("", "");
    String PURCHASE_CREDITS = StringHelper.a("", "");
    String FAILURE_REFUND = StringHelper.a("", "");
    String CUSTOM_VIDEO_SWAP = StringHelper.a("", "");
}
