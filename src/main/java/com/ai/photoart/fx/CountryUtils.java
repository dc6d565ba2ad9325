/*
 * Picks where the country comes from. useLocalCountry is true when AppConfig holds no country.
 * getLocalCountry then asks DeviceUtils and falls back to the default locale's country, which may
 * itself be empty.
 */
package com.ai.photoart.fx;

import android.content.Context;
import android.text.TextUtils;

import com.quametix.common.utils.DeviceUtils;

import java.util.Locale;

import config.AppConfig;

/**
 * Where the user's country comes from: the one set at start (AppConfig), or, when there is none, the
 * device's own (SIM or network, else the locale).
 */
public class CountryUtils {

    private CountryUtils() {
    }

    public static boolean useLocalCountry() {
        return TextUtils.isEmpty(AppConfig.getDeviceCountry());
    }

    public static String getLocalCountry(Context context) {
        String country = DeviceUtils.getCountryCode(context);
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }
}
