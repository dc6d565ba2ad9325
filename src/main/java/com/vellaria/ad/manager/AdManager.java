/*
 * Holds process-wide mobile ads configuration in static fields and coordinates when the ads SDK
 * starts. Builder, returned by init or initWithTheme, writes those fields directly, and load or
 * start then calls loadAds. loadAds either calls startLoading at once or, when splash and consent
 * checks apply and no consent is stored, waits for the first AppHolder event on the bus.
 * startLoading initializes MobileAds on a new thread, and the init callback reports adapter
 * latencies and posts an AdConfigChangedEvent. The startupRunning, startupDone, startTime and
 * startDelay fields let scheduleStartup and the delayed handlers agree on whether that event was
 * already sent.
 */
package com.vellaria.ad.manager;

import events.AdConfigChangedEvent;
import events.AppHolder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import eventbus.RxEventBus;
import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.vellaria.ad.model.AdConfigResponse;
import com.vellaria.ad.model.AdPlacement;
import com.vellaria.ad.model.AdSettings;
import com.vellaria.ad.util.AdCache;
import com.vellaria.ad.util.ExpiringCache;
import io.reactivex.disposables.Disposable;
import app.rx.SchedulerTransformers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * State is static, so every Builder and the static startup methods share one copy per process; the
 * lazily created instance only carries delegating instance methods for preloading and consent.
 */
public final class AdManager {

    /**
     * Set by initWithTheme and null before it; onSplashTimeout checks for null before use.
     */
    public static  Context           appContext;
    public static  ContextThemeWrapper themeContext;

    /**
     * The bus subscription from loadAds that waits for an AppHolder event; onSubscriptionEvent
     * disposes it after the first event.
     */
    private static Disposable initSubscription;

    /**
     * Each initWithTheme call replaces this with a new Builder.
     */
    public static Builder builderInstance;

    private static AdManager instance;

    /**
     * A 60-second template: interstitialCache and rewardCache take the result of clone(), while
     * nativeCache refers to this same object until setNativeCacheTimeout or
     * Builder.setNativeTimeout replaces it.
     */
    private static final AdCache<String> defaultCache = new AdCache<>(60L, TimeUnit.SECONDS);

    /**
     * The One/Two pairs are written by the Builder setters, the static setters and applyConfig;
     * within this class only the clientId pair, the config and fallback pairs, adMapping,
     * bannerKey and statusMessage are read back.
     */
    static String slotKeyOne    = null;
    static String slotKeyTwo    = null;
    static String adUnitOne           = null;
    static String adUnitTwo           = null;
    static String clientIdOne      = null;
    static String clientIdTwo      = null;
    static String appIdOne            = null;
    static String appIdTwo            = null;
    static String appKeyOne           = null;
    static String appKeyTwo           = null;
    static String placementOne  = null;
    static String placementTwo  = null;
    static String secretOne      = null;
    static String secretTwo      = null;
    static String userOne      = null;
    static String userTwo      = null;
    static String tokenOne            = null;
    static String tokenTwo            = null;
    static String channelOne = null;
    static String channelTwo = null;
    static String regionOne         = null;
    static String regionTwo         = null;
    static String configOne      = null;
    static String configTwo      = null;
    static String fallbackOne        = null;
    static String fallbackTwo        = null;
    static String extraOne     = null;
    static String extraTwo     = null;
    /**
     * Created lazily by putMapping or applyConfig; applyConfig clears it whenever a placement list
     * is present, dropping entries added earlier by putMapping.
     */
    static Map<String, String> adMapping                 = null;
    static String bannerKey            = null;
    static String bannerValue          = null;
    static String statusMessage = null;
    static String statusDetail  = null;

    static AdCache<String>    interstitialCache       = defaultCache.clone();
    static AdCache<String>    rewardCache             = defaultCache.clone();

    static AdCache<String>    nativeCache             = defaultCache;
    /**
     * Built with 10 and 60 seconds in the same argument order as
     * Builder.setRequestLimiter(capacity, window, unit), which replaces the whole object.
     */
    public static ExpiringCache<String> requestLimiter = new ExpiringCache<>(10L, 60L, TimeUnit.SECONDS);

