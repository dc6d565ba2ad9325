/*
 * Reads feature flags, limits, product lists and locale settings from Firebase Remote Config
 * through a lazily built singleton. getInstance sets a 60-second minimum fetch interval and loads
 * in-app defaults from an XML resource. After that, fetchRemoteConfig pulls and activates remote
 * values, posts a ConfigChangedEvent and updates HighValueGate. Each getter reads through one of
 * the getXOrDefault helpers, which fall back to a caller default only when Remote Config has no
 * value for the key. JSON-valued keys are parsed with Gson, and parse failures collapse to an
 * empty list, an empty pair or null.
 */
package com.ai.photoart.fx.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import eventbus.RxEventBus;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.CountryUtils;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.billing.beans.OfferRule;
import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.highvalue.HighValueGate;
import com.ai.photoart.fx.model.TriggerConfig;
import com.ai.photoart.fx.settings.AppSettings;
import com.generator.art.ai.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.AppUpdateHelper;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import events.ConfigChangedEvent;

public class RemoteConfigManager {

    private static final String premiumFlagKey = StringDecoder.decode("", "");
    private static final String adIntervalKey = StringDecoder.decode("", "");
    private static final String minFaceAreaRatioKey = StringDecoder.decode("", "");
    private static final String avatarFaceAreaRatioKey = StringDecoder.decode("", "");
    private static final String vipLevelBKey = StringDecoder.decode("", "");
    private static final String vipLevelAKey = StringDecoder.decode("", "");
    private static final String retryDelayKey = StringDecoder.decode("", "");
    public static final String languageKey = StringDecoder.decode("", "");
    public static final String countryKey = StringDecoder.decode("", "");
    public static final String currentLanguageKey = StringDecoder.decode("", "");
    private static final String preloadCountKey = StringDecoder.decode("", "");
    private static final String countryListKey = StringDecoder.decode("", "");
    private static final String cdnUrlKey = StringDecoder.decode("", "");
    private static final String maxCacheCountKey = StringDecoder.decode("", "");

    private static final String paywallKey = StringDecoder.decode("", "");

    private static final String userTypeKey = StringDecoder.decode("", "");
    private static final String modeKey = StringDecoder.decode("", "");
    private static final String interstitialKey = StringDecoder.decode("", "");
    private static final String languageOnFirstRunKey = StringDecoder.decode("", "");
    private static final String rewardKey = StringDecoder.decode("", "");
    private static final String versionKey = StringDecoder.decode("", "");
    private static final String minVersionKey = StringDecoder.decode("", "");
    private static final String rewardIntervalKey = StringDecoder.decode("", "");
    private static final String maxRetryKey = StringDecoder.decode("", "");
    private static final String adsEnabledKey = StringDecoder.decode("", "");
    private static final String splashAdKey = StringDecoder.decode("", "");
    private static final String productsBKey = StringDecoder.decode("", "");
    private static final String productsAKey = StringDecoder.decode("", "");
    private static final String billingConfigKey = StringDecoder.decode("", "");
    private static final String planTypeKey = StringDecoder.decode("", "");
    private static final String businessTypeAKey = StringDecoder.decode("", "");
    private static final String businessTypeBKey = StringDecoder.decode("", "");
    private static final String groupKey = StringDecoder.decode("", "");
    private static final String stringListKey = StringDecoder.decode("", "");
    private static final String modelListKey = StringDecoder.decode("", "");
    /**
     * Unlike the other keys, this one is a plain literal.
     */
    private static final String homeAdLimitKey = "home_ad_limited";

    private static RemoteConfigManager instance = null;
    private final FirebaseRemoteConfig remoteConfig;

    RemoteConfigManager(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    /**
     * Runs on both success and failure, so listeners always get a ConfigChangedEvent carrying the
     * success flag. HighValueGate is then updated from the flag captured before the fetch started.
     */
    private static void onFetchComplete(boolean isHVU, Task<Boolean> task) {
        if (task.isSuccessful()) {
            AppLog.printInfo(StringDecoder.decode("", ""));
        } else {
            AppLog.printInfo(StringDecoder.decode("", ""));
        }

        RxEventBus.getInstance().post(ConfigChangedEvent.create(task.isSuccessful()));

        HighValueGate.updateHighValueFromCurrent(isHVU);
    }

    public static RemoteConfigManager getInstance() {
        if(null == instance) {
            synchronized (RemoteConfigManager.class) {
                if (null == instance) {
                    // The settings and defaults calls are asynchronous and are not awaited. A
                    // getter called right after creation may still see values from before they
                    // apply.
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(60)
                            .build();
                    remoteConfig.setConfigSettingsAsync(configSettings);
                    remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
                    instance = new RemoteConfigManager(remoteConfig);
                }
            }
        }
        return instance;
    }

    /**
     * VALUE_SOURCE_STATIC means the key was found neither in fetched values nor in the XML
     * defaults. Only then is defaultValue returned, so an XML default takes precedence over the
     * one passed here.
     */
    private boolean getBooleanOrDefault(String key, boolean defaultValue) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return defaultValue;
        return value.asBoolean();
    }

