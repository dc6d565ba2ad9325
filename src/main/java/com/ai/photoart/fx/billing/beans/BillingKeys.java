/*
 * Holds two string constants, each produced by a StringDecoder.decode call.
 */
package com.ai.photoart.fx.billing.beans;

import com.ai.photoart.fx.StringDecoder;

public @interface BillingKeys{
	String KEY_PRIMARY =  StringDecoder.decode("", "");
	String KEY_SECONDARY =  StringDecoder.decode("", "");
}
