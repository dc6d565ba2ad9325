/*
 * Stores one string in its own preferences file and caches it in a static field after the first
 * read or write.
 */
package com.vellaria.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;

public class StringPrefs {
    private static final String prefsName = AppSettings.key(StringDecoder.decode("", ""), "StringPrefs");
    private static final String valueKey = AppSettings.key(StringDecoder.decode("", ""), "valueKey");
    private static String cachedValue = null;

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static String getValue(Context context) {
        // null means not yet loaded. A missing key caches the empty string, so storage is read
        // only once unless setValue stores null.
        if (cachedValue == null) {
            cachedValue = getPrefs(context).getString(valueKey, "");
        }
        return cachedValue;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String style) {
        getEditor(context).putString(valueKey, style).apply();
        // The cache is updated right after apply(), so later reads see the new value without
        // touching storage.
        cachedValue = style;
    }
}
