/*
 * Loads and shows one rewarded ad at a time through the Google Mobile Ads SDK, shared as a single
 * process-wide instance. requestAd starts a load with the unit id in AdManager.tokenOne, and
 * loadCallback stores the result and notifies the load listener. showAd attaches
 * fullScreenCallback and shows the ad with this object as reward listener. The loaded and loading
 * flags keep repeated requests from starting a second load, while a non-null rewardedAd alone
 * makes isReady true. After a dismissal a new load is scheduled so the next show can find an ad,
 * and most steps log through AdEventTracker with exceptions caught and printed.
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

public class RewardedAdManager implements OnUserEarnedRewardListener, OnPaidEventListener {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static RewardedAdManager instance = null;
    private RewardedAd rewardedAd;
    /**
     * True from a successful load until the ad shows, earns a reward, fails to show, fails to load
     * or is cleared; while true, requestAd starts no new load.
     */
    private boolean loaded = false;
    /**
     * Label from the latest showAd call, attached to every tracker event of that show.
     */
    private String placement = null;
    /**
     * Replaced by each requestAd call that finds a unit id, even with null, so the automatic
     * reload after a dismissal drops any earlier listener.
     */
    private RewardedAdLoadListener loadListener;
    private RewardedAdShowListener showListener;
    /**
     * Set when a load starts; both load callbacks log now minus this as the duration, e.g. a start
     * at 1000 ms and a result at 1750 ms gives 750.
     */
    private long loadStartTime = 0;

    /**
     * True while a load is in flight, so repeated requestAd calls don't start parallel loads;
     * either loadCallback branch clears it.
     */
    private boolean loading = false;

    public RewardedAdManager() {
        init();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static RewardedAdManager getInstance() {
        if (null == instance) {
            synchronized (RewardedAdManager.class) {
                if (null == instance) {
                    instance = new RewardedAdManager();
                }
            }
        }
        return instance;
    }

    private void init() {
    }

    /**
     * Depends only on holding an ad object, not on loaded, which is already false once the held ad
     * has been shown.
     */
    public boolean isReady() {

        return null != rewardedAd;

    }

    /**
     * Passes no listener; since requestAd stores its argument when a unit id is set, this also
     * clears a load listener set earlier.
     */
    public void loadAd() {
        requestAd(null);
    }

    /**
     * Returns early, in this order: with no unit id, after scheduling a failure report; when an ad
     * is already loaded; or when a load is in flight. Otherwise it marks the load in flight and
     * starts it, and the result arrives in loadCallback.
     */
    public void requestAd(final RewardedAdLoadListener listener) {

        StringDecoder.decode("", "");

        // The failure goes straight to the listener given here, 500 ms later on the main thread;
        // loadListener and the load flags are left untouched.
        if (TextUtils.isEmpty(AdManager.tokenOne)) {

            // No ad unit configured: report the failure asynchronously.
            Observable.just("").delay(500, TimeUnit.MILLISECONDS)
                    .compose(SchedulerTransformers.<String>computationToMainTransformer())
                    .subscribe(s -> notifyLoadFailure(listener, s));

            return;

        }

        // Stored before the loaded and loading checks, so a caller arriving during a load still
        // gets that load's result; if an ad is already loaded, no callback comes until some later
        // load finishes.
        loadListener = listener;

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

            // Uses the application context from AdManager; the result comes back asynchronously
            // through loadCallback.
            RewardedAd.load(AdManager.appContext, AdManager.tokenOne, adRequest, loadCallback);

            AdEventTracker.logSimpleEvent(
                    StringDecoder.decode("", ""),
                    AdManager.tokenTwo,
                    AdManager.tokenOne);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a LoadAdError with code -1 for the given listener; a null listener gets nothing, and
     * being static it changes none of the manager's state.
     */
    private static void notifyLoadFailure(RewardedAdLoadListener listener, String s) throws Exception {

        if (null != listener) {

            LoadAdError loadAdError = new LoadAdError(-1, StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    new AdError(-1, StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);

            listener.onLoadFailed(loadAdError);

        }

    }

    /**
     * Registered on each loaded ad in onAdLoaded; logs the paid impression under the current
     * placement, then reports the value along with the mediation adapter class name.
     */
    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {

        try {

            StringDecoder.decode("", "");

            AdEventTracker.logPaidAdImpression(
                    rewardedAd.getResponseInfo(),
                    StringDecoder.decode("", ""),
                    AdManager.tokenTwo,
                    AdManager.tokenOne,
                    placement, adValue);

            AdEventTracker.reportAdRevenue(adValue, rewardedAd.getResponseInfo().getMediationAdapterClassName());
            AdEventTracker.logRevenue(adValue, 0.0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reached through show(activity, this). Clears loaded, hands the reward item to the show
     * listener, then logs the reward under the current placement.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

        StringDecoder.decode("", "");
        loaded = false;
        if (null != showListener) {

            showListener.onUserEarnedReward(rewardItem);

        }

        try {

            AdEventTracker.logRewardEarned(
                    rewardedAd.getResponseInfo(),
                    StringDecoder.decode("", ""),
                    AdManager.tokenTwo,
                    AdManager.tokenOne,
                    placement, rewardItem);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the held ad so isReady returns false; a load already in flight is not stopped, and its
     * result still stores a new ad.
     */
    public void clearAd() {

        rewardedAd = null;
        loaded = false;

    }

    /**
     * showAd overwrites this with its own listener argument.
     */
    public void setShowListener(RewardedAdShowListener l) {

        showListener = l;

    }

    /**
     * Overwritten by the next requestAd that finds a unit id.
     */
    public void setLoadListener(RewardedAdLoadListener l) {

        loadListener = l;

    }

    /**
     * Does nothing when no ad is held, so the listener gets no callback at all then. Otherwise it
     * records placement and listener for the callbacks, attaches fullScreenCallback before
     * showing, and shows with this manager as the reward listener.
     */
    public void showAd(final Activity activity, final String placement, final RewardedAdShowListener l) {

        try {

            if (!isReady()) {

                return;
            }

            this.placement = placement;
            this.showListener = l;

            rewardedAd.setFullScreenContentCallback(fullScreenCallback);

            rewardedAd.show(activity, this);
            // InterstitialAdManager.consumeShowSlot is called here on show and again when the ad
            // is dismissed.
            InterstitialAdManager.getInstance().consumeShowSlot();

            AdEventTracker.logNoOp(StringDecoder.decode("", ""), AdManager.tokenTwo, AdManager.tokenOne, placement);

        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    /**
     * Handles full-screen events of the ad passed to showAd, reading the shared fields placement,
     * showListener and rewardedAd.
     */
    private FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {

            super.onAdDismissedFullScreenContent();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");

            AdEventTracker.logAdError(
                    rewardedAd != null ? rewardedAd.getResponseInfo() : null,
                    StringDecoder.decode("", ""),
                    AdManager.tokenTwo,
                    AdManager.tokenOne,
                    placement);

            // loaded is cleared when an ad shows, so it is true here only if a new load finished
            // during the show: load A, show A, load B completes, dismiss A, and B is kept.
            if (!loaded) { // an ad loaded while this one showed stays for the next show
                rewardedAd = null;
            }

            InterstitialAdManager.getInstance().consumeShowSlot();

            // The Handler is bound to this callback's thread and runs reloadAd 200 ms later; if an
            // ad is already loaded by then, requestAd returns without loading.
            Handler mHandler = new Handler();
            mHandler.postDelayed(() -> reloadAd(), 200);

            // The show listener hears of the dismissal only after the reload has been scheduled.
            if (null != showListener) {

                showListener.onAdDismissed();

            }

        }

        // Notifies the listener before clearing loaded and the ad, so isReady still returns true
        // inside onShowFailed; unlike a dismissal, no reload is scheduled.
        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

            super.onAdFailedToShowFullScreenContent(adError);
            StringDecoder.decode("", "");

            new StringBuilder().append(StringDecoder.decode("", "")).append(adError.getMessage());


            if (null != showListener) {

                showListener.onShowFailed(adError);

            }

            loaded = false;
            rewardedAd = null;

            AdEventTracker.logMessageEvent(
                    StringDecoder.decode("", "") + placement,
                    StringDecoder.decode("", ""));

        }

        // Clears loaded once the ad is on screen, so a requestAd during the show starts a new
        // load, and its result replaces rewardedAd.
        @Override
        public void onAdShowedFullScreenContent() {

            super.onAdShowedFullScreenContent();

            StringDecoder.decode("", "");
            StringDecoder.decode("", "");

            loaded = false;

            if (null != showListener) {

                showListener.onAdShown();

            }


            try {

                AdEventTracker.logAdClickEvents(
                        rewardedAd.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        AdManager.tokenTwo,
                        AdManager.tokenOne,
                        placement);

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

                AdEventTracker.logAdLoad(
                        rewardedAd.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        AdManager.tokenTwo,
                        AdManager.tokenOne,
                        placement);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Handles the result of a rewarded ad load.
    private RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        // Clears loading and sets loaded before the listener runs, so a requestAd from inside
        // onRewardedAdLoaded returns early instead of loading twice. Then registers this manager
        // for paid events and logs the elapsed load time.
        @Override
        public void onAdLoaded(@NonNull RewardedAd _ad) {

            loading = false;
            loaded = true;
            rewardedAd = _ad;

            rewardedAd.setOnPaidEventListener(RewardedAdManager.this);

            StringDecoder.decode("", "");
            StringDecoder.decode("", "");

            if (null != loadListener) {
                loadListener.onRewardedAdLoaded();
            }

            try {

                long durationTime = System.currentTimeMillis() - loadStartTime;

                AdEventTracker.logAdLoadFailed(
                        _ad.getResponseInfo(), StringDecoder.decode("", ""),
                        AdManager.tokenTwo,
                        AdManager.tokenOne,
                        durationTime);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Clears both flags and the ad before notifying, so a retry from inside onLoadFailed
        // starts a real new load; this branch logs the error code and elapsed time and schedules
        // no retry itself.
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {

            loading = false;
            loaded = false;
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(adError.getMessage());


            rewardedAd = null;

            if (null != loadListener) {
                loadListener.onLoadFailed(adError);
            }

            try {

                long durationTime = System.currentTimeMillis() - loadStartTime;

                AdEventTracker.logTimedEvent(
                        StringDecoder.decode("", ""),
                        AdManager.tokenTwo,
                        AdManager.tokenOne,
                        adError.getCode(),
                        durationTime);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Every method has a default; onLoadFailed passes the error's string form to onLoadMessage, so
     * an implementer may override either one.
     */
    public interface RewardedAdLoadListener {

        default void onLoadMessage(@NonNull String s) {

        }

        default void onLoadFailed(@NonNull LoadAdError error) {

            onLoadMessage(error.toString());

        }

        default void onRewardedAdLoaded() {

        }

    }

    /**
     * Every method has a default; onShowFailed passes the error's string form to
     * onShowFailureMessage.
     */
    public interface RewardedAdShowListener {

        default void onAdDismissed() {

        }

        default void onAdShown() {

        }

        default void onShowInfo(@NonNull String s) {

        }

        default void onShowFailed(@NonNull AdError error) {

            onShowFailureMessage(error.toString());

        }

        default void onShowFailureMessage(@NonNull String s) {

        }

        default void onUserEarnedReward(@NonNull RewardItem rewardItem) {

            onShowFailureMessage(rewardItem.toString());

        }


    }

    /**
     * Its only caller is the delayed post after a dismissal; passing null clears the stored load
     * listener.
     */
    private void reloadAd() {

        requestAd(null);

    }

}
