/*
 * Runs one reward-ad request as a state machine and publishes it through stateLiveData. startFlow
 * takes the first ready slot from the config's priority list, or loads the config's load target
 * under a timeout, optionally runs a countdown, and then emits the chosen slot on resultEvent. The
 * ad events that follow arrive through the AdSlot.Listener methods, for example from the
 * AdCallbacks made by createCallbacks. They move the state through SHOWING and REWARDED to CLOSED,
 * or to UNAVAILABLE on failure. A fail counter survives retries that start from UNAVAILABLE, and a
 * toast event reports how many failures remain.
 */
package com.ai.photoart.fx.ad.reward;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.SingleLiveEvent;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Orchestrates the reward-ad flow.
 */
public class RewardAdFlowViewModel extends ViewModel implements AdSlot.Listener {

    private final MutableLiveData<RewardAdUiState> stateLiveData;

    /**
     * Carries the slot to show plus a label built from entrance. It is posted with postValue,
     * which LiveData accepts from any thread.
     */
    private final SingleLiveEvent<RewardAdShowRequest> resultEvent = new SingleLiveEvent<>();

    private final SingleLiveEvent<ToastMessage> toastEvent = new SingleLiveEvent<>();


    /**
     * The flow's real state. stateLiveData can publish extra countdown values, but only setState
     * changes this field.
     */
    private FlowState state = FlowState.IDLE;

    /**
     * Counts load failures for configs with trackFailCount. startFlow keeps the count when
     * starting from UNAVAILABLE, so repeated retries keep adding up until reset.
     */
    private int failCount = 0;

    /**
     * Read once from RemoteConfigManager in the constructor. Later remote-config changes do not
     * reach this instance.
     */
    private int maxFailCount;

    private String entrance = "";
    private AdCallbacks callbacks;

    /**
     * False while a load is outstanding. The first of the load result and the timeout flips it to
     * true and is handled, so the other one is ignored.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    private Disposable countdownDisposable;

    private Disposable timeoutDisposable;

    private static final String TAG = StringDecoder.decode("", "");

    public RewardAdFlowViewModel() {
        maxFailCount = RemoteConfigManager.getInstance().getMaxRetryCount();
        stateLiveData = new MutableLiveData<>(new RewardAdUiState(state, 0, 0, maxFailCount));
    }

    public void setEntrance(@NonNull String entrance) {
        this.entrance = entrance;
    }

    /**
     * Starts the reward flow based on the given config.
     */
    public void startFlow(@NonNull RewardConfig config) {
        LogUtils.info(TAG, StringDecoder.decode("", "")
         + entrance + StringDecoder.decode("", "") + config);

        // Stops any countdown or timeout and detaches old callbacks before the new flow, so events
        // from a previous attempt cannot drive this one.
        cancelAll();
        releaseCallbacks();

        // Failures carry over only when retrying from UNAVAILABLE; any other starting state resets
        // the count to zero.
        if (state != FlowState.UNAVAILABLE) {
            failCount = 0;
        }
        setState(FlowState.LOADING);

        loadFirstReady(config);
    }

    @NonNull
    public LiveData<RewardAdUiState> getStateLiveData() {
        return stateLiveData;
    }

    @NonNull
    public LiveData<RewardAdShowRequest> getResultEvent() {
        return resultEvent;
    }

    /**
     * Ad failure toast prompt.
     * Only emitted when trackFailCount=true and the failure limit is not yet reached.
     */
    @NonNull
    public LiveData<ToastMessage> getToastEvent() {
        return toastEvent;
    }

    public void abort() {
        LogUtils.info(TAG, StringDecoder.decode("", ""));
        // Setting loading to true makes any load result or timeout still in flight fail the
        // compareAndSet in onLoadFinished, so it is ignored. Unlike reset, this keeps the
        // callbacks attached and keeps failCount.
        cancelAll();
        loading.set(true);
        setState(FlowState.UNAVAILABLE);
    }

    public void reset() {
        // Returns to IDLE with a zero count and no callbacks, so the next startFlow starts fresh.
        cancelAll();
        releaseCallbacks();
        failCount = 0;
        setState(FlowState.IDLE);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelAll();
        releaseCallbacks();
    }

    // ====================== SlotCallbacks ======================

    @Override
    public void onAdShowFailed() {
        LogUtils.info(TAG, StringDecoder.decode("", "") + state);
        // A show failure counts only while waiting for the ad; in any other state it is just
        // logged.
        if (state == FlowState.LOADING || state == FlowState.COUNTDOWN) {
            setState(FlowState.UNAVAILABLE);
        } else {
            LogUtils.error(TAG, StringDecoder.decode("", "") + state + StringDecoder.decode("", ""));
        }
    }

