/*
 * Gives every InterstitialAdListener callback an empty body, so a subclass overrides only the
 * events it needs and the rest do nothing.
 */
package com.vellaria.ad.manager;

public abstract class InterstitialAdListenerAdapter implements InterstitialAdListener {

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onInterstitialAdLoaded() {

    }

    @Override
    public void onAdShowFailed() {

    }

    @Override
    public void onAdLoadFailed() {

    }
}
