/*
 * Reports a screen view to Firebase Analytics through AnalyticsUtils, pairing the caller's screen
 * name with the activity's simple class name.
 */
package com.ai.photoart.fx.common.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a screen view to Firebase Analytics.
 */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    public static void logScreen(@NonNull Activity activity, @NonNull String screenName) {
        // For an activity of class MainActivity the screen class is "MainActivity"; trackScreen
        // reaches this same call.
        AnalyticsUtils.logStringEvent(FirebaseAnalytics.Event.SCREEN_VIEW,
                FirebaseAnalytics.Param.SCREEN_NAME, screenName,
                FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
    }

    public static void trackScreen(@NonNull Activity activity, @NonNull String screenName) {
        logScreen(activity, screenName);
    }
}
