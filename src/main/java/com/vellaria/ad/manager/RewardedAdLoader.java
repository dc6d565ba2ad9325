/*
 * Keeps at most one Google Mobile Ads rewarded ad, shows it, and relays load, show, reward and
 * revenue events to the caller's listeners and to AdEventTracker. loadAdWithListener starts a
 * load, guarded by adReady and isLoading, and the load callback stores the ad and clears
 * isLoading. show attaches the full-screen callback and this object as reward listener, and
 * dismissal schedules the next load 200 ms later. adReady, isLoading, rewardedAd, placement and
 * both listeners are plain fields that every callback reads and writes.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.rx.SchedulerTransformers;
import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 激励广告加载
 */
public class RewardedAdLoader implements OnUserEarnedRewardListener, OnPaidEventListener {

    private static final String logTag = StringDecoder.decode("", "");

    private static RewardedAdLoader instance = null;

    /**
     * True from a successful load until the ad shows, fails to show or grants a reward. It gates
     * new loads, while isAdReady() checks rewardedAd, so a new load may start while the current ad
     * is still on screen.
     */
    private boolean adReady = false;

    private RewardedAd rewardedAd;


    /**
     * Set by show() and attached to every event logged for that show, including later click,
     * reward and paid events.
     */
    private String placement = null;
    /**
     * Start of the current load in milliseconds; both load callbacks subtract it to get the load
     * time.
     */
    private long loadStartTime = 0;
    private boolean isLoading = false;


    /**
     * Ad events callback
     */
    private FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");

