/*
 * Callbacks fired as a full-screen ad loads, shows, fails or closes.
 */
package com.vellaria.ad.manager;

public interface InterstitialAdListener {

    void onAdDismissed();

    void onAdShown();

    void onInterstitialAdLoaded();

    void onAdShowFailed();

    void onAdLoadFailed();

}
