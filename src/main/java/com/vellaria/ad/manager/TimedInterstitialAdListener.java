/*
 * Extends InterstitialAdListener with one more callback that takes a duration in milliseconds.
 */
package com.vellaria.ad.manager;

public interface TimedInterstitialAdListener extends InterstitialAdListener {

    void onLoadDuration(long millis);

}
