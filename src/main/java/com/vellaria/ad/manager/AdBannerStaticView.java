/*
 * Shows one banner ad that every instance of this view shares through static fields, moving it
 * into whichever instance last became visible. On becoming visible, a view creates and loads the
 * AdView if none exists, records its entrance, then detaches the AdView from any other parent and
 * adds it to itself. A lifecycle observer registered on attach and removed on detach releases or
 * destroys the shared AdView when the host is created or finishes. The static ad and paid-event
 * listeners log each event and forward callbacks to the BannerCallback of whichever
 * AdBannerStaticView currently parents the AdView.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.vellaria.ad.util.AppLog;
import com.generator.art.ai.R;

public class AdBannerStaticView extends FrameLayout implements DefaultLifecycleObserver {

    private static final int BANNER_SLOT = 1;

    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Single AdView shared by all instances. It is null before the first load and after a release
     * with reset, and non-null otherwise.
     */
    public static AdView adView = null;
    /**
     * Set to true at the start of each load and cleared by the first impression that arrives while
     * the AdView sits in an AdBannerStaticView.
     */
    public static boolean impressionPending = false;
    /**
     * Entrance of the view that refreshed most recently. The static listeners have no view of
     * their own, so they read this field for click, impression and paid logging.
     */
    public static String currentEntrance = StringDecoder.decode("", "");
    private BannerCallback callback;

    /**
     * Comes from the XML entrance attribute or from setEntrance, and is copied to currentEntrance
     * on each refresh.
     */
    private String entrance = StringDecoder.decode("", "");

    /**
     * When true, the view reserves the adaptive banner height before the ad loads and sizes the
     * AdView to it; otherwise it wraps the ad.
     */
    private boolean adaptiveHeight = false;

    /**
     * Time when the current load started. The load and failure callbacks measure elapsed time from
     * it and then reset it.
     */
    private static long lastLoadTime = 0L;

    public AdBannerStaticView(Context context) {
        this(context, null);
    }

    public AdBannerStaticView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBannerStaticView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration happens on attach because getLifecycle checks the parent first, and the
        // parent is only set once the view is attached.
        registerLifecycleObserver();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);

        // Only becoming visible triggers work. Becoming hidden leaves the AdView in place.
        if (isVisible) {
            refreshAd();
        }
    }

    private void refreshAd() {
        // When this flag is true, the shared AdView is destroyed for all hosts and this view
        // collapses to zero minimum height.
        if (AdManager.isPersonalizedAds()) {
            // Not allow to show Ad
            releaseAd(true);
            setMinimumHeight(0);
            return;
        }

        // The banner is created and loaded only once. Later refreshes reuse the existing AdView
        // and move it here.
        if (adView == null) {
            StringDecoder.decode("", "");
            createAndLoadAd();
        } else {
            StringDecoder.decode("", "");
        }

        // Set before reparenting, so events fired after the move are logged under this view's
        // entrance.
        currentEntrance = entrance;

        if (adaptiveHeight) {
            // Reserving the height before the AdView is attached keeps the layout from jumping
            // when the ad arrives.
            int adHeight = getAdHeight(getContext());
            setMinimumHeight(adHeight);
            // A View can have only one parent, so the AdView is removed from its old host first;
            // addView would throw otherwise.
            if (adView != null && adView.getParent() != this) {
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                try {
                    addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Same reparenting as the adaptive branch, but here the AdView wraps its own content
            // height.
            if (adView != null && adView.getParent() != this) {
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                try {
                    addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterLifecycleObserver();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Without an application context, the existing AdView was built on an activity context, so
        // it is destroyed and a new host rebuilds it with its own context.
        if (!hasSharedContext()) {
            // As this ad should not shared
            // Release exist ad for recreate
            releaseAd(true);
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Acts only when the host activity is finishing. An AdView built on the application
        // context is just detached and kept for reuse; an activity-bound one is destroyed.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            if (hasSharedContext()) {
                releaseAd(false);
            } else {
                releaseAd(true);
            }
        }
    }

    private static AdSize getAdSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // Converts screen width to dp; for example, 1080 px at density 2.75 gives 392.7, which is
        // truncated to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public static int getAdHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

        // Converts the SDK's height in dp to pixels; for example, 60 dp at density 2.75 gives 165
        // px.
        return (int) (adSize.getHeight() * density);
    }

    public void setCallback(BannerCallback callback) {
        this.callback = callback;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    private void createAndLoadAd() {
        Context context;
        if (hasSharedContext()) {
            // An AdView built on the application context can outlive the activity, which lets
            // onPause keep it after the activity finishes.
            context = AdManager.getAppContext();
        } else {
            context = getContext();
        }

        adView = new AdView(context);
        adView.setAdSize(getAdSize(context));
        adView.setAdUnitId(AdManager.bannerUnitId);
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(paidEventListener);
        // Keeps the banner's inner views from taking focus.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Both fields are set before loadAd, so the listener callbacks see a fresh start time and
        // a pending impression.
        lastLoadTime = System.currentTimeMillis();
        impressionPending = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        adView.loadAd(adRequest);
        AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.bannerUnitTag, AdManager.bannerUnitId);
        AppLog.printDebugPair(logTag, StringDecoder.decode("", "") + AdManager.bannerUnitId);
    }

    /**
     * Lifecycle of the parent or of the hosting context, or null if neither is a LifecycleOwner.
     */
    private Lifecycle getLifecycle() {
        // Parent first, then context. If neither is a LifecycleOwner, no observer is registered
        // and onCreate/onPause never run for this view.
        if (getParent() instanceof LifecycleOwner) {
            return ((LifecycleOwner) getParent()).getLifecycle();
        } else if (getContext() instanceof LifecycleOwner) {
            return ((LifecycleOwner) getContext()).getLifecycle();
        } else {
            return null;
        }
    }

    private void readAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.BannerStyleable);

        // If the attribute is missing, the default entrance is kept.
        if (typedArray.hasValue(R.styleable.BannerStyleable_entrance)) {
            entrance = typedArray.getString(R.styleable.BannerStyleable_entrance);
        }

        adaptiveHeight = typedArray.getBoolean(R.styleable.BannerStyleable_adaptive_height, false);

        // TypedArrays are pooled and must be recycled after reading.
        typedArray.recycle();
    }


    private boolean hasSharedContext() {
        // True once AdManager holds an application context; this decides which context builds the
        // AdView and how it is released.
        return AdManager.getAppContext() != null;
    }

    private void registerLifecycleObserver() {
        try {
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static because it acts on the shared AdView. With reset false it only detaches the AdView,
     * and with true it also destroys it and clears the field so the next refresh reloads.
     */
    private static void releaseAd(boolean reset) {
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            if (reset) {
                adView.destroy();
                adView = null;
            }
        }
    }

    private void unregisterLifecycleObserver() {
        try {
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves every instance. It finds the target view by checking whether the
     * AdView's current parent is an AdBannerStaticView and skips the callback otherwise.
     */
    private final static AdListener adListener = new AdListener() {

        @Override
        public void onAdClicked() {
            try {
                AdEventTracker.logAdLoad(adView.getResponseInfo(), StringDecoder.decode("", ""), AdManager.bannerUnitTag, AdManager.bannerUnitId, currentEntrance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adView != null && adView.getParent() instanceof AdBannerStaticView) {
                AdBannerStaticView adBannerStaticView = (AdBannerStaticView) adView.getParent();
                if (adBannerStaticView.callback != null) {
                    adBannerStaticView.callback.onClick();
                }
            }
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + AdManager.bannerUnitId);
            try {
                // For example, a load started at 1000 ms that fails at 3500 ms logs 2500 ms.
                long time = System.currentTimeMillis() - lastLoadTime;
                AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.bannerUnitTag, AdManager.bannerUnitId, adError.getCode(), time);
                // Resetting the start time means a later result is measured from this point.
                lastLoadTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adView != null && adView.getParent() instanceof AdBannerStaticView) {
                AdBannerStaticView adBannerStaticView = (AdBannerStaticView) adView.getParent();
                if (adBannerStaticView.callback != null) {
                    adBannerStaticView.callback.onLoadFailed();
                }
            }
        }

        @Override
        public void onAdImpression() {
            try {
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                AdEventTracker.logAdClickEvents(adView.getResponseInfo(), StringDecoder.decode("", ""), AdManager.bannerUnitTag, AdManager.bannerUnitId, currentEntrance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adView != null && adView.getParent() instanceof AdBannerStaticView) {
                AdBannerStaticView adBannerStaticView = (AdBannerStaticView) adView.getParent();
                // Only the first impression after a load is reported to the callback
                if (impressionPending) {
                    // Clearing the flag before the callback means later impressions of the same
                    // loaded ad do not call onAdShown again.
                    impressionPending = false;
                    if (adBannerStaticView.callback != null) {
                        adBannerStaticView.callback.onAdShown();
                    }
                }
            }
        }

        @Override
        public void onAdLoaded() {
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + AdManager.bannerUnitId);
            try {
                // Elapsed load time, computed the same way as in the failure branch.
                long time = System.currentTimeMillis() - lastLoadTime;
                AdEventTracker.logAdLoadFailed(adView.getResponseInfo(), StringDecoder.decode("", ""), AdManager.bannerUnitTag, AdManager.bannerUnitId, time);
                lastLoadTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {
        }
    };

    private final static OnPaidEventListener paidEventListener = new OnPaidEventListener() {

        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            try {
                AdEventTracker.logPaidAdImpression(adView.getResponseInfo(), StringDecoder.decode("", ""), AdManager.bannerUnitTag, AdManager.bannerUnitId, currentEntrance, adValue);
                // Passes the mediation adapter class name when response info exists, and the
                // fallback string otherwise.
                AdEventTracker.reportAdRevenue(adValue,
                        adView != null && adView.getResponseInfo() != null
                                ? adView.getResponseInfo().getMediationAdapterClassName()
                                : StringDecoder.decode("", ""));
                AdEventTracker.logRevenue(adValue, 0.0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Callbacks go to the view that hosts the AdView when the event fires. onAdShown fires at most
     * once per load.
     */
    public interface BannerCallback {
        void onAdShown();

        void onClick();

        void onLoadFailed();
    }
}
