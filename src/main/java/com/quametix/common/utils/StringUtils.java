/*
 * String helpers: copying plain text to the clipboard and reshaping names with regexes. Null input
 * comes back as null.
 */
package com.quametix.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text helpers: clipboard copy and cleaning names for use in headers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Does nothing when there is no context or no clipboard service. The clip label is "text".
     */
    public static void copyToClipboard(Context context, String text) {
        if (context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Turns runs of white space into one underscore.
     */
    public static String replaceMatches(String text) {
        // Trims first, so "  my  photo " becomes "my_photo".
        return text == null ? null : text.trim().replaceAll("\\s+", "_");
    }

    /**
     * Keeps letters, digits, '_', '-' and '.' only.
     */
    public static String removeSpecialChars(String text) {
        // Example: "my file(1).png" becomes "myfile1.png".
        return text == null ? null : text.replaceAll("[^A-Za-z0-9_.\\-]", "");
    }
}
