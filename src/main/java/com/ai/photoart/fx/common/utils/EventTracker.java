/*
 * Forwards events to AnalyticsUtils in one of three shapes: a bare name, one key/value pair, or a
 * varargs list of pairs turned into an ordered map. Every other method is an alias of one of these
 * three.
 */
package com.ai.photoart.fx.common.utils;

import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static entry points that log an app event, with optional parameters, to Firebase Analytics.
 */
public final class EventTracker {

    /**
     * No instances; only the static methods are used.
     */
    private EventTracker() {
    }

    public static void logEvent(@NonNull String eventName) {
        AnalyticsUtils.logSimpleEvent(eventName);
    }

    public static void logEvent(@NonNull String eventName, String key, String value) {
        AnalyticsUtils.logStringEvent(eventName, key, value);
    }

    @SafeVarargs
    public static void logEvent(@NonNull String eventName, Pair<String, ?>... params) {
        // LinkedHashMap keeps the pairs in call order; a repeated key keeps its last value.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Pair<String, ?> p : params) {
            // Null pairs and pairs with a null key are dropped. A null value is sent as "", and
            // any other value as its String.valueOf text, e.g. Integer 3 becomes "3".
            if (p != null && p.first != null) {
                map.put(p.first, p.second == null ? "" : String.valueOf(p.second));
            }
        }
        AnalyticsUtils.logEventParams(eventName, map);
    }

    public static void track(@NonNull String eventName, String key, String value) {
        logEvent(eventName, key, value);
    }

    @SafeVarargs
    public static void track(@NonNull String eventName, Pair<String, ?>... params) {
        logEvent(eventName, params);
    }

    public static void trackWithName(@NonNull String eventName, String key, String value) {
        logEvent(eventName, key, value);
    }

    public static void trackEvent(@NonNull String eventName) {
        logEvent(eventName);
    }

    @SafeVarargs
    public static void logEventWithParams(@NonNull String eventName, Pair<String, ?>... params) {
        logEvent(eventName, params);
    }

    public static void logEventWithExtras(@NonNull String eventName, String key, String value) {
        logEvent(eventName, key, value);
    }

    @SafeVarargs
    public static void logEventParams(@NonNull String eventName, Pair<String, ?>... params) {
        logEvent(eventName, params);
    }

    public static void logEventParam(@NonNull String eventName, String key, String value) {
        logEvent(eventName, key, value);
    }
}
