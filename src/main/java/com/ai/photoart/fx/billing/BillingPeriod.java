/*
 * Parses a store period string once into three immutable counts and answers unit, length and
 * equality questions from them. Weeks are folded into days during parsing, so P1W and P7D give
 * equal objects with equal hashes.
 */
package com.ai.photoart.fx.billing;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A store billing period (ISO 8601, e.g. P1W, P1M, P1Y) split into years, months and days.
 */
public class BillingPeriod {

    public static final int UNIT_DAY = 0;
    public static final int UNIT_WEEK = 1;
    public static final int UNIT_MONTH = 2;
    public static final int UNIT_YEAR = 3;

    /**
     * Groups 1 to 4 are years, months, weeks and days in that order; the whole string must match,
     * so time parts such as PT1H, or lowercase letters, give no match.
     */
    private static final Pattern ISO_PERIOD = Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    private final int years;
    private final int months;
    private final int days;

    private BillingPeriod(int years, int months, int days) {
        this.years = years;
        this.months = months;
        this.days = days;
    }

    /**
     * Null, empty or unmatched input gives a zero period rather than an error; for P1Y2W3D the
     * result is 1 year, 0 months and 2*7+3 = 17 days.
     */
    public static BillingPeriod parse(@Nullable String period) {
        if (TextUtils.isEmpty(period)) {
            return new BillingPeriod(0, 0, 0);
        }
        Matcher m = ISO_PERIOD.matcher(period);
        if (!m.matches()) {
            return new BillingPeriod(0, 0, 0);
        }
        return new BillingPeriod(number(m.group(1)), number(m.group(2)), number(m.group(3)) * 7 + number(m.group(4)));
    }

    private static int number(@Nullable String group) {
        // An absent group counts as 0; digits too large for int make parseInt throw
        // NumberFormatException.
        return group == null ? 0 : Integer.parseInt(group);
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }

    public long toTotalMonths() {
        return years * 12L + months;
    }

    /**
     * The largest unit the period is counted in.
     */
    public int getUnit() {
        // Checks run from the largest unit down, so P1Y6M is UNIT_YEAR, P14D is UNIT_WEEK, and
        // P10D or the zero period is UNIT_DAY.
        if (years > 0) {
            return UNIT_YEAR;
        }
        if (months > 0) {
            return UNIT_MONTH;
        }
        if (days > 0 && days % 7 == 0) {
            return UNIT_WEEK;
        }
        return UNIT_DAY;
    }

    /**
     * Length of the period in days (a month counted as 30, a year as 365).
     */
    public long getDuration() {
        // For example, P1Y2M gives 365 + 60 = 425; the long literals keep the sum from overflowing
        // int.
        return years * 365L + months * 30L + days;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BillingPeriod)) {
            return false;
        }
        BillingPeriod that = (BillingPeriod) o;
        return years == that.years && months == that.months && days == that.days;
    }

    @Override
    public int hashCode() {
        return Objects.hash(years, months, days);
    }
}
