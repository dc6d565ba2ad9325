/*
 * Picks an ad for the caller and reports it as one int on LiveData. load checks four ad sources in
 * a fixed priority order and posts the first that is ready; if none is, it requests a rewarded ad
 * from RewardedAdLoader, and each failure re-checks the sources before retrying until the attempts
 * run out. Only the request in flight may post, tracked by pendingListener, and onCleared drops
 * it. Results are posted with setValue, which LiveData allows only on the main thread.
 */
package com.ai.photoart.fx.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.ads.LoadAdError;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.RewardedAdLoader;
import com.vellaria.ad.manager.RewardedAdManager;

/**
 * Finds an ad to unlock a save option (e.g. no watermark). The result says which ad is ready to show:
 * {@link #RESULT_HIGH_INTERSTITIAL}, {@link #RESULT_LOW_INTERSTITIAL}, {@link #RESULT_HIGH_REWARD},
 * {@link #RESULT_LOW_REWARD}, or {@link #RESULT_FAILED} when none could be loaded.
 */
public class AdLoadViewModel extends ViewModel {

    public static final int RESULT_FAILED = -1;
    public static final int RESULT_HIGH_INTERSTITIAL = 1;
    public static final int RESULT_LOW_INTERSTITIAL = 2;
    public static final int RESULT_HIGH_REWARD = 3;
    public static final int RESULT_LOW_REWARD = 4;

    /**
     * No initial value, so observers hear nothing until a load posts.
     */
    private final MutableLiveData<Integer> resultLiveData = new MutableLiveData<>();

    /**
     * The listener of the request in flight; callbacks from any other listener are ignored, so a
     * superseded request cannot post.
     */
    private RewardedAdLoader.RewardedLoadListener pendingListener;

    public LiveData<Integer> getResultLiveData() {
        return resultLiveData;
    }

    public LiveData<Integer> getAdLoadResult() {
        return resultLiveData;
    }

    public LiveData<Integer> getAdLoadState() {
        return resultLiveData;
    }

    /** Starts loading the ads a later {@link #load} may use. */
    public void preloadAll(Context context) {
        // Only starts loading; nothing is posted, and the context is not passed on.
        AdInterstitialManager.getInstance().preloadAd();
        InterstitialAdManager.getInstance().loadAd();
        RewardedAdManager.getInstance().loadAd();
        RewardedAdLoader.getInstance().preload();
    }

    public void preloadAd(Context context) {
        preloadAll(context);
    }

    /**
     * Posts the first ready ad; if none is ready, loads a rewarded ad, trying up to {@code attempts} times,
     * and falls back to a ready interstitial when the loads fail.
     */
    public void load(Context context, int attempts) {
        int ready = readyResult();
        if (ready != RESULT_FAILED) {
            resultLiveData.setValue(ready);
            return;
        }
        // Attempts below 1 count as 1; for example attempts 0 makes one request.
        requestReward(Math.max(1, attempts));
    }

    public void loadAd(Context context, int attempts) {
        load(context, attempts);
    }

    private void requestReward(int attemptsLeft) {
        RewardedAdLoader.RewardedLoadListener listener = new RewardedAdLoader.RewardedLoadListener() {
            @Override
            public void onRewardedAdLoaded() {
                // A loaded ad from RewardedAdLoader is reported as RESULT_LOW_REWARD.
                if (pendingListener == this) {
                    pendingListener = null;
                    resultLiveData.setValue(RESULT_LOW_REWARD);
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull LoadAdError loadAdError) {
                if (pendingListener != this) {
                    return;
                }
                pendingListener = null;
                // Another source may have become ready while this load ran. Example with attempts
                // 3 and nothing ready: three failed loads, then RESULT_FAILED.
                int ready = readyResult();
                if (ready != RESULT_FAILED) {
                    resultLiveData.setValue(ready);
                } else if (attemptsLeft > 1) {
                    requestReward(attemptsLeft - 1);
                } else {
                    resultLiveData.setValue(RESULT_FAILED);
                }
            }
        };
        // Set before the load starts, so even a callback made during loadAdWithListener matches.
        pendingListener = listener;
        RewardedAdLoader.getInstance().loadAdWithListener(listener);
    }

    private static int readyResult() {
        // The checks run in priority order and the first ready source wins.
        if (AdInterstitialManager.getInstance().isAdReady()) {
            return RESULT_HIGH_INTERSTITIAL;
        }
        if (InterstitialAdManager.getInstance().hasLoadedAd()) {
            return RESULT_LOW_INTERSTITIAL;
        }
        if (RewardedAdManager.getInstance().isReady()) {
            return RESULT_HIGH_REWARD;
        }
        if (RewardedAdLoader.getInstance().isAdReady()) {
            return RESULT_LOW_REWARD;
        }
        return RESULT_FAILED;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Nulling pendingListener makes a late callback from the pending request post nothing
        // after the view model is cleared.
        if (pendingListener != null) {
            pendingListener = null;
            RewardedAdLoader.getInstance().setLoadListener(null);
        }
    }
}
