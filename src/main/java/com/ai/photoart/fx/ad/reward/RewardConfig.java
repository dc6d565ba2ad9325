package com.ai.photoart.fx.ad.reward;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;

import java.util.Arrays;

/**
 * Immutable configuration of a reward ad flow.
 */
public final class RewardConfig {

    /**
     * Slots checked for readiness, in priority order.
     */
    @NonNull
    final AdSlot[] priorities;

    /**
     * The slot actively loaded when no priority slot is ready.
     */
    @NonNull
    final AdSlot loadTarget;

    /** Whether to display a countdown screen after an ad is ready. */
    final boolean useCountdown;

    /**
     * Only the slots are used to check if they are ready after a load failure or timeout;
     * they are not loaded.
     */
    @NonNull
    final AdSlot[] degradeCandidates;

    /** Whether to accumulate failure counts. */
    final boolean trackFailCount;

    /**
     * Load timeout (seconds).
     */
    final int loadTimeoutSeconds;

    RewardConfig(
            @NonNull AdSlot[] priorities,
            @NonNull AdSlot loadTarget,
            boolean useCountdown,
            @NonNull AdSlot[] degradeCandidates,
            boolean trackFailCount,
            int loadTimeoutSeconds
    ) {
        this.priorities = priorities.clone();
        this.loadTarget = loadTarget;
        this.useCountdown = useCountdown;
        this.degradeCandidates = degradeCandidates.clone();
        this.trackFailCount = trackFailCount;
        this.loadTimeoutSeconds = loadTimeoutSeconds;
    }

    /** Reward ad config with countdown: priority A, C, D; loads D; falls back to B. */
    public static final RewardConfig DEFAULT_CONFIG = new RewardConfig(
            new AdSlot[] {AdSlot.SLOT_A, AdSlot.SLOT_C, AdSlot.SLOT_D},
            AdSlot.SLOT_D,
            true,
            new AdSlot[] {AdSlot.SLOT_B},
            false,
            30);

    /**
     * Reward ad config without countdown: priority A, C, D, E, B, F; loads D; falls back to A or B.
     * trackFailCount=true.
     */
    public static final RewardConfig FALLBACK_CONFIG = new RewardConfig(
            new AdSlot[] {AdSlot.SLOT_A, AdSlot.SLOT_C, AdSlot.SLOT_D, AdSlot.SLOT_E, AdSlot.SLOT_B, AdSlot.SLOT_F},
            AdSlot.SLOT_D,
            false,
            new AdSlot[] {AdSlot.SLOT_A, AdSlot.SLOT_B},
            true,
            30);

    @Override
    public String toString() {
        return StringDecoder.decode("", "") + Arrays.toString(priorities)
                + StringDecoder.decode("", "") + loadTarget
                + StringDecoder.decode("", "") + useCountdown
                + StringDecoder.decode("", "") + Arrays.toString(degradeCandidates)
                + StringDecoder.decode("", "") + trackFailCount
                + StringDecoder.decode("", "") + loadTimeoutSeconds + '}';
    }
}
