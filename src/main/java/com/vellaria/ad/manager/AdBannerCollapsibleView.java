/*
 * Hosts an adaptive anchored AdMob banner inside a FrameLayout that loads or reattaches the banner
 * whenever the view becomes visible. refreshAd decides whether to drop the current AdView, calls
 * loadAd when none exists, then adds the AdView as a child, optionally reserving the adaptive
 * height first. The AdListener and OnPaidEventListener log load, impression, click and revenue
 * events through AdEventTracker and forward results to the AdCallback. The static sCurrentContext
 * is shared by every instance: it creates each AdView and supplies the Lifecycle this view
 * observes between attach and detach.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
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
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.vellaria.ad.util.AppLog;

import java.util.UUID;

import com.generator.art.ai.R;

/**
 * Also a DefaultLifecycleObserver, but it only acts in onPause, and only while registered on the
 * lifecycle of sCurrentContext.
 */
public class AdBannerCollapsibleView extends FrameLayout implements DefaultLifecycleObserver {

    private static final String logTag = StringDecoder.decode("", "");

    // ad call-back
    public interface AdCallback {
        /**
         * Called from onAdImpression at most once per loaded AdView, because awaitingImpression is
         * cleared on the first impression.
         */
        void onAdShown();

        void onAdClicked();

        /**
         * Called on every failed load, but only while the AdView's parent is an
         * AdBannerCollapsibleView that has a callback set.
         */
        void onAdFailed();
    }

    private static final String configKey = StringDecoder.decode("", "");

    // context that owns the lifecycle and creates the ad view
    private static Context sCurrentContext;

    private AdCallback callback;

    /**
     * True from the end of loadAd until the listener reports either success or failure; while
     * true, refreshAd will not destroy the AdView.
     */
    private boolean loading;

    public AdView adView = null;
    /**
     * Set to true by each loadAd so the first impression of a new AdView triggers onAdShown and
     * clears the cache's pending entry.
     */
    public boolean awaitingImpression = false;
    /**
     * Copied from entrance on each refreshAd, so impression, click and revenue logs use the
     * entrance in effect at the last refresh.
     */
    public String currentEntrance = StringDecoder.decode("", "");
    // log entrance
    private String entrance = StringDecoder.decode("", "");

    // reserve the adaptive banner height
    private boolean useAdaptiveHeight = false;
    // log load time consume
    private long requestTime = 0;

