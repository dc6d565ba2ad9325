/*
 * Immutable snapshot for the reward ad screens, pairing the flow state with a countdown in seconds
 * and a failure tally against its limit; all values are stored as given, without range checks.
 */
package com.ai.photoart.fx.ad.reward;

import androidx.annotation.NonNull;

/**
 * What the reward ad screens show: the flow state, the seconds left of a countdown, and the failures so far.
 */
public final class RewardAdUiState {
    @NonNull
    private final FlowState state;
    private final int countdown;
    private final int failCount;
    private final int maxFailCount;

    public RewardAdUiState(@NonNull FlowState state, int countdown, int failCount, int maxFailCount) {
        this.state = state;
        this.countdown = countdown;
        this.failCount = failCount;
        this.maxFailCount = maxFailCount;
    }

    @NonNull
    public FlowState getState() {
        return state;
    }

    public int getCountdown() {
        return countdown;
    }

    public int getFailCount() {
        return failCount;
    }

    public int getMaxFailCount() {
        return maxFailCount;
    }

    @Override
    public String toString() {
        // Shows the failures as a fraction, so two failures out of a limit of three reads
        // fails=2/3.
        return "RewardAdUiState{" + state + ", countdown=" + countdown + ", fails=" + failCount + "/" + maxFailCount + '}';
    }
}
