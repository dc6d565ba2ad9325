/*
 * Single-method callback that signals an earned reward, passing no amount or type.
 */
package com.vellaria.ad.manager;

public interface UserEarnedRewardListener {
    void onUserEarnedReward();
}
