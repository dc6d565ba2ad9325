/*
 * Date helpers that build, format and compare times in milliseconds with java.util.Calendar, using
 * the device's default time zone and locale. createDate, createDateWithOffset, toDateFields,
 * daysInMonth, timeToMillis and the zone-offset helpers set or read one shared static Calendar, so
 * each call starts from whatever that instance last held. format, dayOfWeek, daysBetween and
 * startOfDay build their own. The pattern constants come from StringDecoder and feed the three
 * fixed-pattern formatters, which return an empty string instead of throwing.
 */
package com.vellaria.ad.util;

import android.util.Pair;

import com.ai.photoart.fx.StringDecoder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    public static final String DEFAULT_PATTERN = StringDecoder.decode("", "");
    public static final String SECOND_PATTERN = StringDecoder.decode("", "");
    public static final String THIRD_PATTERN = StringDecoder.decode("", "");
    public static final String FOURTH_PATTERN = StringDecoder.decode("", "");
    public static final String FIFTH_PATTERN = StringDecoder.decode("", "");
    public static final String SIXTH_PATTERN = StringDecoder.decode("", "");
    public static final String SEVENTH_PATTERN = StringDecoder.decode("", "");
    /**
     * Month values given to this calendar are zero-based, as Calendar expects, so 0 is January.
     */
    private static Calendar calendar = Calendar.getInstance();
    private static SimpleDateFormat formatter = new SimpleDateFormat("", Locale.getDefault());

    /**
     * Only the six given fields change. Milliseconds keep whatever value the shared calendar held
     * before.
     */
    public static Date createDate(int year, int month, int date, int h, int m, int s) {
        calendar.set(year, month, date, h, m, s);
        return calendar.getTime();
    }

    /**
     * With withOffset, the zone offset and DST offset are read after the fields are set and then
     * added. For a zone at UTC+2 with no DST, 10:00 comes back as 12:00.
     */
    public static Date createDateWithOffset(int year, int month, int date, int h, int m, int s, boolean withOffset) {
        calendar.set(year, month, date, h, m, s);
        if (withOffset) {
            calendar.add(Calendar.MILLISECOND, calendar.get(Calendar.ZONE_OFFSET));
            calendar.add(Calendar.MILLISECOND, calendar.get(Calendar.DST_OFFSET));
        }
        return calendar.getTime();
    }

    /**
     * A failure, such as SimpleDateFormat rejecting the pattern, is printed and becomes an empty
     * string.
     */
    public static String formatDefault(long millis) {
        try {
            return format(millis, DEFAULT_PATTERN);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String formatSecondPattern(long millis) {
        try {
            return format(millis, SECOND_PATTERN);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String formatThirdPattern(long millis) {
        try {
            return format(millis, THIRD_PATTERN);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a new formatter and Calendar on each call, so it leaves the shared calendar alone. It
     * throws for a pattern SimpleDateFormat rejects.
     */
    public static String format(long millis, String pattern) {
        DateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(millis);
        return df.format(calendar2.getTime());
    }

    /**
     * Returns year, zero-based month, day of month, 24-hour hour and minute, in that order.
     * Seconds are dropped.
     */
    public static int[] toDateFields(long millis) {
        calendar.setTimeInMillis(millis);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
    }

    /**
     * Moves the shared calendar to the 1st of the month at 01:01 through timeToMillis, then asks
     * for the real last day. A leap-year February (month 1) gives 29.
     */
    public static int daysInMonth(int year, int month) {
        calendar.setTimeInMillis(timeToMillis(year, month, 1, 1, 1));
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns Calendar.SUNDAY (1) through Calendar.SATURDAY (7). A null zone falls back to the
     * default zone, and any exception yields 0.
     */
    public static int dayOfWeek(long dateMillis, TimeZone timeZone) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateMillis);
            if (timeZone == null) {
                calendar.setTimeZone(TimeZone.getDefault());
            } else {
                calendar.setTimeZone(timeZone);
            }
            return calendar.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static void clearTimeOfDay(Calendar calendar2) {
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Both ends are cut to local midnight before the subtraction, so days are counted by calendar
     * date. 23:00 on one day to 01:00 the next gives 1.
     */
    public static int daysBetween(long startMillis, long endMillis) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startMillis);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endMillis);
        clearTimeOfDay(start);
        clearTimeOfDay(end);
        return (int) TimeUnit.MILLISECONDS.toDays(end.getTimeInMillis() - start.getTimeInMillis());
    }

    /**
     * Truncates toward zero: 90 minutes gives 1, and minus 90 minutes gives -1.
     */
    public static int hoursBetween(long startMillis, long endMillis) {
        return (int) TimeUnit.MILLISECONDS.toHours(endMillis - startMillis);
    }

    /**
     * Offsets come from the shared calendar's current fields, so the DST part depends on the time
     * that calendar was last set to.
     */
    public static long addZoneOffset(long timeZoneMillis) {
        return calendar.get(Calendar.ZONE_OFFSET) + timeZoneMillis + calendar.get(Calendar.DST_OFFSET);
    }

    public static long subtractZoneOffset(long timeZoneMillis) {
        return timeZoneMillis - calendar.get(Calendar.ZONE_OFFSET) - calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * Uses its own Calendar and returns local midnight of the day that holds timeMillis.
     */
    public static long startOfDay(long timeMillis) {
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timeMillis);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        return calendar2.getTimeInMillis();
    }

    /**
     * The gap is taken as an absolute value, so argument order does not matter. Up to 15 seconds
     * the exact count is returned. Above that it is floored to a multiple of five and shown as a
     * range joined by a decoded separator; 23 seconds gives 20 and 25.
     */
    public static String formatElapsedBucket(long paidTriggerTimeStamp, long purchasedTimeStamp) {
        long purchaseElapsedSecond = Math.abs(purchasedTimeStamp - paidTriggerTimeStamp) / 1000;
        String s = String.valueOf(purchaseElapsedSecond);
        if (purchaseElapsedSecond > 15) {
            long base = (purchaseElapsedSecond / 5) * 5;
            return base + StringDecoder.decode("", "") + (base + 5);
        }
        return s;
    }

    /**
     * Seconds and milliseconds are zeroed, so equal inputs always give the same millis.
     */
    public static long timeToMillis(int year, int month, int day, int hour, int minute) {
        calendar.set(year, month, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Under one minute both parts are 0. Under an hour only minutes are set, so 90000 gives (0,
     * 1). From an hour up, 5400000 gives (1, 30). Exactly 60000 takes the hour branch and still
     * gives (0, 1).
     */
    public static Pair<Integer, Integer> toHoursMinutes(long durationMillis) {
        int hours = 0;
        int minutes = 0;
        if (durationMillis >= 60000) {
            if (durationMillis <= 60000 || durationMillis >= 3600000) {
                hours = (int) (durationMillis / 3600000);
                minutes = (int) ((durationMillis % 3600000) / 60000);
            } else {
                minutes = (int) (durationMillis / 60000);
            }
        }
        return new Pair<>(hours, minutes);
    }
}