    static boolean personalizedAds   = false;
    /**
     * Once true, startLoading returns without initializing again; set by the init callback, by
     * onStartupDelayed, or early by scheduleStartup.
     */
    static boolean startupDone       = false;
    /**
     * True from the point startLoading begins initialization until logAdapterStatus runs.
     */
    static boolean startupRunning    = false;
    static boolean splashEnabled = false;
    static boolean checkConsent      = false;
    static boolean autoLoad    = true;
    static boolean debugMode         = false;
    static boolean adsEnabled    = true;
    static boolean preloadEnabled = false;
    static boolean tieredLoading = false;
    static boolean noRevenue = false;
    public static boolean autoLoadPaused = false;
    static boolean appOpenEnabled = true;
    /**
     * Always stored in milliseconds by setAppOpenInterval.
     */
    static long appOpenIntervalMs = 0;
    static String bannerUnitId = null;
    static String bannerUnitTag = null;
    /**
     * Wall-clock milliseconds at which startLoading began initialization; scheduleStartup measures
     * elapsed time from it.
     */
    static long startTime   = 0;
    /**
     * -1 means no delay; only scheduleStartup sets it, and only before startup begins, and
     * startLoading uses it only when above zero.
     */
    static long startDelay  = -1;

    /**
     * Both lists stay null until the first Builder add call creates them.
     */
    static List<String> testDeviceIds;
    static List<String> excludedIds;

