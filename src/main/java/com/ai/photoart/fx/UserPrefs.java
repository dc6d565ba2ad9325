/*
 * Keeps per-user settings in one private SharedPreferences file, plus a user id taken from the
 * device and checked against a list of ids from remote config. init reads any stored id, loads the
 * id list, and only on first run stores the device id as the user id; it then logs the id and
 * copies it to the clipboard. Each getter and setter looks up the same preference file, and
 * setters write with apply. isWhitelisted shares the two static fields with init and fills either
 * one itself if it is still null.
 */
package com.ai.photoart.fx;

import com.ai.photoart.fx.settings.AppSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.users.UserHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quametix.common.utils.StringUtils;

import config.AppConfig;

import java.util.ArrayList;

public class UserPrefs {
    /**
     * Each key comes from AppSettings.key with the field's own name as its second argument, and
     * every key is stored in the one file returned by prefs.
     */
    private static final String legacyKey = AppSettings.key(StringDecoder.decode("",""), "legacyKey");
    private static final String allowedIdsKey = AppSettings.key(StringDecoder.decode("",""), "allowedIdsKey");
    private static final String userIdKey = AppSettings.key(StringDecoder.decode("",""), "userIdKey");
    private static final String levelKey = AppSettings.key(StringDecoder.decode("",""), "levelKey");
    private static final String modeKey = AppSettings.key(StringDecoder.decode("",""), "modeKey");
    private static final String userStatusKey = AppSettings.key(StringDecoder.decode("",""), "userStatusKey");
    private static final String vipKey = AppSettings.key(StringDecoder.decode("",""), "vipKey");
    private static final String vibrateKey = AppSettings.key(StringDecoder.decode("",""), "vibrateKey");
    private static final String adsKey = AppSettings.key(StringDecoder.decode("",""), "adsKey");
    private static final String notifyKey = AppSettings.key(StringDecoder.decode("",""), "notifyKey");
    private static final String soundKey = AppSettings.key(StringDecoder.decode("",""), "soundKey");
    private static final String offsetKey = AppSettings.key(StringDecoder.decode("",""), "offsetKey");
    private static final String codeKey = AppSettings.key(StringDecoder.decode("",""), "codeKey");
    /**
     * Shared by init and isWhitelisted; null until one of them has run.
     */
    private static ArrayList<String> allowedIds;
    private static String userId;

    public static void init(Context context) {
        // The stored id is read first so an existing id is kept; createAndStoreId runs only when
        // nothing was stored before.
        userId = readStoredId(context);
        allowedIds = loadAllowedIds();
        if (userId == null) {
            userId = createAndStoreId(context);
        }
        AnalyticsUtils.logEventValue(StringDecoder.decode("",""), StringDecoder.decode("",""), userId);
        StringUtils.copyToClipboard(context, userId);
    }

    private static String createAndStoreId(Context context) {
        // The device id becomes the user id and is saved, so later launches read it back through
        // readStoredId.
        String key = UserHelper.getDeviceId(context);
        editor(context).putString(userIdKey, key).apply();
        return key;
    }

    private static String readStoredId(Context context) {
        return prefs(context).getString(userIdKey, null);
    }

