/*
 * Manages one Google Mobile Ads interstitial: it loads with AdManager.clientIdOne, holds the
 * loaded ad, shows it, reports each lifecycle step to AdEventTracker and notifies registered
 * listeners. The loading and loaded flags stop duplicate requests. loaded is cleared as soon as
 * the ad shows or fails to show, so the next load can run while the shown ad is still on screen.
 * If loadAd runs before AdManager startup is done, pendingShow is recorded and the first
 * AdConfigChangedEvent retries the load. AdManager.personalizedAds blocks loading, readiness and
 * showing alike.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.vellaria.ad.util.AppLog;

import java.util.concurrent.CopyOnWriteArrayList;

import eventbus.RxEventBus;
import events.AdConfigChangedEvent;
import io.reactivex.disposables.Disposable;
import app.rx.SchedulerTransformers;

/**
 * 插屏Admob广告加载管理
 */
public final class InterstitialAdManager2 {

    /**
     * True from the InterstitialAd.load call until either load callback runs.
     */
    private boolean loading = false;
    /**
     * Start of the current request; both load callbacks subtract it to report load duration.
     */
    private long loadStartTime = 0;
    /**
     * True only while a loaded ad has not yet been shown; it is distinct from interstitialAd being
     * non-null.
     */
    private boolean loaded = false;
    /**
     * Set when a load is requested before startup completes; consumed once by onTriggerEvent.
     */
    private boolean pendingShow = false;
    /**
     * Set by show and attached to the show, click and dismiss reports; cleared on dismissal.
     */
    private String currentPlacement = null;

    private long retryIntervalMillis = 200L;
    /**
     * Stays -1 until the first paid event, then holds that event's value scaled per thousand.
     */
    private double estimatedRevenue = -1d;
    /**
     * Copy-on-write, so callbacks can iterate while listeners are added or removed.
     */
    private CopyOnWriteArrayList<InterstitialAdListener> listeners;
    private static InterstitialAdManager2 instance;
    /**
     * Holds the last loaded ad; it can still point at a displayed ad after loaded is cleared.
     */
    private InterstitialAd interstitialAd;

    private Disposable eventSubscription;

    /**
     * Both callbacks are built once in setup and reused for every load and every ad.
     */
    private InterstitialAdLoadCallback loadCallback;
    private FullScreenContentCallback contentCallback;

