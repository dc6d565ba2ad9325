/*
 * Keeps one app-open ad from the Mobile Ads SDK. loadAd requests it, and the load callback stores
 * it and attaches the shared full-screen callback and a paid-event listener. showAd then puts it
 * on screen with a placement tag. The isLoading and isLoaded flags stop a new request while one is
 * in flight or while a loaded ad has not yet been shown. Loads, shows, dismissals and failures are
 * reported to AdEventTracker and passed on to the registered InterstitialAdListener objects. A
 * loadAd call made before startup finishes is remembered and retried when the first
 * AdConfigChangedEvent arrives.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.vellaria.ad.util.AppLog;
import app.rx.SchedulerTransformers;
import events.AdConfigChangedEvent;
import eventbus.RxEventBus;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 开屏广告;
 */
public final class AppOpenManager2 {

    private final static String TAG = StringDecoder.decode("", "");
    private static AppOpenManager2 instance = null;
    /**
     * Set by loadAd just before a request; both load callbacks subtract it from the current time
     * to get the load duration they report.
     */
    private long loadStartTime = 0L;
    /**
     * isLoading is true from a request until either load callback runs; isLoaded is true from a
     * successful load until the ad shows or fails to show; pendingLoad records a loadAd call made
     * before startup finished.
     */
    private boolean isLoading = false, isLoaded = false, pendingLoad = false;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private FullScreenContentCallback fullScreenCallback;
    /**
     * Kept across a show so the full-screen and paid callbacks can read its response info; cleared
     * on load failure, on show failure, or on dismissal when no newer ad has loaded.
     */
    private AppOpenAd appOpenAd = null;
    private CopyOnWriteArrayList<InterstitialAdListener> listeners;
    private Disposable subscription;
    /**
     * Tag passed to the current showAd call; callbacks hand it to the tracker, and it is reset to
     * null on dismissal or show failure.
     */
    private String placement = null;

    public static AppOpenManager2 getInstance() {
        // Lazy creation under the class lock keeps two threads from building two managers; the
        // constructor also subscribes to the event bus, so the first call decides when that
        // subscription starts.
        synchronized (AppOpenManager2.class) {
            if (null == instance) {
                instance = new AppOpenManager2();
            }
        }

        return instance;
    }

    private AppOpenManager2() {
        setupCallbacks();
    }

