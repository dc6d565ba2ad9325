/*
 * Keeps a static install timestamp, and each time it is set, logs events through AdEventTracker
 * when the time since it counts as the next day or as 24 to 48 hours.
 */
package com.vellaria.ad.util;

import android.content.Context;

import com.ai.photoart.fx.StringDecoder;
import com.vellaria.ad.manager.AdEventTracker;

import java.util.concurrent.TimeUnit;

public class LaunchTracker {

    private static final String eventOne = StringDecoder.decode("", "");
    private static final String eventTwo = StringDecoder.decode("", "");
    private static final String eventThree = StringDecoder.decode("", "");


    public static boolean isSecondDay(Context context) {
        long now = System.currentTimeMillis();
        // Whole hours are truncated, so 47 h 59 min counts as 47 and passes while 48 h fails. With
        // installTime still 0 the hour count is huge and this returns false.
        long diff = now - installTime;
        int hours = (int) TimeUnit.MILLISECONDS.toHours(diff);
        return hours >= 24 && hours < 48;
    }

    public static boolean isNextDay(Context context) {
        long now = System.currentTimeMillis();
        int days = DateUtils.daysBetween(installTime, now);
        return days == 1;
    }

    /**
     * Stays 0 until one of the setters runs; both checks read it.
     */
    private static long installTime = 0;

    public static void updateInstallTime(Context context) {
        // Taken from the last recorded event time rather than from a parameter. Both checks can
        // log in the same call.
        installTime = AdEventTracker.getLastEventTime(context);

        if (isNextDay(context)) {
            AdEventTracker.logEventName(StringDecoder.decode("", ""));
        }
        if (isSecondDay(context)) {
            AdEventTracker.logEventName(StringDecoder.decode("", ""));
        }
    }

    public static void setInstallTime(Context context, long installTime) {
        LaunchTracker.installTime = installTime;
        if (isNextDay(context)) {
            AdEventTracker.logEventName(StringDecoder.decode("", ""));
        }
        if (isSecondDay(context)) {
            AdEventTracker.logEventName(StringDecoder.decode("", ""));
        }
    }

    public static class EventKeys {
        public static final String keyOne = StringDecoder.decode("", "");
        public static final String keyTwo = StringDecoder.decode("", "");
    }
}
