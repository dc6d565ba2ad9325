/*
 * Shows a toast and quietly skips it when the context is null.
 */
package com.quametix.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }
}
