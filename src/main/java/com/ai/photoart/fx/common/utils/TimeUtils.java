/*
 * Renders a millisecond duration as minutes and seconds through a pattern the caller supplies.
 */
package com.ai.photoart.fx.common.utils;

import java.util.Locale;

/**
 * Durations as text.
 */
public class TimeUtils {

    /** Formats a duration in milliseconds with a pattern that takes minutes and seconds, e.g. "%02d:%02d". */
    public static String formatDuration(long durationMillis, String pattern) {
        // 125400 ms gives "02:05"; negatives show as zero; minutes go past 59, so 3723000 ms gives
        // "62:03".
        long totalSeconds = Math.max(0, durationMillis) / 1000;
        return String.format(Locale.US, pattern, totalSeconds / 60, totalSeconds % 60);
    }
}
