/*
 * Persists two JSON-encoded count lists, a string and a running float total in a private
 * SharedPreferences file, and keeps each in a static field after the first read. Getters touch
 * preferences only while their cached field is null. Setters update the cache and write with
 * apply, so later reads in the process come from memory. AdManager.appContext must be set before
 * any call, because every preference access goes through it.
 */
package com.vellaria.ad.util.customuservalue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.vellaria.ad.manager.AdManager;

import java.util.List;
import com.ai.photoart.fx.settings.AppSettings;

public class UserValueStore {
    private static final String PREFS_NAME = AppSettings.key(StringDecoder.decode("", ""), "UserValueStore");
    private static final String KEY_BEHAVIOR = AppSettings.key(StringDecoder.decode("", ""), "KEY_BEHAVIOR");
    private static final String KEY_EVENT = AppSettings.key(StringDecoder.decode("", ""), "KEY_EVENT");
    private static final String KEY_FLOAT = AppSettings.key(StringDecoder.decode("", ""), "KEY_FLOAT");
    private static final String KEY_STRING = AppSettings.key(StringDecoder.decode("", ""), "KEY_STRING");
    private static boolean behaviorLoaded = false;
    private static boolean eventLoaded = false;
    private static List<BehaviorCountBean> behaviorList = null;
    private static List<EventCountBean> eventList = null;
    private static String stringValue = null;
    private static Float floatValue = null;

    private static SharedPreferences getPrefs() {
        return AdManager.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Parses only when nothing is cached and the stored string is non-empty. With nothing stored
     * it returns null, and a parse failure is printed and also returns null. Gson takes the
     * element type from the Guava TypeToken subclass.
     */
    public static List<BehaviorCountBean> getBehaviorList() {
        String behaviorString;
        try {
            if (behaviorList == null && !TextUtils.isEmpty(behaviorString = getPrefs().getString(KEY_BEHAVIOR, ""))) {
                behaviorList = (List<BehaviorCountBean>) ((List) new Gson().fromJson(behaviorString, new TypeToken<List<BehaviorCountBean>>() {
                }.getType()));
                behaviorLoaded = behaviorList == null;
            }
            return behaviorList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isBehaviorListLoaded() {
        return behaviorLoaded;
    }

    public static boolean isEventListLoaded() {
        return eventLoaded;
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    /**
     * Passing null caches null and stores Gson's encoding of null, so the next get reads
     * preferences again and still yields null.
     */
    public static void setBehaviorList(List<BehaviorCountBean> list) {
        try {
            behaviorList = list;
            getEditor().putString(KEY_BEHAVIOR, new Gson().toJson(list)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lazy load as getBehaviorList, applied to the event key.
     */
    public static List<EventCountBean> getEventList() {
        String eventString;
        try {
            if (eventList == null && !TextUtils.isEmpty(eventString = getPrefs().getString(KEY_EVENT, ""))) {
                eventList = (List) new Gson().fromJson(eventString, new TypeToken<List<EventCountBean>>() {
                }.getType());
                eventLoaded = eventList == null;
            }
            return eventList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setEventList(List<EventCountBean> list) {
        try {
            eventList = list;
            getEditor().putString(KEY_EVENT, new Gson().toJson(list)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An absent key caches the empty string, so preferences are read only on the first call.
     */
    public static String getStringValue() {
        if (stringValue == null) {
            stringValue = getPrefs().getString(KEY_STRING, "");
        }
        return stringValue;
    }

    /**
     * Writes asynchronously through apply and then updates the cache.
     */
    public static void setStringValue(String string) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(KEY_STRING, string).apply();
        stringValue = string;
    }

    /**
     * Defaults to 0 when nothing is stored.
     */
    public static float getFloatValue() {
        if (floatValue == null) {
            floatValue = Float.valueOf(getPrefs().getFloat(KEY_FLOAT, 0.0f));
        }
        return floatValue.floatValue();
    }

    /**
     * Adds to the current total and stores the sum. A stored 1.5 plus 2.0 caches and writes 3.5.
     */
    public static void addFloatValue(float value) {
        float f = getFloatValue();
        floatValue = Float.valueOf(f + value);
        getEditor().putFloat(KEY_FLOAT, f + value).apply();
    }
}
