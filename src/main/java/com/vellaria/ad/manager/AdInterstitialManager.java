/*
 * Keeps one interstitial ad cached for the whole process: it loads it through the Google Mobile
 * Ads SDK, shows it on request and loads the next one after it is dismissed. The public methods
 * and the two SDK callbacks share the flags loading and adReady, which allow only one request at a
 * time and stop a cached ad from being replaced. useBackupUnit picks which of two unit/key pairs
 * the requests and event logs use. A load asked for before AdManager startup is done is recorded
 * in pendingShow and run when the first AdConfigChangedEvent arrives. Registered listeners hear of
 * load, show, dismissal and failures.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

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
import com.vellaria.ad.util.PamGroupUtils.ActionType;

import events.AdConfigChangedEvent;
import eventbus.RxEventBus;
import app.rx.SchedulerTransformers;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AdInterstitialManager {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static AdInterstitialManager instance;

    /**
     * Cached ad, set in onAdLoaded. It is cleared on load failure, on show failure and by reset,
     * and after dismissal unless a newer ad has loaded; showAd and isAdReady test it for null.
     */
    private InterstitialAd interstitialAd;
    /**
     * True from a successful load call until one of the load callbacks runs, so overlapping
     * requests are refused.
     */
    private boolean loading = false;
    /**
     * Start of the current request in milliseconds; the load callbacks log the elapsed time, e.g.
     * a start of 1000 and a callback at 1850 report 850.
     */
    private long loadStartTime = 0;
    /**
     * True between onAdLoaded and the ad being shown or failing to show; while true, no new load
     * starts.
     */
    private boolean adReady = false;

    /**
     * Copy-on-write, so the callbacks can loop over listeners while others are added or removed.
     */
    private CopyOnWriteArrayList<InterstitialAdListener> listeners;

    // SDK lifecycle callback
    private InterstitialAdLoadCallback loadCallback;
    // Ad events callback
    private FullScreenContentCallback fullScreenCallback;

    /**
     * Set when a load is asked for before startup is done; onConfigChanged consumes it once.
     */
    private boolean pendingShow = false;
    /**
     * Placement given to showAd, attached to the show, click, paid and dismiss events, and cleared
     * on dismissal.
     */
    private String currentPlacement = null;

    /**
     * Delay before the reload that follows a dismissal; changed through setRetryDelay.
     */
    private long retryDelayMs = 200;

    /**
     * Config-event subscription; onConfigChanged disposes it, so only the first event after
     * construction can start a deferred load.
     */
    private io.reactivex.disposables.Disposable configSubscription;

    /**
     * Last paid value after scaling in onPaidEvent, or -1 before any paid event; it feeds the
     * group lookups for action type 1.
     */
    private double lastRevenue = -1.0d;
    /**
     * false uses appKeyOne/appKeyTwo, true uses secretOne/secretTwo, both for loading and for
     * every event log.
     */
    private boolean useBackupUnit = false;

    /**
     * Deferred load run from onConfigChanged; it always asks the main unit and uses action type 0,
     * whose targeting is empty, so a plain request is built.
     */
    private void loadAd() {
        if (!AdManager.isStartupDone()) {
            return;
        }
        if (AdManager.personalizedAds) {
            return;
        }
        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + loading + StringDecoder.decode("", "") + adReady
        + StringDecoder.decode("", "") + AdManager.appKeyOne);
        // Skips when there is no main unit id, a request is in flight or an ad is already cached.
        if (TextUtils.isEmpty(AdManager.appKeyOne) || loading || adReady) {
            return;
        }
        try {
            loadStartTime = System.currentTimeMillis();
            String isTargeting = buildTargeting(0);
            AdRequest request;
            if (!TextUtils.isEmpty(isTargeting)) {
                request = new AdRequest.Builder().addCustomTargeting(StringDecoder.decode("", ""), isTargeting).build();
            } else {
                request = new AdRequest.Builder().build();
            }
            InterstitialAd.load(AdManager.appContext, AdManager.appKeyOne, request, loadCallback);
            // Set only after load returns, so if building or sending the request throws, the flag
            // stays false and a later call can try again.
            loading = true;
            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""),
                    AdManager.appKeyTwo, AdManager.appKeyOne);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdInterstitialManager() {
        // Callbacks and the config subscription are set up once, when the singleton is built.
        initCallbacks();
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static AdInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (AdInterstitialManager.class) {
                if (instance == null) {
                    instance = new AdInterstitialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only action type 1 yields a bundle, built from lastRevenue with 3; any other type gives
     * null.
     */
    private Bundle buildExtras(@ActionType int actionType) {
        if (actionType == 1) {
            return PamGroupUtils.buildGroupBundle(lastRevenue, 3);
        }
        return null;
    }

    /**
     * Action type 1 yields a group name from lastRevenue with 3; any other type gives an empty
     * string, which makes callers build a request without custom targeting.
     */
    private String buildTargeting(@ActionType int actionType) {
        if (actionType == 1) {
            return PamGroupUtils.getGroupNameFor(lastRevenue, 3);
        }
        return "";
    }

    private void initCallbacks() {
        listeners = new CopyOnWriteArrayList<>();
        loadCallback = new InterstitialAdLoadCallback() {

            private void retryLoad() {
                AdInterstitialManager.this.loadAdWithRetry();
            }

            // Logs a paid impression with the active unit's keys, reports the revenue, passes the
            // value to timed listeners, then updates lastRevenue for the targeting of later
            // retries.
            private void onPaidEvent(AdValue adValue) {
                try {
                    if (!useBackupUnit) {
                        AdEventTracker.logPaidAdImpression(interstitialAd.getResponseInfo(),
                                StringDecoder.decode("", ""), AdManager.appKeyTwo, AdManager.appKeyOne,
                                currentPlacement, adValue);
                    } else {
                        AdEventTracker.logPaidAdImpression(interstitialAd.getResponseInfo(),
                                StringDecoder.decode("", ""), AdManager.secretTwo, AdManager.secretOne,
                                currentPlacement, adValue);
                    }
                    AdEventTracker.reportAdRevenue(adValue, interstitialAd.getResponseInfo().getMediationAdapterClassName());
                    AdEventTracker.logRevenue(adValue, 0d);
                    notifyRevenue(adValue);
                    // Micros to USD
                    long value = adValue.getValueMicros();
                    lastRevenue = value / 1000000.0;
                    // Worked number: 2500 micros become 0.0025, then 2.5.
                    lastRevenue = lastRevenue * 1000d;
                    // Preloading is turned on only for a zero or negative value; the 2.5 above
                    // turns it off.
                    AdManager.setPreloadEnabled(lastRevenue <= .0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The flags change before the try, so a failure while logging cannot leave loading
            // stuck at true.
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                loading = false;
                adReady = true;
                // Set ad event listeners
                try {
                    interstitialAd = ad;
                    AppLog.printInfoPair(StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                            + interstitialAd.getAdUnitId());
                    long end = System.currentTimeMillis();
                    if (!useBackupUnit) {
                        AdEventTracker.logAdLoadFailed(interstitialAd.getResponseInfo(),
                                StringDecoder.decode("", ""), AdManager.appKeyTwo, AdManager.appKeyOne, end - loadStartTime);
                    } else {
                        AdEventTracker.logAdLoadFailed(interstitialAd.getResponseInfo(),
                                StringDecoder.decode("", ""), AdManager.secretTwo, AdManager.secretOne, end - loadStartTime);
                    }
                    // Without these, this ad's dismissal, show failure and paid events would never
                    // reach the manager.
                    interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                    interstitialAd.setOnPaidEventListener(this::onPaidEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Notify the load listener that the ad is loaded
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

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                loading = false;
                adReady = false;
                interstitialAd = null;
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + adError.getMessage());
                try {
                    long end = System.currentTimeMillis();
                    if (!useBackupUnit) {
                        AdEventTracker.logTimedEvent(StringDecoder.decode("", ""),
                                AdManager.appKeyTwo, AdManager.appKeyOne, adError.getCode(), end - loadStartTime);
                    } else {
                        AdEventTracker.logTimedEvent(StringDecoder.decode("", ""),
                                AdManager.secretTwo, AdManager.secretOne, adError.getCode(), end - loadStartTime);
                    }

                    // Notify the load listener that the ad failed to load
                    if (listeners != null) {
                        for (InterstitialAdListener listener : listeners) {
                            if (listener != null) {
                                listener.onAdLoadFailed();
                            }
                        }
                    }
                    // Toggle backup/main unit for subsequent retry
                    if (!useBackupUnit) {
                        useBackupUnit = true;
                        // Retry with the backup unit
                        new Handler().postDelayed(() -> retryLoad(), 500);
                    } else {
                        useBackupUnit = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Full-screen events for the shown ad; each one logs with the keys of the unit that
        // useBackupUnit selects at that moment.
        fullScreenCallback = new FullScreenContentCallback() {

            private void retryLoad() {
                AdInterstitialManager.this.loadAdWithRetry();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                try {
                    // Called when a click is recorded for an ad.
                    if (!useBackupUnit) {
                        AdEventTracker.logAdLoad(interstitialAd.getResponseInfo(),
                                StringDecoder.decode("", ""), AdManager.appKeyTwo, AdManager.appKeyOne, currentPlacement);
                    } else {
                        AdEventTracker.logAdLoad(interstitialAd.getResponseInfo(),
                                StringDecoder.decode("", ""), AdManager.secretTwo, AdManager.secretOne, currentPlacement);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                if (!useBackupUnit) {
                    AdEventTracker.logAdError(interstitialAd != null ? interstitialAd.getResponseInfo() : null,
                            StringDecoder.decode("", ""), AdManager.appKeyTwo, AdManager.appKeyOne, currentPlacement);
                } else {
                    AdEventTracker.logAdError(interstitialAd != null ? interstitialAd.getResponseInfo() : null,
                            StringDecoder.decode("", ""), AdManager.secretTwo, AdManager.secretOne, currentPlacement);
                }
                // Reset to main unit
                useBackupUnit = false;
                // Clean up, keeping an ad that loaded while this one showed
                if (!adReady) {
                    interstitialAd = null;
                }
                currentPlacement = null;
                // Request next ad after a delay
                new Handler().postDelayed(() -> retryLoad(), retryDelayMs);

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
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                adReady = false;
                interstitialAd = null;
                // No preload in show-fail callback
                InterstitialAdManager.getInstance().blockShowing(10000L);
                AdEventTracker.logMessageEvent(StringDecoder.decode("", "") + currentPlacement,
                        StringDecoder.decode("", ""));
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
                adReady = false;
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                try {
                    if (!useBackupUnit) {
                        AdEventTracker.logAdClickEvents(interstitialAd.getResponseInfo(),
                                StringDecoder.decode("", ""), AdManager.appKeyTwo, AdManager.appKeyOne, currentPlacement);
                    } else {
                        AdEventTracker.logAdClickEvents(interstitialAd.getResponseInfo(),
                                StringDecoder.decode("", ""), AdManager.secretTwo, AdManager.secretOne, currentPlacement);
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

        // Only subscribes when there is no active subscription, so calling this again would not
        // subscribe twice.
        if (configSubscription == null || configSubscription.isDisposed()) {
            configSubscription = RxEventBus.getInstance().ofType(AdConfigChangedEvent.class)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .subscribe(this::onConfigChanged);
        }
    }

    /**
     * Disposes the subscription on the first event and runs the deferred load only if a request
     * was waiting.
     */
    private void onConfigChanged(AdConfigChangedEvent adConfig) throws Exception {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        if (configSubscription != null && !configSubscription.isDisposed()) {
            configSubscription.dispose();
        }
        if (pendingShow) {
            pendingShow = false;
            loadAd();
        }
    }

    /**
     * Only TimedInterstitialAdListener instances are told, and they receive the raw value in
     * micros.
     */
    private void notifyRevenue(AdValue value) {
        try {
            if (listeners != null) {
                for (InterstitialAdListener l : listeners) {
                    if (l instanceof TimedInterstitialAdListener) {
                        ((TimedInterstitialAdListener) l).onLoadDuration(value.getValueMicros());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public void removeListener(InterstitialAdListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Action type 0 means no custom targeting.
     */
    public void preloadAd() {
        loadAdInternal(0);
    }

    /**
     * Action type 1 adds revenue-group targeting; the retry after a failure and the reload after a
     * dismissal use this path.
     */
    public void loadAdWithRetry() {
        loadAdInternal(1);
    }

    /**
     * Needs startup done and a free slot; it loads from whichever unit useBackupUnit selects.
     */
    public void loadAdInternal(@ActionType int actionType) {
        if (!AdManager.isStartupDone()) {
            pendingShow = true;
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            return;
        }
        if (AdManager.personalizedAds) {
            return;
        }
        // With the backup selected but no backup unit id, the flag is reset and nothing loads; the
        // next call uses the main unit.
        if (useBackupUnit && TextUtils.isEmpty(AdManager.secretOne)) {
            useBackupUnit = false;
            return;
        }

        AppLog.printDebugPair(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + loading + StringDecoder.decode("", "") + adReady
                + StringDecoder.decode("", "") + (!useBackupUnit? AdManager.appKeyOne : AdManager.secretOne));
        // The main unit id must be set even when the backup unit is the one requested.
        if (TextUtils.isEmpty(AdManager.appKeyOne) || loading || adReady) {
            return;
        }
        try {
            loadStartTime = System.currentTimeMillis();
            String isTargeting = buildTargeting(actionType);
            AdRequest request;
            if (!TextUtils.isEmpty(isTargeting)) {
                request = new AdRequest.Builder().addCustomTargeting(StringDecoder.decode("", ""), isTargeting).build();
            } else {
                request = new AdRequest.Builder().build();
            }
            if (!useBackupUnit) {
                InterstitialAd.load(AdManager.appContext, AdManager.appKeyOne, request, loadCallback);
                AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""),
                        AdManager.appKeyTwo, AdManager.appKeyOne);
            } else {
                InterstitialAd.load(AdManager.appContext, AdManager.secretOne, request, loadCallback);
                AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""),
                        AdManager.secretTwo, AdManager.secretOne);
            }
            loading = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRetryDelay(long retryDelay) {
        this.retryDelayMs = retryDelay;
    }

    public boolean isEnabled() {
        return !AdManager.personalizedAds;
    }

    /**
     * Returns true once show has been called, not once the ad is on screen; the outcome arrives
     * through fullScreenCallback. A show slot is consumed at this call.
     */
    public boolean showAd(Activity activity, String placement) {
        if (activity == null) {
            return false;
        }
        if (!isEnabled()) {
            return false;
        }
        AppLog.printDebugPair(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + placement + StringDecoder.decode("", ""));
        if (interstitialAd != null) {
            currentPlacement = placement;
            interstitialAd.show(activity);
            InterstitialAdManager.getInstance().consumeShowSlot();
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + placement + StringDecoder.decode("", ""));
            if (!useBackupUnit) {
                AdEventTracker.logNoOp(StringDecoder.decode("", ""),
                        AdManager.appKeyTwo, AdManager.appKeyOne,
                        currentPlacement);
            } else {
                AdEventTracker.logNoOp(StringDecoder.decode("", ""),
                        AdManager.secretTwo, AdManager.secretOne,
                        currentPlacement);
            }
            return true;
        }
        return false;
    }

    /**
     * Ignores null and listeners already present by identity, so each listener is told once per
     * event.
     */
    public void addListener(InterstitialAdListener listener) {
        if (listener == null) {
            return;
        }
        for (InterstitialAdListener l : listeners) {
            if (l == listener) {
                return;
            }
        }
        listeners.add(listener);
    }

    /**
     * Tests the cached ad, not adReady, so an ad that is on screen still counts as ready until it
     * is dismissed.
     */
    public boolean isAdReady() {
        if (AdManager.personalizedAds) {
            return false;
        }

        try {
            return interstitialAd != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the cached ad and both flags so the next load can start at once; useBackupUnit and
     * the listeners stay as they are.
     */
    public void reset() {
        interstitialAd = null;
        loading = false;
        adReady = false;
    }

}
