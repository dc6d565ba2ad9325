package com.vellaria.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;

public class SessionStore {
    private static final String keyFirst = AppSettings.key(StringDecoder.decode("", ""), "keyFirst");
    private static final String keySecond = AppSettings.key(StringDecoder.decode("", ""), "keySecond");
    private static final String keyThird = AppSettings.key(StringDecoder.decode("", ""), "keyThird");
    private static final String keyFourth = StringDecoder.decode("", "");

    private static String cachedFirst;
    private static String cachedSecond;
    private static String cachedThird;
    private static String override;


    public static String getThird(Context context) {
        if (TextUtils.isEmpty(cachedThird)) {
            cachedThird = getPrefs(context).getString(keyThird, null);
        }

        return cachedThird;
    }


    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }


    public static String getSecond(Context context) {
        if (TextUtils.isEmpty(cachedSecond)) {
            cachedSecond = getPrefs(context).getString(keySecond, null);
        }
        return cachedSecond;
    }

    public static String getFirst(Context context) {
        if (TextUtils.isEmpty(cachedFirst)) {
            cachedFirst = getPrefs(context).getString(keyFirst, null);
        }
        return cachedFirst;
    }

    public static String getOverride() {
        return override;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setThird(Context context, String stat) {
        getEditor(context).putString(keyThird, stat).apply();
    }

    public static void setSecond(Context context, String cpcpap) {
        getEditor(context).putString(keySecond, cpcpap).apply();
    }

    public static void setFirst(Context context, String first) {
        getEditor(context).putString(keyFirst, first).apply();
    }

    public static void setOverride(String exCode) {
        override = exCode;
    }
}
