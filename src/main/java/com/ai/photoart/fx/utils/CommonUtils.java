/*
 * Small shared helpers: title-casing words, rounding half away from zero, comparing two timestamps
 * by local calendar day, and listing the app's assets under a path that StringDecoder supplies.
 */
package com.ai.photoart.fx.utils;

import android.content.res.AssetManager;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class CommonUtils {
    public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
    public static final int SECONDS_PER_DAY = 24 * 60 * 60;

    /**
     * Runs the same split-and-capitalise pass twice, each time splitting on the separator that
     * AppSettings.key returns; only the first character of each non-empty word is uppercased, the
     * rest is kept as is, and empty pieces from repeated separators are dropped.
     */
    @NonNull
    public static String toTitleCase(@NonNull String input) {
        String[] words = input.split(AppSettings.key(StringDecoder.decode("", ""), " "));
        StringBuilder sb = new StringBuilder();

        for (String w : words) {
            if (!w.isEmpty()) {
                String f = w.substring(0, 1).toUpperCase();
                String r = w.substring(1);
                sb.append(f).append(r).append(" ");
            }
        }

        words = sb.toString().trim().split(AppSettings.key(StringDecoder.decode("", ""), " "));

        sb = new StringBuilder();

        for (String w : words) {
            if (!w.isEmpty()) {
                String f = w.substring(0, 1).toUpperCase();
                String r = w.substring(1);
                sb.append(f).append(r).append(AppSettings.key(StringDecoder.decode("", ""), " "));
            }
        }

        String finalStr = sb.toString().trim();

        if (finalStr.endsWith(AppSettings.key(StringDecoder.decode("", ""), " "))) {
            finalStr = finalStr.substring(0, finalStr.length() - 1);
        }

        return finalStr;
    }

    /**
     * Adding 5 and dividing by 10 yields x + 0.5 (or x - 0.5), and the int cast truncates toward
     * zero: 1.5 gives 2.0 and so 2, 1.4 gives 1.9 and so 1, and -1.5 gives -2. NaN fails both
     * tests and returns 0.
     */
    public static int roundHalfAway(float x) {
        if (x > 0) {
            return (int) ((10 * x + 5) / 10); // 四舍五入（0.5向上）
        } else if (x < 0) {
            return (int) ((10 * x - 5) / 10); // 负数处理：-0.5向下更远（如-1.5→-2）
        }
        return 0;
    }

    /**
     * Both checks must pass; pairs a full day or more apart are rejected before any time zone
     * lookup.
     */
    public static boolean isSameDay(final long timestampInMillis1, final long timestampInMillis2) {
        long interval = timestampInMillis1 - timestampInMillis2;
        return interval < MILLIS_PER_DAY
                && interval > -1L * MILLIS_PER_DAY
                && getLocalDayNumber(timestampInMillis1) == getLocalDayNumber(timestampInMillis2);
    }

    /**
     * Shifts the timestamp by the default zone's offset at that instant, then counts whole days.
     * With an offset of 3,600,000 ms, 82,800,000 gives 1 but 3,600,000 gives 0, so two times 22
     * hours apart count as different days.
     */
    private static long getLocalDayNumber(final long timestampMillis) {
        final long tz = TimeZone.getDefault().getOffset(timestampMillis);
        return (timestampMillis + tz) / (MILLIS_PER_DAY);
    }

    /**
     * An IOException yields a new empty list; otherwise the list is a fixed-size view over the
     * returned array.
     */
    public static List<String> listAssets() {
        AssetManager assetManager = App.context().getResources().getAssets();
        try {
            String[] assets = assetManager.list(StringDecoder.decode("", ""));
            return Arrays.asList(assets);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
