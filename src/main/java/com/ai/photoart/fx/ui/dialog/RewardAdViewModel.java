/*
 * Runs a reward-unlock flow for a dialog by choosing the first available ad from several ad
 * managers and reporting progress through LiveData that the UI observes. prepareAd must run first,
 * because it stores the host activity that showAd, the listeners and the toasts use. prepareAd
 * either unlocks at once (VIP user or a ready full-screen interstitial) or arranges for a rewarded
 * interstitial to be shown when a short countdown ends. showAd walks a longer ladder of managers
 * and ends in an on-demand rewarded load, with a failure counter that unlocks after repeated
 * failures. Listener fields receive the managers' callbacks, each unlock path goes through
 * markRewardUnlocked, and RxJava timers guard load waits until they are disposed on success, on
 * cancel or in onCleared.
 */
package com.ai.photoart.fx.ui.dialog;

import android.app.Activity;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.generator.art.ai.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.InterstitialAdListenerAdapter;
import com.vellaria.ad.manager.RewardedAdLoader;
import com.vellaria.ad.manager.RewardedAdManager;
import com.vellaria.ad.manager.RewardedInterstitialAdManager;
import com.vellaria.ad.manager.RewardedInterstitialManager;
import com.vellaria.ad.manager.UserEarnedRewardListener;
import com.vellaria.ad.util.AppLog;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import analytics.AnalyticsManager;

import java.util.concurrent.TimeUnit;

public class RewardAdViewModel extends ViewModel {
    /**
     * State codes pushed through stateLiveData. Several paths push two in a row, such as SHOWING
     * then REWARDED or REWARDED then DISMISSED, and setValue delivers each one, so observers can
     * see every transition.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_CHECKING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_SHOWING = 5;
    public static final int STATE_REWARDED = 6;
    public static final int STATE_DISMISSED = 7;

    /**
     * Tag for the log lines written by this class's own methods; the listener callbacks pass their
     * own tags.
     */
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Marker applied to the state ints and to stateLiveData. It declares no members or allowed
     * values, so it documents the intent and restricts nothing.
     */
    public @interface RewardState {
    }

    /**
     * 激励广告上限 30s
     */
    public static final int DEFAULT_LOAD_TIMEOUT_SECONDS = 30;

    public static final int DEFAULT_WAIT_SECONDS = 30;

    /**
     * Set by prepareAd and null until then. The fields below that show ads, read slot strings or
     * build toasts all depend on it.
     */
    private Activity hostActivity;

    /**
     * 广告处理过程中状态，失败、检查等
     */
    @RewardState
    private MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();

    /**
     * 激励解锁状态
     */
    private MutableLiveData<Boolean> unlockedLiveData = new MutableLiveData<>();
    /**
     * 显示/隐藏 loading
     */
    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    /**
     * 广告关闭状态
     */
    private MutableLiveData<Boolean> closedLiveData = new MutableLiveData<>();

    /**
     * 广告倒计时
     */
    private MutableLiveData<Integer> countdownLiveData = new MutableLiveData<>();

    /**
     * 广告结束
     */
    private MutableLiveData<Boolean> adFinishedLiveData = new MutableLiveData<>();

    /**
     * 是否已获得奖励
     */
    private boolean rewardEarned = false;
    /**
     * 连续失败的次数
     */
    private int failureCount = 0;
    /**
     * 失败容忍次数
     */
    private int maxFailureCount = 4;
    /**
     * 图片生成状态
     */
    private int photoState = 0;

    /**
     * 倒计时
     */
    private Disposable countdownDisposable;

    /**
     * Timer for the rewarded-interstitial request made by startInterstitialLoad. When it fires,
     * the request is handled as a failure through interstitialCallback.onAdLoadFailed.
     */
    private Disposable timeoutDisposable;

    /**
     * Timer for the on-demand rewarded load made by startRewardLoad. It is disposed when
     * rewardedLoadCallback gets a result or when cancelRewardLoad runs.
     */
    private Disposable rewardTimeoutDisposable;

    /**
     * 插屏广告加载是否失败过
     */
    private boolean interstitialFailed = false;

    /**
     * Appended to analytics event names and ad placement strings. It stays empty unless
     * setEntrance is called before an ad is chosen.
     */
    private String entrance = "";

    /**
     * 激励广告开始加载的时间
     */
    private long startTimeMillis;

