/*
 * Writes error messages and throwables to the Android log under one tag, adding the device id in
 * brackets once setDeviceId has stored one.
 */
package com.ai.photoart.fx.common.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Error reporting: errors go to the log, tagged with the device id once it is known.
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * volatile, so an id set on one thread is seen by logging on any other.
     */
    private static volatile String deviceId;

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, TextUtils.isEmpty(deviceId) ? String.valueOf(message) : message + " [" + deviceId + "]", throwable);
    }

    public static void error(String message, Throwable throwable) {
        logError(message, throwable);
    }

    public static void logException(Throwable throwable) {
        logError(throwable == null ? null : throwable.getMessage(), throwable);
    }
}
