/*
 * Sums the lengths of a lazily created text list into a cached total, using -1 as the
 * not-yet-computed marker, and builds log text from the values.
 */
package com.vellaria.ad.util;

import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class TextLengthTracker {
    /**
     * Stays -1 until a sum above zero is found. A zero sum leaves it at -1, so the next call sums
     * again.
     */
    private long totalLength = -1;
    private List<String> texts;

    private List<String> getTexts() {
        if (texts == null) {
            texts = new ArrayList<>();
        }
        return texts;
    }

    /**
     * Null and empty text both count as 0.
     */
    private long measureLength(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return text.length();
    }

    /**
     * Ensure the total length of the track values is cached
     */
    private void ensureTotalLength() {
        // For example, texts "ab", null and "cde" sum to 5, which is cached.
        if (totalLength < 0) {
            long len = 0;
            for (String text : getTexts()) {
                len += measureLength(text);
            }
            if (len > 0) {
                totalLength = len;
            }
        }
        if (totalLength < 0) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            // Reached only when the sum was 0, so -1 is logged.
            logValue(totalLength);
        }
    }

    /**
     * Measure the total length of the track values and log them
     */
    private void computeAndLogLength() {
        if (totalLength < 0) {
            long len = 0;
            for (String text : getTexts()) {
                len += measureLength(text);
            }
            if (len > 0) {
                totalLength = len;
            }
            // Logs the fresh sum, even 0, but only when the total was not yet cached.
            logValue(len);
            logNamedValue(StringDecoder.decode("", ""), len);
        }
        if (totalLength < 0) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            logValue(totalLength);
        }
    }

    private void logPadding(String text) {
        if (TextUtils.isEmpty(text)) {
            // An empty text logs 8.0 and then 16; any other text logs only 16.
            logValue(16 / 2.0f);
        }
        logValue(16);
    }

    public void logValue(float textLen) {
        StringDecoder.decode("", "");
        new StringBuilder()
                .append(StringDecoder.decode("", ""))
                .append(textLen);
    }

    public void logNamedValue(String key, float textLen) {
        StringDecoder.decode("", "");
        new StringBuilder()
                .append(key)
                .append(StringDecoder.decode("", ""))
                .append(textLen);
    }
}