    private double getDoubleOrDefault(String key, double defaultValue) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return defaultValue;
        return value.asDouble();
    }

    private long getLongOrDefault(String key, long defaultValue) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return defaultValue;
        return value.asLong();
    }

    /**
     * Returns a local settings count, not a Remote Config value.
     */
    public int getSettingsValue() {
        return AppSettings.getFreeGenTotal2();
    }

    /**
     * An unset key yields "", which Gson parses to null, so the empty-list fallback covers
     * missing, empty and malformed JSON alike.
     */
    public List<TriggerConfig> getModelList() {
        String configStr = getStringOrDefault(modelListKey, "");
        try {
            List<TriggerConfig> configs = new Gson().fromJson(configStr, new TypeToken<List<TriggerConfig>>() {}.getType());
            if (null != configs) {
                return configs;
            }
        } catch (Exception e) {}

        return new ArrayList<>();
    }

    /**
     * Casting the long to int keeps only its low 32 bits, as in the other int getters.
     */
    public int getMaxRetryCount() {
        return (int) getLongOrDefault(maxRetryKey, 4);
    }

    public int getMinVersion() {
        // The -1 default means that with no remote value isForceUpdate stays false, since no
        // version code is below -1.
        return (int) getLongOrDefault(minVersionKey, -1);
    }

    public int getUserType() {
        return (int) getLongOrDefault(userTypeKey, 11);
    }

    public int getPlanType() {
        return (int) getLongOrDefault(planTypeKey, 11);
    }

    public String getStringOrEmpty(String key) {
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return defaultValue;
        return value.asString();
    }

    public boolean isPaywallEnabled() {
        return getBooleanOrDefault(paywallKey, false);
    }

    /**
     * Strictly greater than 74: a value of 75 returns true and 74 returns false. The 0 default
     * gives false.
     */
    public boolean isVipLevelA() {
        long level = getLongOrDefault(vipLevelAKey, 0);
        boolean cLevel = level > 74;
        return cLevel;
    }

    public boolean isFeatureEnabled() {
        // Only an exact 1 enables the feature. The default is 1, so it is on unless configured
        // otherwise.
        return getLongOrDefault(rewardKey, 1) == 1;
    }

    public boolean isVipLevelB() {
        long level = getLongOrDefault(vipLevelBKey, 0);
        boolean cLevel = level > 74;
        return cLevel;
    }

    public boolean isAdsEnabled() {
        return getBooleanOrDefault(adsEnabledKey, false);
    }

    /**
     * Parses the configured JSON string array and checks membership. With a null key, contains
     * still works and returns true only if the list holds null. Unparseable JSON leaves the list
     * empty and gives false.
     */
    public boolean containsBusinessTypeA(@Nullable String key) {
        ArrayList<String> list = new ArrayList<>();
        String str = getStringOrDefault(businessTypeAKey, StringDecoder.decode("", ""));
        try {
            ArrayList<String> list2 = new Gson().fromJson(str, new TypeToken<ArrayList<String>>() {}.getType());
            if (null != list2) {
                list.addAll(list2);
            }
        }catch (Exception e) {}
        return list.contains(key);
    }

    public boolean containsBusinessTypeB(@Nullable String key) {
        ArrayList<String> list = new ArrayList<>();
        String str = getStringOrDefault(businessTypeBKey, StringDecoder.decode("", ""));
        try {
            ArrayList<String> list2 = new Gson().fromJson(str, new TypeToken<ArrayList<String>>() {}.getType());
            if (null != list2) {
                list.addAll(list2);
            }
        }catch (Exception e) {}
        return list.contains(key);
    }

    public boolean isPremiumEnabled() {
        return getBooleanOrDefault(premiumFlagKey, false);
    }

    /**
     * True for plan type 11 or 21, so the default of 11 makes this true when nothing is
     * configured. The value is read twice per call.
     */
    public boolean isPlanTypeTwentyOne() {
        return getPlanType() == 11 || getPlanType() == 21;
    }

    /**
     * Also true for the default of 11, so with no remote value both plan-type checks return true.
     */
    public boolean isPlanTypeElevenOrTwelve() {
        return getPlanType() == 11 || getPlanType() == 12;
    }

    public boolean isLanguageOnFirstRun() {
        return getLongOrDefault(languageOnFirstRunKey, 0) != 0;
    }

    public boolean isInterstitialEnabled() {
        // Driven by the interval value: with its default of 1 this is enabled, and a configured 0
        // turns it off.
        return getInterstitialInterval() != 0;
    }

    /**
     * Both mode checks read the same value. With the default of 1, isRewardEnabled is true and
     * isNotRewardMode is false, while 0 gives the opposite on both.
     */
    public boolean isRewardEnabled() {
        return getModeValue() != 0;
    }

    public boolean isNotRewardMode() {
        return getModeValue() != 1;
    }

    public boolean isSplashAdEnabled() {
        return getBooleanOrDefault(splashAdKey, true);
    }

    /**
     * An empty list, whether from an unset key or bad JSON, allows every group. Otherwise the list
     * must contain 74, so [3, 74] gives true and [3] gives false.
     */
    public boolean isGroupAllowed() {
        ArrayList<Integer> list = new ArrayList<>();
        String str = getStringOrEmpty(groupKey);
        try {
            ArrayList<Integer> list2 = new Gson().fromJson(str, new TypeToken<ArrayList<Integer>>() {}.getType());
            if (null != list2) {
                list.addAll(list2);
            }
        }catch (Exception e) {}
        return list.isEmpty() || list.contains(74);
    }

    /**
     * Accepts 11 or 12, while isUserTypeTwentyOne accepts 11 or 21, so the default of 11 satisfies
     * both.
     */
    public boolean isUserTypeEleven() {
        int userType = getUserType();
        return userType == 11 || userType == 12;
    }

    public boolean isUserTypeTwentyOne() {
        int userType = getUserType();
        return userType == 11 || userType == 21;
    }

    public void fetchRemoteConfig() {
        // Captured before the fetch so that onFetchComplete receives the high-value state as it
        // was before new values were activated.
        final boolean isHVU = HighValueGate.isCurrentUserHighValue();
        remoteConfig.fetchAndActivate()
                .addOnFailureListener(Throwable::printStackTrace)
                .addOnCompleteListener(task -> onFetchComplete(isHVU, task));
    }

    /**
     * Expects a JSON object with two string fields. An unset key gives "", which makes the
     * JSONObject constructor throw, and a missing field throws in getString; either case returns
     * ("", "").
     */
    public Pair<String, String> getLanguagePair() {
        try {
            String value = getStringOrDefault(currentLanguageKey, "");
            JSONObject countryObject = new JSONObject(value);
            String language = countryObject.getString(StringDecoder.decode("", ""));
            String regionName = countryObject.getString(StringDecoder.decode("", ""));
            return new Pair<>(language, regionName);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Pair<>("", "");
        }
    }

    public int getPreloadCount() {
        return (int) getLongOrDefault(preloadCountKey, 180);
    }

    public int getMaxCacheCount() {
        return (int) getLongOrDefault(maxCacheCountKey, 100);
    }

    /**
     * Parses the product array stored under productsAKey. Bad JSON gives an empty list rather than
     * an exception, and the result is always a new mutable list.
     */
    public ArrayList<ProductBase> getProductsC() {
        ArrayList<ProductBase> list = new ArrayList<>();
        String str = getStringOrDefault(productsAKey, StringDecoder.decode("", ""));
        try {
            ArrayList<ProductBase> list2 = new Gson().fromJson(str, new TypeToken<ArrayList<ProductBase>>() {}.getType());
            if (null != list2) {
                list.addAll(list2);
            }
        }catch (Exception e) {}
        return list;
    }

    public ArrayList<ProductBase> getProductsB() {
        ArrayList<ProductBase> list = new ArrayList<>();
        String str = getStringOrDefault(productsBKey, StringDecoder.decode("", ""));
        try {
            ArrayList<ProductBase> list2 = new Gson().fromJson(str, new TypeToken<ArrayList<ProductBase>>() {}.getType());
            if (null != list2) {
                list.addAll(list2);
            }
        }catch (Exception e) {}
        return list;
    }

    /**
     * The default here is null, and Gson returns null for a null or empty string, so an unset key
     * yields null without reaching the catch block. Malformed JSON is also turned into null.
     */
    @Nullable
    public OfferRule getBillingConfig() {
        String value = getStringOrDefault(billingConfigKey, null);
        try {
            return new Gson().fromJson(value, OfferRule.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the local or device country depending on CountryUtils, upper-cases it and returns it
     * only if the remote list contains it. For example, "us" with a list of ["US","GB"] returns
     * "US", while "fr" or an empty code returns "".
     */
    public String getCountryCode() {
        List<String> countries = getCountryList();
        if (null != countries) {
            String  countryCode = CountryUtils.useLocalCountry()?
                    CountryUtils.getLocalCountry(App.context()) :
                    AppConfig.getDeviceCountry();
            if (!TextUtils.isEmpty(countryCode)) {
                String code = countryCode.toUpperCase();
                if (countries.contains(code)) {
                    return code;
                }
            }
        }
        return "";
    }

    /**
     * Lower-cases the saved language setting, or returns the decoded fallback when none is saved.
     */
    public String getCurrentLanguage() {
        String language = AppSettings.LanguagePrefs.getLanguage(App.context());
        return TextUtils.isEmpty(language) ? StringDecoder.decode("", "") : language.toLowerCase();
    }

    /**
     * Unlike the other list parsers, this one prints the stack trace on a parse failure. It still
     * returns an empty list, never null.
     */
    public ArrayList<String> getCountryList() {
        try {
            String value = getStringOrDefault(countryListKey, StringDecoder.decode("", ""));
            ArrayList<String> countryList = new Gson().fromJson(value, new TypeToken<ArrayList<String>>() {}.getType());
            if (null != countryList) {
                return countryList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Double values are narrowed to float, so 0.32 comes back as the nearest float value.
     */
    public float getAvatarFaceAreaRatio() {
        return (float) getDoubleOrDefault(avatarFaceAreaRatioKey, 0.32);
    }

    public float getMinFaceAreaRatio() {
        return (float) getDoubleOrDefault(minFaceAreaRatioKey, 0.04);
    }

    public long getRetryDelay() {
        return getLongOrDefault(retryDelayKey, 2);
    }

    public int getInterstitialInterval() {
        return (int) getLongOrDefault(interstitialKey, 1);
    }

    public int getRewardInterval() {
        return (int) getLongOrDefault(rewardIntervalKey, 1);
    }

    /**
     * Same fallback as getModelList: missing, empty or malformed JSON all give an empty list.
     */
    public List<String> getStringList() {
        String configStr = getStringOrEmpty(stringListKey);
        try {
            ArrayList<String> list = new Gson().fromJson(configStr, new TypeToken<ArrayList<String>>() {}.getType());
            if (null != list) {
                return list;
            }
        } catch (Exception e) {}

        return new ArrayList<>();
    }

    public long getRefreshInterval() {
        return getLongOrDefault(adIntervalKey, 20);
    }

    public String getCdnUrl() {
        return getStringOrDefault(cdnUrlKey, StringDecoder.decode("", ""));
    }

    public int getModeValue() {
        return (int) getLongOrDefault(modeKey, 1);
    }

    public int getVersionValue() {
        return (int) getLongOrDefault(versionKey, 1);
    }

    /** The store offers a newer build than this one. */
    public boolean isUpdateAvailable() {
        // Compares the version code reported by AppUpdateHelper with this build's code. Because
        // currentVersionCode returns 0 on failure, any positive available code then counts as an
        // update.
        return AppUpdateHelper.getInstance().getAvailableVersionCode() > currentVersionCode();
    }

    /** An update is offered and this build is below the remote minimum version. */
    public boolean isForceUpdate() {
        // Both conditions must hold. With an installed code of 40, an available code of 45 and a
        // minimum of 42 this is true; with a minimum of 40 it is false.
        return isUpdateAvailable() && currentVersionCode() < getMinVersion();
    }

    /** Whether the home interstitial is skipped after a launch ad was shown. */
    public boolean isHomeAdLimited() {
        return getBooleanOrDefault(homeAdLimitKey, true);
    }

    /**
     * Reads this app's own package info and returns the long version code. Any exception,
     * including the package not being found, yields 0.
     */
    private static long currentVersionCode() {
        try {
            Context context = App.context();
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same behaviour as getStringOrEmpty: "" when no value exists for the key.
     */
    public String getRawString(String key) {
        return getStringOrDefault(key, "");
    }

}
