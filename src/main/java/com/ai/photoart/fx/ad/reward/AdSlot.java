/*
 * Gives each reward ad source one common set of operations, with each constant delegating to its
 * own ad manager singleton. isReady says whether a show can happen now. load asks the manager for
 * an ad and reports through LoadCallback. show passes the matching listeners taken from
 * AdCallbacks, markFailed clears the manager's state, and consume logs the slot. The six constants
 * differ in manager, analytics slot type, name string and countdown; only C and E have a non-zero
 * countdown.
 */
package com.ai.photoart.fx.ad.reward;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.generator.art.ai.R;
import com.google.android.gms.ads.LoadAdError;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.InterstitialAdListenerAdapter;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.RewardedAdLoader;
import com.vellaria.ad.manager.RewardedAdManager;
import com.vellaria.ad.manager.RewardedInterstitialAdManager;
import com.vellaria.ad.manager.RewardedInterstitialManager;

import analytics.AnalyticsManager;

/**
 * The ad slots a reward can come from, each backed by its ad manager:
 * A high interstitial, B low interstitial, C high rewarded interstitial, D high rewarded,
 * E rewarded interstitial, F low rewarded. Rewarded interstitials are shown after a 6-second countdown.
 */
public enum AdSlot {
    SLOT_A(AnalyticsManager.SlotType.INTERSTITIAL, R.string.slot_high_inters, 0) {
        @Override
        public boolean isReady() {
            // A uses isAdReady, B hasLoadedAd, C isLoaded and the rest isReady or isAdReady. Each
            // manager names readiness differently, but all answer whether show can run now.
            return AdInterstitialManager.getInstance().isAdReady();
        }

        @Override
        void requestLoad(@NonNull LoadCallback callback) {
            // A one-shot listener: it removes itself on its first load or failure, so it fires
            // once and does not linger for later loads.
            AdInterstitialManager.getInstance().addListener(new InterstitialAdListenerAdapter() {
                @Override
                public void onInterstitialAdLoaded() {
                    AdInterstitialManager.getInstance().removeListener(this);
                    callback.onAdLoaded();
                }

                @Override
                public void onAdLoadFailed() {
                    AdInterstitialManager.getInstance().removeListener(this);
                    callback.onAdLoadFailed();
                }
            });
            // The listener is registered before the load starts, so an outcome reported straight
            // away is not missed.
            AdInterstitialManager.getInstance().loadAdWithRetry();
        }

        @Override
        public void markFailed() {
            // Each slot clears in its own way: reset for A and B, release for C, and clearAd for
            // D, E and F.
            AdInterstitialManager.getInstance().reset();
        }

        @Override
        public void show(@NonNull Activity activity, @NonNull String placement, @NonNull AdCallbacks callbacks) {
            // Removing first means repeated shows do not register the same callback twice.
            AdInterstitialManager.getInstance().removeListener(callbacks.highIntersCallback);
            AdInterstitialManager.getInstance().addListener(callbacks.highIntersCallback);
            AdInterstitialManager.getInstance().showAd(activity, placement);
        }
    },
    SLOT_B(AnalyticsManager.SlotType.INTERSTITIAL, R.string.slot_low_inters, 0) {
        @Override
        public boolean isReady() {
            return InterstitialAdManager.getInstance().hasLoadedAd();
        }

        @Override
        void requestLoad(@NonNull LoadCallback callback) {
            // The same one-shot pattern as SLOT_A, but with a plain loadAd on
            // InterstitialAdManager instead of the retrying load.
            InterstitialAdManager.getInstance().addListener(new InterstitialAdListenerAdapter() {
                @Override
                public void onInterstitialAdLoaded() {
                    InterstitialAdManager.getInstance().removeListener(this);
                    callback.onAdLoaded();
                }

                @Override
                public void onAdLoadFailed() {
                    InterstitialAdManager.getInstance().removeListener(this);
                    callback.onAdLoadFailed();
                }
            });
            InterstitialAdManager.getInstance().loadAd();
        }

        @Override
        public void markFailed() {
            InterstitialAdManager.getInstance().reset();
        }

        @Override
        public void show(@NonNull Activity activity, @NonNull String placement, @NonNull AdCallbacks callbacks) {
            InterstitialAdManager.getInstance().removeListener(callbacks.lowIntersCallback);
            InterstitialAdManager.getInstance().addListener(callbacks.lowIntersCallback);
            InterstitialAdManager.getInstance().showAd(activity, placement);
        }
    },
    SLOT_C(AnalyticsManager.SlotType.REWARD_INTERSTITIAL, R.string.slot_high_reward_inters, 6) {
        @Override
        public boolean isReady() {
            return RewardedInterstitialManager.getInstance().isLoaded();
        }

        @Override
        void requestLoad(@NonNull LoadCallback callback) {
            // The load listener is passed into loadAd directly, so unlike A and B nothing is
            // registered or removed here.
            RewardedInterstitialManager.getInstance().loadAd(interstitialLoadListener(callback));
        }

        @Override
        public void markFailed() {
            RewardedInterstitialManager.getInstance().release();
        }

        @Override
        public void show(@NonNull Activity activity, @NonNull String placement, @NonNull AdCallbacks callbacks) {
            // Both the show listener and the separate reward listener are set before show, so a
            // reward earned during the ad reaches highIntersRewardCallback.
            RewardedInterstitialManager.getInstance().setListener(callbacks.highRewardIntersCallback);
            RewardedInterstitialManager.getInstance().setRewardListener(callbacks.highIntersRewardCallback);
            RewardedInterstitialManager.getInstance().show(activity, placement);
        }
    },
    SLOT_D(AnalyticsManager.SlotType.REWARD, R.string.slot_high_reward, 0) {
        @Override
        public boolean isReady() {
            return RewardedAdManager.getInstance().isReady();
        }

        @Override
        void requestLoad(@NonNull LoadCallback callback) {
            // Failure arrives with a LoadAdError, which is dropped, because LoadCallback carries
            // no error details.
            RewardedAdManager.getInstance().requestAd(new RewardedAdManager.RewardedAdLoadListener() {
                @Override
                public void onLoadFailed(@NonNull LoadAdError error) {
                    callback.onAdLoadFailed();
                }

                @Override
                public void onRewardedAdLoaded() {
                    callback.onAdLoaded();
                }
            });
        }

        @Override
        public void markFailed() {
            RewardedAdManager.getInstance().clearAd();
        }

        @Override
        public void show(@NonNull Activity activity, @NonNull String placement, @NonNull AdCallbacks callbacks) {
            // Rewarded slots pass their listener with the show call instead of registering it
            // beforehand.
            RewardedAdManager.getInstance().showAd(activity, placement, callbacks.rewardActionListener);
        }
    },
    SLOT_E(AnalyticsManager.SlotType.REWARD_INTERSTITIAL, R.string.slot_reward_inters, 6) {
        @Override
        public boolean isReady() {
            return RewardedInterstitialAdManager.getInstance().isReady();
        }

        @Override
        void requestLoad(@NonNull LoadCallback callback) {
            // Mirrors SLOT_C on RewardedInterstitialAdManager, through the shared
            // interstitialLoadListener adapter.
            RewardedInterstitialAdManager.getInstance().requestAd(interstitialLoadListener(callback));
        }

        @Override
        public void markFailed() {
            RewardedInterstitialAdManager.getInstance().clearAd();
        }

        @Override
        public void show(@NonNull Activity activity, @NonNull String placement, @NonNull AdCallbacks callbacks) {
            RewardedInterstitialAdManager.getInstance().setListener(callbacks.normalRewardIntersCallback);
            RewardedInterstitialAdManager.getInstance().setRewardListener(callbacks.normalIntersRewardCallback);
            RewardedInterstitialAdManager.getInstance().showAd(activity, placement);
        }
    },
    SLOT_F(AnalyticsManager.SlotType.REWARD, R.string.slot_low_reward, 0) {
        @Override
        public boolean isReady() {
            return RewardedAdLoader.getInstance().isAdReady();
        }

        @Override
        void requestLoad(@NonNull LoadCallback callback) {
            // The same as SLOT_D but on RewardedAdLoader; the error is likewise dropped.
            RewardedAdLoader.getInstance().loadAdWithListener(new RewardedAdLoader.RewardedLoadListener() {
                @Override
                public void onAdLoadFailed(@NonNull LoadAdError loadAdError) {
                    callback.onAdLoadFailed();
                }

                @Override
                public void onRewardedAdLoaded() {
                    callback.onAdLoaded();
                }
            });
        }

        @Override
        public void markFailed() {
            RewardedAdLoader.getInstance().clearAd();
        }

        @Override
        public void show(@NonNull Activity activity, @NonNull String placement, @NonNull AdCallbacks callbacks) {
            // Uses lowRewardActionListener, so the two rewarded slots report to separate listeners
            // in AdCallbacks.
            RewardedAdLoader.getInstance().show(activity, placement, callbacks.lowRewardActionListener);
        }
    };

