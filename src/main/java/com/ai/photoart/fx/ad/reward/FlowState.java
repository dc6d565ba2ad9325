/*
 * Names each state the reward ad flow can be in.
 */
package com.ai.photoart.fx.ad.reward;

/**
 * States of the reward ad flow.
 */
public enum FlowState {
    IDLE,
    LOADING,
    COUNTDOWN,
    SHOWING,
    REWARDED,
    CLOSED,
    UNAVAILABLE
}