    // ad listener
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Clearing the flag lets a later refreshAd replace this banner when the cache reports
            // a pending entry.
            loading = false;
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + AdManager.extraOne);

            try {
                // log for successful ad load
                long costTs = System.currentTimeMillis() - requestTime;
                // Elapsed time is measured from requestTime, which loadAd set just before the
                // request; any exception here, including one from a null adView, is caught and
                // printed.
                AdEventTracker.logAdLoadFailed(adView.getResponseInfo(), StringDecoder.decode("", ""), AdManager.extraTwo, AdManager.extraOne, costTs);
                // reset timestamp
                requestTime = System.currentTimeMillis();
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + adView.isCollapsible());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError e) {
            loading = false;
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + AdManager.extraOne);

            try {
                // log for failed load
                long costTs = System.currentTimeMillis() - requestTime;
                AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), AdManager.extraTwo, AdManager.extraOne, e.getCode(), costTs);
                // reset timestamp
                requestTime = System.currentTimeMillis();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The callback is reached through the AdView's current parent, so nothing is forwarded
            // while the AdView is detached or held by another container.
            if (adView != null && adView.getParent() instanceof AdBannerCollapsibleView) {
                AdBannerCollapsibleView parentItem = (AdBannerCollapsibleView) adView.getParent();
                if (parentItem.callback != null) {
                    parentItem.callback.onAdFailed();
                }
            }
        }

        @Override
        public void onAdImpression() {
            // log ad pv
            try {
                AdEventTracker.logAdClickEvents(adView.getResponseInfo(), StringDecoder.decode("", ""), AdManager.extraTwo, AdManager.extraOne, currentEntrance);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adView != null && adView.getParent() instanceof AdBannerCollapsibleView) {
                AdBannerCollapsibleView parentItem = (AdBannerCollapsibleView) adView.getParent();
                // callback
                if (awaitingImpression) {
                    awaitingImpression = false;
                    if (parentItem.callback != null) {
                        parentItem.callback.onAdShown();
                    }

                    if (AdManager.nativeCache != null) {
                        // Clearing the pending entry here means a later refreshAd will not release
                        // this AdView unless something sets the entry again.
                        AdManager.nativeCache.clearPending(StringDecoder.decode("", ""));
                    }
                }
            }
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClicked() {
            // log ad click result
            try {
                AdEventTracker.logAdLoad(adView.getResponseInfo(), StringDecoder.decode("", ""), AdManager.extraTwo, AdManager.extraOne, currentEntrance);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adView != null && adView.getParent() instanceof AdBannerCollapsibleView) {
                AdBannerCollapsibleView parentItem = (AdBannerCollapsibleView) adView.getParent();
                // callback
                if (parentItem.callback != null) {
                    parentItem.callback.onAdClicked();
                }
            }
        }

        @Override
        public void onAdClosed() {
        }
    };
    private final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // log ad revenue
            try {
                AdEventTracker.logPaidAdImpression(adView.getResponseInfo(), StringDecoder.decode("", ""), AdManager.extraTwo, AdManager.extraOne, currentEntrance, adValue);
                // When no AdView or response info is present, a fixed string stands in for the
                // mediation adapter class name.
                AdEventTracker.reportAdRevenue(adValue, (adView != null && adView.getResponseInfo() != null) ? adView.getResponseInfo().getMediationAdapterClassName() : StringDecoder.decode("", ""));
                AdEventTracker.logRevenue(adValue, 0.0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public AdBannerCollapsibleView(Context context) {
        this(context, null);
    }

    public AdBannerCollapsibleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBannerCollapsibleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * This context is static and shared by all instances; set it before the view attaches, or
     * registerLifecycle finds no lifecycle and onPause never runs.
     */
    public static void setCurrentContext(Context currentActivity) {
        sCurrentContext = currentActivity;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregisterLifecycle in onDetachedFromWindow, so observation
        // only covers the time the view is attached.
        registerLifecycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterLifecycle();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Only a change to visible triggers refreshAd; becoming hidden leaves the current AdView
        // in place.
        if (isVisible) {
            refreshAd();
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // The check uses this view's own context, not sCurrentContext, so the banner is destroyed
        // only when that Activity is finishing.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            releaseAd(true);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdBannerCollapsibleView);

        if (a.hasValue(R.styleable.AdBannerCollapsibleView_entrance)) {
            entrance = a.getString(R.styleable.AdBannerCollapsibleView_entrance);
        }

        // When adaptiveHeight is not set in XML, the AdView is added with WRAP_CONTENT height and
        // no minimum height is reserved.
        useAdaptiveHeight = a.getBoolean(R.styleable.AdBannerCollapsibleView_adaptiveHeight, false);

        a.recycle();
    }

    private void refreshAd() {
        // When AdManager.isPersonalizedAds() returns true, no banner is loaded, and a minimum
        // height of zero lets the view shrink to its content.
        if (AdManager.isPersonalizedAds()) {
            // release the banner and collapse the view
            releaseAd(true);
            setMinimumHeight(0);
            return;
        }

        // if still loading, don't release ad again
        if (!loading && AdManager.nativeCache != null && AdManager.nativeCache.hasPending(configKey)) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            // The AdView is destroyed only if no load is in progress and the cache holds a pending
            // entry, so loadAd below builds a new one.
            releaseAd(true);
        } else {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
        }

        // A new request is made only when no AdView exists, either on the first refresh or after a
        // release; otherwise the existing banner is reused.
        if (adView == null) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            loadAd();
        } else {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
        }

        currentEntrance = entrance;

        if (useAdaptiveHeight) {
            int height = getAdHeight(getContext());
            setMinimumHeight(height);
            // The AdView may be created before it has a parent or may sit in another container, so
            // it is detached first and then added here at the reserved height.
            if (adView != null && adView.getParent() != this) {
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                try {
                    addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (adView != null && adView.getParent() != this) {
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                try {
                    addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static AdSize getAdSize(Context context) {
        // screen width in dp is used as the ad width
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The ad width is the screen width in dp, truncated; for example, 1080 px at density 2.75
        // gives 392 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    public static int getAdHeight(Context context) {
        // adaptive banner height converted to pixels
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
        // The SDK height in dp is scaled back to pixels and truncated; for example, 61 dp at
        // density 2.75 gives 167 px.
        return (int) (adSize.getHeight() * metrics.density);
    }

    private Lifecycle getLifecycle() {
        Lifecycle lifecycle = null;
        // Any context that is not a LifecycleOwner, including null, yields null, and callers then
        // skip observer registration.
        if (sCurrentContext instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) sCurrentContext).getLifecycle();
        }
        return lifecycle;
    }

    private void loadAd() {
        // When no shared context has been set, the AdView is created with this view's own context.
        Context context = sCurrentContext == null ? getContext() : sCurrentContext;
        adView = new AdView(context);
        adView.setAdSize(getAdSize(context));
        adView.setAdUnitId(AdManager.extraOne);
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(paidEventListener);

        // Blocking descendant focus keeps the banner's children from taking keyboard focus.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        requestTime = System.currentTimeMillis();
        awaitingImpression = true;

        Bundle extras = new Bundle();
        extras.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        // The second extra carries a fresh random UUID for every request.
        extras.putString(StringDecoder.decode("", ""), UUID.randomUUID().toString());

        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(request);

        AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), AdManager.extraTwo, AdManager.extraOne);
        // The flag is set after loadAd has been issued, and the listener clears it when the load
        // completes.
        loading = true;
        AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
    }

    private void releaseAd(boolean release) {
        if (adView != null) {
            // Listeners are cleared only when the AdView had a ViewGroup parent; an unparented
            // AdView keeps them until it is destroyed.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                adView.setAdListener(null);
                adView.setOnPaidEventListener(null);
            }
            // With true, the AdView is destroyed and nulled, so the next refreshAd calls loadAd
            // again.
            if (release) {
                adView.destroy();
                adView = null;
            }
        }
    }

    private void registerLifecycle() {
        try {
            Lifecycle lifecycle = getLifecycle();
            // If sCurrentContext has changed since attach, this lifecycle may differ from the one
            // that registered the observer.
            if (lifecycle != null) {
                lifecycle.addObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterLifecycle() {
        try {
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAdEnabled() {
        return AdManager.getAppContext() != null;
    }
}
