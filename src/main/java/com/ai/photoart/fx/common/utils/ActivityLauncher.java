/*
 * reportPage, launch, openMarket and openStorePage each do exactly what trackScreen does and start
 * no activity or store page. showAd is the only method with another effect.
 */
package com.ai.photoart.fx.common.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Page reports of the result and guide screens (called as they open or resume), and the ad they may show.
 * The page reports go to ScreenTracker.
 */
public class ActivityLauncher {

    public static void trackScreen(@NonNull Activity activity, String pageName) {
        // A null page name is passed on as an empty string, so the tracker never receives null
        // from this class.
        ScreenTracker.trackScreen(activity, pageName == null ? "" : pageName);
    }

    public static void reportPage(@NonNull Activity activity, String pageName) {
        trackScreen(activity, pageName);
    }

    public static void launch(@NonNull Activity activity, String pageName) {
        trackScreen(activity, pageName);
    }

    public static void openMarket(@NonNull Activity activity, String pageName) {
        trackScreen(activity, pageName);
    }

    public static void openStorePage(@NonNull Activity activity, String pageName) {
        trackScreen(activity, pageName);
    }

    /** Shows an interstitial for the scene when one is ready (never for VIP users). */
    public static void showAd(@NonNull Activity activity, String scene) {
        AdHelper.showInterstitialAd(activity, scene);
    }
}