            try {
                // Uses the held ad's response info; if rewardedAd is null at this point, the call
                // throws and the catch drops the event.
                AdEventTracker.logAdLoad(rewardedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.userTwo, AdManager.userOne, placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            // Cleared on show so that loadAdWithListener can fetch the next ad while this one is
            // displayed.
            adReady = false;

            if (showListener != null) {
                showListener.onAdShown();
            }

            try {
                AdEventTracker.logAdClickEvents(rewardedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.userTwo, AdManager.userOne, placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(adError.getMessage());
            // The listener is told before the state is cleared, and no reload is scheduled here as
            // it is after dismissal, so the next load waits for a caller.
            if (showListener != null) {
                showListener.onAdShowFailed(adError);
            }
            adReady = false;
            rewardedAd = null;

            AdEventTracker.logMessageEvent(StringDecoder.decode("", "") + placement, StringDecoder.decode("", ""));
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            StringDecoder.decode("", "");

            StringDecoder.decode("", "");
            AdEventTracker.logAdError(rewardedAd != null ? rewardedAd.getResponseInfo() : null, StringDecoder.decode("", ""), AdManager.userTwo, AdManager.userOne, placement);

            if (!adReady) { // an ad loaded while this one showed stays for the next show
                rewardedAd = null;
            }

            InterstitialAdManager.getInstance().consumeShowSlot();

            // new Handler() binds to the Looper of the thread running this callback. The reload
            // passes a null listener, which replaces any stored load listener.
            new Handler().postDelayed(() -> {
                loadAdWithListener(null);
            }, 200);

            if (showListener != null) {
                showListener.onAdDismissed();
            }
        }
    };

    /**
     * Replaced on every loadAdWithListener call that gets past the empty-id check, null included.
     */
    private RewardedLoadListener loadListener;

    public void preload() {
        loadAdWithListener(null);
    }

    /**
     * Load ad callback
     */
    private RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // isLoading is cleared so that a later request can start again.
            isLoading = false;
            adReady = false;
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(loadAdError.getMessage());

            rewardedAd = null;

            if (loadListener != null) {
                loadListener.onAdLoadFailed(loadAdError);
            }

            try {
                // For example, a load started at 10000 ms that fails at 11500 ms logs 1500
                // together with the error code.
                long loadTime = System.currentTimeMillis() - loadStartTime;
                AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.userTwo, AdManager.userOne, loadAdError.getCode(), loadTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            isLoading = false;
            adReady = true;
            rewardedAd = ad;
            // Registers this object so that paid events for the ad reach onPaidEvent.
            ad.setOnPaidEventListener(RewardedAdLoader.this);
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            if (loadListener != null) {
                loadListener.onRewardedAdLoaded();
            }

            try {
                long loadTime = System.currentTimeMillis() - loadStartTime;
                AdEventTracker.logAdLoadFailed(ad.getResponseInfo(), StringDecoder.decode("", ""), AdManager.userTwo, AdManager.userOne, loadTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static RewardedAdLoader getInstance() {
        if (instance == null) {
            synchronized (RewardedAdLoader.class) {
                if (instance == null) {
                    instance = new RewardedAdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Builds an error with code -1 so the listener goes through the same onAdLoadFailed path as a
     * real failure; with the default interface methods, that ends in onError.
     */
    private static void notifyLoadFailed(RewardedLoadListener listener, String errorMessage) throws Exception {
        if (listener != null) {
            LoadAdError error = new LoadAdError(-1, StringDecoder.decode("", ""), StringDecoder.decode("", ""), new AdError(-1, StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
            listener.onAdLoadFailed(error);
        }
    }

    public RewardedAdLoader() {
        init();
    }

    private void init() {
    }

    public boolean isAdReady() {
        // Checks only that an ad is held, not adReady, so this stays true while a shown ad is on
        // screen until it is dismissed or fails.
        return rewardedAd != null;
    }

    public void loadAdWithListener(RewardedLoadListener listener) {
        StringDecoder.decode("", "");
        // AdManager.userOne is the ad unit id passed to RewardedAd.load. When it is empty, no
        // request is made, the stored listener is left unchanged, and the given listener gets a
        // failure 500 ms later through SchedulerTransformers.computationToMainTransformer.
        if (TextUtils.isEmpty(AdManager.userOne)) {
            Observable.just("")
                    .delay(500, TimeUnit.MILLISECONDS)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .subscribe((s) -> notifyLoadFailed(listener, s));
            return;
        }

        // The listener is stored before the guards. A caller arriving during a load takes over
        // that load's callbacks, and a caller arriving while an ad is ready gets no callback at
        // all.
        this.loadListener = listener;

        if (adReady) {
            return;
        }
        if (isLoading) {
            return;
        }

        // Set before the request so that repeated calls before the callback returns are ignored.
        isLoading = true;

        try {
            loadStartTime = System.currentTimeMillis();
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(AdManager.appContext, AdManager.userOne,
                    adRequest, loadCallback);

            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.userTwo, AdManager.userOne);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        // Reports one AdValue three times: as an impression with placement, as revenue tagged with
        // the mediation adapter class, and through logRevenue with 0.0. An exception, for instance
        // from a null rewardedAd, stops the remaining reports.
        try {
            StringDecoder.decode("", "");

            AdEventTracker.logPaidAdImpression(rewardedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.userTwo, AdManager.userOne, placement, adValue);
            AdEventTracker.reportAdRevenue(adValue, rewardedAd.getResponseInfo().getMediationAdapterClassName());
            AdEventTracker.logRevenue(adValue, 0.0);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        StringDecoder.decode("", "");

        // Granting the reward clears adReady, so a new load can start before the ad is dismissed.
        adReady = false;
        if (showListener != null) {
            showListener.onUserEarnedReward(rewardItem);
        }

        try {
            AdEventTracker.logRewardEarned(rewardedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.userTwo, AdManager.userOne, placement, rewardItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the ad and the ready flag but not isLoading, so a load already under way still
     * completes and stores its ad.
     */
    public void clearAd() {
        rewardedAd = null;
        adReady = false;
    }

    private RewardedShowListener showListener;

    public void setShowListener(RewardedShowListener showListener) {
        this.showListener = showListener;
    }

    public void setLoadListener(RewardedLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Does nothing and calls no listener when no ad is held. placement and showListener are set
     * before rewardedAd.show so that callbacks fired during the show already see them.
     */
    public void show(Activity activity, String placement, RewardedShowListener showListener) {
        try {
            if (isAdReady()) {
                this.placement = placement;
                this.showListener = showListener;

                rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                rewardedAd.show(activity, this);
                InterstitialAdManager.getInstance().consumeShowSlot();

                AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.userTwo, AdManager.userOne, placement);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default methods send a load failure to onError as the error's toString, so implementers
     * may override either one.
     */
    public interface RewardedLoadListener {
        default void onAdLoadFailed(@NonNull LoadAdError loadAdError) {
            onError(loadAdError.toString());
        }

        default void onRewardedAdLoaded() {
        }

        default void onError(@NonNull String error) {
        }
    }

    public interface RewardedShowListener {

        default void onAdShowFailed(@NonNull AdError adError) {
            onError(adError.toString());
        }

        default void onAdShowFailedMessage(@NonNull String error) {
        }

        default void onError(@NonNull String error) {
        }

        /**
         * By default a reward is sent to onError as the item's string, so a listener that
         * overrides only onError also receives rewards there.
         */
        default void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            onError(rewardItem.toString());
        }

        default void onAdDismissed() {
        }

        default void onAdShown() {
        }
    }
}
