/*
 * Groups string constants naming kinds of credit change, each computed from a decoded string when
 * the type initializes.
 */
package com.ai.photoart.fx.beans;

import com.ai.photoart.fx.StringDecoder;

public @interface CreditChangeType {
    String SUBS_BENEFITS = StringDecoder.decode("", "");
    String PURCHASE_CREDITS = StringDecoder.decode("", "");
    String FAILURE_REFUND = StringDecoder.decode("", "");
    String CUSTOM_VIDEO_SWAP = StringDecoder.decode("", "");
}
