/*
 * Converts between epoch-millisecond timestamps, calendar fields and formatted strings. Most
 * builders and field readers share one static Calendar in the default zone. Each call first
 * overwrites that calendar with set or setTimeInMillis and reads the result straight after.
 * getDayOfWeek and formatTimestamp build their own Calendar instead. formatDate goes through
 * formatTimestamp with the class pattern and turns any failure into an empty string.
 */
package com.ai.photoart.fx.common.utils;

import com.ai.photoart.fx.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static final String dateFormatPattern = StringDecoder.decode("", "");

    public static final String alternateFormat = StringDecoder.decode("", "");

    private static Calendar calendar = Calendar.getInstance();

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("",
            Locale.getDefault());

    public static String formatDuration(long d){
        // Milliseconds are cut to whole seconds first: for d = 125000, v = 125, m = 2 and s = 5.
        // Minutes are not wrapped into hours, so d = 3725000 gives m = 62 and s = 5.
        long v = d / 1000, s = Math.max(0, v % 60), m = Math.max(0, v / 60);
        return String.format(Locale.US, StringDecoder.decode("", ""), m, s);
    }

    public static String formatDate(long timestamp) {
        try {
            return formatTimestamp(timestamp, dateFormatPattern);
        } catch (Exception e) {
            // formatTimestamp throws for a pattern SimpleDateFormat rejects; that case and any
            // other exception give an empty string.
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Create Date
     */
    public static Date createDate(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
            int minute, int second) {
        // Month is zero-based as in Calendar, so 0 is January; the millisecond field keeps
        // whatever the shared calendar last held.
        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, second);
        return calendar.getTime();
    }

    /**
     * Create Date, optionally shifted by the zone and DST offsets
     */
    public static Date createDateWithOffset(int year, int monthOfYear, int dayOfMonth,
            int hourOfDay, int minute, int second, boolean isUTC) {
        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, second);
        // shift by ZONE_OFFSET, then by DST_OFFSET
        if (isUTC) {
            // For a zone at UTC+1 that is observing DST, both offsets are 3600000, so the result
            // moves two hours later; a zone west of UTC has a negative offset and moves it
            // earlier.
            calendar.add(Calendar.MILLISECOND, calendar.get(Calendar.ZONE_OFFSET));
            calendar.add(Calendar.MILLISECOND, calendar.get(Calendar.DST_OFFSET));
        }
        return calendar.getTime();
    }

    /**
     * Get year,month,day from date
     */
    public static int[] getYearMonthDay(long timeStamp) {
        // MONTH comes back zero-based, so a March timestamp puts 2 in the second slot.
        calendar.setTimeInMillis(timeStamp);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Get year,month,day,hour,minute from date
     */
    public static int[] getDateTimeFields(long timeStamp) {
        calendar.setTimeInMillis(timeStamp);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)};
    }


    public static int getDayOfWeek(long timeStamp, TimeZone timeZone) {
        int dayOfWeek = 0;
        try {
            // A local Calendar is used so that changing its zone leaves the shared one untouched.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);
            if (timeZone == null) {
                calendar.setTimeZone(TimeZone.getDefault());
            } else {
                calendar.setTimeZone(timeZone);
            }
            // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so 0 is returned only when an
            // exception was caught.
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayOfWeek;
    }

    /**
     * timestamp to {@link String}
     */
    public static String formatTimestamp(long timestamp, String format) {
        // A new formatter is built on every call, using the default locale and the default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * year,month,day convert Date to timestamp
     */
    public static long toMillis(int year, int monthOfYear, int dayOfMonth, int hourOfDay,int minute) {
        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0);
        // Seconds and milliseconds are zeroed, so equal inputs give equal results whatever earlier
        // calls left in the shared calendar.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
