/*
 * Hosts a fixed-size banner from the Google Mobile Ads SDK whose dp size matches this view's own
 * laid-out pixel size. It creates the AdView only when none exists and the view has a nonzero
 * size, so the first layout or the first change to visible triggers the load. It uses the
 * fallbackOne ad unit with a plain request, with no load gating or revenue-based targeting.
 * Listeners log each event through AdEventTracker and forward clicks, failures and the first
 * impression to the callback of the AdRectBannerView currently holding the AdView.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.generator.art.ai.R;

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

public class AdRectBannerView extends FrameLayout implements DefaultLifecycleObserver {

    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Reached through the AdView's parent by the listeners, so it fires only while the AdView sits
     * in an AdRectBannerView.
     */
    private AdRectBannerCallback callback;

    /**
     * Unwraps ContextWrappers until an Activity is found; returns null otherwise.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Checks the parent, then the context, then the activity; a null result means no observer is
     * registered.
     */
    @Nullable
    private Lifecycle getLifecycle() {
        if (getParent() instanceof LifecycleOwner) {
            return ((LifecycleOwner)getParent()).getLifecycle();
        } else if (getContext() instanceof LifecycleOwner) {
            return ((LifecycleOwner) getContext()).getLifecycle();
        } else if (getActivity() instanceof LifecycleOwner) {
            return ((LifecycleOwner) getActivity()).getLifecycle();
        }
        return null;
    }

    /**
     * Called on a size change and on becoming visible. It loads only while no AdView exists, so an
     * existing ad is never refreshed here, even after a failed load.
     */
    private void attachAdView() {
        // When AdManager.isPersonalizedAds() returns true, the AdView is destroyed and the
        // container collapses.
        if (AdManager.isPersonalizedAds()) {
            releaseAd(true);
            setMinimumHeight(0);
            return;
        }
        if (adView == null) {
            loadAd();
        }
        placement = entrance;
        // The AdView fills this container; it is removed from any earlier parent first because a
        // View may have only one parent.
        if (adView != null && adView.getParent() != this) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            try {
                addView(adView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts this view's pixel size to dp; for example, 825 x 688 px at density 2.75 gives 300 x
     * 250 dp after truncation.
     */
    private static AdSize sizedAdSize(Context context, int width, int height) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        return new AdSize((int) (width / density), (int) (height / density));
    }

    private static AdSize halfWidthSquareSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density) / 2;
        return new AdSize(adWidth, adWidth);
    }

    /**
     * Before layout the width or height is 0, so it returns without creating anything and
     * onSizeChanged later retries. Each call that passes builds a new AdView.
     */
    private void loadAd() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Context context;
        if (hasSecondaryContext()) {
            context = AdManager.getAppContext();
        } else {
            context = getContext();
        }
        adView = new AdView(context);
        // The ad size is fixed at the current dimensions and is not recomputed on later resizes
        // while the AdView exists.
        adView.setAdSize(sizedAdSize(context, getWidth(), getHeight()));
        adView.setAdUnitId(AdManager.fallbackOne);
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(paidEventListener);
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        impressionPending = true;
        requestTimeMillis = System.currentTimeMillis();
        // A plain request with no custom targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""),
                AdManager.fallbackTwo, AdManager.fallbackOne);
        AppLog.printDebugPair(logTag, StringDecoder.decode("", "") + AdManager.fallbackOne + StringDecoder.decode("", "") + placement);
    }

    /**
     * Sets both entrance and placement when the attribute is present, so the first load log
     * already carries the XML placement.
     */
    private void readAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AdRectBannerView);
        if (ta.hasValue(R.styleable.AdRectBannerView_entrance)) {
            entrance = ta.getString(R.styleable.AdRectBannerView_entrance);
            placement = entrance;
        }
        ta.recycle();
    }

    private boolean hasSecondaryContext() {
        return AdManager.getAppContext() != null;
    }

    private void registerLifecycle() {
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
     * Listeners are detached whenever an AdView exists; with destroy false, the AdView itself is
     * kept for reuse.
     */
    private void releaseAd(boolean destroy) {
        try {
            if (adView != null) {
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adView.setAdListener(null);
                adView.setOnPaidEventListener(null);
                if (destroy) {
                    adView.destroy();
                    adView = null;
                }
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerLifecycle();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    /**
     * Here super runs before unregistering.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterLifecycle();
    }

    /**
     * Releases without destroying, and only when the activity is finishing.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (getActivity() != null && getActivity().isFinishing()) {
            releaseAd(false);
        }
    }

    /**
     * The first layout gives the view a nonzero size, so this is where a load skipped for zero
     * size actually happens; only this view's own visibility flag is checked.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getVisibility() == VISIBLE) {
            attachAdView();
        }
    }

    /**
     * Each change of effective visibility to visible, including visibility changes of ancestors,
     * re-runs attachAdView.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            attachAdView();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public interface AdRectBannerCallback {
        void onFirstImpression();
        void onAdClicked();
        void onAdFailedToLoad();
    }

    /**
     * Uses this view's placement and timing fields but delivers callbacks to the AdRectBannerView
     * that currently parents the AdView.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            try {
                // With a null adView the call throws, and the catch absorbs it.
                AdEventTracker.logAdLoad(adView.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        AdManager.fallbackTwo, AdManager.fallbackOne, placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adView != null && adView.getParent() instanceof AdRectBannerView) {
                AdRectBannerView parent = (AdRectBannerView) adView.getParent();
                if (parent.callback != null) {
                    parent.callback.onAdClicked();
                }
            }
        }

        @Override
        public void onAdClosed() {

        }

        // No retry follows: adView stays non-null, so attachAdView will not request again for this
        // view.
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + AdManager.fallbackOne);
            // Milliseconds since the request; requestTimeMillis is reset after logging.
            long timeConsume = System.currentTimeMillis() - requestTimeMillis;
            try {
                AdEventTracker.logTimedEvent(
                        StringDecoder.decode("", ""),
                        AdManager.fallbackTwo, AdManager.fallbackOne, loadAdError.getCode(), timeConsume);
                requestTimeMillis = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adView != null && adView.getParent() instanceof AdRectBannerView) {
                AdRectBannerView parent = (AdRectBannerView) adView.getParent();
                if (parent.callback != null) {
                    parent.callback.onAdFailedToLoad();
                }
            }
        }

        @Override
        public void onAdImpression() {
            try {
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                AdEventTracker.logAdClickEvents(adView.getResponseInfo(), StringDecoder.decode("", ""),
                        AdManager.fallbackTwo, AdManager.fallbackOne, placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adView != null && adView.getParent() instanceof AdRectBannerView) {
                AdRectBannerView parent = ((AdRectBannerView) adView.getParent());
                // impressionPending is set for each new AdView, so onFirstImpression fires at most
                // once per AdView.
                if (impressionPending) {
                    impressionPending = false;
                    if (parent.callback != null) {
                        parent.callback.onFirstImpression();
                    }
                }
            }
        }

        @Override
        public void onAdLoaded() {
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + AdManager.fallbackOne);
            // Load time measured from requestTimeMillis, which is then reset.
            long timeConsume = System.currentTimeMillis() - requestTimeMillis;
            try {
                AdEventTracker.logAdLoadFailed(adView.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        AdManager.fallbackTwo, AdManager.fallbackOne, timeConsume);
                requestTimeMillis = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {

        }
    };

    /**
     * Logs and reports the paid value; no revenue is stored for later requests.
     */
    private final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            try {
                AdEventTracker.logPaidAdImpression(adView.getResponseInfo(),
                        StringDecoder.decode("", ""), AdManager.fallbackTwo,
                        AdManager.fallbackOne, placement, adValue);
                // Uses the mediation adapter class name when response info exists, and a fixed
                // string otherwise.
                AdEventTracker.reportAdRevenue(adValue, adView != null && adView.getResponseInfo() != null ? adView.getResponseInfo().getMediationAdapterClassName()
                        : StringDecoder.decode("", ""));
                AdEventTracker.logRevenue(adValue, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public AdRectBannerView(Context context) {
        this(context, null);
    }

    public AdRectBannerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers run before readAttributes, so the XML entrance and placement are kept.
     */
    public AdRectBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Created by loadAd and set back to null only when releaseAd destroys it.
     */
    public AdView adView = null;
    public boolean impressionPending = false;

    /**
     * attachAdView overwrites this with entrance on every attach.
     */
    public String placement = StringDecoder.decode("", ""); // from xml
    private String entrance = StringDecoder.decode("", ""); // from xml
    private long requestTimeMillis = 0;

    public void setCallback(AdRectBannerCallback callback) {
        this.callback = callback;
    }

    /**
     * Applies at the next attachAdView, which copies it into placement.
     */
    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }
}
