/*
 * A FrameLayout that shows one banner ad, trying a top ad unit first and falling back to a bottom
 * ad unit when the top one fails to load. Both AdView instances and the loaded flag are static, so
 * every instance of the view shares them. When an instance becomes visible, it takes a banner that
 * was already loaded out of its old parent and re-attaches it instead of requesting a new one.
 * Construction reads XML attributes and may start the top load; the listeners then show the banner
 * that loaded, destroy the other one, and report to AdLoadCallback and AdEventTracker. Every load,
 * attach and load result first checks AdManager.shouldHideAds(), which clears both banners, and
 * canShowAd, which only detaches them.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class AdBannerMultiModeView extends FrameLayout {
    /**
     * Log tag passed to AppLog by the attach methods.
     */
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * Shared by all instances of this view, so a loaded top banner outlives the screen that
     * created it; destroyAdView and clearAds set it back to null so that the next loadTopAd builds
     * a fresh AdView.
     */
    public static AdView topAdView = null;
    public static AdView bottomAdView = null;
    /**
     * Entrance of whichever instance last loaded or attached a banner; click, impression and paid
     * events pass this value, so they are recorded against the screen that currently hosts the
     * banner.
     */
    public static String loadedEntrance = StringDecoder.decode("", "");
    //whether an ad has been loaded
    private static boolean adLoaded = false;
    /**
     * Optional outer container set by setAdContainer; it is made visible when a banner loads and
     * set to GONE on final failure, hide or clear.
     */
    private RelativeLayout adContainer;
    //ad unit ids
    private String topAdUnitId;
    /**
     * Fallback unit, requested from the top listener's failure callback; destroyAdView also
     * compares against it to decide which static field to null.
     */
    private String bottomAdUnitId;
    /**
     * Placement labels sent with every tracking event, read from the placement and placement2
     * attributes.
     */
    private String topPlacement = StringDecoder.decode("", "");
    private String bottomPlacement = StringDecoder.decode("", "");
    private AdLoadCallback callback;
    /**
     * Starts as the standard banner size and is replaced by the adaptive full-width size on each
     * new load while fullWidth is true.
     */
    private AdSize adSize = AdSize.BANNER;
    /**
     * Set from the entrance attribute or setEntrance, and copied into loadedEntrance whenever this
     * instance loads or attaches a banner.
     */
    private String entrance = StringDecoder.decode("", "");
    //whether show full width of device
    private boolean fullWidth = true;
    //whether to load when the view is created
    private boolean loadOnAttach = true;
    //whether can load or show ad view
    private boolean canShowAd = true;
    //ad start load timestamp
    private long topLoadStartTime = 0;
    /**
     * Start times of the current requests; load-result callbacks subtract them to log durations
     * and then reset them to the current time.
     */
    private long bottomLoadStartTime = 0;
    private boolean topLoading = false;

    /**
     * Callbacks for the top banner; a failed load here starts the bottom request instead of
     * reporting failure to the callback.
     */
    private AdListener topListener = new AdListener() {
        @Override
        public void onAdClicked() {
            try {
                // Tracking reads topAdView's response info; any exception, including one caused by
                // topAdView having been cleared to null, is caught and printed so the SDK callback
                // never throws.
                AdEventTracker.logAdLoad(topAdView.getResponseInfo(),
                        StringDecoder.decode("", ""), topPlacement, topAdUnitId,
                        loadedEntrance);
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + topAdUnitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Reset the shared flags, then start the fallback request immediately, so the bottom
            // unit is only tried after the top one fails.
            adLoaded = false;
            topLoading = false;
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + topAdUnitId);
            loadBottomAd();
            try {
                long duration = System.currentTimeMillis() - topLoadStartTime;
                // Duration is measured from the top request's start, e.g. started at 1000 ms and
                // failed at 1800 ms logs 800 ms along with the SDK error code.
                AdEventTracker.logTimedEvent(StringDecoder.decode("", ""), topPlacement, topAdUnitId, loadAdError.getCode(), duration);
                // Reset so that a later callback on this listener measures from now rather than
                // from the original request.
                topLoadStartTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdImpression() {
            try {
                AdEventTracker.logAdClickEvents(topAdView.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        topPlacement,
                        topAdUnitId,
                        loadedEntrance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded() {
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + topAdUnitId);
            // Ads may have been switched off while the request was in flight, so the result is
            // dropped and both banners are cleared instead of shown.
            if (AdManager.shouldHideAds()) {
                AdBannerMultiModeView.this.clearAds();
                return;
            }
            // Showing is blocked for this instance, so the banners are only detached; the static
            // AdView objects stay available for a later attach.
            if (!canShowAd) {
                AdBannerMultiModeView.this.hideAds();
                return;
            }
            adLoaded = true;
            topLoading = false;
            if (topAdView != null) {
                // Reserve the banner's current height so the frame keeps that space.
                setMinimumHeight(Math.max(0, topAdView.getHeight()));
                topAdView.setVisibility(VISIBLE);
                // Only one banner is kept: a bottom banner that is attached somewhere is removed,
                // destroyed and its static field nulled.
                destroyAdView(bottomAdView);
            }
            if (adContainer != null) {
                adContainer.setVisibility(RelativeLayout.VISIBLE);
            }
            if (callback != null) {
                callback.onAdReady();
            }
            try {
                long duration = System.currentTimeMillis() - topLoadStartTime;
                AdEventTracker.logAdLoadFailed(topAdView.getResponseInfo(), StringDecoder.decode("", ""),
                        topPlacement, topAdUnitId, duration);
                topLoadStartTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + topAdUnitId);
        }
    };
    /**
     * Callbacks for the fallback banner; since there is no further fallback, a failure here hides
     * the container and reports onAdFailed.
     */
    private AdListener bottomListener = new AdListener() {
        @Override
        public void onAdClicked() {
            try {
                AdEventTracker.logAdLoad(bottomAdView.getResponseInfo(),
                        StringDecoder.decode("", ""), bottomPlacement, bottomAdUnitId, loadedEntrance);
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + bottomAdUnitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // End of the fallback chain: both units have failed, so the container is hidden and
            // the callback is told once.
            adLoaded = false;
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + bottomAdUnitId);
            if (adContainer != null) {
                adContainer.setVisibility(RelativeLayout.GONE);
            }
            if (callback != null) {
                callback.onAdFailed();
            }
            try {
                long duration = System.currentTimeMillis() - bottomLoadStartTime;
                AdEventTracker.logTimedEvent(StringDecoder.decode("", ""),
                        bottomPlacement, bottomAdUnitId, loadAdError.getCode(), duration);
                bottomLoadStartTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdImpression() {
            try {
                AdEventTracker.logAdClickEvents(bottomAdView.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        bottomPlacement, bottomAdUnitId, loadedEntrance);
                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + bottomAdUnitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded() {
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + bottomAdUnitId);
            // Same checks as the top listener: a global hide clears both banners, while canShowAd
            // being false only detaches them.
            if (AdManager.shouldHideAds()) {
                AdBannerMultiModeView.this.clearAds();
                return;
            }
            if (!canShowAd) {
                AdBannerMultiModeView.this.hideAds();
                return;
            }
            if (topAdView != null) {
                // When the fallback wins, the top banner is destroyed, if it is attached, so that
                // only the bottom banner remains.
                destroyAdView(topAdView);
            }
            adLoaded = true;
            if (bottomAdView != null) {
                // Reserve the bottom banner's height before showing it, as in the top listener.
                setMinimumHeight(Math.max(0, bottomAdView.getHeight()));
                bottomAdView.setVisibility(VISIBLE);
            }
            if (adContainer != null) {
                adContainer.setVisibility(RelativeLayout.VISIBLE);
            }
            if (callback != null) {
                callback.onAdReady();
            }
            try {
                long duration = System.currentTimeMillis() - bottomLoadStartTime;
                AdEventTracker.logAdLoadFailed(bottomAdView.getResponseInfo(),
                        StringDecoder.decode("", ""), bottomPlacement, bottomAdUnitId, duration);
                bottomLoadStartTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {
            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + bottomAdUnitId);
        }
    };

    //paid event listener
    private OnPaidEventListener topPaidListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // Records the paid impression, then reports the revenue value with the mediation
            // adapter class name, using a fallback label when there is no response info, then
            // calls logRevenue; any exception is printed.
            try {
                AdEventTracker.logPaidAdImpression(topAdView.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        topPlacement, topAdUnitId, loadedEntrance,
                        adValue);
                //extra ad value trace
                AdEventTracker.reportAdRevenue(adValue,
                        topAdView != null && topAdView.getResponseInfo() != null ?
                        topAdView.getResponseInfo().getMediationAdapterClassName()
                        : StringDecoder.decode("", ""));
                AdEventTracker.logRevenue(adValue, 0.0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same reporting as the top paid listener, for the bottom banner's revenue.
     */
    private OnPaidEventListener bottomPaidListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            try {
                AdEventTracker.logPaidAdImpression(bottomAdView.getResponseInfo(),
                        StringDecoder.decode("", ""),
                        bottomPlacement, bottomAdUnitId, loadedEntrance,
                        adValue);
                //extra ad value trace
                AdEventTracker.reportAdRevenue(adValue,
                        bottomAdView != null && bottomAdView.getResponseInfo() != null ?
                        bottomAdView.getResponseInfo().getMediationAdapterClassName()
                        : StringDecoder.decode("", ""));
                AdEventTracker.logRevenue(adValue, 0.0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both shorter constructors chain into the three-argument one, so attributes are read and the
     * optional load runs for every construction path.
     */
    public AdBannerMultiModeView(Context context) {
        this(context, null);
    }

    public AdBannerMultiModeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBannerMultiModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read first, because loadIfEnabled depends on topAdUnitId, fullWidth,
        // loadOnAttach and canShowAd.
        readAttributes(attrs);
        loadIfEnabled();
    }

    /**
     * Removes a banner from this view, destroys it, and nulls the static field whose unit id
     * matches, compared case-insensitively, with the top id checked first. It does nothing when
     * the banner is null or has no parent, so a detached banner is neither destroyed nor
     * forgotten.
     */
    private void destroyAdView(AdView adView) {
        if (adView != null && adView.getParent() != null) {
            String key = adView.getAdUnitId();
            removeView(adView);
            adView.destroy();
            if (key.equalsIgnoreCase(topAdUnitId)) {
                topAdView = null;
            } else if (key.equalsIgnoreCase(bottomAdUnitId)) {
                bottomAdView = null;
            }
        }
    }

    /**
     * Loads the top banner, or re-attaches it if it already exists
     */
    private void loadTopAd() {
        // Checks run in a fixed order: no unit id means nothing happens; a global hide clears;
        // canShowAd being false detaches. If a shared top banner already exists, it is re-attached
        // here rather than requested again, so one loaded banner is reused across screens.
        try {
            final String TAG = logTag;
            final String method = StringDecoder.decode("", "");
            if (TextUtils.isEmpty(topAdUnitId)) {
                return;
            }
            if (AdManager.shouldHideAds()) {
                clearAds();
                return;
            }
            if (!canShowAd) {
                hideAds();
                return;
            }
            if (topAdView == null) {
                topAdView = new AdView(getContext());
            } else {
                this.attachTopAd();
                return;
            }
            AppLog.printDebugPair(TAG, method + topAdUnitId);
            // The adaptive size is recomputed on each new load, overriding any size set through
            // setAdSize.
            if (this.fullWidth) {
                this.adSize = AdBannerMultiModeView.buildAdSize(getContext());
            }
            topAdView.setAdSize(this.adSize);
            topAdView.setAdUnitId(topAdUnitId);
            topAdView.setAdListener(this.topListener);
            topAdView.setOnPaidEventListener(this.topPaidListener);
            // Blocks the banner's child views from taking focus, so loading it does not move focus
            // away from the screen's own controls.
            topAdView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            addView(AdBannerMultiModeView.topAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadedEntrance = entrance;
            // The start time is taken just before loadAd so that the listener's logged duration
            // covers only the request.
            topLoadStartTime = System.currentTimeMillis();
            AdRequest request = new AdRequest.Builder().build();
            AdBannerMultiModeView.topAdView.loadAd(request);
            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""), topPlacement, topAdUnitId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the bottom banner, or re-attaches it if it already exists
     */
    private void loadBottomAd() {
        // Mirrors loadTopAd for the fallback unit: the same order of checks, re-attaching an
        // existing shared banner, or creating and requesting a new one.
        try {
            final String method = StringDecoder.decode("", "");
            if (TextUtils.isEmpty(bottomAdUnitId)) {
                return;
            }
            if (AdManager.shouldHideAds()) {
                clearAds();
                return;
            }
            if (!canShowAd) {
                hideAds();
                return;
            }
            if (bottomAdView == null) {
                AppLog.printDebug(method + bottomAdUnitId);
                bottomAdView = new AdView(this.getContext());
            } else {
                this.attachBottomAd();
                return;
            }
            if (this.fullWidth) {
                this.adSize = AdBannerMultiModeView.buildAdSize(getContext());
            }
            bottomAdView.setAdSize(this.adSize);
            bottomAdView.setAdUnitId(bottomAdUnitId);
            bottomAdView.setAdListener(this.bottomListener);
            bottomAdView.setOnPaidEventListener(this.bottomPaidListener);
            bottomAdView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            addView(AdBannerMultiModeView.bottomAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Events from the fallback banner are recorded against this instance's entrance.
            loadedEntrance = entrance;
            bottomLoadStartTime = System.currentTimeMillis();
            AdRequest request = new AdRequest.Builder().build();
            AdBannerMultiModeView.bottomAdView.loadAd(request);
            AdEventTracker.logSimpleEvent(StringDecoder.decode("", ""),
                    bottomPlacement, bottomAdUnitId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts both requests at once, each handled by its own listener, instead of waiting for the
     * top one to fail.
     */
    private void loadAds() {
        this.loadTopAd();
        this.loadBottomAd();
    }

    /**
     * anchored adaptive banner size for the full screen width
     *
     * @param context activity context
     * @return ad size
     */
    private static AdSize buildAdSize(Context context) {
        // Width in dp is the pixel width divided by density and truncated, e.g. 1080 px at density
        // 2.625 gives 411 dp, and the SDK returns the anchored adaptive size for that width in the
        // current orientation.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,
                (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * Removes the banners from this view and collapses the minimum height to 0, but keeps the
     * static references and does not destroy them, so a later attach or load can show them again.
     */
    private void hideAds() {
        if (this.adContainer != null) {
            this.adContainer.setVisibility(GONE);
        }
        if (AdBannerMultiModeView.topAdView != null && AdBannerMultiModeView.topAdView.getParent() != null) {
            setMinimumHeight(0);
            removeView(AdBannerMultiModeView.topAdView);
        }
        if (AdBannerMultiModeView.bottomAdView != null && AdBannerMultiModeView.bottomAdView.getParent() != null) {
            setMinimumHeight(0);
            removeView(AdBannerMultiModeView.bottomAdView);
        }
    }

    /**
     * Detaches one banner and marks it GONE, without destroying it or clearing its static field.
     */
    private void hideAdView(AdView adView) {
        if (adView != null && adView.getParent() != null) {
            removeView(adView);
            adView.setVisibility(GONE);
        }
    }

    /**
     * Load Ad if loadOnAttach is enabled
     */
    private void loadIfEnabled() {
        // Only the top request starts here; the bottom one is requested from the top listener if
        // the top load fails.
        if (loadOnAttach) {
            loadTopAd();
        }
        // set minimum height according to Ad View height
        if (AdManager.shouldHideAds()) {
            return;
        }
        // A banner reused from another screen still has its last laid-out height, so the frame
        // reserves it; a newly created AdView has not been laid out yet and reports 0.
        if (topAdView != null) {
            setMinimumHeight(Math.max(0, topAdView.getHeight()));
        } else if (bottomAdView != null) {
            setMinimumHeight(Math.max(0, bottomAdView.getHeight()));
        }
    }


    /**
     * Ids and placements are overwritten only when their attribute is present, which keeps the
     * field defaults; the three flags default to true. The TypedArray must be recycled after the
     * reads.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext()
                .obtainStyledAttributes(attrs, R.styleable.AdBannerMultiModeView);
        if (typedArray.hasValue(R.styleable.AdBannerMultiModeView_entrance)) {
            this.entrance = typedArray.getString(R.styleable.AdBannerMultiModeView_entrance);
        }
        if (typedArray.hasValue(R.styleable.AdBannerMultiModeView_adId)) {
            this.topAdUnitId = typedArray.getString(R.styleable.AdBannerMultiModeView_adId);
        }
        if (typedArray.hasValue(R.styleable.AdBannerMultiModeView_placement)) {
            this.topPlacement = typedArray.getString(R.styleable.AdBannerMultiModeView_placement);
        }
        if (typedArray.hasValue(R.styleable.AdBannerMultiModeView_adId2)) {
            this.bottomAdUnitId = typedArray.getString(R.styleable.AdBannerMultiModeView_adId2);
        }
        if (typedArray.hasValue(R.styleable.AdBannerMultiModeView_placement2)) {
            this.bottomPlacement = typedArray.getString(R.styleable.AdBannerMultiModeView_placement2);
        }
        this.fullWidth = typedArray.getBoolean(R.styleable.AdBannerMultiModeView_fullWidth,
                true);
        this.loadOnAttach = typedArray.getBoolean(R.styleable.AdBannerMultiModeView_loadOnAttach,
                true);
        this.canShowAd = typedArray.getBoolean(R.styleable.AdBannerMultiModeView_canShowAd,
                true);
        typedArray.recycle();
    }

    /**
     * Moves the shared top banner from any other parent into this view; nothing happens if it is
     * null or already here. Before removal, the old parent is given the banner's height as its
     * minimum height, so that its layout keeps the space.
     */
    private void attachTopAd() {
        if (AdManager.shouldHideAds()) {
            clearAds();
            return;
        }
        if (!canShowAd) {
            hideAds();
            return;
        }
        try {
            if (topAdView != null && topAdView.getParent() != 
                    AdBannerMultiModeView.this) {
                AppLog.printDebugPair(logTag, StringDecoder.decode("", "") + topAdUnitId);
                if (topAdView.getParent() != null) {
                    ViewGroup adParent = (ViewGroup) topAdView.getParent();
                    adParent.setMinimumHeight(Math.max(0, topAdView.getHeight()));
                    adParent.removeView(topAdView);
                }
                topAdView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                addView(topAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Later click, impression and paid events are recorded against the screen now
                // hosting the banner.
                loadedEntrance = entrance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors attachTopAd for the fallback banner, with the same guards and the same move from its
     * old parent.
     */
    private void attachBottomAd() {
        if (AdManager.shouldHideAds()) {
            clearAds();
            return;
        }
        if (!canShowAd) {
            hideAds();
            return;
        }
        try {
            if (bottomAdView != null && bottomAdView.getParent() != 
                    AdBannerMultiModeView.this) {
                AppLog.printDebugPair(logTag, StringDecoder.decode("", "") + bottomAdUnitId);
                if (bottomAdView.getParent() != null) {
                    ViewGroup adParent = (ViewGroup) bottomAdView.getParent();
                    adParent.setMinimumHeight(Math.max(0, bottomAdView.getHeight()));
                    adParent.removeView(bottomAdView);
                }
                bottomAdView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                addView(bottomAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                loadedEntrance = entrance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike hideAds, this nulls each static reference whose banner is attached somewhere, so the
     * next loadTopAd or loadBottomAd builds a new AdView and sends a new request.
     */
    private void clearAds() {
        if (this.adContainer != null) {
            this.adContainer.setVisibility(GONE);
        }
        if (AdBannerMultiModeView.topAdView != null && AdBannerMultiModeView.topAdView.getParent() != null) {
            setMinimumHeight(0);
            removeView(AdBannerMultiModeView.topAdView);
            AdBannerMultiModeView.topAdView = null;
        }
        if (AdBannerMultiModeView.bottomAdView != null && AdBannerMultiModeView.bottomAdView.getParent() != null) {
            setMinimumHeight(0);
            removeView(AdBannerMultiModeView.bottomAdView);
            AdBannerMultiModeView.bottomAdView = null;
        }
    }

    /**
     * If a shared top banner exists, this only re-attaches it; a new request is sent only after it
     * has been cleared or destroyed.
     */
    public void refreshTopAd() {
        this.loadTopAd();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Each time this view becomes visible, it pulls the shared banners into itself, which is
        // how a loaded banner follows the user from one screen to the next.
        if (isVisible) {
            this.attachTopAd();
            this.attachBottomAd();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Takes effect on the next load only; no request is started here.
     */
    public void setTopAdUnitId(String adId) {
        this.topAdUnitId = adId;
    }

    public void setBottomAdUnitId(String adId) {
        this.bottomAdUnitId = adId;
    }

    /**
     * Clears every child from this view's current parent and hides that parent, then places this
     * view inside the given container, filling it. The container must be non-null, and it is shown
     * at once if a banner has already loaded.
     */
    public void setAdContainer(RelativeLayout container) {
        adContainer = container;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeAllViews();
            ((ViewGroup) getParent()).setVisibility(GONE);
        }
        if (hasLoadedAd()) {
            container.setVisibility(RelativeLayout.VISIBLE);
        }
        adContainer.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCallback(AdLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Read only at the next load, attach or load result; a banner that is already showing is not
     * hidden here.
     */
    public void setCanShowAd(boolean canShowAd) {
        this.canShowAd = canShowAd;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    /**
     * Computes the adaptive size immediately from the activity's display metrics, and later loads
     * recompute it because fullWidth is true.
     */
    public void setFullWidthAd(Activity activity) {
        this.fullWidth = true;
        this.adSize = AdBannerMultiModeView.buildAdSize(activity);
    }

    /**
     * Used only when fullWidth is false, since a load with fullWidth set overwrites this size.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public boolean hasLoadedAd() {
        // && binds tighter than ||, so the result is adLoaded together with either static banner
        // existing; because both are static, it reflects a load made by any instance.
        return topAdView != null && adLoaded || AdBannerMultiModeView.bottomAdView != null && adLoaded;
    }

    /**
     * onAdReady is called when either banner loads and is shown; onAdFailed is called only after
     * the bottom banner fails to load.
     */
    public interface AdLoadCallback {
        /**
         * When an ad has loaded
         */
        void onAdReady();

        void onAdHidden();

        /**
         * When Ad Load Failed
         */
        void onAdFailed();
    }
}
