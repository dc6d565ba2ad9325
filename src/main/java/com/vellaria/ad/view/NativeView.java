/*
 * A FrameLayout that shows one native ad for a placement set by XML attributes or by setAdIds. It
 * gets a NativeAdSlot through NativeAdSlot.getOrCreate and asks it to load. It learns results from
 * three RxEventBus streams (load, refresh and closed events) filtered by its ad unit id. A load
 * event with a usable code binds the slot's NativeAd into a NativeAdLayout child and reports it
 * through AdCallback and an AdShownEvent. Subscriptions and a periodic refresh timer follow window
 * attachment and the host Lifecycle, and everything is released when the activity finishes or
 * release is called.
 */
package com.vellaria.ad.view;

import events.AdClosedEvent;
import events.AdLoadEvent;
import events.AdRefreshEvent;
import events.AdShownEvent;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.NativeAdSlot;
import com.vellaria.ad.util.ScreenUtils;
import com.vellaria.ad.util.AdCache;
import eventbus.RxEventBus;
import com.generator.art.ai.R;
import app.rx.SchedulerTransformers;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Registered as a lifecycle observer on attach, so the host's start, stop, pause and destroy
 * callbacks drive refreshing and release.
 */
public class NativeView extends FrameLayout implements DefaultLifecycleObserver {
    private final String TAG = StringDecoder.decode("", "");
    private String adUnitId;
    private NativeAdSlot adManager;

    private AdCallback callback;
    private boolean loading = false;
    /**
     * Time of the last load request; startRefreshTimer measures its first delay from it. Left at
     * 0, it makes that delay 0.
     */
    private long lastLoadTime;
    /**
     * -1 means unset, and a placement-configured view replaces it with the slot's cache duration.
     * A value of 0 or more adds an AdCache when a slot is built. Only a positive value runs the
     * refresh timer.
     */
    private long refreshIntervalMillis;
    private boolean refreshEnabled = false;
    private String placementId;
    /**
     * When true, setupAd requests an ad during construction.
     */
    private boolean loadOnAttach = false;
    @LayoutRes
    private int layoutRes;
    private Disposable refreshSubscription;

    private boolean preload = false;
    /**
     * Given to the slot as its preload flag every time getAdManager returns it.
     */
    private boolean cacheAd = true;
    /**
     * The NativeAd last bound. It is compared with the slot's current ad to tell a rebind from a
     * new ad, and it is destroyed when replaced.
     */
    private Object adObject;
    private NativeAdLayout admobView;
    private String showEntrance = "";
    /**
     * Set to the ad unit id when a new ad is shown and sent with AdShownEvent. Timer ticks and
     * refresh events clear it.
     */
    private String pendingEntrance = null;
    private Disposable eventSubscription;
    private Disposable adSubscription;
    /**
     * Limits the onAdShown callback and the container removal to the first ad this view shows.
     */
    private boolean firstShow = true;

    /**
     * Every check must pass: personalized ads off, ads enabled, slot not yet impressed, an
     * interstitial available when canShowInterstitial is set, and a loaded NativeAd present.
     * getAdManager may build the slot here.
     */
    public boolean canShowAd(boolean canShowInterstitial) {
        if (AdManager.isPersonalizedAds()) {
            return false;
        }
        if (!adsEnabled) {
            return false;
        }
        if (getAdManager().isImpressed()) {
            return false;
        }
        if (canShowInterstitial && !InterstitialAdManager.getInstance().isAvailable()) {
            return false;
        }
        if (getAdmobAd() == null) return false;
        return true;
    }

    private Disposable adClosedSubscription;
    /**
     * Checked for each load event on the posting thread. The default lets everything through.
     */
    private NativeView.AdPredicate predicate = () -> alwaysTrue();

    /**
     * Also sets the child size in showAd: match_parent when true, wrap_content when false.
     */
    private boolean adsEnabled = false;

    /**
     * Id of a view in the parent, removed on the first show; -1 turns this off.
     */
    private int adContainerId = -1;

    private int adViewType = 3;

    public interface AdPredicate {
        boolean test();
    }

