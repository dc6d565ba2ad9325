/*
 * Groups face swap task status strings built by AppSettings.key at runtime, so as non-constant
 * values they cannot serve as switch case labels.
 */
package com.ai.photoart.fx.beans;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;

public @interface FaceSwapTaskStatus {
    String PROCESSING = AppSettings.key(StringDecoder.decode("", ""), "processing");

    String SUCCESS = AppSettings.key(StringDecoder.decode("", ""), "success");

    String FAILED = AppSettings.key(StringDecoder.decode("", ""), "failed");
}
