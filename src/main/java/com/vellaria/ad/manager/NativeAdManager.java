/*
 * Manages one native ad for a placement and ad unit. loadAd builds an AdLoader with two callbacks:
 * the loaded listener stores the ad and stamps the shared ExpiringCache, and the AdListener
 * handles failure, opening, impression and close. Results go out on RxEventBus as AdLoadEvent,
 * AdRefreshEvent and AdClosedEvent, posted 100 ms later on the main thread and only while enabled
 * is true. Reload decisions combine three pieces of state: whether an ad is held, whether the
 * cache entry for cacheKey has expired, and whether the ad was shown with reloading allowed.
 */
package com.vellaria.ad.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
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
import com.vellaria.ad.model.AdPlacement;
import com.vellaria.ad.util.AppLog;
import eventbus.RxEventBus;
import events.AdClosedEvent;
import events.AdLoadEvent;
import events.AdRefreshEvent;
import com.vellaria.ad.util.ExpiringCache;
import com.vellaria.ad.util.ScreenUtils;
import com.vellaria.ad.view.NativeViewMulti;

/**
 * Loads and caches a single native ad for one placement.
 */
public final class NativeAdManager {
    private String logTag = StringDecoder.decode("", "");
    private String adUnitId;
    private String placement;
    private String source;
    private AdLoader adLoader = null;
    private NativeAd nativeAd = null;
    /**
     * Set once a request is sent, and cleared on load, failure, a request error or a unit change.
     * It blocks only non-forced loads.
     */
    private boolean loading = false;
    /**
     * When true, a successful load turns enabled back on, so that load's events are posted.
     */
    private boolean autoRefresh;
    /**
     * Gate for sendEventDelayed. loadNow and loadWithForce clear it, while requestLoad,
     * refreshAdIf, onAdOpened and an autoRefresh load set it again.
     */
    private boolean enabled = true;
    /**
     * Start of the last request, used to compute load and failure latency.
     */
    private long requestTime = 0;
    /**
     * Bound to the main looper, so delayed events are posted on the main thread whatever thread
     * calls sendEventDelayed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private NativeAd.OnNativeAdLoadedListener loadedListener;
    private AdListener adListener;
    @NativeViewMulti.ModelType
    private Integer layout;
    @NonNull
    private ExpiringCache<String> cache;
    private String cacheKey;
    /**
     * Each successful load sets this false and each impression sets it true; an unshown, unexpired
     * ad is kept instead of reloaded.
     */
    private boolean adShown = true;
    /**
     * When false, an unexpired ad is kept even after it was shown.
     */
    private boolean allowReload = true;

    public NativeAdManager(String placement, String adUnitId, @NonNull ExpiringCache<String> cache
            , @NativeViewMulti.ModelType Integer layout) {
        this.placement = placement;
        this.cache = cache;
        this.layout = layout;
        this.adUnitId = adUnitId;
        // cacheKey is fixed here from the first placement and unit; setAdUnitId and updateAdUnit
        // change adUnitId but leave the key as it is.
        this.cacheKey = AdSlotManager.getInstance().slotKey(placement, adUnitId);
        // The listeners must exist before any loadAd call, because each AdLoader is built with
        // them.
        createListeners();
    }

    private static void postToBus(Object o) {
        RxEventBus.getInstance().post(o);
    }

    /**
     * Refuses when AdManager.isPersonalizedAds() returns true or no network is connected. Every
     * public load and refresh method checks this first.
     */
    private boolean canLoad() {
        if (AdManager.isPersonalizedAds()) return false;
        if (!ScreenUtils.isNetworkConnected(AdManager.appContext)) return false;
        return true;
    }

