/*
 * Resource reads that never throw: a failed lookup gives an empty string.
 */
package com.quametix.common.utils;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * Reads resources, giving an empty text when the resource is missing.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(Context context, @StringRes int resId) {
        // Any exception, such as an unknown id, gives "" instead of a crash, so callers never get
        // null.
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }
}
