/*
 * Loads, shows and tracks one rewarded interstitial ad at a time through a shared singleton.
 * loadAd starts a load whose result lands in loadCallback, which stores the ad; show then attaches
 * fullScreenCallback and shows the ad with this object as the reward and paid-event listener. The
 * adLoaded, isLoading and rewardedAd fields are shared by these callbacks and decide whether a new
 * load may start and whether the stored ad survives dismissal. After a dismissal the manager
 * reloads by itself, and each step is reported to AdEventTracker.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import app.rx.SchedulerTransformers;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class RewardedInterstitialManager implements OnUserEarnedRewardListener, OnPaidEventListener {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Created lazily by getInstance; the second null check inside the lock stops two threads
     * racing on the first call from building two managers.
     */
    private static RewardedInterstitialManager instance = null;

    /**
     * True from a successful load until the ad is shown, earns a reward, fails to show or is
     * released; while it is true, loadAd starts no new load.
     */
    private boolean adLoaded = false;
    private String placement = null;
    private RewardedInterstitialAd rewardedAd;

    private long loadStartTime = 0L;
    /**
     * Set while a request is in flight so repeated loadAd calls start no second one; only the load
     * callbacks clear it.
     */
    private boolean isLoading = false;
    private InterstitialAdListener listener;
    private UserEarnedRewardListener rewardListener;

    public RewardedInterstitialManager() {
        init();
    }

    public static RewardedInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (RewardedInterstitialManager.class) {
                if (instance == null) {
                    instance = new RewardedInterstitialManager();
                }
            }
        }
        return instance;
    }

    private void init() {
    }

    /**
     * Ignores its argument and declares Exception so it can serve as the subscriber lambda in
     * loadAd.
     */
    private void notifyLoadFailed(String placement) throws Exception {
        if (listener != null) {
            listener.onAdLoadFailed();
        }
    }

    /**
     * Checks the stored ad rather than adLoaded, so it stays true while an ad is on screen until
     * dismissal, a show failure or release clears it.
     */
    public boolean isLoaded() {
        return rewardedAd != null;
    }

    public void preload() {
        loadAd(null);
    }

    /**
     * Leaves isLoading untouched, so a load already in flight can still store a new ad afterwards.
     */
    public void release() {
        rewardedAd = null;
        adLoaded = false;
    }

    /**
     * Replaces the listener on every call, even when it then returns early, so preload and the
     * automatic reload after dismissal leave no listener set.
     */
    public void loadAd(InterstitialAdListener listener) {
        new StringBuilder().append(StringDecoder.decode("", "")).append(AdManager.regionOne);
        this.listener = listener;
        // The ad unit id is AdManager.regionOne; when it is empty no request is made and failure
        // is reported after a 300 ms delay instead, asynchronously.
        if (TextUtils.isEmpty(AdManager.regionOne)) {
            Observable.just("")
                    .delay(300, TimeUnit.MILLISECONDS)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .subscribe(s -> notifyLoadFailed(s));
            return;
        }

        if (adLoaded) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        try {
            // Kept so both load callbacks can log how long the load took.
            loadStartTime = System.currentTimeMillis();
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedInterstitialAd.load(AdManager.appContext, AdManager.regionOne, adRequest, loadCallback);
            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.regionTwo, AdManager.regionOne);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the paid impression with the current placement, reports revenue with the mediation
     * adapter class name, then logs revenue; if rewardedAd has been cleared, the calls throw and
     * the exception is caught.
     */
    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        try {
            StringDecoder.decode("", "");
            AdEventTracker.logPaidAdImpression(rewardedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.regionTwo, AdManager.regionOne, placement, adValue);
            AdEventTracker.reportAdRevenue(adValue, rewardedAd.getResponseInfo().getMediationAdapterClassName());
            AdEventTracker.logRevenue(adValue, 0.0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem item) {
        StringDecoder.decode("", "");
        // Clearing adLoaded here lets a new load begin even before the ad is dismissed.
        adLoaded = false;
        if (rewardListener != null) { // 用户获得奖励
            rewardListener.onUserEarnedReward();
        }
        // The reward listener runs before this logging, so a logging failure does not stop the
        // reward from being granted.
        try {
            AdEventTracker.logRewardEarned(rewardedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.regionTwo, AdManager.regionOne, placement, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() { // Called when a click is recorded for an ad.
            super.onAdClicked();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            try {
                // The click is passed to the tracker with the response info and placement; the try
                // block absorbs a null rewardedAd.
                AdEventTracker.logAdLoad(rewardedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.regionTwo, AdManager.regionOne, placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            // rewardedAd is checked for null here because this call sits outside any try block.
            AdEventTracker.logAdError(rewardedAd != null ? rewardedAd.getResponseInfo() : null, StringDecoder.decode("", ""), AdManager.regionTwo, AdManager.regionOne, placement);
            if (!adLoaded) { // an ad loaded while this one showed stays for the next show
                rewardedAd = null;
            }
            InterstitialAdManager.getInstance().consumeShowSlot();
            // new Handler() binds to the Looper of the thread running this callback; after 200 ms
            // loadAd(null) clears the listener, but onAdDismissed below runs first and still
            // reaches the current one.
            new Handler().postDelayed(() -> {
                reloadAd();
            }, 200);
            if (listener != null) {
                listener.onAdDismissed();
            }
        }

        private void reloadAd() {
            loadAd(null);

        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(adError.getMessage());
            // Both fields are cleared so isLoaded turns false, and unlike dismissal no reload is
            // scheduled, so the next load has to come from a caller.
            adLoaded = false;
            rewardedAd = null;
            AdEventTracker.logMessageEvent(StringDecoder.decode("", "") + placement, StringDecoder.decode("", ""));
            if (listener != null) {
                listener.onAdShowFailed();
            }
        }

        @Override public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            // adLoaded drops once the ad is displayed so a load can start during display, which is
            // why dismissal keeps rewardedAd when adLoaded is true again.
            adLoaded = false;
            if (listener != null) {
                listener.onAdShown();
            }
            try {
                AdEventTracker.logAdClickEvents(rewardedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.regionTwo, AdManager.regionOne, placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private RewardedInterstitialAdLoadCallback loadCallback = new RewardedInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
            // Storing the ad and attaching the paid-event listener here is what makes isLoaded
            // true and show possible.
            isLoading = false;
            adLoaded = true;
            rewardedAd = ad;
            ad.setOnPaidEventListener(RewardedInterstitialManager.this);
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            if (listener != null) {
                listener.onInterstitialAdLoaded();
            }
            try {
                // A load started at 1000 ms and finished at 3500 ms is logged as 2500 ms.
                long duration = System.currentTimeMillis() - loadStartTime;
                AdEventTracker.logAdLoadFailed(rewardedAd.getResponseInfo(), StringDecoder.decode("", ""), AdManager.regionTwo, AdManager.regionOne, duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            isLoading = false;
            adLoaded = false;
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(adError.getMessage());
            // This also drops an ad still on screen from an earlier show; dismissal handles the
            // resulting null.
            rewardedAd = null;
            if (listener != null) {
                listener.onAdLoadFailed();
            }
            try {
                long duration = System.currentTimeMillis() - loadStartTime;
                AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.regionTwo, AdManager.regionOne, adError.getCode(), duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setRewardListener(UserEarnedRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /**
     * Does nothing, and tells no listener, when no ad is stored; otherwise placement is saved
     * first because the show, click, reward and paid callbacks all log it.
     */
    public void show(Activity activity, String placement) {
        try {
            if (isLoaded()) {
                this.placement = placement;
                rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                rewardedAd.show(activity, this);
                // A show slot is consumed here and again on dismissal.
                InterstitialAdManager.getInstance().consumeShowSlot();
                AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.regionTwo, AdManager.regionOne, placement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