    /**
     * Builds the listener list and the two SDK callbacks once so every request reuses the same
     * objects, then subscribes to AdConfigChangedEvent through SchedulerTransformers.
     */
    private void setupCallbacks() {
        listeners = new CopyOnWriteArrayList<>();
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@androidx.annotation.NonNull AppOpenAd ad) {
                super.onAdLoaded(ad);
                // The flags change before anything that can throw, so a later exception still
                // leaves this ad showable and blocks duplicate loads until it is shown.
                isLoading = false;
                isLoaded = true;
                try {
                    appOpenAd = ad;
                    AppLog.printErrorPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + ad.getAdUnitId());
                    // Load duration in ms, e.g. loadStartTime 1000 and now 3500 give 2500.
                    final long adLoadedTime = System.currentTimeMillis() - loadStartTime;
                    AdEventTracker.logAdLoadFailed(ad.getResponseInfo(), StringDecoder.decode("", ""), AdManager.slotKeyTwo, AdManager.slotKeyOne, adLoadedTime);
                    FullScreenContentCallback fullScreenContentCallback = fullScreenCallback;
                    // Attaching the shared callback is what sends this ad's show, dismiss and
                    // click events back into this manager.
                    ad.setFullScreenContentCallback(fullScreenContentCallback);
                    // placement is read when the revenue event fires, so the event carries the tag
                    // of whichever showAd call is current at that moment.
                    ad.setOnPaidEventListener(adValue -> {
                        try {
                            AdEventTracker.logPaidAdImpression(ad.getResponseInfo(), StringDecoder.decode("", ""), AdManager.slotKeyTwo, AdManager.slotKeyOne, placement, adValue);
                            AdEventTracker.reportAdRevenue(adValue, ad.getResponseInfo().getMediationAdapterClassName());
                            AdEventTracker.logRevenue(adValue, 0D);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (null != listeners) {
                        // Iteration runs over a snapshot of the CopyOnWriteArrayList, so a
                        // listener may add or remove listeners inside its callback without a
                        // ConcurrentModificationException.
                        for (InterstitialAdListener adListener : listeners) {
                            if (null != adListener) {
                                adListener.onInterstitialAdLoaded();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Clearing both flags and the ad lets the next loadAd call start a fresh request.
                isLoading = false;
                isLoaded = false;
                appOpenAd = null;
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + loadAdError.getMessage());
                try {
                    final long adLoadedTime = System.currentTimeMillis() - loadStartTime;
                    // Reports the SDK error code together with the elapsed load time.
                    AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.slotKeyTwo, AdManager.slotKeyOne, loadAdError.getCode(), adLoadedTime);
                    if (null != listeners) {
                        for (InterstitialAdListener interstitialAdListener : listeners) {
                            if (null != interstitialAdListener) {
                                interstitialAdListener.onAdLoadFailed();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                AdEventTracker.logAdError(appOpenAd != null ? appOpenAd.getResponseInfo() : null, StringDecoder.decode("", ""), AdManager.slotKeyTwo, AdManager.slotKeyOne, placement);
                if (!isLoaded) { // an ad loaded while this one showed stays for the next show
                    appOpenAd = null;
                }
                // Clearing the tag ends this show, so events that fire later are not tagged with
                // it.
                placement = null;
                if (AdManager.autoLoad) {
                    // The request is posted 200 ms later; loadAd still returns early if an ad
                    // loaded during the show, because isLoaded is then true.
                    new Handler().postDelayed(() -> loadAd(), 200);
                }

                try {
                    if (null != listeners) {
                        for (InterstitialAdListener interstitialAdListener : listeners) {
                            if (null != interstitialAdListener) {
                                interstitialAdListener.onAdDismissed();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                try {
                    AdEventTracker.logAdEvent(StringDecoder.decode("", ""), AdManager.slotKeyTwo, AdManager.slotKeyOne, placement, adError.getCode());
                    placement = null;
                    // Dropping the ad and the flag lets loadAd request a replacement.
                    isLoaded = false;
                    appOpenAd = null;
                    if (null != listeners) {
                        for (InterstitialAdListener interstitialAdListener : listeners) {
                            if (null != interstitialAdListener) {
                                interstitialAdListener.onAdShowFailed();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Clearing isLoaded once the ad is on screen lets loadAd fetch the next ad during
                // the show; on dismissal this flag decides whether appOpenAd is still needed.
                isLoaded = false;
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                try {
                    AdEventTracker.logAdClickEvents(appOpenAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.slotKeyTwo, AdManager.slotKeyOne, placement);
                    if (null != listeners) {
                        for (InterstitialAdListener adListener : listeners) {
                            if (null != adListener) {
                                adListener.onAdShown();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                try {
                    AdEventTracker.logAdLoad(appOpenAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.slotKeyTwo, AdManager.slotKeyOne, placement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Only the constructor calls setupCallbacks, so this makes one subscription, which
        // onEventReceived later disposes.
        if (subscription == null || subscription.isDisposed()) {
            subscription = RxEventBus.getInstance().ofType(AdConfigChangedEvent.class)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .subscribe(this::onEventReceived);
        }
    }


    /**
     * Acts only on the first AdConfigChangedEvent: it disposes the subscription, then retries a
     * load that loadAd deferred because startup had not finished.
     */
    private void onEventReceived(AdConfigChangedEvent event) throws Exception {
        StringDecoder.decode("", "");
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        if (pendingLoad) {
            pendingLoad = false;
            tryLoad();
        }
    }

    /**
     * Ignores null and any listener already present by reference, so each listener gets one
     * callback per event.
     */
    public void addListener(InterstitialAdListener interstitialAdListener) {
        if (null == interstitialAdListener) {
            return;
        }

        for (InterstitialAdListener adListener : listeners) {
            if (adListener == interstitialAdListener) {
                return;
            }
        }

        listeners.add(interstitialAdListener);
    }

    /**
     * Returns false whenever personalizedAds is set; otherwise true while appOpenAd is held, which
     * includes the time it is on screen until dismissal.
     */
    public boolean isAdAvailable() {
        if (AdManager.personalizedAds) {
            return false;
        }
        try {
            return appOpenAd != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化配置后尝试加载，如果初始化是否完成
     */
    private void tryLoad() {
        // Uses the same gates as loadAd, but it does not set pendingLoad, stamp loadStartTime or
        // report the request, so a call made before startup is simply dropped.
        if (!AdManager.isStartupDone()) {
            return;
        }
        if (AdManager.personalizedAds) {
            return;
        }
        AppLog.printDebugPair(TAG, StringDecoder.decode("", "") + isLoading + StringDecoder.decode("", "") + isLoaded + StringDecoder.decode("", "") + AdManager.slotKeyOne);

        // An empty slot key, a request in flight, or a loaded but unshown ad each stop a new
        // request.
        if (TextUtils.isEmpty(AdManager.slotKeyOne) || isLoading || isLoaded) {
            return;
        }

        try {
            final AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(AdManager.appContext, AdManager.slotKeyOne, adRequest, loadCallback);
            // Set only when load did not throw, so an exception leaves the manager free to try
            // again.
            isLoading = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        // When startup is not done, the request is deferred through pendingLoad and later runs
        // from onEventReceived via tryLoad.
        if (!AdManager.isStartupDone()) {
            pendingLoad = true;
            AppLog.printDebugPair(TAG, StringDecoder.decode("", ""));
            return;
        }
        if (AdManager.personalizedAds) {
            return;
        }
        AppLog.printDebugPair(TAG, StringDecoder.decode("", "") + isLoading + StringDecoder.decode("", "") + isLoaded + StringDecoder.decode("", "") + AdManager.slotKeyOne);

        if (TextUtils.isEmpty(AdManager.slotKeyOne) || isLoading || isLoaded) {
            return;
        }

        try {
            // Stamped before the request so both load callbacks measure from here.
            loadStartTime = System.currentTimeMillis();
            final AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(AdManager.appContext, AdManager.slotKeyOne, adRequest, loadCallback);
            isLoading = true;
            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.slotKeyTwo, AdManager.slotKeyOne);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void removeListener(InterstitialAdListener listener) {
        if (null == listeners) {
            return;
        }
        // CopyOnWriteArrayList.remove matches by equals and does nothing when the listener is
        // absent.
        listeners.remove(listener);
    }

    public boolean canShowAd() {
        // Only personalizedAds decides this; showAd checks separately whether an ad is held.
        return !AdManager.personalizedAds;
    }

    public boolean showAd(Activity activity, String placement) {
        // Returns true once show has been called on a held ad; whether the ad actually appeared is
        // reported later through the full-screen callbacks and the listeners.
        if (activity == null) {
            return false;
        }
        if (!canShowAd()) {
            return false;
        }
        if (appOpenAd != null) {
            // Stored before show so the showed, click and paid callbacks see this tag.
            this.placement = placement;
            appOpenAd.show(activity);
            InterstitialAdManager.getInstance().consumeShowSlot();
            AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.slotKeyTwo, AdManager.slotKeyOne, this.placement);
            return true;
        } else {
            return false;
        }
    }
}