    /**
     * Runs as the MobileAds init callback. It builds a Bundle with one entry per non-null adapter,
     * keyed by resolveAdapterName and valued by formatLatency, and tracks the slowest adapter.
     * Adapters that resolve to the same key overwrite each other in the Bundle. Example: latencies
     * of 1200 and 12500 ms give entries "1" and the 10–15 s bucket, and the second adapter is
     * reported as the slowest.
     */
    private static void logAdapterStatus(InitializationStatus status) {

        StringDecoder.decode("", "");
        StringDecoder.decode("", "");

        // Flags are updated before anything that can throw, so startup counts as finished even if
        // the reporting below fails.
        startupDone    = true;
        // Starting at 0 means that if every latency is 0, bestKey keeps its initial value and the
        // reported latency is "0".
        int    bestLatency = 0;
        startupRunning = false;

        // Posted outside the try so listeners hear that startup finished even when reading the
        // status map throws.
        RxEventBus.getInstance().post(AdConfigChangedEvent.of(StringDecoder.decode("", "")));
        try {
            Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
            Bundle bundle = new Bundle();
            String bestKey     = StringDecoder.decode("", "");

            for (String adapterName : statusMap.keySet()) {
                AdapterStatus adapterStatus = statusMap.get(adapterName);
                StringDecoder.decode("", "");
                String.format(StringDecoder.decode("", ""),
                        adapterName,
                        adapterStatus != null ? adapterStatus.getInitializationState() : StringDecoder.decode("", ""),
                        adapterStatus != null ? adapterStatus.getDescription()         : StringDecoder.decode("", ""),
                        adapterStatus != null ? adapterStatus.getLatency() : -1);

                if (adapterStatus != null) {
                    int latency = adapterStatus.getLatency();
                    String analyticsKey = resolveAdapterName(adapterName);
                    bundle.putString(analyticsKey, formatLatency(latency));
                    // The comparison is strict, so on a tie the adapter met first in the map's
                    // iteration order is kept.
                    if (latency > bestLatency) {
                        bestLatency = latency;
                        bestKey     = analyticsKey;
                    }
                }
            }

            // Two events go out: the Bundle covering every adapter, then the slowest adapter alone
            // with its latency bucket.
            AdEventTracker.logEventBundle(StringDecoder.decode("", ""), bundle);
            String latencyStr = formatLatency(bestLatency);

            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), bestKey, latencyStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化platform
    private static void initMobileAds() {
        // startLoading calls this on a new thread; the callback arrives later through
        // logAdapterStatus.
        MobileAds.initialize(appContext, status -> logAdapterStatus(status));
        // Sets the app's relative volume to 0.1 on the SDK's 0–1 scale, right after the initialize
        // call without waiting for its callback.
        MobileAds.setAppVolume(0.1f);
    }

    /**
     * Posted by startLoading after startDelay. It marks startup done and notifies listeners
     * whether or not initialization has finished, so the init callback can post a second event
     * later.
     */
    private static void onStartupDelayed() {
        startupDone = true;
        RxEventBus.getInstance().post(AdConfigChangedEvent.of(StringDecoder.decode("", "")));
    }

    /**
     * Only posts the event; scheduleStartup has already set startupDone before posting this.
     */
    private static void postReadyEvent() {
        RxEventBus.getInstance().post(AdConfigChangedEvent.of(StringDecoder.decode("", "")));
    }

    /**
     * Covers three cases. If initialization is running, it notifies once delayMs has passed since
     * startTime; for example, starting at t=1000 and calling at t=1800 with 3000 gives elapsed 800
     * and posts 2200 ms later, while delayMs 500 gives -300 and posts now. If startup has not
     * begun, delayMs is stored for startLoading. If startup is already done, nothing happens. new
     * Handler() binds to the calling thread's Looper.
     */
    public static void scheduleStartup(long delayMs) {
        if (startupRunning && !startupDone) {
            startupDone = true;
            long elapsed = System.currentTimeMillis() - startTime;
            long remaining = delayMs - elapsed;
            if (remaining > 0) {
                new Handler().postDelayed(() -> postReadyEvent(), remaining);
            } else {
                RxEventBus.getInstance().post(AdConfigChangedEvent.of(StringDecoder.decode("", "")));
            }
        } else if (!startupRunning && !startupDone) {
            startDelay = delayMs;
        }
    }

    public static void setPersonalizedAds(boolean enabled) {
        personalizedAds = enabled;
    }

    /**
     * Does nothing when rewardCache is null.
     */
    public static void setRewardEnabled(boolean enabled) {
        AdCache<String> cache = rewardCache;
        if (cache != null) {
            cache.setEnabled(enabled);
        }
    }

    /**
     * Creates the cache if needed, then always applies the timeout in milliseconds; (2, MINUTES)
     * becomes 120000.
     */
    public static void setRewardCacheTimeout(long value, TimeUnit unit) {
        if (rewardCache == null) {
            rewardCache = new AdCache<>(value, unit);
        }
        rewardCache.setTimeoutMillis(unit.toMillis(value));
    }

    public static void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    /**
     * Same pattern as setRewardCacheTimeout: it creates the cache if null, then always applies the
     * timeout in milliseconds.
     */
    public static void setInterstitialCacheTimeout(long value, TimeUnit unit) {
        if (interstitialCache == null) {
            interstitialCache = new AdCache<>(value, unit);
        }
        interstitialCache.setTimeoutMillis(unit.toMillis(value));
    }

    public static void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /**
     * 设置app key
     */
    public static void setClientIds(String one, String two) {
        // Writes the appKey pair, the same fields as Builder.setAppKeys; isConfigReady reads the
        // clientId pair, which only setClientKeys, setPrimaryAppKey and setSecondaryAppKey on
        // Builder write.
        appKeyOne = one;
        appKeyTwo = two;
    }

    // 设置 app ID
    public static void setAppIds(String one, String two) {
        // The same fields as Builder.setAppIdPair; a later applyConfig with a non-empty primary
        // value overwrites appIdOne.
        appIdOne = one;
        appIdTwo = two;
    }

    public static void setNativeCacheTimeout(long timeout) {
        // Always replaces the cache, with the timeout taken in seconds, rather than adjusting the
        // existing one.
        nativeCache = new AdCache<>(timeout, TimeUnit.SECONDS);
    }

    @NonNull
    public static Builder init(@NonNull Context context) {
        return initWithTheme(context, 0);
    }

    @NonNull
    public static Builder initWithTheme(@NonNull Context context, @StyleRes int themeResId) {
        appContext = context.getApplicationContext();
        themeContext = new ContextThemeWrapper(appContext, themeResId);
        AdManager.Builder builder = new AdManager.Builder();
        builderInstance = builder;
        return builder;
    }

    // 映射到 ad provider
    private static String resolveAdapterName(String adapterClass) {
        // Returns the initial default when the class name is empty or matches no entry; the first
        // substring that matches wins, so the order of the checks decides names that contain more
        // than one.
        String adapterName = StringDecoder.decode("", "");
        if (!TextUtils.isEmpty(adapterClass)) {
            if (adapterClass.contains(StringDecoder.decode("", ""))) {
                adapterName = StringDecoder.decode("", "");
            } else if (adapterClass.contains(StringDecoder.decode("", ""))) {
                adapterName = StringDecoder.decode("", "");
            } else if (adapterClass.contains(StringDecoder.decode("", ""))) {
                adapterName = StringDecoder.decode("", "");
            } else if (adapterClass.contains(StringDecoder.decode("", ""))) {
                adapterName = StringDecoder.decode("", "");
            } else if (adapterClass.contains(StringDecoder.decode("", ""))) {
                adapterName = StringDecoder.decode("", "");
            } else if (adapterClass.contains(StringDecoder.decode("", ""))) {
                adapterName = StringDecoder.decode("", "");
            } else if (adapterClass.contains(StringDecoder.decode("", ""))) {
                adapterName = StringDecoder.decode("", "");
            }
        }
        return adapterName;
    }

    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    @Nullable
    public static ContextThemeWrapper getThemeContext() {
        return themeContext;
    }

    // 将延迟毫秒转换为秒，10秒以上分档
    private static String formatLatency(int latencyMs) {
        // Integer division truncates, so 9999 ms gives "9" and -1 gives "0"; 10000–14999 ms gives
        // the first bucket and 15000 ms or more gives the second.
        int seconds = latencyMs / 1000;
        String latencyStr = String.valueOf(seconds);
        if (seconds >= 10 && seconds < 15) {
            latencyStr = StringDecoder.decode("", "");
        } else if (seconds >= 15) {
            latencyStr = StringDecoder.decode("", "");
        }
        return latencyStr;
    }

    /**
     * Returns null when no mapping exists yet or the key is absent. Keys are placement ids from
     * applyConfig, or the second argument of putMapping.
     */
    public static String getMappedValue(String key) {
        Map<String, String> map = adMapping;
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    public static String getStatusMessage() {
        return statusMessage;
    }

    public static String getBannerKey() {
        return bannerKey;
    }

    /**
     * Consent gating applies only when splash is on and canCheckConsent is true; a stored consent
     * starts loading at once, otherwise loading waits for the first AppHolder event. The remote
     * config fetch and the 2-second timeout run in both cases, but an exception earlier in the try
     * skips them.
     */
    private static void loadAds() {
        try {
            boolean shouldDelay = splashEnabled && canCheckConsent();

            if (shouldDelay) {
                ConsentManager consent = ConsentManager.getInstance();
                if (consent.hasStoredConsent(appContext)) {
                    startLoading();
                } else {
                    // Wait for consent before starting ad services
                    initSubscription = RxEventBus.getInstance()
                            .toObservable(AppHolder.class)
                            .compose(SchedulerTransformers.computationToMainTransformer())
                            .subscribe(AdManager::onSubscriptionEvent);
                }
            } else {
                startLoading();
            }

            // Remote config service
            RemoteConfigManager.getInstance().fetch();

            // new Handler() needs a Looper on the calling thread, which is the thread that called
            // Builder.load or start.
            new Handler().postDelayed(() -> onSplashTimeout(), 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startLoading() {
        // Cleared before the done check, so a call after startup finished leaves startupRunning
        // false.
        startupRunning = false;
        if (startupDone) {
            return;
        }

        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");

        startupRunning = true;
        startTime = System.currentTimeMillis();
        // Initialization runs off the calling thread, so the caller is not blocked.
        new Thread(AdManager::initMobileAds).start();

        if (startDelay > 0) {
            // Caps the wait: listeners get onStartupDelayed after startDelay even if the init
            // callback has not come.
            new Handler().postDelayed(AdManager::onStartupDelayed, startDelay);
        }
    }

    public static boolean isPersonalizedAds() {
        return personalizedAds;
    }

    public static boolean canCheckConsent() {
        // When the check is off, this returns true, so loadAds always takes the consent path when
        // splash is enabled.
        if (!checkConsent) {
            return true;
        }
        ConsentManager consent = ConsentManager.getInstance();
        return consent.isCountryInList(appContext);
    }

    public static boolean isConfigReady() {
        // TextUtils.isEmpty treats null and "" alike, so both clientId keys must be set and
        // non-empty, and remote config must enable interstitials.
        return !TextUtils.isEmpty(clientIdOne)
                && !TextUtils.isEmpty(clientIdTwo)
                && RemoteConfigManager.getInstance().isInterstitialEnabled();
    }

    public static boolean isStartupDone() {
        return startupDone;
    }

    public static boolean isPreloadReady() {
        return preloadEnabled && RemoteConfigManager.getInstance().isRewardEnabled();
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isSplashEnabled() {
        return splashEnabled;
    }

    private static void onSubscriptionEvent(AppHolder event) throws Exception {
        // startLoading returns early if startup already finished; disposing after the first event
        // stops later AppHolder events from reaching this method.
        startLoading();
        if (initSubscription != null && !initSubscription.isDisposed()) {
            initSubscription.dispose();
        }
    }

    private static void onSplashTimeout() {
        // Runs 2 seconds after loadAds and records first launch only when initWithTheme has set
        // the context.
        if (appContext != null) {
            AdEventTracker.recordFirstLaunch(appContext);
        }
    }

    public static boolean shouldHideAds() {
        // Returns the same flag as isPersonalizedAds, which setPersonalizedAds, Builder.setAdsFlag
        // and Builder.setVip write.
        return personalizedAds;
    }

    public static void setNoRevenue(boolean enabled) {
        noRevenue = enabled;
    }

    public static boolean isAppOpenEnabled() {
        return appOpenEnabled;
    }

    public static void setAppOpenEnabled(boolean enabled) {
        appOpenEnabled = enabled;
    }

    public static void setAppOpenInterval(long value, TimeUnit unit) {
        // Converts to milliseconds, so (30, SECONDS) stores 30000.
        appOpenIntervalMs = unit.toMillis(value);
    }

    public static AdManager getInstance() {
        // Creates the instance on the first call, checking again inside the class lock so
        // concurrent first callers build it once.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public void preloadAds() {
        // Starts the interstitial load first, then the rewarded preload; preload() is an alias for
        // this method.
        InterstitialAdManager.getInstance().loadAd();
        RewardedAdLoader.getInstance().preload();
    }

    public void preload() {
        preloadAds();
    }

    public void checkConsent(android.app.Activity activity, Runnable callback) {
        // Passes the callback through to the consent manager's debug consent update.
        ConsentManager.getInstance().requestDebugConsentUpdate(activity, callback);
    }

    public boolean isPrivacyOptionsRequired(Context context) {
        return ConsentManager.getInstance().isPrivacyOptionsRequired(context);
    }

    public void showPrivacyOptionsForm(android.app.Activity activity) {
        ConsentManager.getInstance().showPrivacyOptionsForm(activity);
    }

    /**
     * Only AdManager can create a Builder, through initWithTheme. Each setter writes AdManager's
     * static fields at once and returns this for chaining; load or start ends the chain and
     * triggers loadAds.
     */
    public static class Builder {

        Builder() {
        }

        public Builder setPrivacyKeys(String one, String two) {
            userOne = one;
            userTwo = two;
            return this;
        }

        public Builder setRequestLimiter(long capacity, long window, TimeUnit unit) {
            // Replaces the limiter object instead of changing the existing one.
            requestLimiter = new ExpiringCache<>(capacity, window, unit);
            return this;
        }

        public Builder setInterstitialTimeout(long value, TimeUnit unit) {
            interstitialCache = new AdCache<>(value, unit);
            return this;
        }

        public Builder setAutoLoad(boolean enabled) {
            // Writes adsEnabled, which isAdsEnabled reads; setPreload writes autoLoad instead.
            adsEnabled = enabled;
            return this;
        }

        public Builder setDebug(boolean enabled) {
            debugMode = enabled;
            return this;
        }

        public Builder setSplash(boolean enabled) {
            splashEnabled = enabled;
            return this;
        }

        public Builder setFallbackKeys(String key1, String key2) {
            fallbackOne = key1;
            fallbackTwo = key2;
            return this;
        }

        public Builder setChannelKeys(String one, String two) {
            channelOne = one;
            channelTwo = two;
            return this;
        }

        /** @deprecated legacy */
        @Deprecated
        public Builder applyConfig(AdConfigResponse response) {
            // A null response changes nothing. Settings values are applied only when non-empty, so
            // blank ones keep earlier ids. A non-null placement list clears the mapping even when
            // it is empty. Placements without an id or source value are skipped, and a repeated id
            // keeps the last value. Each kept placement also sets the ad unit on its NativeAdSlot.
            if (response == null) {
                return this;
            }
            AdSettings settings = response.settings;
            if (settings != null) {
                if (!TextUtils.isEmpty(settings.primary)) {
                    appIdOne = settings.primary;
                }
                if (!TextUtils.isEmpty(settings.secondary)) {
                    appKeyOne = settings.secondary;
                }
            }

            List<AdPlacement> placements = response.placements;
            if (placements != null) {
                if (adMapping == null) {
                    adMapping = new HashMap<>();
                } else {
                    adMapping.clear();
                }
                for (AdPlacement placement : placements) {
                    if (!TextUtils.isEmpty(placement.placementId) && !TextUtils.isEmpty(placement.source.value)) {
                        adMapping.put(placement.placementId, placement.source.value);
                        NativeAdSlot.getInstance(placement.placementId, placement.source.value)
                                    .setAdUnitId(placement.source.value);
                    }
                }
            }
            return this;
        }

        public Builder addTestDeviceId(String id) {
            if (testDeviceIds == null) {
                testDeviceIds = new ArrayList<>();
            }
            // Duplicates are skipped with a linear contains check; excludedIds works the same way.
            if (!testDeviceIds.contains(id)) {
                testDeviceIds.add(id);
            }
            return this;
        }

        /** @deprecated legacy */
        @Deprecated
        public Builder setFallbackPair(String key1, String key2) {
            // Fills the config pair while either of its values is null, then the fallback pair
            // while either of its values is null. Once all four are set, further calls change
            // nothing. Example: after setBannerAd, the first call here goes to the fallback pair.
            if (configOne == null || configTwo == null) {
                configOne = key1;
                configTwo = key2;
            } else if (fallbackOne == null || fallbackTwo == null) {
                fallbackOne = key1;
                fallbackTwo = key2;
            }
            return this;
        }

        public Builder addExcludedId(String id) {
            if (excludedIds == null) {
                excludedIds = new ArrayList<>();
            }
            if (!excludedIds.contains(id)) {
                excludedIds.add(id);
            }
            return this;
        }

        public Builder putMapping(String value, String adUnitId) {
            if (adMapping == null) {
                adMapping = new HashMap<>();
            }
            // Stored as adUnitId to value, the reverse of the argument order; addNativeAd passes
            // its ad unit id as value, so those entries are keyed by slot.
            adMapping.put(adUnitId, value);
            return this;
        }

        public Builder setAdUnits(String one, String two) {
            adUnitOne = one;
            adUnitTwo = two;
            return this;
        }

        public Builder setConfigKeys(String key1, String key2) {
            configOne = key1;
            configTwo = key2;
            return this;
        }

        public Builder setConsentCheck(boolean enabled) {
            checkConsent = enabled;
            return this;
        }

        public Builder setExtraKeys(String one, String two) {
            extraOne = one;
            extraTwo = two;
            return this;
        }

        public Builder setNativeTimeout(long value, TimeUnit unit) {
            nativeCache = new AdCache<>(value, unit);
            return this;
        }

        public Builder setClientKeys(String one, String two) {
            clientIdOne = one;
            clientIdTwo = two;
            return this;
        }

        public Builder setSlotKeys(String one, String two) {
            slotKeyOne = one;
            slotKeyTwo = two;
            return this;
        }

        public Builder setAppKeys(String one, String two) {
            appKeyOne = one;
            appKeyTwo = two;
            return this;
        }

        public Builder setSecretKeys(String one, String two) {
            secretOne = one;
            secretTwo = two;
            return this;
        }

        public Builder setStatusKeys(String messageKey, String detailKey) {
            statusMessage = messageKey;
            statusDetail  = detailKey;
            return this;
        }

        public Builder setTokenKeys(String one, String two) {
            tokenOne = one;
            tokenTwo = two;
            return this;
        }

        public Builder setRegionKeys(String one, String two) {
            regionOne = one;
            regionTwo = two;
            return this;
        }

        public void load() {
            // Returns void, so it must come last in a chain; start() calls this.
            AdManager.loadAds();
        }

        public Builder setRewardTimeout(long value, TimeUnit unit) {
            // Replaces rewardCache; AdManager.setRewardCacheTimeout instead adjusts the existing
            // cache's timeout.
            rewardCache = new AdCache<>(value, unit);
            return this;
        }

        public Builder setRewardTimeoutWithFlag(long value, TimeUnit unit, boolean flag) {
            rewardCache = new AdCache<>(value, unit, flag);
            return this;
        }

        public Builder setRewardRetryPolicy(long timeout, TimeUnit unit, boolean enabled,
                                            int maxRetries, int retryDelay, int maxDelay) {
            rewardCache = new AdCache<>(timeout, unit, enabled, maxRetries, retryDelay, maxDelay);
            return this;
        }

        public Builder setAdsFlag(boolean enabled) {
            personalizedAds = enabled;
            return this;
        }

        public Builder setPreload(boolean enabled) {
            autoLoad = enabled;
            return this;
        }

        public Builder setAppIdPair(String one, String two) {
            appIdOne = one;
            appIdTwo = two;
            return this;
        }

        public Builder setPlacementKeys(String key1, String key2) {
            placementOne  = key1;
            placementTwo  = key2;
            return this;
        }

        public Builder setBannerKeys(String key1, String key2) {
            bannerKey    = key1;
            bannerValue  = key2;
            return this;
        }

        // Each slot below is (ad unit id, slot name), kept as the One/Two pair its manager reads.
        public Builder setAppOpenAd(String adUnitId, String slot) {
            // Writes both the adUnit and slotKey pairs with the same two values.
            setAdUnits(adUnitId, slot);
            return setSlotKeys(adUnitId, slot);
        }

        public Builder setLowInterstitialAd(String adUnitId, String slot) {
            return setAppIdPair(adUnitId, slot);
        }

        public Builder setHighInterstitialAd(String adUnitId, String slot) {
            return setAppKeys(adUnitId, slot);
        }

        public Builder setLowRewardedAd(String adUnitId, String slot) {
            return setPrivacyKeys(adUnitId, slot);
        }

        public Builder setHighRewardedAd(String adUnitId, String slot) {
            return setTokenKeys(adUnitId, slot);
        }

        public Builder setRewardedInterstitialAd(String adUnitId, String slot) {
            return setChannelKeys(adUnitId, slot);
        }

        public Builder setHighRewardedInterstitialAd(String adUnitId, String slot) {
            return setRegionKeys(adUnitId, slot);
        }

        public Builder setBannerAd(String adUnitId, String slot) {
            // Also fills the config pair, which decides where a later setFallbackPair call writes.
            bannerUnitId = adUnitId;
            bannerUnitTag = slot;
            return setConfigKeys(adUnitId, slot);
        }

        public Builder addBanner(String adUnitId, String slot) {
            // Alias of setBannerAd; addNative likewise forwards to addNativeAd.
            return setBannerAd(adUnitId, slot);
        }

        public Builder addNativeAd(String adUnitId, String slot) {
            return putMapping(adUnitId, slot);
        }

        public Builder addNative(String adUnitId, String slot) {
            return addNativeAd(adUnitId, slot);
        }

        public Builder setLoadTimeout(long value, TimeUnit unit) {
            return setInterstitialTimeout(value, unit);
        }

        public Builder setRefreshInterval(long value, TimeUnit unit, boolean flag) {
            return setRewardTimeoutWithFlag(value, unit, flag);
        }

        public Builder setVip(boolean vip) {
            // Writes personalizedAds, the flag that isPersonalizedAds and shouldHideAds both
            // return.
            return setAdsFlag(vip);
        }

        public Builder setPrimaryAppKey(String key) {
            clientIdOne = key;
            return this;
        }

        public Builder setSecondaryAppKey(String key) {
            clientIdTwo = key;
            return this;
        }

        public Builder setTieredLoading(boolean enabled) {
            tieredLoading = enabled;
            return this;
        }

        // Personalised ads need the user's consent: the splash asks for it before ads start.
        public Builder setPersonalizedAds(boolean enabled) {
            // Writes splashEnabled, which decides whether loadAds applies consent gating; the
            // static AdManager.setPersonalizedAds writes personalizedAds instead.
            return setSplash(enabled);
        }

        public void start() {
            // Same effect as load().
            load();
        }
    }
}
