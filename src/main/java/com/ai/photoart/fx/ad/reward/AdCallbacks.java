/*
 * Builds, from one AdSlot.Listener, the listener objects that the interstitial,
 * rewarded-interstitial and rewarded ad managers expect. Every ad type then reports through the
 * same four events: shown, show failed, rewarded and closed. create only builds and wires the
 * objects and does not register them with any manager; release detaches them from the managers
 * again. The two plain interstitial adapters count being shown as the reward, while the rewarded
 * kinds report the reward through a separate earned-reward callback.
 */
package com.ai.photoart.fx.ad.reward;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.vellaria.ad.manager.InterstitialAdListenerAdapter;
import com.vellaria.ad.manager.RewardedInterstitialAdManager;
import com.vellaria.ad.manager.RewardedInterstitialManager;
import com.vellaria.ad.manager.RewardedAdLoader;
import com.vellaria.ad.manager.RewardedAdManager;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.UserEarnedRewardListener;

/**
 * Per-request SDK callback set that forwards ad events to an {@link AdSlot.Listener}.
 */
public final class AdCallbacks {

    /**
     * release removes this adapter from AdInterstitialManager's listeners.
     */
    @NonNull
    public final InterstitialAdListenerAdapter highIntersCallback;

    /**
     * release removes this adapter from InterstitialAdManager's listeners.
     */
    @NonNull
    public final InterstitialAdListenerAdapter lowIntersCallback;

    /**
     * Unlike the two plain interstitial adapters, this adapter does not call onRewarded when the
     * ad shows. The reward must arrive through one of the UserEarnedRewardListener fields.
     */
    @NonNull
    public final InterstitialAdListenerAdapter highRewardIntersCallback;

    @NonNull
    public final InterstitialAdListenerAdapter normalRewardIntersCallback;

    /**
     * Both earned-reward listeners only forward to listener.onRewarded.
     */
    @NonNull
    public final UserEarnedRewardListener highIntersRewardCallback;

    @NonNull
    public final UserEarnedRewardListener normalIntersRewardCallback;

    /**
     * Maps the rewarded ad's own reward event to onRewarded, so no extra reward listener is needed
     * for this ad type.
     */
    @NonNull
    public final RewardedAdManager.RewardedAdShowListener rewardActionListener;

    @NonNull
    public final RewardedAdLoader.RewardedShowListener lowRewardActionListener;

    /**
     * Private, so instances come only from create, which fills every field with a non-null
     * listener.
     */
    private AdCallbacks(
            @NonNull InterstitialAdListenerAdapter highIntersCallback,
            @NonNull InterstitialAdListenerAdapter lowIntersCallback,
            @NonNull InterstitialAdListenerAdapter highRewardIntersCallback,
            @NonNull InterstitialAdListenerAdapter normalRewardIntersCallback,
            @NonNull UserEarnedRewardListener highIntersRewardCallback,
            @NonNull UserEarnedRewardListener normalIntersRewardCallback,
            @NonNull RewardedAdManager.RewardedAdShowListener rewardActionListener,
            @NonNull RewardedAdLoader.RewardedShowListener lowRewardActionListener
    ) {
        this.highIntersCallback = highIntersCallback;
        this.lowIntersCallback = lowIntersCallback;
        this.highRewardIntersCallback = highRewardIntersCallback;
        this.normalRewardIntersCallback = normalRewardIntersCallback;
        this.highIntersRewardCallback = highIntersRewardCallback;
        this.normalIntersRewardCallback = normalIntersRewardCallback;
        this.rewardActionListener = rewardActionListener;
        this.lowRewardActionListener = lowRewardActionListener;
    }