    // The remote config value is a JSON array of ids.
    private static ArrayList<String> loadAllowedIds() {
        ArrayList<String> ids = null;
        try {
            // Gson returns null for an empty string and throws on malformed JSON; both cases end
            // in the empty list below.
            String json = RemoteConfigManager.getInstance().getStringOrEmpty(allowedIdsKey);
            ids = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never returns null, so isWhitelisted can call contains without a check.
        return ids != null ? ids : new ArrayList<>();
    }

    private static SharedPreferences.Editor editor(Context context) {
        return prefs(context).edit();
    }

    private static SharedPreferences prefs(Context context) {
        // Context caches SharedPreferences by name, so the repeated lookups from every accessor
        // share one instance.
        return context.getSharedPreferences(AppSettings.key(StringDecoder.decode("",""), "UserPrefs"), Context.MODE_PRIVATE);
    }

    public static boolean isAdsEnabled(Context context) {
        // Defaults to true when never set, as do notify, sound and vibrate; vip defaults to false.
        return prefs(context).getBoolean(adsKey, true);
    }

    public static void setAdsEnabled(Context context, boolean enable) {
        editor(context).putBoolean(adsKey, enable).apply();
    }

    @Mode
    public static int getMode(Context context) {
        // Stored as a plain int; the annotation does not restrict values, so whatever setMode
        // wrote comes back unchanged.
        return prefs(context).getInt(modeKey, Mode.MODE_DEFAULT);
    }

    public static void setMode(Context context, @Mode int type) {
        editor(context).putInt(modeKey, type).apply();
    }

    @Level
    public static int getLevel(Context context) {
        return prefs(context).getInt(levelKey, Level.LEVEL_LOW);
    }

    public static void setLevel(Context context, @Level int type) {
        editor(context).putInt(levelKey, type).apply();
    }

    public static String getUserStatus(Context context) {
        return prefs(context).getString(userStatusKey, null);
    }

    public static void setUserStatus(Context context, String userStatus) {
        editor(context).putString(userStatusKey, userStatus).apply();
    }

    public static boolean isVip(Context context) {
        return prefs(context).getBoolean(vipKey, false);
    }

    public static void setVip(Context context, boolean enable) {
        editor(context).putBoolean(vipKey, enable).apply();
    }

    public static boolean isNotifyEnabled(Context context) {
        return prefs(context).getBoolean(notifyKey, true);
    }

    public static void setNotifyEnabled(Context context, boolean enable) {
        editor(context).putBoolean(notifyKey, enable).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean(soundKey, true);
    }

    public static void setSoundEnabled(Context context, boolean enable) {
        editor(context).putBoolean(soundKey, enable).apply();
    }

    public static boolean isVibrateEnabled(Context context) {
        return prefs(context).getBoolean(vibrateKey, true);
    }

    public static void setVibrateEnabled(Context context, boolean enable) {
        editor(context).putBoolean(vibrateKey, enable).apply();
    }

    public static int getOffset(Context context) {
        // Returns 0 when no offset has been saved.
        return prefs(context).getInt(offsetKey, 0);
    }

    public static void setOffset(Context context, int offset) {
        editor(context).putInt(offsetKey, offset).apply();
    }

    public static void saveCode(Context context, String code) {
        editor(context).putString(codeKey, code).apply();
    }

    public static String getCode(Context context) {
        // Returns an empty string when nothing was saved, unlike getUserStatus, which returns
        // null.
        return prefs(context).getString(codeKey, "");
    }

    // Only for one build channel: is the stored id in the remote list?
    public static boolean isWhitelisted() {
        // For any other channel this returns false before reading the id or loading the list.
        if(!StringDecoder.decode("","").equalsIgnoreCase(AppConfig.getChannel())) return false;
        if (userId == null) {
            // Covers calls made before init; the id can still be null here if none was ever
            // stored, and the check below then returns false.
            userId = readStoredId(App.context());
        }
        if (allowedIds == null) {
            allowedIds = loadAllowedIds();
        }
        // A null or empty id never matches, even if the remote list contains an empty entry.
        return !TextUtils.isEmpty(userId) && allowedIds.contains(userId);
    }

    /**
     * Plain annotation with no retention or value checks; its constants are the values getLevel
     * and setLevel pass around, with LEVEL_LOW as the default.
     */
    public @interface Level {
        int LEVEL_LOW = 0;
        int LEVEL_MEDIUM = 1;
        int LEVEL_HIGH = 2;
        int LEVEL_MAX = 3;
    }

    /**
     * Same pattern for getMode and setMode, with MODE_DEFAULT returned when nothing is stored.
     */
    public @interface Mode {
        int MODE_DEFAULT = 0;
        int MODE_ALT = 1;
        int MODE_FULL = 2;
    }
}