    private void createListeners() {
        this.loadedListener = new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull final NativeAd nativeAd) {
                loading = false;
                NativeAdManager.this.nativeAd = nativeAd;
                try {
                    // Latency from requestTime: a request at 10000 ms that loads at 10850 ms gives
                    // 850. A logging exception is caught, so the ad is still kept.
                    long time = System.currentTimeMillis() - requestTime;
                    AdEventTracker.logAdLoadFailed(NativeAdManager.this.nativeAd.getResponseInfo()
                            , logTag, placement, adUnitId, time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NativeAdManager.this.nativeAd.setOnPaidEventListener(value ->
                        reportPaidEvent(nativeAd, value));

                // The lifetime passed is at least 300000 ms: a cache expiring after 60000 ms still
                // gets 300000, while one of 900000 keeps 900000.
                long cacheTime = Math.max(getCacheDuration(), 300000L);
                NativeAdManager.this.cache.putWithOffset(cacheKey, cacheTime);

                if (autoRefresh) {
                    enabled = true;
                }

                // A fresh ad counts as unshown, so the reuse checks keep it until an impression or
                // expiry.
                adShown = false;

                // Code 2 is sent from this success path; the failure path sends 4 and the reuse
                // checks send 1.
                sendEventDelayed(AdLoadEvent.create(placement, adUnitId, 2));
            }

            // Reports each paid event to several trackers, then logs two extra events carrying the
            // ad's icon URI, headline and body. Any exception skips the reports that remain.
            private void reportPaidEvent(NativeAd nativeAd, AdValue value) {
                try {

                    AdEventTracker.logPaidAdImpression(NativeAdManager.this.nativeAd.getResponseInfo(),
                            StringDecoder.decode("", ""), placement
                            , adUnitId, source, value);
                    AdEventTracker.reportAdRevenue(value, nativeAd.getResponseInfo() == null ? StringDecoder.decode("",
                            "")
                            : nativeAd.getResponseInfo().getMediationAdapterClassName());
                    AdEventTracker.logRevenue(value, 0D);

                    // Stays null when the ad has no icon or the icon has no URI.
                    String icon = null;
                    if (NativeAdManager.this.nativeAd.getIcon() != null && NativeAdManager.this.nativeAd.getIcon().getUri() != null) {
                        icon = NativeAdManager.this.nativeAd.getIcon().getUri().toString();
                    }
                    String title = NativeAdManager.this.nativeAd.getHeadline();
                    String body = NativeAdManager.this.nativeAd.getBody();

                    // The threshold is 380000 micros, which is 0.38 currency units: a value of
                    // 450000 passes, while 379999 does not.
                    if (value.getValueMicros() >= 380000L) {
                        AdEventTracker.logEventWithPairs(StringDecoder.decode("", ""),
                                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode(
                                        "", "")),
                                new Pair<>(StringDecoder.decode("", ""), icon),
                                new Pair<>(StringDecoder.decode("", ""), title),
                                new Pair<>(StringDecoder.decode("", ""), body));
                    }

                    // Logged independently of the value check, so one paid event can produce both
                    // extra events.
                    if (AdManager.isPreloadReady()) {
                        AdEventTracker.logEventWithPairs(StringDecoder.decode("", ""),
                                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("",
                                        "")),
                                new Pair<>(StringDecoder.decode("", ""), icon),
                                new Pair<>(StringDecoder.decode("", ""), title),
                                new Pair<>(StringDecoder.decode("", ""), body));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        this.adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                AppLog.printDebugPair(StringDecoder.decode("",
                        ""),
                        logTag + StringDecoder.decode("",
                                "") + placement + StringDecoder.decode("",
                                "") + source);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError err) {
                super.onAdFailedToLoad(err);
                // Clearing the flag lets the next non-forced loadAd send a new request.
                loading = false;
                AppLog.printDebugPair(StringDecoder.decode("",
                        ""),
                        logTag + StringDecoder.decode("", "") + placement + " " + err.getMessage());

                sendEventDelayed(AdLoadEvent.create(placement, adUnitId, 4));
                try {
                    long time = System.currentTimeMillis() - requestTime;
                    AdEventTracker.logTimedEvent(StringDecoder.decode("",
                            ""), placement, adUnitId, err.getCode(), time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                try {
                    AdEventTracker.logAdLoad(nativeAd.getResponseInfo(),
                            StringDecoder.decode("", ""), placement, adUnitId, source);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The opened ad is dropped and enabled is set before the refresh event, so that
                // event is actually posted. The forced load that follows ignores the loading flag
                // and the cache.
                nativeAd = null;

                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        logTag + StringDecoder.decode("", "") + placement + StringDecoder.decode("",
                                "") + source);

                enabled = true;

                sendEventDelayed(AdRefreshEvent.create(placement));

                loadAd(true);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                sendEventDelayed(AdClosedEvent.create(placement));
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("",
                                "") + placement + StringDecoder.decode("", "") + source);
            }

            @Override
            public void onAdClicked() {
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        logTag + StringDecoder.decode("", "") + placement + StringDecoder.decode("", "") + source);
            }

            @Override
            public void onAdImpression() {
                // Marks the ad as shown and stamps its cache entry again through put, so the reuse
                // checks may now let a reload replace it.
                adShown = true;
                cache.put(cacheKey);
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        logTag + StringDecoder.decode("", "") + placement + StringDecoder.decode("", "") + source);

                try {
                    AdEventTracker.logAdClickEvents(nativeAd.getResponseInfo(), StringDecoder.decode("", ""), placement, adUnitId, source);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts after 100 ms on the main looper. While enabled is false the event is dropped, not
     * queued.
     */
    public void sendEventDelayed(final Object o) {
        if (!this.enabled) return;
        handler.postDelayed(() -> NativeAdManager.postToBus(o), 100L);
    }

    /**
     * Posts at once on the calling thread and ignores enabled.
     */
    public void sendEvent(Object o) {
        RxEventBus.getInstance().post(o);
    }

    //load immediately
    public void loadNow() {
        if (!canLoad()) return;
        AppLog.printDebugPair(StringDecoder.decode("",
                ""),
                logTag + StringDecoder.decode("", "")
                        + placement + StringDecoder.decode("", "") + source + StringDecoder.decode(
                                "", ""));

        // Clearing enabled first makes this forced load silent, unless autoRefresh turns enabled
        // back on when the ad arrives.
        enabled = false;
        loadAd(true);
    }

    public void loadWithForce(boolean fource) {
        if (!canLoad()) return;
        AppLog.printDebugPair(StringDecoder.decode("",
                ""),
                logTag + StringDecoder.decode("", "")
                        + placement + StringDecoder.decode("", "") + source + StringDecoder.decode(
                                "", "") + fource);

        // With force false, a request in flight or a held ad that is fresh and unshown stops the
        // load.
        enabled = false;
        loadAd(fource);
    }

    /**
     * Checks run in this order: startup finished, isPersonalizedAds false and a non-empty unit id;
     * then, unless forced, no request in flight and no reusable ad. A held ad is announced with
     * code 1 and kept while its entry is unexpired and either allowReload is false or the ad is
     * unshown. For example, an unexpired ad that was shown, with allowReload true, goes on to a
     * new request.
     */
    protected void loadAd(boolean force) {
        AppLog.printDebugPair(StringDecoder.decode("",
                ""),
                logTag + StringDecoder.decode("", "") + force
                        + StringDecoder.decode("", "") + loading + StringDecoder.decode("", "")
                        + placement + StringDecoder.decode("", "") + adUnitId);
        // Any exception while building or sending the request resets loading, so later calls are
        // not blocked.
        try {
            if(!AdManager.isStartupDone()) {
                AppLog.printDebugPair(StringDecoder.decode("",
                        ""),
                        logTag + StringDecoder.decode("", "") + placement + " " + adUnitId);
                return;
            }

            if (AdManager.isPersonalizedAds()) return;

            if (TextUtils.isEmpty(adUnitId)) return;

            if (!force) {
                if (loading) return;
            }

            if (!force) {
                if (nativeAd != null) {
                    sendEventDelayed(new AdLoadEvent(placement, adUnitId, 1));

                    if (!cache.isExpired(cacheKey) && (!allowReload || !adShown)) {
                        return;
                    }
                }
            }

            requestTime = System.currentTimeMillis();

            // Video in the native ad starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            // A new AdLoader is built for every request with the current listeners and unit id, so
            // a unit change takes effect on the next load.
            adLoader = new AdLoader.Builder(AdSlotManager.getInstance().getContext(), adUnitId)
                    .forNativeAd(loadedListener)
                    .withAdListener(adListener)
                    .withNativeAdOptions(nativeAdOptions)
                    .build();

            AdRequest.Builder builder = new AdRequest.Builder();
            adLoader.loadAd(builder.build());
            // Set only after loadAd returns; the outcome arrives later through the listeners.
            loading = true;

            AdEventTracker.logSimpleEvent(StringDecoder.decode("",
                    ""), placement, adUnitId);
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
        }
    }

    /**
     * Forced load with events enabled, which skips the in-flight and cache checks.
     */
    public void requestLoad() {
        if (!canLoad()) return;
        enabled = true;
        loadAd(true);
    }

    public void setAllowReload(boolean allowReload) {
        this.allowReload = allowReload;
    }

    public void setCache(ExpiringCache<String> cache) {
        this.cache = cache;
    }

    public void setLayout(@NativeViewMulti.ModelType int layout) {
        this.layout = layout;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Returns isExpired for the key, so true means the entry has expired.
     */
    public boolean checkCached() {
        AppLog.printDebugPair(StringDecoder.decode("", ""),
                logTag + StringDecoder.decode("", "") + cacheKey);
        return this.cache.isExpired(this.cacheKey);
    }

    /**
     * Acts only when the placement's source value differs from the current unit. It destroys the
     * held ad, resets loading and rebuilds the listeners, and starts no load.
     */
    public void updateAdUnit(AdPlacement placement) {
        if (null != placement && null != placement.source && !ObjectsCompat.equals(adUnitId, placement.source.value)) {
            adUnitId = placement.source.value;
            if (null != nativeAd) {
                nativeAd.destroy();
                nativeAd = null;
            }
            loading = false;
            createListeners();
        }
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Acts only on the exact ad object held now; any other object, including an older ad, is
     * ignored.
     */
    public void removeAd(Object o) {
        try {
            if (o instanceof NativeAd && o == nativeAd) {
                cache.remove(cacheKey);
                ((NativeAd) o).destroy();
                nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the ad, then releases the slot key in AdSlotManager. Each step catches its own
     * exception, so a failure in the first still runs the second.
     */
    public void destroy() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cacheKey != null) {
                AdSlotManager.getInstance().removeSlot(cacheKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAd() {
        refreshAdIf(true, true);
    }

    /**
     * enabled is set before any check, so it stays on even when nothing loads. With force false
     * nothing loads. Otherwise a held ad is kept while its entry is unexpired and the argument,
     * the field allowReload or an unshown ad says to keep it. If not, loadAd(false) repeats the
     * reuse check using only the field.
     */
    public void refreshAdIf(boolean allowReload, boolean force) {
        enabled = true;

        if (!canLoad()) return;

        if (!force) return;

        if (!TextUtils.isEmpty(adUnitId) && nativeAd != null) {

            sendEventDelayed(new AdLoadEvent(placement, adUnitId, 1));

            if (!cache.isExpired(cacheKey) && (!allowReload || !this.allowReload || !adShown)) {
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        logTag + StringDecoder.decode("", "") + cacheKey);
                return;
            }
        }

        loadAd(false);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * The cache's default lifetime in ms; the loaded listener raises it to at least 300000.
     */
    public final long getCacheDuration() {
        return cache.getExpireMs();
    }

    public ExpiringCache<String> getCache() {
        return cache;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * Same result as checkCached without the log line: true when the entry has expired.
     */
    public boolean isCached() {
        return cache.isExpired(cacheKey);
    }

    public boolean isImpressed() {
        return adShown;
    }

    public boolean hasNativeAd() {
        return nativeAd != null;
    }
}
