/*
 * Wraps one Google Mobile Ads native ad unit per key, held in a static registry that getOrCreate
 * fills and release empties. Loads go through loadAdInternal, which checks startup, the ad unit
 * ID, in-flight state and whether the held ad may be replaced, then builds an AdLoader. The
 * loader's two listeners update loading, impressed and nativeAd, and post AdLoadEvent,
 * AdClosedEvent or AdRefreshEvent to RxEventBus 100 ms later when eventsEnabled is set. A load
 * attempted before startup leaves pendingLoad set, and the constructor's AdConfigChangedEvent
 * subscription retries it once. Opening an ad drops it and force-loads a replacement.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.vellaria.ad.util.AdCache;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.ScreenUtils;

import eventbus.RxEventBus;
import events.AdClosedEvent;
import events.AdConfigChangedEvent;
import events.AdLoadEvent;
import events.AdRefreshEvent;
import io.reactivex.disposables.Disposable;
import app.rx.SchedulerTransformers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Manages the lifecycle of a single Google Native Ad unit,
 * including loading, configuration sync, impressions, events, and cleanup.
 */
public final class NativeAdSlot {

    // Global per-key cache of AdSlot instances
    private static Map<String, NativeAdSlot> instances = new HashMap<>();

    // Holds the current foreground activity for ad rendering
    private static Activity currentActivity;

    /**
     * Decides whether a held ad may be replaced: when contains reports the key, loads proceed and
     * hasLoadedAd returns false. Loaded ads set an expiry in it, and impressions are recorded in
     * it.
     */
    @NonNull
    private AdCache<String> cacheStore;
    private AdLoader adLoader = null;
    /**
     * Most recently loaded ad, kept until destroyed, released, or cleared when the ad is opened.
     */
    private NativeAd nativeAd = null;

    /**
     * Both listeners are built in initListeners and handed to each new AdLoader; setAdUnitId
     * rebuilds them.
     */
    private NativeAd.OnNativeAdLoadedListener loadedListener;
    private AdListener adListener;

    private String adUnitId;
    private String placementName;

    /**
     * True from a started request until the loaded or failed callback, and blocks non-forced loads
     * meanwhile.
     */
    private boolean loading = false;
    /**
     * Gates postEvent: reloadNow and loadNow clear it, while forceLoad, refreshAd and onAdOpened
     * set it.
     */
    private boolean eventsEnabled = true;

    /**
     * Start time of the latest request, used to compute the load time in both callbacks.
     */
    private long loadStartTime = 0L;

    private Disposable subscription;
    /**
     * Posts delayed events on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set at the start of every load attempt and cleared only by the loaded or failed callback, so
     * it stays set after an early return and lets onEventReceived retry.
     */
    private boolean pendingLoad = false;
    /**
     * Only matters while an ad is held: it is set false when an ad arrives and true on that ad's
     * impression, which lets a non-forced load replace the ad when preloading is enabled.
     */
    private boolean impressed = true;
    private boolean isPreloadEnabled = true;

    private String key;

    /**
     * Configures the active activity used for ad placement and rendering.
     */
    public static void setCurrentActivity(Activity activity) {
        if (currentActivity == activity) {
            return;
        }
        // Stored statically, so every slot builds its loaders with the same activity.
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }


    /**
     * Runs for the first AdConfigChangedEvent only, since the subscription is disposed here; a
     * load left pending by an early return in loadAdInternal is retried once through requestLoad.
     */
    private void onEventReceived(AdConfigChangedEvent evt) throws Exception {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        if (pendingLoad) {
            pendingLoad = false;
            requestLoad();
        }
    }

