/*
 * Persists a single counter in its own preferences file and caches it in a static field. Every
 * change and both threshold checks are gated on AdManager.isConfigReady(). Reads load the stored
 * count once, and increment, decrement and reset write it back with apply().
 */
package com.vellaria.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.photoart.fx.StringDecoder;
import com.vellaria.ad.manager.AdManager;
import com.ai.photoart.fx.settings.AppSettings;

public class ShowCounter {

    private static final String prefsName = AppSettings.key(StringDecoder.decode("", ""), "ShowCounter");
    private static final String countKey = AppSettings.key(StringDecoder.decode("", ""), "countKey");

    /**
     * -1 means not yet loaded; getCount replaces it with the stored value, defaulting to 0.
     */
    private static int count = -1;

    private static final int THRESHOLD_FOUR = 4;

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }


    public static int getCount(Context context) {
        if (count < 0) {
            count = getPrefs(context).getInt(countKey, 0);
        }
        return count;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void increment(Context context) {
        if (!AdManager.isConfigReady()) {
            return;
        }
        // Loads the count first so the increment starts from the stored value instead of -1.
        getCount(context);
        count += 1;
        getEditor(context).putInt(countKey, count).apply();
    }

    private static final int threshold = 3;

    public static boolean isAtLeastThree(Context context) {
        if (!AdManager.isConfigReady()) {
            // Before the config is ready, both checks return false without loading the count.
            return false;
        }
        return getCount(context) >= threshold;
    }

    public static boolean isAtLeastFour(Context context) {
        if (!AdManager.isConfigReady()) {
            return false;
        }
        return getCount(context) >= THRESHOLD_FOUR;
    }

    public static void decrement(Context context) {
        if (!AdManager.isConfigReady()) {
            return;
        }
        getCount(context);
        // Floors at zero, so a count of 0 stays 0.
        count = Math.max(count - 1, 0);
        getEditor(context).putInt(countKey, count).apply();
    }

    public static void reset(Context context) {
        if (!AdManager.isConfigReady()) {
            return;
        }
        count = 0;
        getEditor(context).putInt(countKey, 0).apply();
    }
}
