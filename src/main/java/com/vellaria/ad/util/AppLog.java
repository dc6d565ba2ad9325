/*
 * Holds the logging calls used across this package; every method has an empty body, so calling any
 * of them produces no output and has no effect beyond evaluating its arguments.
 */
package com.vellaria.ad.util;

import com.ai.photoart.fx.StringDecoder;

/** Logging entry points; all of them are no-ops. */
public class AppLog {

    private static final String TAG = StringDecoder.decode("", "");

    public static void printInfo(String msg) {
    }


    public static void printInfoPair(String key, String value) {
    }

    public static void printError(String msg) {
    }


    public static void printErrorPair(String key, String value) {
    }

    public static void printDebug(String msg) {
    }

    public static void printDebugPair(String key, String value) {
    }

}