    /**
     * Replaces the default tolerance of 4 with the remote-config retry count, and the give-up
     * branch in rewardedLoadCallback compares against that value.
     */
    public RewardAdViewModel() {
        maxFailureCount = RemoteConfigManager.getInstance().getMaxRetryCount();
    }

    /**
     * Acts only on a live timer, so the log line is written once per real cancel. The field is not
     * nulled, but isDisposed turns later calls into no-ops.
     */
    private void disposeTimeoutTimer() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            timeoutDisposable.dispose();
        }
    }

    /**
     * Same guard as disposeTimeoutTimer, applied to the rewarded-load timeout.
     */
    private void disposeRewardTimeoutTimer() {
        if (rewardTimeoutDisposable != null && !rewardTimeoutDisposable.isDisposed()) {
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            rewardTimeoutDisposable.dispose();
        }
    }

    /**
     * Listener for the rewarded interstitial requested by startInterstitialLoad and shown from the
     * countdown tick or from showAd. onInterstitialTimeout also calls its onAdLoadFailed directly,
     * so that method handles both real load failures and timeouts.
     */
    private final InterstitialAdListenerAdapter interstitialCallback = new InterstitialAdListenerAdapter() {
        @Override
        public void onAdDismissed() {

            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // Runs the shared cleanup first (timers, loading, the closed flag, and FAILED if the
            // state is still READY or SHOWING), then marks the ad finished and moves the state to
            // DISMISSED.
            RewardAdViewModel.this.onAdDismissed();

            // postValue hands the update to the main thread later, while the other dismiss
            // callbacks use setValue, so isAdFinished can still return the old value just after
            // this callback.
            adFinishedLiveData.postValue(true);

            // Detaches this view model from both rewarded-interstitial managers so their later
            // callbacks no longer reach it.
            RewardedInterstitialAdManager.getInstance().setListener(null);
            RewardedInterstitialManager.getInstance().setListener(null);

            // 关闭后，激励广告结束
            setState(STATE_DISMISSED);
        }

        @Override
        public void onInterstitialAdLoaded() {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // The load succeeded, so the 30-second timeout must not fire afterwards and report a
            // failure.
            disposeTimeoutTimer();
            clearUnlocked();
            interstitialFailed = false;
            // photoState -1 skips the countdown, so the loaded ad is not shown automatically. Any
            // other value starts a 6-tick countdown whose last tick shows an ad.
            if (photoState != -1) {
                startCountdown(6);
                setState(STATE_READY);
            } else {
                hideLoading();
                disposeCountdown();
            }

            // Also loads the other rewarded-interstitial manager, which the countdown tick and
            // showAd prefer whenever it reports loaded.
            RewardedInterstitialManager.getInstance().loadAd(null);
        }

        @Override
        public void onAdLoadFailed() {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            disposeTimeoutTimer();
            clearUnlocked();
            interstitialFailed = true;
            hideLoading();
            // Reuses the dismissal cleanup. If the state is READY or SHOWING it pushes FAILED, and
            // the branches below then push their own state on top.
            RewardAdViewModel.this.onAdDismissed();

            RewardedInterstitialAdManager.getInstance().setListener(null);
            RewardedInterstitialManager.getInstance().setListener(null);

            // 检查是否有 low 插屏广告可用
            if (InterstitialAdManager.getInstance().canShow()) {
                LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                // 显示低级插屏广告
                rewardEarned = true;
                AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));
                // Removing before adding keeps a single registration of the listener even when
                // this path runs again in the same session.
                InterstitialAdManager.getInstance().removeListener(lowInterstitialCallback);
                InterstitialAdManager.getInstance().addListener(lowInterstitialCallback);
                InterstitialAdManager.getInstance().showAd(hostActivity, StringDecoder.decode("", "") + entrance);
                // SHOWING and REWARDED are pushed back to back, so observers treat the ad as both
                // open and already earned.
                setState(STATE_SHOWING);
                setState(STATE_REWARDED);
                AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.INTERSTITIAL, hostActivity.getString(R.string.slot_low_inters));
                markRewardUnlocked();
                AdInterstitialManager.getInstance().preloadAd();
            } else {
                // Nothing can be shown. A rewarded ad is requested so a later showAd may find it
                // ready, and FAILED is reported now.
                RewardedAdManager.getInstance().requestAd(null);
                setState(STATE_FAILED);
            }
        }
    };

    /**
     * Reward listener paired with interstitialCallback. On this path the unlock waits for the
     * earned-reward signal instead of happening when the ad is shown.
     */
    private final UserEarnedRewardListener rewardCallback = new UserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward() {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            rewardEarned = true;
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));
            markRewardUnlocked();
            setState(STATE_REWARDED);
        }
    };

    /**
     * Listener for the other rewarded-interstitial manager. Its dismiss handling matches
     * interstitialCallback, and its load events are ignored because this class loads that manager
     * with a null listener.
     */
    private final InterstitialAdListenerAdapter highInterstitialCallback = new InterstitialAdListenerAdapter() {
        @Override
        public void onAdDismissed() {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            RewardAdViewModel.this.onAdDismissed();

            adFinishedLiveData.postValue(true);

            RewardedInterstitialAdManager.getInstance().setListener(null);
            RewardedInterstitialManager.getInstance().setListener(null);

            // 关闭后，激励广告结束
            setState(STATE_DISMISSED);
        }

        @Override
        public void onInterstitialAdLoaded() {
        }

        @Override
        public void onAdLoadFailed() {
        }
    };

    /**
     * Same unlock as rewardCallback, registered together with highInterstitialCallback.
     */
    private final UserEarnedRewardListener highRewardCallback = new UserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward() {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            rewardEarned = true;
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));
            markRewardUnlocked();
            setState(STATE_REWARDED);
        }
    };
    /**
     * 插屏广告
     */
    private final InterstitialAdListenerAdapter fullScreenAdCallback = new InterstitialAdListenerAdapter() {

        // Does not call the outer onAdDismissed, so the closed flag, countdown and timers stay as
        // they are. The unlock was already published when this ad was shown.
        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            adFinishedLiveData.setValue(true);
            setState(STATE_DISMISSED);
        }

    };
    /**
     * Low priority插屏广告的激励
     */
    private final InterstitialAdListenerAdapter lowInterstitialCallback = new InterstitialAdListenerAdapter() {
        // Mirrors fullScreenAdCallback for the low interstitial: it marks the ad finished and
        // moves to DISMISSED, and the reward was granted at show time.
        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            adFinishedLiveData.setValue(true);
            setState(STATE_DISMISSED);
        }
    };

    /**
     * 激励广告准备加载的回调
     */
    private final RewardedAdManager.RewardedAdLoadListener rewardedAdLoadListener = new RewardedAdManager.RewardedAdLoadListener() {
        @Override
        public void onLoadFailed(LoadAdError loadAdError) {
            // 加载失败不需要做其他处理
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }

        @Override
        public void onRewardedAdLoaded() {
            // 加载成功不需要处理
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    };

    /**
     * 激励广告展示的回调
     */
    private final RewardedAdManager.RewardedAdShowListener rewardedAdShowCallback = new RewardedAdManager.RewardedAdShowListener() {
        // Shown and show-failed events change nothing here; state changes come only from dismissal
        // and reward.
        @Override
        public void onAdShown() {

        }

        @Override
        public void onShowFailed(AdError adError) {

        }

        @Override
        public void onAdDismissed() {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // setValue runs synchronously, so isAdFinished returns true as soon as this callback
            // returns.
            adFinishedLiveData.setValue(true);
            setState(STATE_DISMISSED);
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            rewardEarned = true;
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));
            markRewardUnlocked();
            setState(STATE_REWARDED);
        }
    };

    /**
     * Receives the result of the on-demand load that showAd starts only after none of its ready-ad
     * checks succeeded. On failure it tries the full-screen interstitial, then the low
     * interstitial, and then updates the failure counter.
     */
    private final RewardedAdLoader.RewardedLoadListener rewardedLoadCallback = new RewardedAdLoader.RewardedLoadListener() {
        @Override
        public void onAdLoadFailed(LoadAdError loadAdError) {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

            // Any result ends the wait, so the timeout is stopped and the loading indicator is
            // hidden before a branch is chosen.
            disposeRewardTimeoutTimer();
            hideLoading();

            // Marks the flow as unfinished before the fallbacks run; among them only the give-up
            // branch sets it back to true.
            adFinishedLiveData.setValue(false);

            // The first fallback is the full-screen interstitial, handled the same way as in
            // showAd, with the reward granted at show time.
            if (AdInterstitialManager.getInstance().isAdReady()) {
                LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                rewardEarned = true;
                AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));

                AdInterstitialManager.getInstance().removeListener(fullScreenAdCallback);
                AdInterstitialManager.getInstance().addListener(fullScreenAdCallback);
                AdInterstitialManager.getInstance().showAd(hostActivity, StringDecoder.decode("", "") + entrance);

                setState(STATE_SHOWING);
                setState(STATE_REWARDED);
                AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.INTERSTITIAL, hostActivity.getString(R.string.slot_high_inters));
                markRewardUnlocked();
            } else {
                // 检查是否有 low 插屏广告可用
                if (InterstitialAdManager.getInstance().canShow()) {
                    LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    // 显示低级插屏广告
                    rewardEarned = true;
                    AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));
                    InterstitialAdManager.getInstance().removeListener(lowInterstitialCallback);
                    InterstitialAdManager.getInstance().addListener(lowInterstitialCallback);
                    InterstitialAdManager.getInstance().showAd(hostActivity, StringDecoder.decode("", "") + entrance);
                    setState(STATE_SHOWING);
                    setState(STATE_REWARDED);
                    AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.INTERSTITIAL, hostActivity.getString(R.string.slot_low_inters));
                    markRewardUnlocked();
                } else {
                    // No fallback is available. A low-interstitial load is started so a later
                    // attempt may find one, and this failure is counted.
                    InterstitialAdManager.getInstance().loadAd();

                    failureCount++;

                    // 加载失败次数
                    AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                            new Pair<>(StringDecoder.decode("", ""), String.valueOf(Math.round((System.currentTimeMillis() - startTimeMillis) / 1000f))),
                            new Pair<>(StringDecoder.decode("", ""), String.valueOf(failureCount)));

                    // With a limit of 4, failures 1 to 3 show a toast and push FAILED, and the
                    // fourth unlocks without any ad. markRewardUnlocked then resets the count to
                    // 0. A limit of 0 or less unlocks on the first failure.
                    if (failureCount >= maxFailureCount) {
                        // 达到失败上限后直接解锁
                        LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        rewardEarned = true;
                        adFinishedLiveData.setValue(true);

                        // 空气广告播放
                        AnalyticsUtils.logEventValue(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""), StringDecoder.decode("", ""), failureCount);
                        AnalyticsManager.getInstance().setMuted(false);

                        markRewardUnlocked();
                        // REWARDED followed by DISMISSED ends the flow in one step, as if an ad
                        // had been watched and closed.
                        setState(STATE_REWARDED);
                        setState(STATE_DISMISSED);

                    } else {
                        LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        rewardEarned = false;
                        AnalyticsUtils.logEventValue(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""), StringDecoder.decode("", ""), failureCount);
                        // Failures left before the automatic unlock. With a limit of 4 and 3
                        // failures this is 1, which selects the singular string, while 3 or 2 left
                        // select the plural string.
                        int remainingCount = maxFailureCount - failureCount;

                        Toast.makeText(hostActivity, hostActivity.getString(remainingCount == 1 ? R.string.ad_load_failed_unlock_after_sth_failure : R.string.ad_load_failed_unlock_after_sth_failures, String.valueOf(remainingCount)), Toast.LENGTH_LONG).show();

                        setState(STATE_FAILED);
                    }
                }
            }
        }

        @Override
        public void onRewardedAdLoaded() {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

            // The load answered in time, so the timer must not later run the failure path.
            disposeRewardTimeoutTimer();

            hideLoading();

            // 直接展示激励广告
            RewardedAdLoader.getInstance().show(hostActivity, StringDecoder.decode("", "") + entrance, rewardedShowCallback);

            setState(STATE_SHOWING);
            AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.REWARD, hostActivity.getString(R.string.slot_low_reward));

            // Requests an ad in the other rewarded manager so that showAd can find one ready next
            // time.
            RewardedAdManager.getInstance().requestAd(null);
        }
    };

    /**
     * Show listener for the on-demand rewarded ad; the unlock comes from onUserEarnedReward and
     * the end of the flow from onAdDismissed.
     */
    private final RewardedAdLoader.RewardedShowListener rewardedShowCallback = new RewardedAdLoader.RewardedShowListener() {
        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdShowFailed(AdError adError) {

        }

        @Override
        public void onAdDismissed() {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            adFinishedLiveData.setValue(true);
            setState(STATE_DISMISSED);
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            rewardEarned = true;
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));
            markRewardUnlocked();
            setState(STATE_REWARDED);
        }
    };

    /**
     * The getters expose read-only LiveData, and the mutable instances stay private, so only this
     * class pushes values.
     */
    public LiveData<Boolean> getAdFinishedLiveData() {
        return adFinishedLiveData;
    }

    @RewardState
    public LiveData<Integer> getStateLiveData() {
        return stateLiveData;
    }


    public LiveData<Integer> getCountdownLiveData() {
        return countdownLiveData;
    }

    public LiveData<Boolean> getClosedLiveData() {
        return closedLiveData;
    }

    public LiveData<Boolean> getUnlockedLiveData() {
        return unlockedLiveData;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * A value that was never set reads as false, the same as an explicit false.
     */
    public boolean isAdFinished() {
        return Boolean.TRUE.equals(adFinishedLiveData.getValue());
    }

    public boolean isRewardEarned() {
        return rewardEarned;
    }

    /**
     * Lets a caller override the flag. Any showAd and any non-VIP prepareAd reset it to false
     * before choosing an ad.
     */
    public void setRewardEarned(boolean rewardEarned) {
        this.rewardEarned = rewardEarned;
    }

    /**
     * Must be set before prepareAd or showAd, because the value is read when event names and
     * placements are built.
     */
    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    /**
     * Read when a rewarded interstitial becomes available: -1 suppresses the countdown and the
     * automatic show, and other values allow them.
     */
    public void setPhotoState(int photoState) {
        this.photoState = photoState;
    }

    /**
     * Entry point of the flow. It stores the activity and then unlocks at once, starts the
     * countdown to a rewarded interstitial, or requests one and waits for interstitialCallback.
     */
    public void prepareAd(Activity context) {
        setState(STATE_PREPARING);
        LogUtils.info(logTag, StringDecoder.decode("", ""));
        hostActivity = context;
        // Publishes unlocked = true and resets the failure counter before any check. The
        // rewarded-interstitial branches clear it again, either at once or when the requested load
        // resolves.
        markRewardUnlocked();

        // VIP users skip ads: REWARDED then DISMISSED are pushed, and rewardEarned is left as it
        // was.
        if (AppSettings.hasVip(context)) {
            setState(STATE_REWARDED);
            setState(STATE_DISMISSED);
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            return;
        }
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance);
        AnalyticsManager.getInstance().logRequest();
        rewardEarned = false;

        // 检查最高级插屏广告是否存在并可展示
        if (AdInterstitialManager.getInstance().isAdReady()) {
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            // 显示全屏插屏广告
            rewardEarned = true;
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));
            AdInterstitialManager.getInstance().removeListener(fullScreenAdCallback);
            AdInterstitialManager.getInstance().addListener(fullScreenAdCallback);
            AdInterstitialManager.getInstance().showAd(context, StringDecoder.decode("", "") + entrance);
            setState(STATE_SHOWING);
            setState(STATE_REWARDED);
            AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.INTERSTITIAL, context.getString(R.string.slot_high_inters));
            markRewardUnlocked();
            // Loads the other rewarded interstitial in the background for the next flow.
            RewardedInterstitialManager.getInstance().loadAd(null);
            return;
        }

        // Neither rewarded interstitial is available, so one is requested with a timeout. The
        // countdown then starts from interstitialCallback.onInterstitialAdLoaded instead of here.
        if (!RewardedInterstitialManager.getInstance().isLoaded() && !RewardedInterstitialAdManager.getInstance().isReady()) {
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            // 没有激励插屏广告，先请求一次
            startInterstitialLoad();
        } else {
            // One of them is available. If the preferred manager is loaded, the full-screen
            // interstitial is preloaded; otherwise the preferred manager is loaded so the last
            // tick can still pick it if it becomes ready.
            if (RewardedInterstitialManager.getInstance().isLoaded()) {
                AdInterstitialManager.getInstance().preloadAd();
            } else {
                RewardedInterstitialManager.getInstance().loadAd(null);
            }
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            clearUnlocked();
            if (photoState != -1) {
                // The last tick of this 6-tick countdown picks whichever rewarded interstitial is
                // available at that moment.
                startCountdown(6);
                setState(STATE_READY);
            } else {
                hideLoading();
                disposeCountdown();
            }
        }
    }

    /**
     * 取消插屏广告加载逻辑
     */
    public void cancelInterstitial() {
        // Drops the listener on the manager used by startInterstitialLoad and stops its timeout,
        // so neither a late result nor the timer reaches this view model.
        RewardedInterstitialAdManager.getInstance().setListener(null);
        disposeTimeoutTimer();
    }

    /**
     * 取消激励广告的请求
     */
    public void cancelRewardLoad() {
        // Drops the load listener, stops the timer and hides the loading indicator, which leaves
        // no trace of the earlier attempt before a new one.
        RewardedAdLoader.getInstance().setLoadListener(null);
        disposeRewardTimeoutTimer();
        hideLoading();
    }

    /**
     * Shared cleanup called by the rewarded-interstitial listeners. It sets the closed flag and
     * stops the countdown and timers. READY or SHOWING becomes FAILED, so a dismissal without a
     * reward is reported, while a dismissal after REWARDED keeps that state.
     */
    public void onAdDismissed() {
        LogUtils.info(logTag, StringDecoder.decode("", ""));
        disposeTimeoutTimer();
        hideLoading();
        closedLiveData.setValue(true);
        disposeCountdown();
        Integer state = stateLiveData.getValue();
        if (state != null && (state == STATE_READY || state == STATE_SHOWING)) {
            setState(STATE_FAILED);
        }
    }

    /**
     * intervalRange(0, timeCount, 0, 1 s) emits 0 to timeCount-1, with the first value at once.
     * With timeCount 6 the values are 0 to 5, and value 5, about five seconds in, shows the ad.
     */
    private void onCountdownTick(final int timeCount, Long value) throws Exception {
        AppLog.printDebug(StringDecoder.decode("", "") + value);
        // The values stay below timeCount, so toIntExact cannot overflow here.
        countdownLiveData.setValue(Math.toIntExact(value));

        if (value == timeCount - 1) {
            // The manager paired with the high listeners is preferred. The other one is used
            // otherwise and is shown even if it has not reported ready.
            if (RewardedInterstitialManager.getInstance().isLoaded()) {
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                // 显示最高级的混合插屏广告
                RewardedInterstitialManager.getInstance().setListener(highInterstitialCallback);
                RewardedInterstitialManager.getInstance().setRewardListener(highRewardCallback);
                RewardedInterstitialManager.getInstance().show(this.hostActivity, StringDecoder.decode("", "") + entrance);
                setState(STATE_SHOWING);
                AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.REWARD_INTERSTITIAL, hostActivity.getString(R.string.slot_high_reward_inters));
            } else {
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                RewardedInterstitialAdManager.getInstance().setListener(interstitialCallback);
                RewardedInterstitialAdManager.getInstance().setRewardListener(rewardCallback);

                // 展示激励混合广告
                RewardedInterstitialAdManager.getInstance().showAd(hostActivity, StringDecoder.decode("", "") + entrance);
                setState(STATE_SHOWING);
                AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.REWARD_INTERSTITIAL, hostActivity.getString(R.string.slot_reward_inters));
            }
        }
    }

    /**
     * Runs after the last tick; the subscription is disposed and the field is cleared.
     */
    private void onCountdownComplete() throws Exception {
        AppLog.printDebug(StringDecoder.decode("", ""));
        disposeCountdown();
    }

    /**
     * Disposing any earlier countdown first means at most one countdown drives countdownLiveData
     * at a time.
     */
    private void startCountdown(final int timeCount) {
        AppLog.printDebug(StringDecoder.decode("", ""));
        hideLoading();
        disposeCountdown();
        // The tick calls setValue on LiveData, which must run on the main thread, so the ticks
        // have to be delivered there.
        countdownDisposable = Observable.intervalRange(0, timeCount, 0, 1, TimeUnit.SECONDS)
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(value -> onCountdownTick(timeCount, value), Throwable::printStackTrace, this::onCountdownComplete);
    }

    /**
     * A request that does not answer within the timeout is handled exactly like a load failure,
     * fallbacks included.
     */
    private void onInterstitialTimeout(Long value) throws Exception {
        LogUtils.info(logTag, StringDecoder.decode("", ""));
        interstitialCallback.onAdLoadFailed();
    }

    /**
     * Only logs. Supplying an error handler keeps RxJava from raising its error-not-implemented
     * exception if the timer fails.
     */
    private static void onInterstitialTimeoutError(Throwable throwable) throws Exception {
        LogUtils.info(logTag, StringDecoder.decode("", ""));
    }

    private void startInterstitialTimeout() {
        LogUtils.info(logTag, StringDecoder.decode("", ""));
        disposeTimeoutTimer();
        // The timer runs on the io scheduler and delivers on the main thread, so the failure path
        // can call setValue.
        timeoutDisposable = Observable.timer(DEFAULT_LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInterstitialTimeout, RewardAdViewModel::onInterstitialTimeoutError);
    }

    /**
     * Passes a timeout error to rewardedLoadCallback, so a load that never answers still ends the
     * wait.
     */
    private void onRewardTimeout(Long value) throws Exception {
        LogUtils.info(logTag, StringDecoder.decode("", ""));

        // 激励广告超时
        rewardedLoadCallback.onError(StringDecoder.decode("", ""));
    }

    /**
     * Only logs, for the same reason as onInterstitialTimeoutError.
     */
    private static void onRewardTimeoutError(Throwable throwable) throws Exception {
        LogUtils.info(logTag, StringDecoder.decode("", ""));
    }

    /**
     * Replaces any running reward timer before arming a new 30-second one, so two timers never
     * race.
     */
    private void startRewardTimeout() {
        LogUtils.info(logTag, StringDecoder.decode("", ""));
        disposeRewardTimeoutTimer();
        rewardTimeoutDisposable = Observable.timer(DEFAULT_LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRewardTimeout, RewardAdViewModel::onRewardTimeoutError);
    }

    /**
     * Cancels first so an earlier listener and timer cannot overlap this request, then arms the
     * timeout before requesting so a request that never answers still resolves.
     */
    private void startInterstitialLoad() {
        cancelInterstitial();
        startInterstitialTimeout();
        // 请求激励插屏广告
        RewardedInterstitialAdManager.getInstance().requestAd(interstitialCallback);
    }

    /**
     * Records the start time used by the elapsed-seconds event, clears the previous attempt and
     * shows loading. Each result path of rewardedLoadCallback hides loading again.
     */
    private void startRewardLoad() {
        startTimeMillis = System.currentTimeMillis();
        cancelRewardLoad();
        showLoading();
        startRewardTimeout();
        RewardedAdLoader.getInstance().loadAdWithListener(rewardedLoadCallback);
    }

    /**
     * Nulls the field after disposing, so a later call does nothing until a new countdown is
     * started.
     */
    private void disposeCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * Uses setValue, so every caller must be on the main thread; all calls come from main-thread
     * callbacks or timers delivered on the main thread.
     */
    private void setState(@RewardState int state) {
        stateLiveData.setValue(state);
    }

    /**
     * Chooses an ad in priority order: the full-screen interstitial, the two rewarded
     * interstitials with the high rewarded ad between them, the low interstitial, and the low
     * rewarded ad. If none is ready it starts an on-demand load. Interstitial paths unlock when
     * the ad is shown, and rewarded paths unlock when the reward callback arrives.
     */
    public void showAd() {
        setState(STATE_CHECKING);
        LogUtils.info(logTag, StringDecoder.decode("", ""));
        // Clears the finished flag first, so isAdFinished reports false until a dismissal or the
        // give-up branch sets it.
        adFinishedLiveData.setValue(false);
        rewardEarned = false;

        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance);

        if (AdInterstitialManager.getInstance().isAdReady()) {
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            // 显示全屏插屏广告
            rewardEarned = true;
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));
            AdInterstitialManager.getInstance().removeListener(fullScreenAdCallback);
            AdInterstitialManager.getInstance().addListener(fullScreenAdCallback);
            AdInterstitialManager.getInstance().showAd(hostActivity, StringDecoder.decode("", "") + entrance);
            setState(STATE_SHOWING);
            setState(STATE_REWARDED);
            AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.INTERSTITIAL, hostActivity.getString(R.string.slot_high_inters));
            markRewardUnlocked();
            // Refills the other rewarded interstitial so the next call can use it.
            RewardedInterstitialManager.getInstance().loadAd(null);
            return;
        }

        if (RewardedInterstitialManager.getInstance().isLoaded()) {
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            // 显示最高级的混合插屏广告
            RewardedInterstitialManager.getInstance().setListener(highInterstitialCallback);
            RewardedInterstitialManager.getInstance().setRewardListener(highRewardCallback);
            RewardedInterstitialManager.getInstance().show(this.hostActivity, StringDecoder.decode("", "") + entrance);
            setState(STATE_SHOWING);
            AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.REWARD_INTERSTITIAL, hostActivity.getString(R.string.slot_high_reward_inters));
            // The full-screen interstitial was not ready when checked above, so a preload is
            // started for the next flow.
            AdInterstitialManager.getInstance().preloadAd();
        } else if (RewardedAdManager.getInstance().isReady()) {
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            // 显示高级激励广告
            RewardedAdManager.getInstance().showAd(hostActivity, StringDecoder.decode("", "") + entrance, rewardedAdShowCallback);
            setState(STATE_SHOWING);
            AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.REWARD, hostActivity.getString(R.string.slot_high_reward));
            // Loads the other rewarded interstitial as a backup for later calls.
            RewardedInterstitialManager.getInstance().loadAd(null);
        } else if (RewardedInterstitialAdManager.getInstance().isReady()) {
            LogUtils.info(logTag, StringDecoder.decode("", ""));
            RewardedInterstitialAdManager.getInstance().setListener(interstitialCallback);
            RewardedInterstitialAdManager.getInstance().setRewardListener(rewardCallback);
            RewardedInterstitialAdManager.getInstance().showAd(hostActivity, StringDecoder.decode("", "") + entrance);
            setState(STATE_SHOWING);
            AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.REWARD_INTERSTITIAL, hostActivity.getString(R.string.slot_reward_inters));
            // Loads the other rewarded interstitial, which the next call prefers over this one.
            RewardedInterstitialManager.getInstance().loadAd(null);
        } else {
            // 检查是否有 low 插屏广告可用
            if (InterstitialAdManager.getInstance().canShow()) {
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                // 显示低级插屏广告
                rewardEarned = true;
                AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", "") + entrance + StringDecoder.decode("", ""));
                InterstitialAdManager.getInstance().removeListener(lowInterstitialCallback);
                InterstitialAdManager.getInstance().addListener(lowInterstitialCallback);
                InterstitialAdManager.getInstance().showAd(hostActivity, StringDecoder.decode("", "") + entrance);
                setState(STATE_SHOWING);
                setState(STATE_REWARDED);
                AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.INTERSTITIAL, hostActivity.getString(R.string.slot_low_inters));
                markRewardUnlocked();
                AdInterstitialManager.getInstance().preloadAd();
            } else if (RewardedAdLoader.getInstance().isAdReady()) {
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                // 显示低级别激励广告
                RewardedAdLoader.getInstance().show(hostActivity, StringDecoder.decode("", "") + entrance, rewardedShowCallback);
                setState(STATE_SHOWING);
                AnalyticsManager.getInstance().logSlot(AnalyticsManager.SlotType.REWARD, hostActivity.getString(R.string.slot_low_reward));
                // Requests an ad in the other rewarded manager so that a later call can take the
                // higher branch.
                RewardedAdManager.getInstance().requestAd(null);
            } else {
                // 没有广告可展示，先请求一次
                LogUtils.info(logTag, StringDecoder.decode("", ""));
                // The result arrives in rewardedLoadCallback, which owns the fallbacks and the
                // failure counter from here on.
                startRewardLoad();
                AnalyticsManager.getInstance().logRequest();
            }
        }
    }

    /**
     * Called on every unlock path, so the counter counts only failures in a row and restarts from
     * zero after any unlock.
     */
    private void markRewardUnlocked() {
        failureCount = 0;
        interstitialFailed = false;
        unlockedLiveData.setValue(true);
    }

    /**
     * Publishes locked while an ad is pending, so observers do not treat the reward as already
     * granted.
     */
    private void clearUnlocked() {
        unlockedLiveData.setValue(false);
    }

    private void showLoading() {
        loadingLiveData.setValue(true);
    }

    private void hideLoading() {
        loadingLiveData.setValue(false);
    }

    /**
     * Clears the listeners this class registers on the shared manager singletons and stops all
     * timers, so no callback reaches a cleared view model or its activity.
     */
    private void releaseAds() {
        RewardedInterstitialAdManager.getInstance().setListener(null);
        RewardedInterstitialAdManager.getInstance().setRewardListener(null);
        RewardedInterstitialManager.getInstance().setListener(null);
        RewardedInterstitialManager.getInstance().setRewardListener(null);
        RewardedAdManager.getInstance().setShowListener(null);
        RewardedAdManager.getInstance().setLoadListener(null);
        RewardedAdLoader.getInstance().setShowListener(null);
        RewardedAdLoader.getInstance().setLoadListener(null);
        AdInterstitialManager.getInstance().removeListener(fullScreenAdCallback);
        InterstitialAdManager.getInstance().removeListener(lowInterstitialCallback);
        disposeCountdown();
        disposeTimeoutTimer();
        disposeRewardTimeoutTimer();
    }

    /**
     * Called when the owning scope ends, which is the last point where this class can unhook from
     * the ad managers.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        releaseAds();
    }

}
