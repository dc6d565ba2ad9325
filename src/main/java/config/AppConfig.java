/*
 * Keeps process-wide values in static fields: App fills them through init and the setters, and
 * other code reads them through the getters afterwards. App name and version are read live from
 * the package manager on each call and fall back to an empty string before init. Channel, token
 * mode and token version are fixed values.
 */
package config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ai.photoart.fx.network.RetrofitProvider;
import com.quametix.common.http.interceptor.TokenMode;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide values the network headers and analytics read: app identity and version, channel, region,
 * language and screen, set at start by App.
 */
public class AppConfig {
    private static final String DEFAULT_CHANNEL = "default";

    private static Context context;
    private static String appId;
    private static String country;
    private static String language;
    private static String referralCode;
    private static int screenWidth;
    private static int screenHeight;
    private static String timeZone;
    private static final Map<String, String> headers = new HashMap<>();

    private AppConfig() {
    }

    public static void init(Context appContext) {
        // Stores the application context rather than the one passed in, so the static field never
        // keeps an Activity alive.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return "";
    }

    public static String getAppName() {
        if (context == null) {
            return "";
        }
        // loadLabel resolves the manifest label, which may be a string resource, so the name
        // follows the device's language.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getVersionCode() {
        PackageInfo info = getPackageInfo();
        // getLongVersionCode combines the major and base version codes into one long, returned
        // here as its decimal string.
        return info != null ? String.valueOf(info.getLongVersionCode()) : "";
    }

    public static String getChannel() {
        return DEFAULT_CHANNEL;
    }

    public static void setCountry(String countryCode) {
        country = countryCode;
    }

    /**
     * getCountryCode, getRegion, getRegionCode and getDeviceCountry all return the one value from
     * setCountry, so a single setCountry changes all four.
     */
    public static String getCountryCode() {
        return country;
    }

    public static String getRegion() {
        return country;
    }

    public static String getRegionCode() {
        return country;
    }

    public static String getDeviceCountry() {
        return country;
    }

    public static void setLanguage(String languageCode) {
        language = languageCode;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static void setTimeZone(String offset) {
        timeZone = offset;
    }

    public static String getReferralCode() {
        return referralCode;
    }

    public static void setReferralCode(String code) {
        referralCode = code;
    }

    /**
     * Returns the shared map itself, not a copy, so entries one caller adds or removes are seen by
     * every other reader.
     */
    public static Map<String, String> getHeaders() {
        return headers;
    }

    public static TokenMode getTokenMode() {
        return TokenMode.DEVICE;
    }

    public static int getTokenVersion() {
        return 1;
    }

    /**
     * Base URL of the backend the common Retrofit builds on; the server setting decides it.
     */
    public static String getBaseUrl() {
        return RetrofitProvider.applyServerSetting("");
    }

    private static PackageInfo getPackageInfo() {
        if (context == null) {
            return null;
        }
        try {
            // Flag 0 asks for no extra sections; NameNotFoundException becomes null, so the
            // version getters fall back to an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
