/*
 * Keeps three identifiers in the app's private, package-named SharedPreferences file and a fourth,
 * remoteId, in memory only. Each getter reads its stored value into a static field and reads
 * storage again only while that field is null or empty. Setters write through apply(), which
 * returns before the write reaches disk.
 */
package com.vellaria.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;

public class SessionStore {
    /**
     * Key names come from AppSettings.key with a decoded prefix.
     */
    private static final String keyAdvertisingId = AppSettings.key(StringDecoder.decode("", ""), "keyFirst");
    private static final String keyGeneratedDeviceId = AppSettings.key(StringDecoder.decode("", ""), "keySecond");
    private static final String keyDeviceId = AppSettings.key(StringDecoder.decode("", ""), "keyThird");
    private static final String keyFourth = StringDecoder.decode("", "");

    private static String cachedAdvertisingId;
    private static String cachedGeneratedDeviceId;
    private static String cachedDeviceId;
    private static String remoteId;


    public static String getDeviceId(Context context) {
        // A null or empty cached value triggers a read. A missing key yields null, so a later call
        // reads again.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = getPrefs(context).getString(keyDeviceId, null);
        }

        return cachedDeviceId;
    }


    /**
     * Creates a new editor on each call, and each setter commits a single value with it.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }


    public static String getGeneratedDeviceId(Context context) {
        if (TextUtils.isEmpty(cachedGeneratedDeviceId)) {
            cachedGeneratedDeviceId = getPrefs(context).getString(keyGeneratedDeviceId, null);
        }
        return cachedGeneratedDeviceId;
    }

    public static String getAdvertisingId(Context context) {
        if (TextUtils.isEmpty(cachedAdvertisingId)) {
            cachedAdvertisingId = getPrefs(context).getString(keyAdvertisingId, null);
        }
        return cachedAdvertisingId;
    }

    public static String getRemoteId() {
        return remoteId;
    }

    private static SharedPreferences getPrefs(Context context) {
        // Uses the package name as the file name with MODE_PRIVATE, so any code using that same
        // name shares this file.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setDeviceId(Context context, String deviceId) {
        // Only the stored value changes here; the static cached field is not assigned.
        getEditor(context).putString(keyDeviceId, deviceId).apply();
    }

    public static void setGeneratedDeviceId(Context context, String generatedDeviceId) {
        getEditor(context).putString(keyGeneratedDeviceId, generatedDeviceId).apply();
    }

    public static void setAdvertisingId(Context context, String advertisingId) {
        getEditor(context).putString(keyAdvertisingId, advertisingId).apply();
    }

    /**
     * Held only for the lifetime of the process and not persisted.
     */
    public static void setRemoteId(String remoteId) {
        SessionStore.remoteId = remoteId;
    }
}
