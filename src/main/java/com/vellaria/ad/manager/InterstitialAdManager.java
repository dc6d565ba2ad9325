/*
 * Keeps one Google Mobile Ads interstitial per process: it loads an ad, holds it until a caller
 * shows it for a named placement, and reloads after the ad is dismissed. loadAd builds the
 * request, adding custom targeting when PamGroupUtils returns a group name for the last eCPM and
 * priority, and the load callback stores the ad and attaches the full-screen callback, which
 * drives the show, dismiss and show-failure steps. The loading, adReady and useFallbackUnit flags
 * are shared by all these paths, and a failed load on the primary unit flips useFallbackUnit and
 * retries once on AdManager.placementOne. A load requested before AdManager.isStartupDone() is
 * deferred until an AdConfigChangedEvent arrives on RxEventBus. Show counts and timed blocks are
 * kept in AdManager.rewardCache under cacheKey, and registered InterstitialAdListener objects are
 * told of loads, shows, failures and dismissals.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import events.AdConfigChangedEvent;
import eventbus.RxEventBus;
import app.rx.SchedulerTransformers;
import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.PamGroupUtils;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton reached through getInstance(). The private constructor builds both SDK callbacks and
 * subscribes to config events, so the first getInstance() call has those side effects.
 */
public final class InterstitialAdManager {
    /**
     * Key under which this manager's show count and timed block are kept in AdManager.rewardCache.
     */
    private static final String cacheKey = StringDecoder.decode("", "");
    private static InterstitialAdManager instance = null;
    /**
     * Ad held for the next show. It is set in onAdLoaded and cleared on load failure, on show
     * failure, by reset(), and on dismissal unless a newer ad has already loaded.
     */
    private InterstitialAd loadedAd;

    private InterstitialAdLoadCallback loadCallback;
    private FullScreenContentCallback fullScreenCallback;

    private CopyOnWriteArrayList<InterstitialAdListener> listeners;

    /**
     * True from the InterstitialAd.load call until one of the load callbacks runs. Together with
     * adReady it keeps at most one request in flight and stops loading while an unshown ad is
     * held.
     */
    private boolean loading = false;
    /**
     * True from onAdLoaded until the ad starts showing or fails to show.
     */
    private boolean adReady = false;
    /**
     * Set by loadAd when startup is not done yet. onConfigEvent consumes it to run the deferred
     * load.
     */
    private boolean pendingLoad = false;
    /**
     * Placement passed to the current show. It goes into the tracking calls and is cleared on
     * dismissal.
     */
    private String placement = null;
    private long loadStartTime = 0;
    /**
     * Milliseconds to wait after a dismissal before loading the next ad. It can be changed through
     * setReloadDelay.
     */
    private long reloadDelay = 200;
    /**
     * Last eCPM computed from a paid event. It is -1 until the first paid event and feeds
     * PamGroupUtils.getGroupNameFor together with priority.
     */
    private double ecpm = -1d;
    /**
     * Chooses which id pair is used for loading and tracking: appIdOne/appIdTwo when false,
     * placementOne/placementTwo when true.
     */
    private boolean useFallbackUnit = false;
    @PamGroupUtils.GroupKind
    private int priority = 2;

    private Disposable subscription;

    private InterstitialAdManager() {
        initCallbacks();
    }

    /**
     * Runs on each AdConfigChangedEvent while subscribed. The subscription is disposed on the
     * first event, so later events no longer reach this method and a deferred load is started from
     * here at most once.
     */
    private void onConfigEvent(AdConfigChangedEvent event) throws Exception {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (pendingLoad) {
            pendingLoad = false;
            loadInternal();
        }
    }