    @NonNull
    public static AdCallbacks create(@NonNull AdSlot.Listener listener) {
        // Counts the ad as rewarded as soon as it shows, so the listener gets onAdShown and then
        // onRewarded back to back. In RewardAdFlowViewModel this moves the flow from SHOWING to
        // REWARDED before the close arrives, so closing ends in CLOSED rather than UNAVAILABLE.
        InterstitialAdListenerAdapter highIntersCallback = new InterstitialAdListenerAdapter() {
            @Override
            public void onAdDismissed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdShown() {
                listener.onAdShown();
                listener.onRewarded();
            }

            @Override
            public void onAdShowFailed() {
                listener.onAdShowFailed();
            }
        };

        // Same mapping as the high interstitial adapter, including the reward on show.
        InterstitialAdListenerAdapter lowIntersCallback = new InterstitialAdListenerAdapter() {
            @Override
            public void onAdDismissed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdShown() {
                listener.onAdShown();
                listener.onRewarded();
            }

            @Override
            public void onAdShowFailed() {
                listener.onAdShowFailed();
            }
        };

        // Reports only show, dismiss and show failure. Without a separate reward callback, the
        // listener never reaches a rewarded state for this ad.
        InterstitialAdListenerAdapter highRewardIntersCallback = new InterstitialAdListenerAdapter() {
            @Override
            public void onAdDismissed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdShown() {
                listener.onAdShown();
            }

            @Override
            public void onAdShowFailed() {
                listener.onAdShowFailed();
            }
        };

        InterstitialAdListenerAdapter normalRewardIntersCallback = new InterstitialAdListenerAdapter() {
            @Override
            public void onAdDismissed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdShown() {
                listener.onAdShown();
            }

            @Override
            public void onAdShowFailed() {
                listener.onAdShowFailed();
            }
        };

        // The method reference and the lambda behave the same; both call onRewarded with no reward
        // details.
        UserEarnedRewardListener highIntersRewardCallback = listener::onRewarded;
        UserEarnedRewardListener normalIntersRewardCallback = () -> listener.onRewarded();

        // The AdError and the RewardItem are dropped. The listener learns only that showing failed
        // or that a reward was earned.
        RewardedAdManager.RewardedAdShowListener rewardActionListener = new RewardedAdManager.RewardedAdShowListener() {
            @Override
            public void onAdDismissed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdShown() {
                listener.onAdShown();
            }

            @Override
            public void onShowFailed(@NonNull AdError error) {
                listener.onAdShowFailed();
            }

            @Override
            public void onUserEarnedReward(@NonNull final RewardItem item) {
                listener.onRewarded();
            }
        };

        // Same event mapping as rewardActionListener, for the loader's show-listener type.
        RewardedAdLoader.RewardedShowListener lowRewardActionListener =
                new RewardedAdLoader.RewardedShowListener() {
                    @Override
                    public void onAdDismissed() {
                        listener.onAdClosed();
                    }

                    @Override
                    public void onAdShown() {
                        listener.onAdShown();
                    }

                    @Override
                    public void onAdShowFailed(@NonNull AdError adError) {
                        listener.onAdShowFailed();
                    }

                    @Override
                    public void onUserEarnedReward(@NonNull final RewardItem item) {
                        listener.onRewarded();
                    }
                };

        return new AdCallbacks(
                highIntersCallback,
                lowIntersCallback,
                highRewardIntersCallback,
                normalRewardIntersCallback,
                highIntersRewardCallback,
                normalIntersRewardCallback,
                rewardActionListener,
                lowRewardActionListener
        );
    }

    /**
     * Takes the two plain interstitial adapters out of their managers and sets the listeners of
     * the other four managers to null. The null calls clear whatever listener those managers hold
     * at the time, including one from a different AdCallbacks instance.
     */
    public void release() {
        AdInterstitialManager.getInstance().removeListener(highIntersCallback);
        InterstitialAdManager.getInstance().removeListener(lowIntersCallback);
        RewardedInterstitialManager.getInstance().setListener(null);
        RewardedInterstitialManager.getInstance().setRewardListener(null);
        RewardedInterstitialAdManager.getInstance().setListener(null);
        RewardedInterstitialAdManager.getInstance().setRewardListener(null);
        RewardedAdManager.getInstance().setShowListener(null);
        RewardedAdLoader.getInstance().setShowListener(null);
    }
}
