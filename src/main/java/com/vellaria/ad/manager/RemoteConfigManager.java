/*
 * Reads ad settings from Firebase Remote Config and pushes them into the ad managers and trackers.
 * The constructor sets a one-hour minimum fetch interval. fetch() calls fetchAndActivate, and
 * onFetchComplete applies values only after a successful fetch: first timing values into
 * AdManager, InterstitialAdManager and AdInterstitialManager, then the limit flags, user-group
 * JSON into PamGroupUtils, threshold-sorted config lists into AdEventTracker, and finally five
 * revenue steps. The timing block, the group and config parsers and the revenue parse each catch
 * their own exceptions, so a bad value in one does not stop the ones after it. The typed getters
 * fall back to the caller's default only when a key has no value at all.
 */
package com.vellaria.ad.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.vellaria.ad.model.AdrConfigBean;
import com.vellaria.ad.model.AdrConfigGroup;
import com.vellaria.ad.model.PamUserGroup;
import com.vellaria.ad.util.AdCache;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.PamGroupUtils;
import com.vellaria.ad.util.customuservalue.UserValueTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class RemoteConfigManager {

    private static RemoteConfigManager instance;

    /**
     * Calls made straight on this object in onFetchComplete skip the default fallback of the
     * getters below, so a missing key yields Firebase's own defaults, an empty string or 0.
     */
    private FirebaseRemoteConfig remoteConfig;

    private static final String TAG = StringDecoder.decode("", "");
    private static final String floatWeightsKey = StringDecoder.decode("", "");
    private static final String adrConfigKey = StringDecoder.decode("", "");
    private static final String intervalKey = StringDecoder.decode("", "");
    private static final String adrIntervalKey = StringDecoder.decode("", "");
    private static final String adrIntervalTwoKey = StringDecoder.decode("", "");
    private static final String unusedKey = StringDecoder.decode("", "");
    private static final String timeoutKey = StringDecoder.decode("", "");
    private static final String pamUserGroupKey = StringDecoder.decode("", "");
    private static final String customValueKey = StringDecoder.decode("", "");
    private static final String rewardEnabledKey = StringDecoder.decode("", "");
    private static final String interstitialEnabledKey = StringDecoder.decode("", "");
    private static final String delayKey = StringDecoder.decode("", "");
    private static final String interstitialLimitKey = StringDecoder.decode("", "");
    private static final String rewardLimitKey = StringDecoder.decode("", "");

    /**
     * The instance is built on first use, and the class lock is taken only while it is still null;
     * the constructor is public, so objects made with new share the same FirebaseRemoteConfig but
     * not this instance.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    public RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 3600-second minimum interval, a fetch() within an hour of the last successful
        // fetch is answered from cached values instead of the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    public String getString(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        // VALUE_SOURCE_STATIC means neither a fetched nor an in-app default value exists for the
        // key, so only then does the caller's default win; a remote empty string is returned as
        // is.
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        return value.asString();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        return value.asBoolean();
    }

    public long getLong(String key, long defaultValue) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        return value.asLong();
    }

    public int getInterstitialLimit() {
        // An unset key gives -1, which applyBannerLimit treats as "leave unchanged"; the long is
        // narrowed to int, so only values inside int range keep their meaning.
        long limitFlag = getLong(interstitialLimitKey, -1);
        return (int) limitFlag;
    }

    public int getRewardLimit() {
        long limitFlag = getLong(rewardLimitKey, -1);
        return (int) limitFlag;
    }

    public boolean isInterstitialEnabled() {
        // When the key is unset, interstitials count as enabled.
        return getBoolean(interstitialEnabledKey, true);
    }

    public boolean isRewardEnabled() {
        return getBoolean(rewardEnabledKey, true);
    }

    /**
     * The listener runs on failure too; onFetchComplete then does nothing, so the previously
     * activated values stay in force.
     */
    public void fetch() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            onFetchComplete(task);
        });
    }

    private void applyCustomValues() {
        try {
            // get user custom values
            String customValueString = getString(customValueKey, "");
            // The string is stored and parsed, and the override is switched on, every time this
            // runs, even when the key is unset and the string is empty.
            AdPreferences.setStoredValue(customValueString);
            PamGroupUtils.parseWhitelist(customValueString);
            PamGroupUtils.setOverride(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyPamUserGroup() {
        try {
            String originGroupString = getString(pamUserGroupKey, "");

            if (TextUtils.isEmpty(originGroupString)) {
                // did not set,use existing values in local
                return;
            }

            AppLog.printDebugPair(TAG, StringDecoder.decode("", "") + originGroupString);

            // Malformed JSON throws and is caught below, and a JSON null literal returns null;
            // both cases leave the local groups as they were.
            PamUserGroup pamUserGroup = new Gson().fromJson(originGroupString, PamUserGroup.class);
            if (pamUserGroup == null) {
                AppLog.printDebugPair(TAG, StringDecoder.decode("", ""));
                return;
            }
            PamGroupUtils.setPrimaryGroups(pamUserGroup.getIntersGroup());
            PamGroupUtils.setSecondaryGroups(pamUserGroup.getIntersMediumGroup());
            PamGroupUtils.setTertiaryGroups(pamUserGroup.getIntersHighGroup());
            PamGroupUtils.setFallbackGroups(pamUserGroup.getBannerGroup());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A flag of 0 turns ads off and 1 turns them on; any other value, such as -1 for an unset key
     * or 2, makes no call and keeps AdManager's current state.
     */
    public void applyRewardLimit() {
        int flag = getRewardLimit();
        if (flag == 0) {
            AdManager.setAdsEnabled(false);
        } else if (flag == 1) {
            AdManager.setAdsEnabled(true);
        }
    }

    /**
     * The same three-way rule applies to the interstitial limit flag, which is passed on to
     * AdManager.setDebugMode.
     */
    public void applyBannerLimit() {
        int flag = getInterstitialLimit();
        if (flag == 0) {
            AdManager.setDebugMode(false);
        } else if (flag == 1) {
            AdManager.setDebugMode(true);
        }
    }

    private void applyLimits() {
        // The interstitial flag is applied before the reward flag.
        applyBannerLimit();
        applyRewardLimit();
    }

    private void loadAdrConfigs() {
        try {
            String adrConfigString = remoteConfig.getString(adrConfigKey);
            if (TextUtils.isEmpty(adrConfigString)) {
                // did not set ,use existing values
                return;
            }
            AdrConfigGroup adrConfigGroup = new Gson().fromJson(adrConfigString, AdrConfigGroup.class);
            if (adrConfigGroup == null) {
                AppLog.printDebugPair(TAG, StringDecoder.decode("", ""));
                return;
            }
            // list from server
            ArrayList<AdrConfigBean> origin30 = adrConfigGroup.getAc30_AdrConfigs();
            ArrayList<AdrConfigBean> origin25_24h = adrConfigGroup.getAc25_24hAdrConfigs();
            ArrayList<AdrConfigBean> origin25_48h = adrConfigGroup.getAc25_48hAdrConfigs();

            // The three lists are replaced before copying. A group that is absent or empty on the
            // server therefore leaves its tracker list empty rather than holding earlier values.
            // Code still holding the old list objects keeps their old contents.
            AdEventTracker.eventConfigs = new ArrayList<>();
            AdEventTracker.timedConfigsPrimary = new ArrayList<>();
            AdEventTracker.timedConfigsSecondary = new ArrayList<>();

            sortAndCopy(origin30, AdEventTracker.eventConfigs);
            sortAndCopy(origin25_24h, AdEventTracker.timedConfigsPrimary);
            sortAndCopy(origin25_48h, AdEventTracker.timedConfigsSecondary);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts originList in place, ascending by threshold, then copies its references; newList is
     * cleared only when there is something to copy.
     */
    private void sortAndCopy(ArrayList<AdrConfigBean> originList, @NonNull ArrayList<AdrConfigBean> newList) {
        if (originList == null || originList.isEmpty()) {
            return;
        }
        // sort it
        Collections.sort(originList, (o1, o2) -> compareThreshold(o1, o2));
        // copy in new values
        newList.clear();
        newList.addAll(originList);
    }

    /**
     * compare threshold values
     */
    private static int compareThreshold(AdrConfigBean adrConfigBean1, AdrConfigBean adrConfigBean2) {
        // Returns only the sign of the difference instead of casting it: thresholds 0.7 and 0.3
        // differ by 0.4, which an int cast would turn into 0 and so call equal. If either value is
        // NaN, diff is NaN, both tests fail and -1 is returned.
        double threshold1 = adrConfigBean1.getValueThreshold();
        double threshold2 = adrConfigBean2.getValueThreshold();
        double diff = threshold1 - threshold2;
        if (diff == 0) {
            return 0;
        }

        return diff > 0 ? 1 : -1;
    }

    private void onFetchComplete(Task task) {
        AppLog.printDebugPair(TAG, StringDecoder.decode("", ""));
        // A failed task skips every step below.
        if (task.isSuccessful()) {
            try {
                // startup timeout
                long timeout = remoteConfig.getLong(timeoutKey);
                if (timeout >= 1000L) {
                    AdManager.scheduleStartup(timeout);
                }

                long adrInterval = remoteConfig.getLong(adrIntervalKey);
                // The two reload delays must exceed 200, so a value of exactly 200 is ignored.
                if (adrInterval > 200) {
                    InterstitialAdManager.getInstance().setReloadDelay(adrInterval);
                }

                long adrIntervalTwo = remoteConfig.getLong(adrIntervalTwoKey);
                if (adrIntervalTwo > 200) {
                    AdInterstitialManager.getInstance().setRetryDelay(adrIntervalTwo);
                }

                long interval = remoteConfig.getLong(intervalKey);
                if (interval > 0) {
                    // Each successful fetch installs a new cache, replacing the previous one and
                    // its entries; the lifetime is counted in seconds.
                    AdManager.nativeCache = new AdCache<>(interval, TimeUnit.SECONDS);
                }

                long delay = remoteConfig.getLong(delayKey);
                if (delay > 0) {
                    AdManager.setRewardCacheTimeout(delay, TimeUnit.SECONDS);
                }
                // An exception in any earlier step of this block skips applyLimits, since it runs
                // last inside the same try.
                applyLimits();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This call is not wrapped in a try, so an exception here would end the listener
            // before the group and config steps run.
            if (UserValueTracker.isEnabled()) {
                UserValueTracker.EventValueCache.reloadAll(true);
            }

            if (PamGroupUtils.isEnabled()) {
                // The group JSON is applied before the custom values.
                applyPamUserGroup();
                applyCustomValues();
            }

            loadAdrConfigs();

            try {
                // revenue levels
                String v = remoteConfig.getString(floatWeightsKey);
                // The value must contain the separator and split into at least five parts; with
                // four parts nothing changes, and with six the sixth is dropped.
                if (!TextUtils.isEmpty(v) && v.contains(StringDecoder.decode("", ""))) {
                    String[] weights = v.split(StringDecoder.decode("", ""));
                    if (weights.length >= 5) {
                        // Steps are written one at a time, so a parse failure on the third part
                        // leaves the first two updated and the rest at their previous values.
                        AdEventTracker.revenueSteps[0] = Float.parseFloat(weights[0]);
                        AdEventTracker.revenueSteps[1] = Float.parseFloat(weights[1]);
                        AdEventTracker.revenueSteps[2] = Float.parseFloat(weights[2]);
                        AdEventTracker.revenueSteps[3] = Float.parseFloat(weights[3]);
                        AdEventTracker.revenueSteps[4] = Float.parseFloat(weights[4]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