    /**
     * Deferred-load path. It applies the same guards and request building as loadAd but always
     * requests AdManager.appIdOne and never reads useFallbackUnit.
     */
    private void loadInternal() {
        if (!AdManager.isStartupDone()) {
            return;
        }
        if (AdManager.personalizedAds) {
            return;
        }
        AppLog.printDebugPair(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + loading
                        + StringDecoder.decode("", "") + adReady + StringDecoder.decode("", "")
        + AdManager.appIdOne);
        if (!TextUtils.isEmpty(AdManager.appIdOne) && !loading && !adReady) {
            try {
                loadStartTime = System.currentTimeMillis();
                String pamGroup = PamGroupUtils.getGroupNameFor(ecpm, priority);
                AdRequest adRequest;
                if (!TextUtils.isEmpty(pamGroup)) {
                    adRequest = new AdRequest.Builder().addCustomTargeting(StringDecoder.decode("", ""), pamGroup).build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }
                InterstitialAd.load(AdManager.appContext, AdManager.appIdOne, adRequest,  loadCallback);
                // Set only after load() returns without throwing. If an exception occurs, loading
                // stays false and a later call may try again.
                loading = true;
                AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked lazy creation: the synchronized block is entered only while instance is still
     * null.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called once from the constructor. It creates the listener list, the load callback and the
     * full-screen callback, then subscribes to config events; the callbacks reach the outer fields
     * directly.
     */
    private void initCallbacks() {
        this.listeners = new CopyOnWriteArrayList<>();
        this.loadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // The flags are cleared before the try block, so a throw while tracking still
                // leaves the manager marked ready.
                loading = false;
                adReady = true;
                try {
                    InterstitialAdManager.this.loadedAd = interstitialAd;
                    AppLog.printErrorPair(StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + loadedAd.getAdUnitId());
                    long cost = System.currentTimeMillis() - loadStartTime;
                    if (!useFallbackUnit) {
                        AdEventTracker.logAdLoadFailed(loadedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne, cost);
                    } else {
                        AdEventTracker.logAdLoadFailed(loadedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.placementTwo, AdManager.placementOne, cost);
                    }
                    // The full-screen and paid listeners are attached to each newly loaded ad,
                    // because every ad object is a fresh instance.
                    loadedAd.setFullScreenContentCallback(fullScreenCallback);
                    loadedAd.setOnPaidEventListener((adValue) -> {
                        onPaidEvent(adValue);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (listeners != null) {
                        for (InterstitialAdListener listener : listeners) {
                            if (listener != null) {
                                listener.onInterstitialAdLoaded();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Goes back to the outer loadAd, which reads useFallbackUnit to choose the unit.
            private void retryLoad() {
                loadAd();
            }

            private void onPaidEvent(AdValue adValue) {
                try {
                    if (!useFallbackUnit) {
                        AdEventTracker.logPaidAdImpression(loadedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne,
                                placement, adValue);
                    } else {
                        AdEventTracker.logPaidAdImpression(loadedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.placementTwo, AdManager.placementOne,
                                placement, adValue);
                    }
                    AdEventTracker.reportAdRevenue(adValue, loadedAd.getResponseInfo().getMediationAdapterClassName());
                    AdEventTracker.logRevenue(adValue, 0);
                    // micros to currency units, then per mille
                    ecpm = adValue.getValueMicros() / 1000000d;
                    ecpm = ecpm * 1000d;
                    // A paid event worth zero micros sets the no-revenue flag to true.
                    AdManager.setNoRevenue(ecpm <= 0d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                loading = false;
                adReady = false;
                // Dropping the ad means canShow() and hasLoadedAd() report false, and resume()
                // will start a new load.
                loadedAd = null;
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + loadAdError.getCode()
                                + StringDecoder.decode("", "") + loadAdError.getMessage()
                                + StringDecoder.decode("", "") + loadAdError.getCause());
                try {
                    long cost = System.currentTimeMillis() - loadStartTime;
                    if (!useFallbackUnit) {
                        AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne, loadAdError.getCode(), cost);
                    } else {
                        AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.placementTwo, AdManager.placementOne, loadAdError.getCode(), cost);
                    }
                    if (listeners != null) {
                        for (InterstitialAdListener listener : listeners) {
                            if (listener != null) {
                                listener.onAdLoadFailed();
                            }
                        }
                    }
                    // retry once with the fallback unit after a primary failure
                    if (!useFallbackUnit) {
                        useFallbackUnit = true;
                        // Handler() binds to the looper of the calling thread, so the retry runs
                        // on that thread.
                        new Handler().postDelayed(() -> {
                            retryLoad();
                        }, 500);
                    } else {
                        useFallbackUnit = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                try {
                    if (!useFallbackUnit) {
                        AdEventTracker.logAdLoad(loadedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne, placement);
                    } else {
                        AdEventTracker.logAdLoad(loadedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.placementTwo, AdManager.placementOne, placement);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void retryLoad() {
                loadAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                // loadedAd can already be null here, so its response info is passed as null in
                // that case.
                if (!useFallbackUnit) {
                    AdEventTracker.logAdError(loadedAd != null ? loadedAd.getResponseInfo() : null, StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne, placement);
                } else {
                    AdEventTracker.logAdError(loadedAd != null ? loadedAd.getResponseInfo() : null, StringDecoder.decode("", ""), AdManager.placementTwo, AdManager.placementOne, placement);
                }
                // Reset before the reload so that the next ad is always requested from the primary
                // unit first.
                useFallbackUnit = false;
                if (!adReady) { // an ad loaded while this one showed stays for the next show
                    loadedAd = null;
                }
                placement = null;
                // The reload waits reloadDelay ms (200 by default) before calling loadAd.
                new Handler().postDelayed(() -> {
                    retryLoad();
                }, reloadDelay);
                try {
                    if (listeners != null) {
                        for (InterstitialAdListener listener : listeners) {
                            if (listener != null) {
                                listener.onAdDismissed();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                // No reload is scheduled here. With loadedAd cleared, the next resume() or
                // loadAd() call starts one.
                adReady = false;
                loadedAd = null;
                // Blocks the cacheKey entry for 10,000 ms, which makes isAvailable() and canShow()
                // depend on AdManager.rewardCache lifting that block.
                blockShowing(10 * 1000);
                AdEventTracker.logMessageEvent(StringDecoder.decode("", "") + placement, StringDecoder.decode("", ""));
                if (listeners != null) {
                    for (InterstitialAdListener listener : listeners) {
                        if (listener != null) {
                            listener.onAdShowFailed();
                        }
                    }
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Cleared when the show starts, so a load may begin while this ad is still on
                // screen. The dismiss handler then keeps the newer ad.
                adReady = false;
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                try {
                    if (!useFallbackUnit) {
                        AdEventTracker.logAdClickEvents(loadedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne, placement);
                    } else {
                        AdEventTracker.logAdClickEvents(loadedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.placementTwo, AdManager.placementOne, placement);
                    }
                    if (listeners != null) {
                        for (InterstitialAdListener listener : listeners) {
                            if (listener != null) {
                                listener.onAdShown();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Subscribes only when there is no live subscription. Events pass through
        // computationToMainTransformer before onConfigEvent runs.
        if (this.subscription == null || this.subscription.isDisposed()) {
            this.subscription = RxEventBus.getInstance().ofType(AdConfigChangedEvent.class).compose(SchedulerTransformers.computationToMainTransformer())
                    .subscribe((event -> {
                        onConfigEvent(event);
                    }));
        }
    }

    /**
     * Does nothing when AdManager.rewardCache is null, so shows are not blocked at all in that
     * case.
     */
    public void blockShowing(long millis) {
        if (AdManager.rewardCache == null) {
            return;
        }
        AdManager.rewardCache.block(cacheKey, millis);
    }

    public void clearBlock() {
        if (AdManager.rewardCache == null) {
            return;
        }
        AdManager.rewardCache.unblock(cacheKey);
    }

    public void clearListeners() {
        if (listeners == null) {
            return;
        }
        listeners.clear();
    }

    public void removeListener(InterstitialAdListener adListener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(adListener);
    }

    /**
     * Public load entry point. It returns early before startup (leaving pendingLoad set), when
     * personalizedAds is set, or when the fallback unit is chosen but AdManager.placementOne is
     * empty.
     */
    public void loadAd() {
        if (!AdManager.isStartupDone()) {
            pendingLoad = true;
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            return;
        }
        if (AdManager.personalizedAds) {
            return;
        }
        if (useFallbackUnit && TextUtils.isEmpty(AdManager.placementOne)) {
            useFallbackUnit = false;
            return;
        }
        AppLog.printDebugPair(StringDecoder.decode("", ""),
                new StringBuilder().append(StringDecoder.decode("", "")).append(loading)
                        .append(StringDecoder.decode("", ""))
                        .append(adReady).append(StringDecoder.decode("", "")).append(!useFallbackUnit ? AdManager.appIdOne : AdManager.placementOne).toString());
        // The gate checks appIdOne for both units and skips loading while a request is in flight
        // or an unshown ad is held.
        if (!TextUtils.isEmpty(AdManager.appIdOne) && !loading && !adReady) {
            try {
                loadStartTime = System.currentTimeMillis();
                String pamGroup = PamGroupUtils.getGroupNameFor(ecpm, priority);
                AdRequest adRequest;
                if (!TextUtils.isEmpty(pamGroup)) {
                    adRequest = new AdRequest.Builder().addCustomTargeting(StringDecoder.decode("", ""), pamGroup).build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }
                if (!useFallbackUnit) {
                    InterstitialAd.load(AdManager.appContext, AdManager.appIdOne, adRequest,  loadCallback);
                    AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne);
                } else {
                    InterstitialAd.load(AdManager.appContext, AdManager.placementOne, adRequest,  loadCallback);
                    AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.placementTwo, AdManager.placementOne);
                }
                loading = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /** Back in front: have an ad loading for the next show. */
    public void resume() {
        // A non-null loadedAd means an ad is already waiting, so no request is made. Otherwise
        // loadAd applies its own guards.
        if (loadedAd == null) {
            loadAd();
        }
    }

    /** The user is moving through the app: same as {@link #resume()}. */
    public void onUserClick() {
        resume();
    }

    public void setReloadDelay(long delay) {
        this.reloadDelay = delay;
    }

    public void setPriority(@PamGroupUtils.GroupKind int priority) {
        this.priority = priority;
    }

    public void attachActivity(Activity activity) {

    }

    /**
     * Returns true when rewardCache is null. Otherwise the result depends on the cacheKey entry
     * not being blocked or used up.
     */
    public boolean isAvailable() {
        if (AdManager.personalizedAds) {
            return false;
        }
        if (AdManager.rewardCache == null) {
            return true;
        }
        return AdManager.rewardCache.allows(cacheKey);
    }

    public boolean isEnabled() {
        if (AdManager.personalizedAds) {
            return false;
        }
        return true;
    }

    /**
     * Checks only activity and isEnabled(), not rewardCache, and returns true whenever a held ad
     * is passed to show(). A show slot is consumed right after show() is called, before any show
     * callback runs.
     */
    public boolean showAd(Activity activity, String placement) {
        if (activity == null) {
            return false;
        }
        if (!isEnabled()) {
            return false;
        }
        AppLog.printDebugPair(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + placement
                        + StringDecoder.decode("", ""));
        if (loadedAd != null) {
            this.placement = placement;
            loadedAd.show(activity);
            consumeShowSlot();
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + placement
                            + StringDecoder.decode("", ""));
            if (!useFallbackUnit) {
                AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne, this.placement);
            } else {
                AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.placementTwo, AdManager.placementOne, this.placement);
            }
            return true;
        }
        return false;
    }

    /**
     * Like showAd, but it first requires isAvailable(), so it respects the block and the limit in
     * rewardCache, and it returns nothing.
     */
    public void showAdOnce(Activity activity, String placement) {
        if (activity == null) {
            return;
        }
        if (!isAvailable()) {
            return;
        }
        AppLog.printDebugPair(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + placement
                        + StringDecoder.decode("", ""));
        if (loadedAd != null) {
            this.placement = placement;
            loadedAd.show(activity);
            if (AdManager.rewardCache != null) {
                AdManager.rewardCache.consume(cacheKey);
            }
            if (!useFallbackUnit) {
                AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.appIdTwo, AdManager.appIdOne, this.placement);
            } else {
                AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.placementTwo, AdManager.placementOne, this.placement);
            }
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + placement
                            + StringDecoder.decode("", ""));
        }
    }

    /**
     * Registers a listener once: an identical reference already in the list is not added again,
     * and null is ignored.
     */
    public void addListener(InterstitialAdListener adListener) {
        if (adListener == null) {
            return;
        }
        for (InterstitialAdListener listener: this.listeners) {
            if (listener == adListener) {
                return;
            }
        }
        this.listeners.add(adListener);
    }

    /**
     * Requires a held ad and, when rewardCache exists, that the cacheKey entry allows a show.
     */
    public boolean canShow() {
        if (AdManager.personalizedAds) {
            return false;
        }
        if (AdManager.rewardCache != null && !AdManager.rewardCache.allows(cacheKey)) {
            return false;
        }
        try {
            return loadedAd != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ignores rewardCache and reports only whether an ad is held, so it can be true while
     * canShow() is false.
     */
    public boolean hasLoadedAd() {
        if (AdManager.personalizedAds) {
            return false;
        }
        try {
            return loadedAd != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the held ad and both flags without touching useFallbackUnit, placement or ecpm. The
     * next loadAd can then request a new ad.
     */
    public void reset() {
        loadedAd = null;
        loading = false;
        adReady = false;
    }

    /**
     * Returns 0 when no rewardCache exists. Otherwise it returns the cache's own count.
     */
    public int getCount() {
        if (AdManager.rewardCache == null) {
            return 0;
        }
        return AdManager.rewardCache.count();
    }

    public boolean isLimitReached() {
        if (AdManager.rewardCache == null) {
            return false;
        }
        return AdManager.rewardCache.isFull();
    }

    /**
     * Records one show against cacheKey. Both show methods call consume once per show.
     */
    public void consumeShowSlot() {
        if (AdManager.rewardCache != null) {
            AdManager.rewardCache.consume(cacheKey);
        }
    }
}
