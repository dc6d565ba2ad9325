/*
 * Describes one behaviour detail of a condition, with -1 defaults for both count bounds. It also
 * converts its loosely typed data into a country-to-number map.
 */
package com.vellaria.ad.util.customuservalue;

import java.util.HashMap;
import java.util.Map;

/**
 * One detail of a condition: a behaviour with its count bounds (-1 = none), its weight, and optional per-country values.
 */
public class CustomEventConditionDetail {
    private String behavior;
    private int minTimes = -1;
    private int maxTimes = -1;
    private double coefficient;
    /**
     * Kept untyped; only getDataAsMapStrDouble interprets it, and only when it is a map.
     */
    private Object data;

    public String getBehavior() {
        return behavior;
    }

    public int getMinTimes() {
        return minTimes;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public double getCoefficient() {
        return coefficient;
    }

    /** The {@code data} object as country code to value, or null when it is not such a map. */
    public Map<String, Double> getDataAsMapStrDouble() {
        if (!(data instanceof Map)) {
            return null;
        }
        // A new map is built on every call, so changing it does not affect data.
        Map<String, Double> result = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
            // Entries with a null key or a non-numeric value are dropped. Example: {"US": 2, "DE":
            // "x"} gives {"US": 2.0}, and numeric keys become their string form.
            if (e.getKey() != null && e.getValue() instanceof Number) {
                result.put(String.valueOf(e.getKey()), ((Number) e.getValue()).doubleValue());
            }
        }
        return result;
    }
}
