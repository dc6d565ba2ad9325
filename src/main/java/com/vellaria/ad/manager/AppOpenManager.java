/*
 * Manages one app-open full-screen ad through the Google Mobile Ads SDK. requestAd starts a load,
 * the load callback stores the ad and attaches the full-screen and paid-event callbacks, and
 * showAd displays the stored ad for a placement. The instance fields appOpenAd, isLoading,
 * isLoaded and currentPlacement are shared state that the SDK callbacks update, and registered
 * listeners are told of load, show, dismiss and failure. A request made before AdManager reports
 * startup done sets pendingLoad, which is replayed when an AdConfigChangedEvent arrives. While
 * AdManager.personalizedAds is true, nothing loads and isAvailable and canShowAds report false.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.vellaria.ad.util.AppLog;

import eventbus.RxEventBus;
import events.AdConfigChangedEvent;
import app.rx.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AppOpen Ad Manager
 */
public final class AppOpenManager {
    /**
     * Log tag for the debug pairs written by loadAd and requestAd.
     */
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static AppOpenManager instance = null;

    private AppOpenManager() {
        init();
    }

    /**
     * Replays a pending request for onEventReceived. Unlike requestAd, it neither sets
     * loadStartTime nor logs a request event, so the durations the callbacks compute use whatever
     * loadStartTime last held.
     */
    private void loadAd() {

        // Nothing is re-queued on this path, because onEventReceived has already cleared
        // pendingLoad.
        if (!AdManager.isStartupDone()) {
            // Wait for startup to be done
            return;
        }
        if (AdManager.personalizedAds) {
            return;
        }

        AppLog.printDebugPair(TAG, StringDecoder.decode("", "") + isLoading
                + StringDecoder.decode("", "") + isLoaded
                + StringDecoder.decode("", "") + AdManager.adUnitOne);

        // Check if ad is loading or loaded
        if (!TextUtils.isEmpty(AdManager.adUnitOne) &&
                !isLoading && !isLoaded) {
            // The guard above allows at most one load in flight and none while a loaded, unshown
            // ad is held. An empty ad unit id skips loading entirely.
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AppOpenAd.load(
                        AdManager.appContext, AdManager.adUnitOne, adRequest,
                        loadCallback);
                // The flag is set only after load returns, so if load throws it stays false and a
                // later request can try again.
                isLoading = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the single instance on the first call. The null check is repeated inside the class
     * lock so that concurrent first calls construct, and run init for, only one manager.
     */
    public static AppOpenManager getInstance() {
        if (instance == null) {
            synchronized (AppOpenManager.class) {
                if (instance == null) {
                    instance = new AppOpenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Wall-clock milliseconds at the start of a load. The callbacks subtract it from the current
     * time: a start at 10,000 and a callback at 12,500 give 2,500 ms.
     */
    private long loadStartTime = 0;

    private AppOpenAd appOpenAd;
    /**
     * True from the load call until either load callback runs. While it is true, requestAd and
     * loadAd start nothing.
     */
    private boolean isLoading = false;
    /**
     * True from a successful load until the ad starts showing or fails to show. It also blocks new
     * loads.
     */
    private boolean isLoaded = false;
    /**
     * Placement given to showAd. It is attached to click, show, revenue, dismiss and failure
     * events and is cleared on dismissal or a failure to show.
     */
    private String currentPlacement = null;

    /**
     * Callbacks iterate over a snapshot, so listeners can be added or removed during a
     * notification without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<InterstitialAdListener> listeners;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private FullScreenContentCallback fullScreenCallback;

    /**
     * Runs once, from the constructor. It builds the callback objects that every load and show
     * reuses and subscribes to config-change events.
     */
    private void init() {
        listeners = new CopyOnWriteArrayList<>();
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // Called when an app open ad has loaded.
                        isLoading = false;

                        // A held, unshown ad blocks further loads until
                        // onAdShowedFullScreenContent or onAdFailedToShowFullScreenContent clears
                        // this flag.
                        isLoaded = true;

                        // Set the appOpenAd property to the ad that you loaded.
                        try {
                            // The ad is stored first, so an exception in the logging or setup
                            // below still leaves a showable ad.
                            appOpenAd = ad;
                            AppLog.printErrorPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + ad.getAdUnitId());
                            // Time from starting to load until load success
                            long timeAdLoaded = System.currentTimeMillis() - loadStartTime;
                            // Logs the response with the elapsed load time computed just above.
                            AdEventTracker.logAdLoadFailed(ad.getResponseInfo(),StringDecoder.decode("", ""), AdManager.adUnitTwo, AdManager.adUnitOne, timeAdLoaded);

                            // Attached before the ad can be shown, so show, dismiss, click and
                            // failure all reach fullScreenCallback.
                            ad.setFullScreenContentCallback(fullScreenCallback);

                            // Runs for each paid event and reads currentPlacement at that moment.
                            // Its exceptions are caught here so revenue logging cannot disturb the
                            // SDK callback.
                            ad.setOnPaidEventListener(
                                    adValue -> {
                                        try {
                                        /* Log Ad Revenue */
                                            AdEventTracker.logPaidAdImpression(ad.getResponseInfo(), StringDecoder.decode("", ""), AdManager.adUnitTwo, AdManager.adUnitOne, currentPlacement, adValue);
                                            AdEventTracker.reportAdRevenue(adValue, ad.getResponseInfo().getMediationAdapterClassName());
                                            AdEventTracker.logRevenue(adValue, 0.0);
                                        } catch (Exception ce) {
                                            ce.printStackTrace();
                                        }
                                    });

                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }

                        // Notification has its own try, so it runs even if the setup above threw.
                        // A listener that throws ends the loop, and the listeners after it are
                        // skipped.
                        try {
                            if (listeners != null) {
                                for (InterstitialAdListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onInterstitialAdLoaded();
                                    }
                                }
                            }
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Handle the error.
                        isLoading = false;
                        isLoaded = false;
                        // Clearing the reference makes isAvailable false until a later load
                        // succeeds.
                        appOpenAd = null;
                        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + loadAdError.getMessage());

                        try {
                            // Failure duration is measured the same way as load time, from
                            // loadStartTime.
                            long timeFail = System.currentTimeMillis() - loadStartTime;
                            AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.adUnitTwo, AdManager.adUnitOne, loadAdError.getCode(), timeFail);
                            if (listeners != null) {
                                for (InterstitialAdListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onAdLoadFailed();
                                    }
                                }
                            }
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }
                };

        fullScreenCallback =
                new FullScreenContentCallback() {
                    // Wraps requestAd so it can be posted as a method reference. The reload passes
                    // through the same startup, personalization and in-flight guards.
                    private void retryRequest() {
                        requestAd();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        try {
                            // Records the click with the placement passed to showAd.
                            AdEventTracker.logAdLoad(appOpenAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.adUnitTwo, AdManager.adUnitOne, currentPlacement);
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Set the reference to null so isAvailable() returns false, unless an ad loaded while this one showed.
                        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        // The null check covers a failed load that cleared appOpenAd while this ad
                        // was on screen.
                        AdEventTracker.logAdError(appOpenAd != null ? appOpenAd.getResponseInfo() : null,StringDecoder.decode("", ""), AdManager.adUnitTwo, AdManager.adUnitOne, currentPlacement);
                        // isLoaded can only be true here if a new ad finished loading while this
                        // one was showing, since showing cleared the flag. In that case appOpenAd
                        // already holds the new ad and is kept.
                        if (!isLoaded) {
                            appOpenAd = null;
                        }
                        currentPlacement = null;
                        // Start load ad
                        if (AdManager.autoLoad) {
                            // The Handler uses the calling thread's looper, and the reload runs
                            // 200 ms later. requestAd's guards decide whether a load actually
                            // starts; none starts if a new ad is already loaded, for example.
                            new Handler().postDelayed(
                                    this::retryRequest, 200L);
                        }
                        try {
                            if (listeners != null) {
                                for (InterstitialAdListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onAdDismissed();
                                    }
                                }
                            }
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        try {
                            AdEventTracker.logAdEvent(
                                    StringDecoder.decode("", ""), 
                                    AdManager.adUnitTwo, 
                                    AdManager.adUnitOne, 
                                    currentPlacement, 
                                    adError.getCode()
                            );

                            // Clearing the placement, the flag and the ad makes isAvailable false
                            // and lets the next requestAd start a fresh load.
                            currentPlacement = null;
                            // Reset loaded flag when ad fails to show
                            isLoaded = false;
                            appOpenAd = null;
                            
                            if (listeners != null) {
                                for (InterstitialAdListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onAdShowFailed();
                                    }
                                }
                            }
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // Reset loaded flag when ad starts showing
                        isLoaded = false;
                        AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        try {
                            // Logs with the placement that showAd set just before calling show.
                            AdEventTracker.logAdClickEvents(appOpenAd.getResponseInfo(),StringDecoder.decode("", ""), AdManager.adUnitTwo, AdManager.adUnitOne, currentPlacement);

                            if (listeners != null) {
                                for (InterstitialAdListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onAdShown();
                                    }
                                }
                            }
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }
                };

        // Subscribes only when no live subscription exists. onEventReceived disposes it on the
        // first event, so later config changes are ignored.
        if (eventSubscription == null || eventSubscription.isDisposed()) {
            eventSubscription =
                    RxEventBus.getInstance()
                            .ofType(AdConfigChangedEvent.class)
                            .compose(SchedulerTransformers.computationToMainTransformer())
                            .subscribe(this::onEventReceived);
        }
    }

    /**
     * Set when requestAd runs before startup is done, and consumed once by onEventReceived.
     */
    private boolean pendingLoad = false;

    private Disposable eventSubscription;

    // Runs a load that was requested before startup was done
    private void onEventReceived(AdConfigChangedEvent event) throws Exception {
        StringDecoder.decode("", "");

        // Disposing here means at most one replay per manager, because init, the only place that
        // subscribes, runs only from the constructor.
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        // loadAd still applies its own startup and personalization checks.
        if (pendingLoad) {
            pendingLoad = false;
            loadAd();
        }
    }

    /**
     * Ignores null and any instance already registered, compared by identity, so each listener
     * receives each callback once.
     */
    public void addListener(InterstitialAdListener listener) {
        if (listener == null) {
            return;
        }
        for (InterstitialAdListener listener1 : listeners) {
            if (listener1 == listener) {
                return;
            }
        }
        listeners.add(listener);
    }

    /**
     * True whenever an ad object is held, including while it is on screen, because appOpenAd is
     * cleared only on dismissal, on a failure to show, or on a failed load.
     */
    public boolean isAvailable() {
        if (AdManager.personalizedAds) {
            return false;
        }
        try {
            return appOpenAd != null;
        } catch (Exception ce) {
            ce.printStackTrace();
        }
        return false;
    }

    /**
     * Public entry point for loading. Before startup it only records the request in pendingLoad.
     */
    public void requestAd() {
        if (!AdManager.isStartupDone()) {
            pendingLoad = true;
            // Wait for startup to be done
            AppLog.printDebugPair(TAG, StringDecoder.decode("", ""));
            return;
        }
        if (AdManager.personalizedAds) {
            return;
        }

        AppLog.printDebugPair(TAG, StringDecoder.decode("", "") + isLoading
                + StringDecoder.decode("", "") + isLoaded
                + StringDecoder.decode("", "") + AdManager.adUnitOne);

        // Check if ad is loading or loaded
        if (!TextUtils.isEmpty(AdManager.adUnitOne)
                && !isLoading && !isLoaded) {
            try {
                // Timestamped before the load call, so the callbacks measure the full load
                // duration.
                loadStartTime = System.currentTimeMillis();
                AdRequest adRequest = new AdRequest.Builder().build();
                AppOpenAd.load(
                        AdManager.appContext, AdManager.adUnitOne, adRequest,
                        loadCallback);
                isLoading = true;
                // The request event is logged only if the load call returned without throwing.
                AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.adUnitTwo, AdManager.adUnitOne);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing a listener that is not registered, or null, leaves the list unchanged.
     */
    public void removeListener(InterstitialAdListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Checks only the personalization flag, not whether an ad is loaded; showAd checks that
     * separately.
     */
    public boolean canShowAds() {
        return !AdManager.personalizedAds;
    }

    /**
     * Show the AppOpen ad.
     *
     * @param placement placement recorded with the ad events
     */
    public boolean showAd(Activity context, String placement) {
        if (context == null) {
            return false;
        }
        if (!canShowAds()) {
            return false;
        }

        // Returns true once show has been called. Whether the ad actually appeared is reported
        // later through fullScreenCallback and the listeners.
        if (appOpenAd != null) {
            // The placement is set before show so that the show and click callbacks log it.
            currentPlacement = placement;
            appOpenAd.show(context);
            // consume slot after showing
            InterstitialAdManager.getInstance().consumeShowSlot();
            // Add event tracking based on placement
            AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.adUnitTwo, AdManager.adUnitOne, currentPlacement);
            return true;
        } else {
            // No ad is held. Nothing is loaded here; the caller must call requestAd.
            return false;
        }
    }
}