    /**
     * Called on the main thread. onAdShown follows the first new ad, onAdReady a refresh event,
     * onAdError load code 4, and onAdClosed a closed event.
     */
    public interface AdCallback {
        void onAdShown();

        default void onAdReady() {

        }

        default void onAdError() {

        }

        default void onAdClosed() {

        }
    }

    public static class EmptyAdCallback implements AdCallback {
        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdReady() {

        }

        @Override
        public void onAdError() {

        }

        @Override
        public void onAdClosed() {

        }
    }

    public NativeView(Context context) {
        this(context, null);
    }


    public NativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Attributes must be read before setupAd, which depends on placementId, the interval and
     * loadOnAttach.
     */
    public NativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        setupAd();
    }

    /**
     * Without a placement id no slot is built here, and getAdManager builds one later from
     * setAdIds values. Event subscriptions start either way.
     */
    private void setupAd() {
        if (this.placementId != null) {
            this.adUnitId = AdManager.getMappedValue(this.placementId);
            NativeAdSlot adManager = createAdManager();
            adManager.setPlacementName(showEntrance);
            // The slot was built while the interval was still -1, so it got no AdCache. The cache
            // duration only feeds the refresh timer.
            if (refreshIntervalMillis == -1) {
                refreshIntervalMillis = adManager.getCacheDuration();
            }
        }
        subscribeEvents();

        if (loadOnAttach) {
            loadNow();
        }
    }

    /**
     * getOrCreate may return a slot shared with other views that use the same ids. Throws
     * IllegalArgumentException when neither id is set, and the exception reaches callers of
     * getAdManager.
     */
    private NativeAdSlot createAdManager() {
        AdCache cache = null;
        if (refreshIntervalMillis >= 0) {
            cache = new AdCache(refreshIntervalMillis, TimeUnit.MILLISECONDS);
        }
        if (this.placementId == null && this.adUnitId == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        adManager = NativeAdSlot.getOrCreate(this.placementId, this.adUnitId, cache);
        adManager.setPreloadEnabled(cacheAd);
        return adManager;
    }

    private void readAttributes(AttributeSet attrs) {
        // Missing attributes fall back to no layout (-1), unset interval (-1), autoRefresh and
        // cacheAd on, everything else off, and null strings.
        TypedArray styleAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.NativeView);
        this.layoutRes = styleAttributes.getResourceId(R.styleable.NativeView_layout, -1);
        this.refreshIntervalMillis = styleAttributes.getInt(R.styleable.NativeView_refreshInterval, -1);
        // The attribute is given in seconds
        if (this.refreshIntervalMillis != -1) {
            // An attribute of 30 becomes 30000 ms.
            this.refreshIntervalMillis *= 1000;
        }
        this.loadOnAttach = styleAttributes.getBoolean(R.styleable.NativeView_loadOnAttach, false);
        this.refreshEnabled = styleAttributes.getBoolean(R.styleable.NativeView_autoRefresh, true);
        this.preload = styleAttributes.getBoolean(R.styleable.NativeView_preload, false);
        this.adsEnabled = styleAttributes.getBoolean(R.styleable.NativeView_adsEnabled, false);
        this.placementId = styleAttributes.getString(R.styleable.NativeView_placementId);
        this.adContainerId = styleAttributes.getResourceId(R.styleable.NativeView_adContainerId, -1);
        this.cacheAd = styleAttributes.getBoolean(R.styleable.NativeView_cacheAd, true);
        this.showEntrance = styleAttributes.getString(R.styleable.NativeView_showEntrance);
        styleAttributes.recycle();
    }

    /**
     * Reports whether the slot holds a loaded ad. Building the slot on demand throws when no id is
     * configured.
     */
    public final boolean isAdReady() {
        NativeAdSlot adManager = getAdManager();
        if (adManager == null) {
            return false;
        }
        return adManager.hasLoadedAd();
    }

    public void reload() {
        this.getAdManager().reloadNow();
    }


    /**
     * Records the request time so a restarted timer delays from it, then lets the slot refresh.
     */
    public void refreshAd() {
        this.lastLoadTime = System.currentTimeMillis();
        loading = true;
        getAdManager().refresh();
    }

    /**
     * Passes true for restartTime, unlike loadAd.
     */
    private void loadNow() {
        requestAd(true);
    }

    private boolean shouldRefresh(Long tick) throws Exception {
        return canRefresh();
    }

    /**
     * Runs on the main thread from the interval timer, only after canRefresh allows it.
     */
    private void onRefreshTick(Long tick) throws Exception {
        pendingEntrance = null;
        this.refreshAd();
    }

    /**
     * Stream errors are dropped. RxJava disposes a subscription after onError, so the next
     * subscribeEvents or startRefreshIfNeeded call creates a fresh one.
     */
    private static void onRefreshError(Throwable throwable) throws Exception {

    }

    private static boolean alwaysTrue() {
        return true;
    }

    private static void onEventError(Throwable throwable) throws Exception {

    }

    /**
     * A null predicate lets every event through.
     */
    private boolean isPredicateMatch(AdLoadEvent adEvent) throws Exception {
        return predicate == null || predicate.test();
    }

    private static void onClosedError(Throwable throwable) throws Exception {

    }

    private static void onLoadError(Throwable throwable) throws Exception {
    }

    /**
     * ObjectsCompat.equals treats two nulls as equal, so a view with no ad unit id matches events
     * that carry none.
     */
    private boolean matchesEvent(AdLoadEvent adEvent) throws Exception {
        return ObjectsCompat.equals(adEvent.adUnitId, adUnitId);
    }

    private boolean matchesLoaded(AdRefreshEvent event) throws Exception {
        return ObjectsCompat.equals(event.adUnitId, adUnitId);
    }

    private boolean matchesClosed(AdClosedEvent event) throws Exception {
        return ObjectsCompat.equals(event.adUnitId, adUnitId);
    }

    /**
     * Each stream is created only when absent or disposed, so calls from the constructor and from
     * every attach do not stack duplicates.
     */
    private void subscribeEvents() {
        if (eventSubscription == null || eventSubscription.isDisposed()) {
            // Load events pass the predicate on the posting thread, move to the main thread, and
            // drop any event equal to the one just before. They are then matched by ad unit id.
            eventSubscription = RxEventBus.getInstance().toObservable(AdLoadEvent.class)
                    .filter(event -> {
                        return this.isPredicateMatch(event);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .filter(event -> {
                        return this.matchesEvent(event);
                    })
                    .subscribe(event -> {
                                this.onEvent(event);
                            },
                            throwable -> {
                                onEventError(throwable);
                            });
        }

        if (adSubscription == null || adSubscription.isDisposed()) {
            // Refresh and closed events switch to the main thread before matching by ad unit id.
            adSubscription = RxEventBus.getInstance().toObservable(AdRefreshEvent.class)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(event -> {
                        return this.matchesLoaded(event);
                    })
                    .subscribe(event -> {
                                this.onRequestCompleted(event);
                            },
                            throwable -> {
                                onLoadError(throwable);
                            });
        }
        if (adClosedSubscription == null || adClosedSubscription.isDisposed()) {
            adClosedSubscription = RxEventBus.getInstance().toObservable(AdClosedEvent.class)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(event -> {
                        return this.matchesClosed(event);
                    })
                    .subscribe(event -> {
                                this.onAdClosedEvent(event);
                            },
                            throwable -> {
                                onClosedError(throwable);
                            });
        }
    }

    private void onAdClosedEvent(AdClosedEvent event) {
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * A refresh event for this unit clears the pending entrance, then tells the callback an ad is
     * ready.
     */
    private void onRequestCompleted(AdRefreshEvent event) {
        pendingEntrance = null;
        if (callback != null) {
            callback.onAdReady();
        }
    }

    /**
     * The id check repeats the stream filter. Code 4 is reported as an error, and any other code
     * goes to showAd as the view type.
     */
    private void onEvent(AdLoadEvent adEvent) {
        try {
            if (!ObjectsCompat.equals(adEvent.adUnitId, adUnitId)) {
                return;
            }
            // Without a layout there is nothing to render, so the event is dropped.
            if (this.layoutRes == -1) {
                return;
            }

            int event = adEvent.code;
            if (event == 4) {
                if (callback != null) {
                    callback.onAdError();
                }
                return;
            }

            showAd(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also stops the refresh timer. subscribeEvents recreates the subscriptions on the next
     * attach.
     */
    private void unsubscribeAll() {
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        if (adSubscription != null && !adSubscription.isDisposed()) {
            adSubscription.dispose();
        }

        if (adClosedSubscription != null && !adClosedSubscription.isDisposed()) {
            adClosedSubscription.dispose();
        }

        stopRefresh();
    }

    /**
     * Dropping the slot makes the next getAdManager build one for the new ids. The filters read
     * adUnitId when each event arrives, so they follow the change without resubscribing.
     */
    public void setAdIds(String placementId, String adUnitId) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.adManager = null;
    }

    /**
     * Unlike startRefreshIfNeeded, this ignores the autoRefresh attribute. A timer already running
     * is left alone.
     */
    public void startRefresh() {
        if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
            return;
        }
        if (refreshIntervalMillis > 0) {
            startRefreshTimer();
        }
    }

    public void stopRefresh() {
        if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
            refreshSubscription.dispose();
        }
    }

    /**
     * True when no slot exists or when the slot's ad has already made an impression.
     */
    public boolean isAdBlocked() {
        if (getAdManager() == null) {
            return true;
        }
        return getAdManager().isImpressed();
    }

    private void destroyAd() {
        if (adObject instanceof NativeAd) {
            ((NativeAd) adObject).destroy();
        }
    }

    /**
     * Destroys the ad held by the layout, empties the view, and disposes every subscription and
     * the timer.
     */
    public void release() {
        if (admobView != null) {
            admobView.destroyAd();
        }
        this.removeAllViews();
        this.unsubscribeAll();
    }

    /**
     * Releases only when the hosting activity is finishing; otherwise the view stays intact.
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (getActivity() != null && getActivity().isFinishing()) {
            release();
        }
    }

    /**
     * Detaching disposes everything, so attaching must resubscribe and restart the timer before
     * observing the lifecycle again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscribeEvents();
        startRefreshIfNeeded();
        registerLifecycle();
    }

    /**
     * Observers are removed while the parent is still reachable, because getLifecycle looks there
     * first.
     */
    @Override
    protected void onDetachedFromWindow() {
        unsubscribeAll();
        unregisterLifecycle();
        super.onDetachedFromWindow();
    }

    /**
     * Same finishing check as onDestroy, so release can happen as early as the pause.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (getActivity() != null && getActivity().isFinishing()) {
            release();
        }
    }

    /**
     * Starts only with autoRefresh on, a positive interval and no live timer.
     */
    private void startRefreshIfNeeded() {
        if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
            return;
        }
        if (refreshEnabled && refreshIntervalMillis > 0) {
            startRefreshTimer();
        }
    }

    /**
     * Adding an observer replays start for a host that is already started, so this also runs right
     * after registration.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        startRefreshIfNeeded();
    }

    /**
     * The timer stops while the host is stopped, and onStart restarts it.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        stopRefresh();
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns unchanged when the slot has no ad or no layout can be made. The layout is re-added
     * and rebound every time. A show is reported only when the NativeAd differs from adObject, and
     * the old ad is destroyed first. Failures are printed and sent to Crashlytics.
     */
    private void showAd(int viewType) {
        try {
        NativeAd admobAd = getAdmobAd();

        if (admobAd == null) {
            return;
        }

        // Detaches the previous child, which may be this same layout, so addView does not fail on
        // a view that already has a parent.
        removeAllViews();

        NativeAdLayout adLayout = getAdmobView();
        adViewType = viewType;

        if (adLayout == null) {
            return;
        }

        // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT.
        if (adsEnabled) {
            addView(adLayout, -1, -1);
        } else {
            addView(adLayout, -2, -2);
        }
        adLayout.bindNativeAd(admobAd, preload);

        if (adObject == admobAd) {
            return;
        }
        destroyAd();
        adObject = admobAd;
        pendingEntrance = adUnitId;

        onAdShown(adLayout, admobAd);
        }catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Subclasses must call super. It posts an AdShownEvent with placementId, pendingEntrance and
     * the first-show flag, then clears that flag.
     */
    @CallSuper
    protected void onAdShown(View adView, Object adObject) {
        if (firstShow) {
            if (callback != null) {
                callback.onAdShown();
            }
            if (adContainerId != -1) {
                removeAdView();
            }
        }
        RxEventBus.getInstance().post(AdShownEvent.create(placementId, pendingEntrance, firstShow));
        firstShow = false;
    }

    public NativeAd getAdmobAd() {
        if (getAdManager() == null) {
            return null;
        }
        return getAdManager().getNativeAd();
    }

    /**
     * With no lifecycle on the parent, context or activity, no observer is added and refreshing
     * follows attachment only.
     */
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
     * Searches the parent's tree for adContainerId and asks the parent to remove the match. Errors
     * are printed.
     */
    private void removeAdView() {
        try {
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                View child = parent.findViewById(adContainerId);
                if (child != null) {
                    parent.removeView(child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only while attached, with a cached ad for the placement, and with the host
     * lifecycle at least RESUMED. Without a lifecycle the screen must be on. Any exception means
     * no refresh.
     */
    private boolean canRefresh() {
        try {
            if (!ViewCompat.isAttachedToWindow(this)) {
                return false;
            }

            if (getContext() == null) {
                return false;
            }

            if (!getAdManager().isCached(placementId)) {
                return false;
            }
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            }

            return ScreenUtils.isScreenOn(getContext());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first tick waits the interval plus one second, minus the time since lastLoadTime, and
     * never less than 0. Later ticks come every interval plus ten seconds. A 30000 ms interval
     * with a load 12000 ms ago ticks at 19000 ms, then every 40000 ms.
     */
    private void startRefreshTimer() {
        refreshSubscription = Observable.interval(Math.max(refreshIntervalMillis + 1000 - (System.currentTimeMillis() - lastLoadTime), 0), refreshIntervalMillis + 10000, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread())
                .filter(tick -> {
                    return this.shouldRefresh(tick);
                })
                .subscribe(tick -> {
                            this.onRefreshTick(tick);
                        }, throwable -> {
                            onRefreshError(throwable);
                        }
                );
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears. Returns null when the chain ends
     * without one.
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
     * Builds a new layout when none exists and layoutRes is not 0, or when the existing one was
     * made with a context other than NativeAdSlot's current one.
     */
    private NativeAdLayout getAdmobView() {
        if (admobView == null && layoutRes != 0 || (admobView != null && admobView.getContext() != NativeAdSlot.getContext())) {
            admobView = new NativeAdLayout(NativeAdSlot.getContext(), layoutRes);
        }
        return admobView;
    }

    /**
     * Tries the parent first, then this view's context, then the unwrapped activity.
     */
    private Lifecycle getLifecycle() {
        if (getParent() instanceof LifecycleOwner) {
            return ((LifecycleOwner) getParent()).getLifecycle();
        } else if (getContext() instanceof LifecycleOwner) {
            return ((LifecycleOwner) getContext()).getLifecycle();
        } else if (getActivity() instanceof LifecycleOwner) {
            return ((LifecycleOwner) getActivity()).getLifecycle();
        }
        return null;
    }

    /**
     * Reapplies the cacheAd flag on each call, and builds the slot when none is held.
     */
    protected final NativeAdSlot getAdManager() {
        if (adManager != null) {
            adManager.setPreloadEnabled(cacheAd);
            return adManager;
        }
        return createAdManager();
    }

    /**
     * Also tags the slot with the entrance. A failure, such as having no id configured, is
     * printed, not thrown.
     */
    public void setShowEntrance(String showEntrance) {
        try {
            this.showEntrance = showEntrance;
            this.getAdManager().setPlacementName(showEntrance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setPredicate(AdPredicate predicate) {
        this.predicate = predicate;
    }

    /**
     * The second argument tells the slot whether this view has a layout to render into.
     */
    public void loadAd() {
        this.lastLoadTime = System.currentTimeMillis();
        loading = true;
        getAdManager().refreshAd(false, this.layoutRes != -1);
    }

    public void requestAd(boolean restartTime) {
        this.lastLoadTime = System.currentTimeMillis();
        loading = true;
        getAdManager().refreshAd(restartTime, this.layoutRes != -1);
    }

    public String getShowEntrance() {
        return showEntrance;
    }


}
