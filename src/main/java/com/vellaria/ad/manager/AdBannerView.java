/*
 * Hosts one anchored adaptive banner from the Google Mobile Ads SDK inside a FrameLayout, loading
 * it and adding it as a child whenever the view becomes visible. The loading and canLoad flags
 * gate requests: a request is blocked while one is in flight, and after a successful load until
 * that ad records an impression or is released. The listeners log each load, failure, impression,
 * click and paid event through AdEventTracker and forward them to the callback of whichever
 * AdBannerView currently parents the AdView. The static lastRevenue, written by paid events, picks
 * the custom-targeting group for later requests from every instance.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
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
import com.vellaria.ad.util.PamGroupUtils;

public class AdBannerView extends FrameLayout implements DefaultLifecycleObserver {

    /**
     * Tag passed to AppLog.printDebugPair for the load-request message.
     */
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Shared by every instance and -1 until the first paid event; paidEventListener writes it and
     * loadAd reads it to choose a targeting group.
     */
    private static double lastRevenue = -1;

    /**
     * Listeners read this through the AdView's current parent, so it fires only while the AdView
     * sits inside an AdBannerView.
     */
    private AdBannerCallback callback;

    public AdBannerView(Context context) {
        this(context, null);
    }

    /**
     * Walks the ContextWrapper chain down to the first Activity; returns null when the chain ends
     * without one, as with an application context.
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
     * Tries the parent first, then the context, then the unwrapped activity; a null result makes
     * registration a no-op.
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
     * Runs on every transition to visible. When a load is possible it starts one; it then moves
     * the AdView here, even if the ad has not loaded yet.
     */
    private void attachAdView() {
        // When AdManager.isPersonalizedAds() returns true, the AdView is destroyed and the
        // container collapses to zero height.
        if (AdManager.isPersonalizedAds()) {
            releaseAd(true);
            setMinimumHeight(0);
            return;
        }

        // With reloadOnClick true (the default), every visibility event calls loadAd, and the
        // loading and canLoad checks there decide whether a request is sent.
        if (adView == null || reloadOnClick) {
            loadAd(getContext());
        }
        // placement is updated only after loadAd, so the request log in loadAd carries the
        // placement from the previous attach.
        placement = entrance;
        if (useFixedHeight) {
            // Reserves the banner's pixel height before any ad arrives and gives the child exactly
            // that height.
            int height = adaptiveHeight(getContext());
            setMinimumHeight(height);
            // A View can have only one parent, so the AdView is removed from any earlier container
            // first; otherwise addView would throw IllegalStateException.
            if (adView != null && adView.getParent() != this) {
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                try {
                    addView(adView, LayoutParams.MATCH_PARENT, height);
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
                    addView(adView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts the screen width from pixels to dp for the SDK; for example, 1080 px at density
     * 2.75 gives 392 dp.
     */
    private static AdSize adaptiveSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Uses the same dp width as adaptiveSize but returns the height in pixels; for example, a 60
     * dp height at density 2.75 gives 165 px.
     */
    public static int adaptiveHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return (int) (AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth).getHeight() * density);
    }

    /**
     * Sends no request when the ad unit id is empty, a request is in flight, or a loaded ad has
     * not yet been seen. The AdView is built only once, and later calls reload that same AdView.
     */
    private void loadAd(Context context) {
        if (TextUtils.isEmpty(AdManager.configOne)) {
            return;
        }
        if (loading || !canLoad) {
            return;
        }
        // When AdManager supplies an application context, the AdView is created with it instead of
        // the view's context.
        if (hasSecondaryContext()) {
            context = AdManager.getAppContext();
        }
        if (adView == null) {
            adView = new AdView(context);
            adView.setAdSize(adaptiveSize(context));
            adView.setAdUnitId(AdManager.configOne);
            adView.setAdListener(adListener);
            adView.setOnPaidEventListener(paidEventListener);

            // Set only for a newly created AdView, so onFirstImpression fires once per AdView and
            // not once per reload.
            impressionPending = true;
        }
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        requestTimeMillis = System.currentTimeMillis();
        // The group comes from the last recorded revenue; an empty group sends a request with no
        // custom targeting.
        String groupName = PamGroupUtils.getGroupNameFor(lastRevenue, 0);
        AdRequest adRequest = !TextUtils.isEmpty(groupName) ? new AdRequest.Builder()
                .addCustomTargeting(StringDecoder.decode("", ""), groupName)
                .build() : new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Cleared by onAdLoaded, onAdFailedToLoad and releaseAd.
        loading = true;

        AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""),
                AdManager.configTwo, AdManager.configOne);
        AppLog.printDebugPair(logTag, StringDecoder.decode("", "") + AdManager.configOne + StringDecoder.decode("", "") + placement);
    }

    /**
     * entrance keeps its default unless the attribute is present; fixedHeight defaults to false
     * and reloadOnClick to true. The TypedArray must be recycled after reading.
     */
    private void readAttributes(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AdBannerView);
        if (ta.hasValue(R.styleable.AdBannerView_entrance)) {
            entrance = ta.getString(R.styleable.AdBannerView_entrance);
        }
        useFixedHeight = ta.getBoolean(R.styleable.AdBannerView_fixedHeight, false);
        reloadOnClick = ta.getBoolean(R.styleable.AdBannerView_reloadOnClick, true);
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
     * With destroy false, the AdView is kept for reuse. The listeners are detached only when the
     * AdView still had a ViewGroup parent. Resetting both flags lets the next attach request
     * again.
     */
    private void releaseAd(boolean destroy) {
        try {
            if (adView != null) {
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    adView.setAdListener(null);
                    adView.setOnPaidEventListener(null);
                }
                if (destroy) {
                    adView.destroy();
                    adView = null;
                }
                loading = false; //Interrupt previous loading state
                canLoad = true;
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

    /**
     * The parent is set once the view is attached, so getLifecycle can find a parent
     * LifecycleOwner here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerLifecycle();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    /**
     * Releases without destroying, and only when the hosting activity is finishing.
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (getActivity() != null && getActivity().isFinishing()) {
            releaseAd(false);
        }
    }

    /**
     * Unregisters before super so getLifecycle still resolves the same owner it registered with.
     */
    @Override
    protected void onDetachedFromWindow() {
        unregisterLifecycle();
        super.onDetachedFromWindow();
    }

    /**
     * Detaching the ad at pause lets a finishing activity drop it before onDestroy.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (getActivity() != null && getActivity().isFinishing()) {
            releaseAd(false);
        }
    }

    /**
     * Fires when this view's effective visibility changes, including changes to its ancestors;
     * each change to visible re-runs attachAdView.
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

    public interface AdBannerCallback {

        void onFirstImpression();

        void onAdClicked();

        void onAdFailedToLoad();
    }

    /**
     * Bound to this view's flags and placement, but it delivers callbacks to whichever
     * AdBannerView currently parents the AdView.
     */
    private final AdListener adListener = new AdListener() {

        @Override
        public void onAdClicked() {
            try {
                // A null adView throws here, and the catch absorbs it.
                AdEventTracker.logAdLoad(adView.getResponseInfo(), StringDecoder.decode("", ""),
                        AdManager.configTwo, AdManager.configOne, placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adView != null && adView.getParent() instanceof AdBannerView) {
                AdBannerView parent = (AdBannerView) adView.getParent();
                if (parent.callback != null) {
                    parent.callback.onAdClicked();
                }
                // After a click, a new request is sent only if loadAd's checks allow it.
                if (getContext() != null && reloadOnClick) {
                    loadAd(getContext());
                }
            }
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + AdManager.configOne);
            // Clears loading so the next attach can retry; canLoad is left as it was.
            loading = false;
            // Time in milliseconds since the request; requestTimeMillis is reset after logging.
            long timeConsume = System.currentTimeMillis() - requestTimeMillis;
            try {
                AdEventTracker.logTimedEvent(
                        StringDecoder.decode("", ""),
                        AdManager.configTwo, AdManager.configOne, loadAdError.getCode(), timeConsume);
                requestTimeMillis = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adView != null && adView.getParent() instanceof AdBannerView) {
                AdBannerView parent = (AdBannerView) adView.getParent();
                if (parent.callback != null) {
                    parent.callback.onAdFailedToLoad();
                }
            }
        }


        @Override
        public void onAdImpression() {
            try {
                // Reopens loading, so the next attach or click can fetch a fresh ad.
                canLoad = true;
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                AdEventTracker.logAdClickEvents(adView.getResponseInfo(),
                        StringDecoder.decode("", ""), AdManager.configTwo,
                        AdManager.configOne, placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adView != null && adView.getParent() instanceof AdBannerView) {
                AdBannerView parent = ((AdBannerView) adView.getParent());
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
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + AdManager.configOne + StringDecoder.decode("", "") + placement);
            // Blocks further requests until this ad records an impression or is released.
            canLoad = false;
            loading = false;
            long timeConsume = System.currentTimeMillis() - requestTimeMillis;
            try {
                AdEventTracker.logAdLoadFailed(adView.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        AdManager.configTwo, AdManager.configOne, timeConsume);
                requestTimeMillis = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {

        }
    };

    private final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            try {
                // Micros are converted to currency units and then scaled by 1000; for example,
                // 2500 micros becomes 0.0025 and then 2.5.
                lastRevenue = adValue.getValueMicros() / 1000000.0;
                lastRevenue = lastRevenue * 1000;

                AdEventTracker.logPaidAdImpression(adView.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        AdManager.configTwo, AdManager.configOne, placement, adValue);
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

    public AdBannerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers run after super() and before readAttributes, so the XML values are not
     * overwritten by the defaults.
     */
    public AdBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public AdView adView = null;
    /**
     * True from AdView creation until its first impression.
     */
    public boolean impressionPending = false;
    private boolean loading = false;
    /**
     * Sent with every logged event; attachAdView copies entrance into it.
     */
    public String placement = StringDecoder.decode("", "");
    private String entrance = StringDecoder.decode("", "");
    /**
     * Start time of the current request, used to time load results.
     */
    private long requestTimeMillis = 0;
    /**
     * From the fixedHeight attribute; chooses between reserved pixel height and WRAP_CONTENT.
     */
    private boolean useFixedHeight = false;
    private boolean canLoad = true;

    /**
     * From the reloadOnClick attribute; lets attach and click trigger reloads of an existing
     * AdView.
     */
    private boolean reloadOnClick = true;

    public void setCallback(AdBannerCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes effect at the next attachAdView, which copies it into placement.
     */
    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }
}
