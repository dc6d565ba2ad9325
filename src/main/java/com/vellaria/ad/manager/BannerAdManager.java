/*
 * A process singleton that starts one banner ad request early. preload builds an anchored adaptive
 * AdView on the app context and keeps it in preloadView. A failed load destroys the view and
 * clears the field, so a later preload can try again.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Requests the banner ad unit ahead of a banner screen, so its first request is already made.
 */
public final class BannerAdManager {

    private static BannerAdManager instance;

    private AdView preloadView;

    private BannerAdManager() {
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void preload(Activity activity, String placement) {
        // Skips when personalizedAds is set, before AdManager's startup is done, when no unit id
        // is set, or while a preloaded view is already held.
        if (activity == null || AdManager.personalizedAds || !AdManager.isStartupDone()
                || TextUtils.isEmpty(AdManager.configOne) || preloadView != null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Built on the application context, so the held view does not keep the activity alive.
        AdView adView = new AdView(activity.getApplicationContext());
        adView.setAdUnitId(AdManager.configOne);
        // The width is converted from pixels to dp, as the adaptive size expects.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (metrics.widthPixels / metrics.density)));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adView.destroy();
                preloadView = null;
            }
        });
        // The field is set before loading, so a second preload during the request returns early.
        preloadView = adView;
        adView.loadAd(new AdRequest.Builder().build());
        AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.configTwo, AdManager.configOne);
    }
}
