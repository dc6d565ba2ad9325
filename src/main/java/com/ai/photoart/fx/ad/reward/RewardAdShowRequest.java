/*
 * Holds, unchanged after construction, the ad slot to show and its placement; both are marked
 * non-null and are read back only through the getters.
 */
package com.ai.photoart.fx.ad.reward;

import androidx.annotation.NonNull;

/**
 * The flow's result: the ready ad slot the screen should show now, and the placement to show it for.
 */
public final class RewardAdShowRequest {
    @NonNull
    private final AdSlot ad;
    @NonNull
    private final String placement;

    public RewardAdShowRequest(@NonNull AdSlot ad, @NonNull String placement) {
        this.ad = ad;
        this.placement = placement;
    }

    @NonNull
    public AdSlot getAd() {
        return ad;
    }

    @NonNull
    public String getPlacement() {
        return placement;
    }

    @Override
    public String toString() {
        // Prints the slot's own toString and the placement, comma separated, inside braces.
        return "RewardAdShowRequest{" + ad + ", " + placement + '}';
    }
}