    /**
     * Applies the same startup and autoLoadPaused checks as AdSlotManager.reloadSlots, then runs a
     * non-forced load.
     */
    private void requestLoad() {
        if (!AdManager.isStartupDone()) {
            return;
        }
        if (AdManager.autoLoadPaused) {
            return;
        }
        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + adUnitId);
        loadAdInternal(false);
    }

    /**
     * Same rule as AdSlotManager.slotKey; the result is never empty, because the hash fallback is
     * a number turned into text.
     */
    private static String keyOf(String key, String adUnitId) {
        return TextUtils.isEmpty(key) ? String.valueOf(ObjectsCompat.hash(adUnitId)) : key;
    }

    @Nullable
    public static ContextThemeWrapper getContext() {
        // A missing or destroyed activity is replaced by the theme context from AdManager.
        if (currentActivity == null || currentActivity.isDestroyed()) {
            return AdManager.getThemeContext();
        }
        ContextThemeWrapper wrapper = currentActivity;
        if (wrapper == null) {
            wrapper = AdManager.getThemeContext();
        }
        return wrapper;
    }

    public static NativeAdSlot getInstance(String key, String adUnitId) {
        return getOrCreate(key, adUnitId, null);
    }

    /**
     * Registers under the resolved key but passes the raw k to the constructor, so the slot's own
     * key field can be empty while its registry key is the hash. A new slot gets a clone of
     * AdManager.interstitialCache when cache is null, and creation is double-checked under the
     * class lock.
     */
    public static NativeAdSlot getOrCreate(String k, String adUnitId, AdCache<String> cache) {
        String key = keyOf(k, adUnitId);
        if (instances.get(key) == null) {
            synchronized (NativeAdSlot.class) {
                if (instances.get(key) == null) {
                    AdCache<String> newCache = cache == null ? AdManager.interstitialCache.clone() : cache;
                    NativeAdSlot slot = new NativeAdSlot(k, adUnitId, newCache);
                    instances.put(key, slot);
                    return slot;
                }
            }
        }
        // For an existing slot the ad unit ID is replaced directly, without the ad teardown that
        // setAdUnitId performs. The cache is merged, assigned or kept just as obtainSlot does in
        // AdSlotManager.
        NativeAdSlot slot = instances.get(key);
        if (!Objects.equals(adUnitId, slot.adUnitId)) {
            slot.adUnitId = adUnitId;
        }
        if (slot.cacheStore != null && cache != null) {
            slot.cacheStore = slot.cacheStore.merge(cache);
        } else if (slot.cacheStore == null) {
            slot.cacheStore = cache;
        }
        return slot;
    }

    public boolean hasLoadedAd() {
        // True only while an ad is held and the cache store does not report this slot's key.
        return nativeAd != null && !this.cacheStore.contains(key);
    }

    public boolean isImpressed() {
        return impressed;
    }

    public void postEvent(Object message) {
        // The flag is checked at call time, and delivery happens 100 ms later on the main thread.
        if (eventsEnabled) {
            mainHandler.postDelayed(() -> publishEvent(message), 100);
        }
    }

    /**
     * Immediately triggers an ad refresh, ignoring current load state.
     */
    public void reloadNow() {
        // Events are switched off even when canLoadAd then refuses; a passing call always forces a
        // load.
        eventsEnabled = false;
        if (!canLoadAd()) {
            return;
        }
        StringDecoder.decode("", "");
        new StringBuilder().append(StringDecoder.decode("", "")).append(key)
                .append(StringDecoder.decode("", "")).append(placementName);
        loadAdInternal(true);
    }

    /**
     * Initiates ad loading, optionally forcing a reload even if a valid ad is already cached.
     *
     * @param forceReload If true, skips cache check and always loads new ad
     */
    public void loadNow(boolean forceReload) {
        // Unlike reloadNow, the caller chooses whether to bypass the in-flight and held-ad checks;
        // events are off either way.
        eventsEnabled = false;
        if (!canLoadAd()) {
            return;
        }
        StringDecoder.decode("", "");
        new StringBuilder().append(StringDecoder.decode("", "")).append(key)
                .append(StringDecoder.decode("", "")).append(placementName)
                .append(StringDecoder.decode("", "")).append(forceReload);
        loadAdInternal(forceReload);
    }

    protected void loadAdInternal(boolean forceLoad) {
        // Set before any guard, so every early return below leaves the load marked as pending.
        pendingLoad = true;
        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + adUnitId + StringDecoder.decode("", "") + loading + StringDecoder.decode("", "") + forceLoad);

        try {
            // Guards run in this order: startup, AdManager.isPersonalizedAds(), empty ad unit ID,
            // a request in flight unless forced. Then, for a non-forced call with a held ad,
            // AdLoadEvent code 1 is posted and the load stops unless the cache store reports the
            // key or preloading is on and the ad was impressed.
            if (!AdManager.isStartupDone()) {
                return;
            }

            if (AdManager.isPersonalizedAds()) {
                return;
            }

            if (TextUtils.isEmpty(adUnitId)) {
                return;
            }

            if (!forceLoad && loading) {
                return;
            }

            if (!forceLoad && nativeAd != null) {
                postEvent(new AdLoadEvent(key, adUnitId, 1));
                if (!cacheStore.contains(key) && !(isPreloadEnabled && impressed)) {
                    return;
                }
            }

            // Taken before building the loader, so the load time measured in the callbacks covers
            // the whole request.
            loadStartTime = System.currentTimeMillis();
            // Build the native ad loader
            adLoader = new AdLoader.Builder(NativeAdSlot.getContext(), adUnitId)
                    .forNativeAd(loadedListener)
                    .withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setVideoOptions(new VideoOptions.Builder()
                                    .setStartMuted(true)
                                    .build())
                            .build())
                    .build();

            // A plain request with no extras; loading is set only after loadAd returns, and an
            // exception while building or loading resets it.
            AdRequest.Builder baseRequestBuilder = new AdRequest.Builder();
            adLoader.loadAd(baseRequestBuilder.build());

            loading = true;

            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), key, adUnitId);
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
        }
    }

    /**
     * Re-enables events and forces a new load.
     */
    public void forceLoad() {
        // Unlike reloadNow, events are turned on here, and only when canLoadAd passes.
        if (!canLoadAd()) {
            return;
        }
        eventsEnabled = true;
        loadAdInternal(true);
    }

    /**
     * Refuses when AdManager.isPersonalizedAds() is true or no network is reported for
     * AdManager.appContext; loadAdInternal repeats the first check itself.
     */
    private boolean canLoadAd() {
        if (AdManager.isPersonalizedAds()) {
            return false;
        }
        if (!ScreenUtils.isNetworkConnected(AdManager.appContext)) {
            return false;
        }
        return true;
    }

    private static void publishEvent(Object message) {
        RxEventBus.getInstance().post(message);
    }

    /**
     * Constructs a new NativeAdSlot for a specific ad unit.
     *
     * @param adUnitId Ad unit ID used by the AdMob SDK
     */
    private NativeAdSlot(String k, String adUnitId, @NonNull AdCache<String> cache) {
        this.key = k;
        this.adUnitId = adUnitId;
        this.cacheStore = cache;

        initListeners();

        // Only slots created before startup subscribe, so only they get the one-shot retry of a
        // pending load.
        if (!AdManager.isStartupDone()) {
            if (subscription == null || subscription.isDisposed()) {
                subscription = RxEventBus.getInstance()
                        .observe(AdConfigChangedEvent.class)
                        .compose(SchedulerTransformers.computationToMainTransformer())
                        .subscribe(this::onEventReceived);
            }
        }
    }

    private void initListeners() {
        // Create the ad listener.
        loadedListener = new NativeAd.OnNativeAdLoadedListener() {
            // Reports the paid value through AdEventTracker. It logs an extra event with the ad's
            // icon URL, headline and body when the value is at least 380000 micros (0.38 of the
            // currency unit), and another when AdManager.isPreloadReady() is true. All of it is
            // inside one try, so a tracking error does not propagate into the SDK callback.
            private void trackPaidEvent(NativeAd ad, AdValue value) {
                try {
                    AdEventTracker.logPaidAdImpression(nativeAd.getResponseInfo(), StringDecoder.decode("", ""), key, adUnitId, placementName, value);

                    String mediationAdapterClassName = ad.getResponseInfo() == null ? StringDecoder.decode("", "") : ad.getResponseInfo().getMediationAdapterClassName();
                    AdEventTracker.reportAdRevenue(value, mediationAdapterClassName);
                    AdEventTracker.logRevenue(value, 0.0);

                    String iconUrl = nativeAd.getIcon() == null || nativeAd.getIcon().getUri() == null ? null : nativeAd.getIcon().getUri().toString();
                    String headLine = nativeAd.getHeadline();
                    String copyRight = nativeAd.getBody();
                    if (value.getValueMicros() >= 380000) {
                        AdEventTracker.logEventWithPairs(StringDecoder.decode("", ""),
                                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                                new Pair<>(StringDecoder.decode("", ""), iconUrl),
                                new Pair<>(StringDecoder.decode("", ""), headLine),
                                new Pair<>(StringDecoder.decode("", ""), copyRight));
                    }

                    if (AdManager.isPreloadReady()) {
                        AdEventTracker.logEventWithPairs(StringDecoder.decode("", ""),
                                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                                new Pair<>(StringDecoder.decode("", ""), iconUrl),
                                new Pair<>(StringDecoder.decode("", ""), headLine),
                                new Pair<>(StringDecoder.decode("", ""), copyRight));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNativeAdLoaded(@NonNull NativeAd ad) {
                try {
                    // A released slot is no longer in the registry, so an ad arriving after
                    // release is destroyed instead of kept; because keyOf is never empty, the
                    // lookup result alone decides.
                    NativeAdSlot slot = NativeAdSlot.instances.get(NativeAdSlot.keyOf(NativeAdSlot.this.key, NativeAdSlot.this.adUnitId));
                    if (!TextUtils.isEmpty(NativeAdSlot.keyOf(NativeAdSlot.this.key, NativeAdSlot.this.adUnitId)) && slot == null) {
                        ad.destroy();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clears both load flags and marks the new ad as not yet impressed, so non-forced
                // loads keep it until an impression or the cache store allows a replacement.
                loading = false;
                pendingLoad = false;
                impressed = false;
                nativeAd = ad;

                try {
                    long loadTime = System.currentTimeMillis() - loadStartTime;
                    AdEventTracker.logAdLoadFailed(nativeAd.getResponseInfo(), StringDecoder.decode("", ""), key, adUnitId, loadTime);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Attached per ad, so each loaded ad reports its own paid events.
                nativeAd.setOnPaidEventListener(value -> trackPaidEvent(ad, value));
                // The expiry is at least five minutes: a cache duration of 60000 ms becomes 300000
                // ms, while 600000 ms is kept.
                long duration = Math.max(getCacheDuration(), 5 * 60 * 1000);
                cacheStore.setExpiry(key, duration);
                NativeAdSlot.this.postEvent(AdLoadEvent.of(key, adUnitId, 2));
            }
        };

        adListener = new AdListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onAdClicked() {
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + placementName);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                NativeAdSlot.this.postEvent(AdClosedEvent.of(adUnitId));
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + placementName);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                super.onAdFailedToLoad(error);

                // Clearing both flags lets the next non-forced load start and leaves no deferred
                // retry; the failure is then posted as AdLoadEvent code 4.
                loading = false;
                pendingLoad = false;

                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + placementName + StringDecoder.decode("", "") + error.getMessage());

                NativeAdSlot.this.postEvent(AdLoadEvent.of(key, adUnitId, 4));

                try {
                    long loadTime = System.currentTimeMillis() - loadStartTime;
                    AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), key, adUnitId, error.getCode(), loadTime);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onAdImpression() {
                // Recording the impression and setting impressed let the next non-forced load
                // replace this ad when preloading is enabled.
                cacheStore.recordImpression(key);
                impressed = true;

                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + placementName);

                try {
                    AdEventTracker.logAdClickEvents(nativeAd.getResponseInfo(), StringDecoder.decode("", ""), key, adUnitId, placementName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onAdLoaded() {
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + placementName);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onAdOpened() {
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + placementName);

                try {
                    AdEventTracker.logAdLoad(nativeAd.getResponseInfo(), StringDecoder.decode("", ""), key, adUnitId, placementName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The opened ad is dropped from this slot, events are turned back on, and a forced
                // load requests its replacement.
                nativeAd = null;
                eventsEnabled = true;
                NativeAdSlot.this.postEvent(AdRefreshEvent.of(adUnitId));
                NativeAdSlot.this.loadAdInternal(true);
            }
        };
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        // Only affects whether an impressed held ad may be replaced by non-forced loads and
        // refreshes.
        isPreloadEnabled = preloadEnabled;
    }

    public void setCacheStore(AdCache<String> cacheStore) {
        this.cacheStore = cacheStore;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public boolean isCached(String key) {
        // Checks the key passed in, which can differ from this slot's own key.
        return this.cacheStore.contains(key);
    }

    public void setAdUnitId(String adUnitId) {
        // A null ID is ignored and an unchanged ID does nothing. A changed ID destroys the held
        // ad, clears loading so the next load can start, and rebuilds the listeners for the next
        // AdLoader.
        if (adUnitId == null) {
            return;
        }
        if (!ObjectsCompat.equals(this.adUnitId, adUnitId)) {
            this.adUnitId = adUnitId;
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            loading = false;
            initListeners();
        }
    }

    /**
     * Destroys the given ad instance if it matches the current active ad.
     */
    public void destroyAd(Object adObject) {
        try {
            // Acts only when the object is the very ad this slot holds, so ads from other slots or
            // earlier loads are left alone; the cache entry is evicted before the ad is destroyed.
            if (adObject instanceof NativeAd && adObject == nativeAd) {
                cacheStore.evict(key);

                ((NativeAd) adObject).destroy();
                nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the loaded ad and the event subscription
     * and removes this instance from the global registry.
     */
    public void release() {
        // Teardown and registry removal have separate try blocks, so a failure while destroying
        // the ad still removes the entry; a later onNativeAdLoaded then finds no entry for this
        // key and destroys its ad.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }

            if (subscription != null) {
                if (!subscription.isDisposed()) {
                    subscription.dispose();
                }
                subscription = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String key1 = keyOf(key, adUnitId);
            if (instances != null && key1 != null) {
                instances.remove(key1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a refresh of the ad.
     * Equivalent to forceReload = true.
     */
    public void refresh() {
        refreshAd(true, true);
    }

    /**
     * Restarts the ad lifecycle. Optionally forces reload.
     *
     * @param forceReload Whether an impressed ad may be replaced by a new one
     * @param enableFlow  Whether to request a load at all
     */
    public void refreshAd(boolean forceReload, boolean enableFlow) {
        // Events are re-enabled before the network check. With a held ad, AdLoadEvent code 1 is
        // posted, and the method stops unless the cache store reports the key or forceReload,
        // preloading and an impression all hold. Otherwise a non-forced loadAdInternal runs, which
        // still stops while a request is in flight.
        eventsEnabled = true;
        if (!canLoadAd()) {
            return;
        }
        if (enableFlow) {
            if (!TextUtils.isEmpty(adUnitId) && nativeAd != null) {
                postEvent(new AdLoadEvent(key, adUnitId, 1));
                if (!cacheStore.contains(key) && (!forceReload || !isPreloadEnabled || !impressed)) {
                    return;
                }
            }

            loadAdInternal(false);
        }
    }

    /**
     * Returns the cached ad instance
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public long getCacheDuration() {
        // Delegates to the cache store; onNativeAdLoaded raises values below five minutes when it
        // sets the expiry.
        return this.cacheStore.getDuration();
    }
}
