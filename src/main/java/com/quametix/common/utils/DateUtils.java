/*
 * Static helpers that format dates with decoded patterns under Locale.ENGLISH. Each call creates
 * its own SimpleDateFormat, so no formatter is shared between threads, and the private constructor
 * throws so the class cannot be instantiated.
 */
package com.quametix.common.utils;

import com.ai.photoart.fx.StringDecoder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    private DateUtils() {
        throw new UnsupportedOperationException(StringDecoder.decode("", ""));
    }

    /**
     * 格式化时间戳
     *
     * @param timestamp 时间戳
     */
    public static String formatTimestamp(long timestamp) {
        return new SimpleDateFormat(StringDecoder.decode("", ""), Locale.ENGLISH)
                .format(new Date(timestamp));
    }

    /**
     * 格式化当前时间
     */
    public static String now() {
        return new SimpleDateFormat(StringDecoder.decode("", ""), Locale.ENGLISH).format(new Date());
    }

    /**
     * 按指定时区格式化当前时间
     */
    public static String nowInTimeZone() {
        DateFormat df = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone(StringDecoder.decode("", "")));
        return df.format(new Date());
    }

    /**
     * The current time is formatted in the decoded zone and then parsed by a formatter left in the
     * default time zone. Unless the pattern carries a zone field, the returned millis read the
     * target zone's wall-clock time as if it were local time. A ParseException returns 0.
     */
    public static long nowInTimeZoneMillis() {
        DateFormat df = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.ENGLISH);
        String utc = DateUtils.nowInTimeZone();
        try {
            return df.parse(utc).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