    /**
     * Ad shown: moves from LOADING/COUNTDOWN to SHOWING.
     */
    @Override
    public void onAdShown() {
        LogUtils.info(TAG, StringDecoder.decode("", "") + state);
        if (state == FlowState.LOADING || state == FlowState.COUNTDOWN) {
            setState(FlowState.SHOWING);
        } else {
            LogUtils.error(TAG, StringDecoder.decode("", "") + state + StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onRewarded() {
        LogUtils.info(TAG, StringDecoder.decode("", "") + state);
        // A reward is accepted only after the ad has shown. A reward reported before onAdShown is
        // logged and dropped.
        if (state == FlowState.SHOWING) {
            setState(FlowState.REWARDED);
        } else {
            LogUtils.error(TAG, StringDecoder.decode("", "") + state + StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onAdClosed() {
        LogUtils.info(TAG, StringDecoder.decode("", "") + state);
        // Closing without a reward ends in UNAVAILABLE, and closing after a reward ends in CLOSED.
        if (state == FlowState.SHOWING) {
            setState(FlowState.UNAVAILABLE);
        } else if (state == FlowState.REWARDED) {
            setState(FlowState.CLOSED);
        } else {
            LogUtils.error(TAG, StringDecoder.decode("", "") + state + StringDecoder.decode("", ""));
        }
    }

    // ====================== Inner Flow ======================

    /**
     * Consumes the first ready slot of the priority list; loads the target slot if none is ready.
     */
    private void loadFirstReady(@NonNull RewardConfig config) {
        // The first ready slot in priority order wins and is consumed at once. If the config uses
        // a countdown and the slot's countdown is positive, the slot goes through the countdown;
        // otherwise it is posted right away. When posted directly, the state stays LOADING until
        // an ad event arrives.
        for (AdSlot slot : config.priorities) {
            if (! slot.isReady()) {
                continue;
            }
            LogUtils.info(TAG, slot + StringDecoder.decode("", ""));
            slot.consume();
            if (config.useCountdown && slot.getCountdownSeconds() > 0) {
                startCountdown(slot);
            } else {
                postResult(slot);
            }
            return;
        }
        LogUtils.info(TAG, StringDecoder.decode("", "") + config.loadTarget);
        loadAds(config);
    }

    private void loadAds(@NonNull RewardConfig config) {
        // loading is cleared before the timer and the load start, so both can reach
        // onLoadFinished, and the guard there picks whichever arrives first.
        loading.set(false);
        startTimeout(config.loadTimeoutSeconds, () -> onTimeout(config));
        config.loadTarget.load(new AdSlot.LoadCallback() {
            @Override
            public void onAdLoadFailed() {
                onLoadFinished(false, config);
            }

            @Override
            public void onAdLoaded() {
                onLoadFinished(true, config);
            }
        });
    }

    private void onLoadFinished(boolean loaded, @NonNull RewardConfig config) {
        // Processes only one of the load callbacks and the timeout.
        if (! loading.compareAndSet(false, true)) {
            return;
        }
        // The timer is cancelled so a load that answered first is not followed by a timeout.
        cancelTimeout();

        if (loaded) {
            LogUtils.info(TAG, config.loadTarget + StringDecoder.decode("", ""));
            config.loadTarget.consume();
            if (config.useCountdown && config.loadTarget.getCountdownSeconds() > 0) {
                startCountdown(config.loadTarget);
            } else {
                postResult(config.loadTarget);
            }
        } else {
            LogUtils.info(TAG, config.loadTarget + StringDecoder.decode("", ""));
            // Degrade candidates are only checked and never loaded. A ready one is posted at once,
            // which skips the countdown even when the config has one and leaves failCount
            // unchanged.
            for (AdSlot slot : config.degradeCandidates) {
                if (slot.isReady()) {
                    LogUtils.info(TAG, slot + StringDecoder.decode("", ""));
                    slot.consume();
                    postResult(slot);
                    return;
                }
            }
            config.loadTarget.markFailed();

            // With maxFailCount 3, the first failure toasts 2 remaining and the second toasts 1
            // using the singular string. The third failure reaches the limit and posts REWARDED
            // then CLOSED without showing any ad.
            if (config.trackFailCount) {
                failCount++;
                if (failCount >= maxFailCount) {
                    LogUtils.info(TAG, StringDecoder.decode("", "") + failCount + StringDecoder.decode("", ""));
                    // Both states are set in order, so observers see a reward followed by a close,
                    // the same sequence as a completed ad.
                    setState(FlowState.REWARDED);
                    setState(FlowState.CLOSED);
                } else {
                    LogUtils.info(TAG, StringDecoder.decode("", "") + failCount + StringDecoder.decode("", ""));
                    postToast();
                    setState(FlowState.UNAVAILABLE);
                }
            } else {
                setState(FlowState.UNAVAILABLE);
            }
        }
    }

    /**
     * Initiates a countdown.
     */
    private void startCountdown(@NonNull AdSlot slot) {
        setState(FlowState.COUNTDOWN);
        cancelCountdown();
        // intervalRange emits 0 through totalSeconds, one value per second starting immediately.
        // With 3 seconds, remaining goes 3, 2, 1, 0, and the slot is posted at 0, about three
        // seconds after the start.
        final int totalSeconds = slot.getCountdownSeconds();
        countdownDisposable = Observable.intervalRange(0, totalSeconds + 1L, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Ticks that arrive after the flow has left COUNTDOWN, for example after abort
                    // or an ad event, are ignored.
                    if (state != FlowState.COUNTDOWN) {
                        return;
                    }
                    int remaining = (int) (totalSeconds - aLong);
                    // Publishes only the remaining seconds; the state field stays COUNTDOWN.
                    postState(FlowState.COUNTDOWN, remaining);
                    if (remaining == 0) {
                        showReadySlot(slot);
                    }
                }, Throwable::printStackTrace);
    }

    private void onTimeout(RewardConfig rewardConfig) {
        onLoadFinished(false, rewardConfig);
    }

    private void showReadySlot(@NonNull AdSlot slot) {
        // The countdown is disposed before the state check, so a stopped flow also ends its timer.
        cancelCountdown();
        if (state != FlowState.COUNTDOWN) {
            LogUtils.info(TAG, StringDecoder.decode("", "") + state + StringDecoder.decode("", ""));
            return;
        }
        LogUtils.info(TAG, StringDecoder.decode("", "") + slot);
        postResult(slot);
    }

    private void postResult(@NonNull AdSlot slot) {
        // Pairs the slot with a label from StringDecoder followed by entrance.
        RewardAdShowRequest reward = new RewardAdShowRequest(slot, StringDecoder.decode("", "") + entrance);
        LogUtils.info(TAG, StringDecoder.decode("", "") + reward);
        resultEvent.postValue(reward);
    }

    /**
     * Posts an ad failure toast event with the number of failures left.
     */
    private void postToast() {
        // remaining is how many more failures are left before the limit. For example, a max of 3
        // with 2 failures gives 1, which selects the singular string.
        int remaining = maxFailCount - failCount;
        int resId = (remaining == 1)
                ? R.string.ad_load_failed_unlock_after_sth_failure
                : R.string.ad_load_failed_unlock_after_sth_failures;
        toastEvent.postValue(new ToastMessage(resId, String.valueOf(remaining)));
    }

    // ====================== State Update ======================

    private void setState(@NonNull FlowState newState) {
        // Calls setValue, which LiveData allows only on the main thread. The timeout and countdown
        // timers deliver through observeOn(mainThread) before they reach this method.
        LogUtils.info(TAG, StringDecoder.decode("", "") + state + StringDecoder.decode("", "") + newState);
        state = newState;
        postState(newState, 0);
    }

    private void postState(@NonNull FlowState newState, int remaining) {
        // Every published UI state carries the current failCount and maxFailCount along with the
        // remaining countdown seconds.
        stateLiveData.setValue(new RewardAdUiState(newState, remaining, failCount, maxFailCount));
    }

    // ====================== Timer Management ======================

    private void startTimeout(int timeoutSec, @NonNull Runnable onTimeout) {
        // Only one timeout runs at a time; starting a new one disposes the previous one.
        cancelTimeout();
        // Fires once on the main thread after timeoutSec seconds. The timeout then goes through
        // onLoadFinished as a load failure.
        timeoutDisposable = Observable.timer(timeoutSec, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    LogUtils.info(TAG, StringDecoder.decode("", ""));
                    onTimeout.run();
                }, Throwable::printStackTrace);
    }

    private void cancelAll() {
        cancelCountdown();
        cancelTimeout();
    }

    private void cancelCountdown() {
        // Setting the field to null afterwards lets the next start and cancel calls treat the
        // timer as absent.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        countdownDisposable = null;
    }

    private void cancelTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
        timeoutDisposable = null;
    }

    @NonNull
    public AdCallbacks createCallbacks() {
        // Releases any previous set before creating a new one, so this view model keeps only the
        // latest callbacks. releaseCallbacks, reset and onCleared detach that latest set.
        if (callbacks != null) {
            callbacks.release();
        }
        return (callbacks = AdCallbacks.create(this));
    }

    private void releaseCallbacks() {
        if (this.callbacks != null) {
            this.callbacks.release();
            this.callbacks = null;
        }
    }

    /**
     * Holds a string resource id plus one format argument, which postToast fills with the
     * remaining failure count as text.
     */
    public static final class ToastMessage {

        private final int messageResId;

        @NonNull
        private final String formatArg;


        public ToastMessage(int messageResId, @NonNull String formatArg) {
            this.messageResId = messageResId;
            this.formatArg = formatArg;
        }

        @NonNull
        public String getFormatArg() {
            return formatArg;
        }

        public int getMessageResId() {
            return messageResId;
        }
    }
}
