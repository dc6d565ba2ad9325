/*
 * Reads and writes one boolean flag and one string value in the app's private SharedPreferences,
 * keeping each in a static field after its first read so later reads skip the store. The store is
 * reached through AdManager.appContext. When getPreferences cannot obtain it, the getters return
 * their defaults and the setters do nothing.
 */
package com.vellaria.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;

public class AdPreferences {
    private static final String prefsName = AppSettings.key(StringDecoder.decode("", ""), "AdPreferences");
    private static final String consentKey = AppSettings.key(StringDecoder.decode("", ""), "consentKey");
    private static final String valueKey = AppSettings.key(StringDecoder.decode("", ""), "valueKey");
    /**
     * Null means not yet read. Once set, it is returned without reading the store again, so values
     * written by other code are not seen.
     */
    private static Boolean cachedFlag = null;
    private static String cachedValue = null;

    private static SharedPreferences.Editor getEditor() {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            return pref.edit();
        }
        return null;
    }

    public static String getStoredValue() {
        SharedPreferences pref = getPreferences();
        if (pref == null) return "";
        if (cachedValue == null) {
            cachedValue = pref.getString(valueKey, "");
        }
        return cachedValue;
    }

    /**
     * Returns null if getSharedPreferences throws, for example when AdManager.appContext is still
     * null; every caller treats null as having no store.
     */
    private static SharedPreferences getPreferences() {
        try {
            return AdManager.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when the key was never written.
     */
    public static boolean isEnabled() {
        SharedPreferences pref = getPreferences();
        if (pref == null) return false;
        if (cachedFlag == null) {
            cachedFlag = pref.getBoolean(consentKey, true);
        }
        return cachedFlag;
    }

    /**
     * Writes only when the flag is currently true, then sets the cache to false either way. It
     * returns without touching the cache when no editor can be had.
     */
    public static void disable() {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;
        if (isEnabled()) {
            editor.putBoolean(consentKey, false).apply();
        }
        cachedFlag = false;
    }

    /**
     * apply writes in the background, but the cache is updated at once, so getStoredValue returns
     * the new value before it reaches disk.
     */
    public static void setStoredValue(String value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) return;
        editor.putString(valueKey, value).apply();
        cachedValue = value;
    }
}