    /** Events of an ad shown for a reward. */
    public interface Listener {
        void onAdShown();

        void onAdShowFailed();

        void onRewarded();

        void onAdClosed();
    }

    /** Result of {@link #load}. */
    public interface LoadCallback {
        void onAdLoaded();

        void onAdLoadFailed();
    }

    /**
     * The analytics type that consume logs: A and B share INTERSTITIAL, C and E share
     * REWARD_INTERSTITIAL, and D and F share REWARD.
     */
    private final AnalyticsManager.SlotType slotType;
    /**
     * A string resource id, resolved at consume time against the ad manager's app context, that
     * gives the slot name sent to analytics.
     */
    private final int slotNameRes;
    private final int countdownSeconds;

    AdSlot(AnalyticsManager.SlotType slotType, int slotNameRes, int countdownSeconds) {
        this.slotType = slotType;
        this.slotNameRes = slotNameRes;
        this.countdownSeconds = countdownSeconds;
    }

    /** The slot has an ad ready to show. */
    public abstract boolean isReady();

    /**
     * Package-private; callers outside the package reach it only through load, which forwards the
     * callback unchanged.
     */
    abstract void requestLoad(@NonNull LoadCallback callback);

    /** A load for this slot failed: drop its half-loaded state so the next request starts afresh. */
    public abstract void markFailed();

    public abstract void show(@NonNull Activity activity, @NonNull String placement, @NonNull AdCallbacks callbacks);

    public void load(@NonNull LoadCallback callback) {
        requestLoad(callback);
    }

    /** Seconds of countdown shown before this slot's ad. */
    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    /** The slot is taken for a reward: counted in the slot analytics. */
    public void consume() {
        // Without an app context nothing is logged, since the slot name string cannot be resolved.
        if (AdManager.getAppContext() != null) {
            // logSlot itself drops the event while analytics is muted.
            AnalyticsManager.getInstance().logSlot(slotType, AdManager.getAppContext().getString(slotNameRes));
        }
    }

    /**
     * Shared by C and E. It only forwards load outcomes and, unlike the listeners in A and B,
     * never unregisters itself; C and E hand it straight to their managers' load calls.
     */
    private static InterstitialAdListenerAdapter interstitialLoadListener(@NonNull LoadCallback callback) {
        return new InterstitialAdListenerAdapter() {
            @Override
            public void onInterstitialAdLoaded() {
                callback.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed() {
                callback.onAdLoadFailed();
            }
        };
    }
}
