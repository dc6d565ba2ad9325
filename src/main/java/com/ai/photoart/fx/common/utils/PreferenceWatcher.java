/*
 * Watches one value in a private SharedPreferences file and mirrors it into AppSettings as the
 * deep link, clearing the pending flag when the value changes. getStoredValue reads the value on
 * demand. startListening builds a change listener tied to an activity and its callback,
 * registerListener attaches it and stopListening detaches it, so these calls must run in that
 * order.
 */
package com.ai.photoart.fx.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.function.Consumer;

/**
 * > used to watch Preference values and realize two interactive modes,
 * > one when Activity is available, and one when Activity is unavailable
 * >
 * > 指一种监控方案，监听 SharedPreference Value 变化，实现两种交互方式，
 * > 一种是 Activity 可用时，一种是 Activity 不可用时，
 */
public class PreferenceWatcher {
    private static PreferenceWatcher instance;
    private SharedPreferences prefs;
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly. Without this reference
     * the listener could be garbage-collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private final String prefsTagKey = AppSettings.key(StringDecoder.decode("", ""), "prefsTagKey");
    private final String prefsName = AppSettings.key(StringDecoder.decode("", ""), "prefsName");
    private final String valueKey = AppSettings.key(StringDecoder.decode("", ""), "valueKey");
    private final String timestampKey = AppSettings.key(StringDecoder.decode("", ""), "timestampKey");

    public static PreferenceWatcher getInstance() {
        if (instance == null) {
            synchronized (PreferenceWatcher.class) {
                if (instance == null) {
                    instance = new PreferenceWatcher();
                }
            }
        }
        return instance;
    }

    private void onPreferenceChanged(
            Activity activity,
            Consumer<String> activityCallback,
            SharedPreferences sharedPreferences,
            String key) {
        try {
            // Changes to any other key, including the timestamp, are ignored.
            if (valueKey.equals(key)) {
                String newValue = sharedPreferences.getString(key, null);
                // 1. store the new value in the app settings
                AppSettings.setDeepLink(activity, newValue);
                // The value is stored and the pending flag cleared even when the value is null or
                // empty; only the callback is skipped in those cases.
                AppSettings.clearPendingFlag(activity);
                // 2. callback this value change when activity is available
                if (!TextUtils.isEmpty(newValue) && activityCallback != null) {
                    activityCallback.accept(newValue);
                }
                // 3. build a message describing the change (it is not logged)
                long timestamp = sharedPreferences.getLong(timestampKey, 0);
                // The stored long is read as the raw bits of a double holding seconds, then scaled
                // by 1000 to milliseconds for formatting.
                double seconds = Double.longBitsToDouble(timestamp);
                new StringBuilder().append(StringDecoder.decode("", "")).append(newValue)
                        .append(StringDecoder.decode("", "")).append(seconds)
                        .append(StringDecoder.decode("", ""))
                        .append(DateUtils.formatDate((long) (seconds * 1000)));
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure, including one thrown by the callback, is reported to Crashlytics
            // instead of reaching the code that fired the preference change.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public String getStoredValue(Context context) {
        if (prefs == null) {
            // Opens the file lazily here, so this works before startListening has run.
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        String value = prefs.getString(valueKey, null);

        // check if the deep link has changed
        String prevValue = AppSettings.getDeepLink(context);
        // A difference only in letter case does not count as a change. A null stored value leaves
        // the saved deep link untouched.
        if (value != null && !value.equalsIgnoreCase(prevValue)) {
            AppSettings.setDeepLink(context, value);
            AppSettings.clearPendingFlag(context);
        }

        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(value);
        return value;
    }

    public void startListening(Activity activity, Consumer<String> activeCallback) {
        prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The lambda holds the activity and callback until stopListening drops it. It is not
        // registered here.
        prefsListener = (sharedPreferences, key) -> onPreferenceChanged(activity, activeCallback, sharedPreferences, key);
    }

    public void registerListener() {
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public void stopListening() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        prefsListener = null;
    }
}
