/*
 * Logging facade whose verbose, debug, info, warn and error overloads, with or without a tag, all
 * have empty bodies, so calls compile and do nothing. TAG holds a decoded default tag.
 */
package com.quametix.common.utils;

import com.ai.photoart.fx.StringDecoder;

public class LogUtils {
    private LogUtils() {
        throw new UnsupportedOperationException(StringDecoder.decode("", ""));
    }

    private static final String TAG = StringDecoder.decode("", "");

    public static void verbose(String msg) {
    }

    public static void verbose(String tag, String msg) {
    }

    public static void debug(String msg) {
    }

    public static void debug(String tag, String msg) {
    }

    public static void info(String msg) {
    }

    public static void info(String tag, String msg) {
    }

    public static void warn(String msg) {
    }

    public static void warn(String tag, String msg) {
    }

    public static void error(String msg) {
    }

    public static void error(String tag, String msg) {
    }
}
