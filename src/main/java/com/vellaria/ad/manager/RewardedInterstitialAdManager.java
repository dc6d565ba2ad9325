/*
 * Loads and shows one rewarded interstitial ad at a time, using the unit id in
 * AdManager.channelOne and reporting through InterstitialAdListener and UserEarnedRewardListener.
 * requestAd stores the listener, then starts a load unless one is loaded or in flight, and
 * loadCallback stores the ad and notifies that listener. showAd attaches fullScreenCallback and
 * shows the ad with this object as reward listener. A single listener field serves both load and
 * show events, so each requestAd replaces it, including the automatic reload 200 ms after a
 * dismissal. Tracker exceptions are caught and printed.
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class RewardedInterstitialAdManager implements OnUserEarnedRewardListener, OnPaidEventListener {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Non-null from a successful load until cleared, failed to show, or dismissed with nothing
     * newer loaded; isReady checks only this.
     */
    private RewardedInterstitialAd ad;
    /**
     * True from a successful load until the ad shows, earns a reward, fails, or is cleared; while
     * true, requestAd starts no new load.
     */
    private boolean loaded = false;
    private String placement = null;
    /**
     * Receives both load and show callbacks; requestAd overwrites it on every call, before any
     * check.
     */
    private InterstitialAdListener listener;
    /**
     * Set only through setRewardListener; reward callbacks reach it without the reward item.
     */
    private UserEarnedRewardListener rewardListener;
    /**
     * Start time of the current load; both load callbacks log now minus this as the duration.
     */
    private long loadStartTime = 0;
    private static RewardedInterstitialAdManager instance = null;

    /**
     * True while a load is in flight, so repeated requests don't start parallel loads; both load
     * callbacks clear it.
     */
    private boolean loading = false;

    public RewardedInterstitialAdManager() {
        init();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static RewardedInterstitialAdManager getInstance() {
        if (null == instance) {
            synchronized (RewardedInterstitialAdManager.class) {
                if (null == instance) {
                    instance = new RewardedInterstitialAdManager();
                }
            }
        }
        return instance;
    }

    private void init() {

    }

    public boolean isReady() {

        return null != ad;

    }

    /**
     * Since requestAd stores its argument first, this also drops a listener set earlier.
     */
    public void loadAd() {
        requestAd(null);
    }

    /**
     * Makes isReady false; a load in flight still finishes and stores its ad.
     */
    public void clearAd(){

        ad = null;
        loaded = false;

    }

    /**
     * Stores the listener before the unit id check, so even the missing-unit failure is reported
     * through the stored field. Then returns early when an ad is loaded or a load is in flight;
     * otherwise marks loading and starts the load.
     */
    public void requestAd(InterstitialAdListener listener) {

        new StringBuilder().append(StringDecoder.decode("", "")).append(AdManager.channelOne);
        this.listener = listener;

        // The failure reaches whatever listener is stored when the 300 ms delay ends on the main
        // thread, which may not be the one passed here if setListener or requestAd runs in
        // between.
        if (TextUtils.isEmpty(AdManager.channelOne)) {

            // No ad unit configured: report the failure asynchronously.
            Observable.just("").delay(300, TimeUnit.MILLISECONDS)
                    .compose(SchedulerTransformers.<String>computationToMainTransformer())
                    .subscribe(s -> onDelayedLoadFailed(s));

            return;

        }

        if (loaded) {

            return;

        }

        if (loading) {

            return;

        }

        loading = true;

        try {

            loadStartTime = System.currentTimeMillis();
            AdRequest adRequest = new AdRequest.Builder().build();

            // The result comes back asynchronously through loadCallback.
            RewardedInterstitialAd.load(AdManager.appContext, AdManager.channelOne, adRequest, loadCallback);

            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.channelTwo, AdManager.channelOne);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The string emitted by the delayed observable is ignored; with no listener stored nothing is
     * reported.
     */
    private void onDelayedLoadFailed(String s) throws Exception {

        if (null != listener) {

            listener.onAdLoadFailed();

        }

    }

    /**
     * Registered on each loaded ad in onAdLoaded; logs the paid impression under the current
     * placement and reports the value with the mediation adapter class name.
     */
    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {

        try {

            StringDecoder.decode("", "");

            AdEventTracker.logPaidAdImpression(ad.getResponseInfo(), StringDecoder.decode("", ""), AdManager.channelTwo, AdManager.channelOne, placement, adValue);
            AdEventTracker.reportAdRevenue(adValue, ad.getResponseInfo().getMediationAdapterClassName());
            AdEventTracker.logRevenue(adValue, 0.0);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The reward item is only logged; the reward listener is told that a reward happened, with no
     * details.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

        StringDecoder.decode("", "");
        loaded = false;
        if (null != rewardListener) {

            rewardListener.onUserEarnedReward();

        }

        try {

            AdEventTracker.logRewardEarned(ad.getResponseInfo(), StringDecoder.decode("", ""), AdManager.channelTwo, AdManager.channelOne, placement, rewardItem);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Same field that requestAd overwrites, so a later request, including the reload after a
     * dismissal, replaces it.
     */
    public void setListener(InterstitialAdListener listener) {

        this.listener = listener;

    }

    public void setRewardListener(UserEarnedRewardListener rewardListener) {

        this.rewardListener = rewardListener;

    }

    /**
     * Returns silently when no ad is held, so no callback follows. Otherwise attaches
     * fullScreenCallback before showing and shows with this manager as the reward listener.
     */
    public void showAd(Activity activity, String placement) {

        try {

            if (!isReady()) {

                return;

            }

            this.placement = placement;

            ad.setFullScreenContentCallback(fullScreenCallback);

            ad.show(activity, this);
            // consumeShowSlot is called here on show and again when the ad is dismissed.
            InterstitialAdManager.getInstance().consumeShowSlot();

            AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.channelTwo, AdManager.channelOne, placement);

        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    /**
     * Handles full-screen events of the shown ad, reading the shared fields placement, listener
     * and ad.
     */
    private FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {

            super.onAdDismissedFullScreenContent();

            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            AdEventTracker.logAdError(ad != null ? ad.getResponseInfo() : null, StringDecoder.decode("", ""), AdManager.channelTwo, AdManager.channelOne, placement);

            if (!loaded) { // an ad loaded while this one showed stays for the next show
                ad = null;
            }

            InterstitialAdManager.getInstance().consumeShowSlot();

            // Runs reloadAd 200 ms later on this callback's thread; if an ad is already loaded,
            // requestAd returns without loading.
            Handler mHandler = new Handler();
            mHandler.postDelayed(() -> reloadAd(), 200);

            if (null != listener) {

                listener.onAdDismissed();

            }

        }

        // Clears loaded and the ad before notifying, so isReady is already false inside
        // onAdShowFailed; no reload is scheduled.
        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

            super.onAdFailedToShowFullScreenContent(adError);

            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(adError.getMessage());

            loaded = false;
            ad = null;

            AdEventTracker.logMessageEvent(StringDecoder.decode("", "") + placement, StringDecoder.decode("", ""));

            if (null != listener) {

                listener.onAdShowFailed();

            }

        }

        // Clears loaded once the ad is on screen, so a request during the show starts a new load,
        // whose result replaces ad.
        @Override
        public void onAdShowedFullScreenContent() {

            super.onAdShowedFullScreenContent();

            StringDecoder.decode("", "");
            StringDecoder.decode("", "");

            loaded = false;

            if (null != listener) {

                listener.onAdShown();

            }

            try {

                AdEventTracker.logAdClickEvents(ad.getResponseInfo(), StringDecoder.decode("", ""), AdManager.channelTwo, AdManager.channelOne, placement);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Logs one tracker event under the current placement and changes no state.
        @Override
        public void onAdClicked() {

            super.onAdClicked();

            StringDecoder.decode("", "");
            StringDecoder.decode("", "");

            try {

                AdEventTracker.logAdLoad(ad.getResponseInfo(), StringDecoder.decode("", ""), AdManager.channelTwo, AdManager.channelOne, placement);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private RewardedInterstitialAdLoadCallback loadCallback = new RewardedInterstitialAdLoadCallback() {
        // Resets both flags and the ad before notifying, so a retry from inside onAdLoadFailed
        // starts a fresh load; no automatic retry follows.
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            loading = false;
            loaded = false;
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(loadAdError.getMessage());

            ad = null;

            if (null != listener) {

                listener.onAdLoadFailed();

            }

            try {

                long durationTime = System.currentTimeMillis() - loadStartTime;

                AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.channelTwo, AdManager.channelOne, loadAdError.getCode(), durationTime);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Sets the flags before notifying, so a requestAd from inside onInterstitialAdLoaded
        // returns early, though it still replaces the listener. Then registers for paid events and
        // logs the elapsed load time.
        @Override
        public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {

            loading = false;
            loaded = true;
            ad = rewardedInterstitialAd;

            ad.setOnPaidEventListener(RewardedInterstitialAdManager.this);

            StringDecoder.decode("", "");
            StringDecoder.decode("", "");

            if (null != listener) {

                listener.onInterstitialAdLoaded();

            }

            try {

                long durationTime = System.currentTimeMillis() - loadStartTime;

                AdEventTracker.logAdLoadFailed(ad.getResponseInfo(), StringDecoder.decode("", ""), AdManager.channelTwo, AdManager.channelOne, durationTime);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Its only caller is the delayed post after a dismissal; passing null clears the shared
     * listener.
     */
    private void reloadAd() {

        requestAd(null);

    }

}