    /**
     * Same guards and request as loadAd, but when startup is not done it returns without setting
     * pendingShow, so it cannot re-arm itself.
     */
    private void requestLoad() {
        if (!AdManager.isStartupDone()) {
            return;
        }

        if (AdManager.personalizedAds) {
            return;
        }

        AppLog.printDebugPair(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + loading +
                        StringDecoder.decode("", "") + loaded + StringDecoder.decode("", "") + AdManager.clientIdOne);

        // Skips the request when the ad unit id is empty, a request is in flight, or an unshown ad
        // is already held.
        if (TextUtils.isEmpty(AdManager.clientIdOne) || loading || loaded) {
            return;
        }

        try {
            loadStartTime = System.currentTimeMillis();
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(AdManager.appContext, AdManager.clientIdOne, adRequest,
                    loadCallback);
            // Set after load returns, so if load throws, loading stays false and a later call can
            // retry.
            loading = true;

            // 上报广告请求日志
            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.clientIdTwo, AdManager.clientIdOne);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static InterstitialAdManager2 getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager2.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Private; setup builds the list, the callbacks and the event subscription once per instance.
     */
    private InterstitialAdManager2() {
        setup();
    }

    private void setup() {

        listeners = new CopyOnWriteArrayList<>();

        loadCallback = new InterstitialAdLoadCallback() {

            // 上报付费事件并记录收益
            private void handlePaidEvent(AdValue adValue) {
                // Runs for each paid event of the current ad and reports it several ways. It also
                // passes the value to timed listeners and updates the no-revenue flag, all inside
                // one try, so an exception skips the remaining steps.
                try {
                    AdEventTracker.logPaidAdImpression(interstitialAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.clientIdTwo,
                            AdManager.clientIdOne, currentPlacement, adValue);
                    AdEventTracker.reportAdRevenue(adValue, interstitialAd.getResponseInfo().getMediationAdapterClassName());
                    AdEventTracker.logRevenue(adValue, 0.0);
                    dispatchPaidEvent(adValue);
                    // Example: 2,500 micros becomes 0.0025 here and 2.5 after scaling by 1000
                    // below.
                    estimatedRevenue = adValue.getValueMicros() / 1E06;
                    estimatedRevenue = estimatedRevenue * 1000.0;
                    // Marks no revenue when the scaled value is zero or negative.
                    AdManager.setNoRevenue(estimatedRevenue <= 0.0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);

                // The flags change before the try, so the state is correct even if reporting
                // throws.
                loading = false;
                loaded = true;

                try {
                    interstitialAd = ad;

                    AppLog.printErrorPair(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") +
                                    interstitialAd.getAdUnitId());

                    long loadDuration = System.currentTimeMillis() - loadStartTime;
                    ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                    // 上报广告加载成功日志
                    AdEventTracker.logAdLoadFailed(responseInfo, StringDecoder.decode("", ""), AdManager.clientIdTwo,
                            AdManager.clientIdOne, loadDuration);

                    // Each new ad needs both callbacks attached, or no show, dismiss, click or
                    // paid events would reach this class.
                    interstitialAd.setFullScreenContentCallback(contentCallback);
                    // Here this is the anonymous load callback, which is where handlePaidEvent is
                    // declared.
                    interstitialAd.setOnPaidEventListener(this::handlePaidEvent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A separate try, so listeners are notified even if reporting above failed.
                try {
                    if (listeners != null) {
                        for (InterstitialAdListener lis : listeners) {
                            if (lis != null) {
                                lis.onInterstitialAdLoaded();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // Clearing both flags and the ad lets the next loadAd pass its guard and retry.
                loading = false;
                loaded = false;

                interstitialAd = null;

                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + loadAdError.getMessage());

                try {

                    long loadDuration = System.currentTimeMillis() - loadStartTime;
                    // 上报广告加载失败日志
                    AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.clientIdTwo,
                            AdManager.clientIdOne, loadAdError.getCode(), loadDuration);

                    if (listeners != null) {
                        for (InterstitialAdListener lis : listeners) {
                            if (lis != null) {
                                lis.onAdLoadFailed();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Handles display events for whichever ad is currently held in interstitialAd.
        contentCallback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                // 上报广告消失日志
                AdEventTracker.logAdError(interstitialAd != null ? interstitialAd.getResponseInfo() : null, StringDecoder.decode("", ""), AdManager.clientIdTwo,
                        AdManager.clientIdOne, currentPlacement);
                // 展示期间新加载的广告留给下次展示
                if (!loaded) {
                    interstitialAd = null;
                }
                // Cleared after the dismissal report, which still needs the placement.
                currentPlacement = null;
                try {
                    if (listeners != null) {
                        for (InterstitialAdListener lis : listeners) {
                            if (lis != null) {
                                lis.onAdDismissed();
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

                // A failed show drops the ad so isReady turns false and a new load can start; this
                // listener loop has no try.
                loaded = false;
                interstitialAd = null;

                // 上报展示失败日志
                AdEventTracker.logMessageEvent(StringDecoder.decode("", "") + currentPlacement, StringDecoder.decode("", ""));

                if (listeners != null) {
                    for (InterstitialAdListener lis : listeners) {
                        if (lis != null) {
                            lis.onAdShowFailed();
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
                // Clearing loaded here lets loadAd fetch the next ad during display; the dismissal
                // handler then keeps that new ad.
                loaded = false;
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                try {
                    // 上报展示成功日志
                    AdEventTracker.logAdClickEvents(interstitialAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.clientIdTwo,
                            AdManager.clientIdOne, currentPlacement);

                    if (listeners != null) {
                        for (InterstitialAdListener lis : listeners) {
                            if (lis != null) {
                                lis.onAdShown();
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
                // 上报点击日志
                try {
                    AdEventTracker.logAdLoad(interstitialAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.clientIdTwo,
                            AdManager.clientIdOne, currentPlacement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // 监听广告配置变更事件
        if (!(eventSubscription == null || eventSubscription.isDisposed())) {
            return;
        }

        eventSubscription = RxEventBus.getDefault()
                .toObservable(AdConfigChangedEvent.class)
                .compose(SchedulerTransformers.<AdConfigChangedEvent>computationToMainTransformer())
                .subscribe(this::onTriggerEvent);
    }

    /**
     * Disposes the subscription on the first event, so only one config change is handled. A
     * pending load request is then retried through requestLoad.
     */
    private void onTriggerEvent(AdConfigChangedEvent adConfigChangedEvent) throws Exception {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        if (!(eventSubscription == null || eventSubscription.isDisposed())) {
            eventSubscription.dispose();
        }
        if (pendingShow) {
            pendingShow = false;
            requestLoad();
        }
    }

    // 分发付费事件
    private void dispatchPaidEvent(AdValue adValue) {
        // Only TimedInterstitialAdListener instances get the value, passed to onLoadDuration as
        // raw micros.
        try {
            if (listeners == null) {
                return;
            }

            for (InterstitialAdListener lis : listeners) {
                if (lis instanceof TimedInterstitialAdListener) {
                    ((TimedInterstitialAdListener) lis).onLoadDuration(adValue.getValueMicros());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the SDK show call is made; whether the ad actually appeared is reported
     * later through contentCallback and the listeners.
     */
    public boolean show(Activity activity, String placement) {
        if (activity == null) {
            return false;
        }

        if (!canShowAds()) {
            return false;
        }

        AppLog.printDebugPair(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + placement + StringDecoder.decode("", ""));

        if (interstitialAd != null) {
            currentPlacement = placement;
            interstitialAd.show(activity);
            // Called after the show request, so InterstitialAdManager also counts this display.
            InterstitialAdManager.getInstance().consumeShowSlot();
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + placement + StringDecoder.decode("", ""));

            // 上报展示调用日志
            AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.clientIdTwo, AdManager.clientIdOne, placement);
            return true;
        }

        return false;
    }

    /**
     * Ignores null and any listener already registered, compared by identity.
     */
    public void addListener(InterstitialAdListener listener) {
        if (listener == null) {
            return;
        }
        for (InterstitialAdListener lis : listeners) {
            if (lis == listener) {
                return;
            }
        }
        listeners.add(listener);
    }

    /**
     * Ready means an ad object is held; the loaded flag is not consulted.
     */
    public boolean isReady() {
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
     * Drops the ad and flags only; listeners, pendingShow and the subscription stay, and a request
     * already in flight can still set the flags again when it completes.
     */
    public void reset() {
        interstitialAd = null;
        loading = false;
        loaded = false;
    }

    /**
     * 清除当前广告所有监听器
     */
    public void clearListeners() {

        if (listeners == null) {
            return;
        }

        listeners.clear();
    }

    public void removeListener(InterstitialAdListener listener) {

        if (listeners == null) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * Before startup completes, this only sets pendingShow for onTriggerEvent. After startup it
     * issues the request under the same guards as requestLoad.
     */
    public void loadAd() {
        // 检查启动流程
        if (!AdManager.isStartupDone()) {
            pendingShow = true;
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    );
            return;
        }

        if (AdManager.personalizedAds) {
            return;
        }

        AppLog.printDebugPair(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + loading +
                        StringDecoder.decode("", "") + loaded + StringDecoder.decode("", "") + AdManager.clientIdOne);

        if (TextUtils.isEmpty(AdManager.clientIdOne) || loading || loaded) {
            return;
        }

        try {
            loadStartTime = System.currentTimeMillis();
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(AdManager.appContext, AdManager.clientIdOne, adRequest,
                    loadCallback);
            loading = true;

            // 上报广告请求日志
            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.clientIdTwo, AdManager.clientIdOne);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRetryInterval(long interval) {
        this.retryIntervalMillis = interval;
    }

    /**
     * Uses the same flag that blocks loading and readiness.
     */
    public boolean canShowAds() {
        return !AdManager.personalizedAds;
    }
}
