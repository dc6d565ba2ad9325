/*
 * Shows a native ad inside a FrameLayout, choosing between two ad slots configured from the same
 * XML attributes: a primary one and a secondary one that is preferred when it has an unimpressed
 * ad. Construction reads both slots, picks the current slot and subscribes to bus events for it.
 * Load events then decide whether to switch slots and call showNativeAd, which builds a
 * NativeAdLayout and binds the ad. Each slot keeps its own manager, subscriptions and refresh
 * timer, and most methods act on whichever slot currentSlot points to, so switchModel must tear
 * down the old slot before pointing currentSlot at the new one. Attach, detach and host lifecycle
 * callbacks start and stop the periodic refresh and the cache timers.
 */
package com.vellaria.ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vellaria.ad.manager.NativeAdManager;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.AdSlotManager;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.ScreenUtils;
import com.vellaria.ad.util.ExpiringCache;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import events.AdClosedEvent;
import events.AdLoadEvent;
import events.AdRefreshEvent;
import events.AdShownEvent;
import eventbus.RxEventBus;
import app.rx.SchedulerTransformers;
import com.generator.art.ai.R;

import java.util.concurrent.TimeUnit;

/**
 * Registers itself as an observer of the host Lifecycle while attached, so onStart, onStop,
 * onPause and onResume can drive the refresh and cache timers.
 */
public class NativeViewMulti extends FrameLayout implements DefaultLifecycleObserver {

    /**
     * Slot selectors: getSlot resolves FIRST to primarySlot and THIRD to secondarySlot. SECOND
     * resolves to no slot, so selecting it leaves currentSlot null.
     */
    public @interface ModelType {
        int FIRST = 0;
        int SECOND = 1;
        int THIRD = 2;
    }

    /**
     * Prefix put before each log message this view writes.
     */
    private String logTag = StringDecoder.decode("", "");

    /**
     * Optional listener; every call site checks it for null first.
     */
    private NativeViewMulti.AdCallback callback;

    /**
     * Source value handed to both slot managers through setSource in applyShowEntrance.
     */
    private String showEntrance = StringDecoder.decode("", "");

    /**
     * True until onAdViewAdded runs once. It decides whether the shown callback fires and the
     * sibling view is removed, and nothing in this class sets it back to true.
     */
    public boolean adNotYetShown = true;

    private Disposable disposable;

    /**
     * Both are created by initSlots during construction, so the event matchers read them without
     * null checks.
     */
    private AdSlot primarySlot, secondarySlot;

    /**
     * The slot currently displayed and subscribed. It is replaced only through setCurrentModel and
     * is null when the model has no slot.
     */
    private AdSlot currentSlot;

    /**
     * Kept so onDetachedFromWindow can remove the same listener instances. They stay null when
     * caching is disabled for the slot.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Starts as THIRD, but init replaces it with chooseModel's result before any event is handled.
     */
    @ModelType
    private Integer currentModel = ModelType.THIRD;

    public NativeViewMulti(Context context) {
        this(context, null);
    }

    public NativeViewMulti(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes must run before init, because init picks a slot and subscribes through
     * currentSlot, which needs both slots to exist.
     */
    public NativeViewMulti(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
        init(context);
    }

    /**
     * initial slot
     */
    private void initSlots(TypedArray attributes) {
        // Each slot gets its own unit id attribute and a placement mapped from that id. The rest
        // of its configuration comes from the same shared attributes, so both slots share layout,
        // timing and flags.
        if (primarySlot == null) {
            primarySlot = new AdSlot();
            String adUnitId = attributes.getString(R.styleable.BannerAd_ad_unit_id);
            primarySlot.adUnitId = adUnitId;
            primarySlot.placement = AdManager.getMappedValue(adUnitId);
            readSlotConfig(primarySlot, attributes);
        }
        if (secondarySlot == null) {
            secondarySlot = new AdSlot();
            String adUnitId = attributes.getString(R.styleable.BannerAd_second_ad_unit_id);
            secondarySlot.adUnitId = adUnitId;
            secondarySlot.placement = AdManager.getMappedValue(adUnitId);
            readSlotConfig(secondarySlot, attributes);
        }
    }

    /**
     * Returns the slot's stored manager, or obtains one from AdSlotManager and stores it in the
     * slot; peekModel, by contrast, only looks one up. A model without a slot yields null.
     */
    private NativeAdManager loadModel(@ModelType Integer model) {
        AdSlot slot = getSlot(model);
        if (slot == null) {
            return null;
        }
        NativeAdManager holder = slot.nativeAdHolder;
        if (holder != null) {
            return holder;
        }
        //load the model
        ExpiringCache<String> adCache = null;
        // A cache is passed only when loadStartTime is zero or more; with -1 the manager is
        // obtained with a null cache.
        if (slot.loadStartTime >= 0) {
            adCache = new ExpiringCache<>(slot.refreshIntervalMs, slot.loadStartTime, TimeUnit.MILLISECONDS);
        }
        // A slot needs at least one of unit id and placement to be looked up, so having neither is
        // rejected.
        if (slot.adUnitId == null && slot.placement == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        slot.nativeAdHolder = AdSlotManager.getInstance().obtainSlot(slot.adUnitId, slot.placement, adCache, model);
        return slot.nativeAdHolder;
    }

    /**
     * Maps event keys back to a slot by comparing both unit id and placement. The secondary slot
     * is tested first, so THIRD wins when both slots share keys, and keys matching neither slot
     * fall back to FIRST.
     */
    @ModelType
    private int matchModelType(String adUnitId, String placement) {
        if (secondarySlot != null
                && ObjectsCompat.equals(adUnitId, secondarySlot.adUnitId)
                && ObjectsCompat.equals(placement, secondarySlot.placement)) {
            return ModelType.THIRD;
        } else if (primarySlot != null
                && ObjectsCompat.equals(adUnitId, primarySlot.adUnitId)
                && ObjectsCompat.equals(placement, primarySlot.placement)) {
            return ModelType.FIRST;
        }
        return ModelType.FIRST;
    }

    /**
     * model must not be null, since it is unboxed for these comparisons.
     */
    private AdSlot getSlot(@ModelType Integer model) {
        if (model == ModelType.FIRST) {
            return primarySlot;
        } else if (model == ModelType.THIRD) {
            return secondarySlot;
        } else {
            AppLog.printInfoPair(StringDecoder.decode("", ""), logTag + StringDecoder.decode("", "") + model);
        }
        return null;
    }

    /**
     * Filter for each refresh tick; the tick count is ignored and canRefresh alone decides.
     */
    private boolean shouldRefresh(Long aLong) throws Exception {
        return canRefresh();
    }

    /**
     * Runs for each tick that passed shouldRefresh. It clears the slot's errorMessage, which
     * showNativeAd later fills with the placement, and asks the current manager for a new load
     * through stopRefresh.
     */
    private void doRefresh(Long aLong) throws Exception {
        currentSlot.errorMessage = null;
        stopRefresh();
    }

    /**
     * Refresh events for either slot's unit id arrive here, but the errorMessage reset applies to
     * whichever slot is current.
     */
    private void onRefreshEvent(AdRefreshEvent e) {
        currentSlot.errorMessage = null;
        if (callback != null) {
            callback.onAdRequested();
        }
    }

    private void onClosedEvent(AdClosedEvent e) {
        if (callback != null) {
            callback.onAdClosed();
        }

    }

    /**
     * Handles load results for either slot and decides whether the view should move to the slot
     * that reported.
     */
    private void onLoadEvent(AdLoadEvent e) {
        try {
            @ModelType
            int model = matchModelType(e.adUnitId, e.placement);
            // Code 4 is reported through onAdError. If the secondary slot failed while it is
            // current, the view falls back to the primary slot, and nothing is shown for this
            // event.
            if (e.code == 4) {
                if (callback != null) {
                    callback.onAdError();
                }
                if (model == ModelType.THIRD && currentModel == ModelType.THIRD) {
                    switchModel(ModelType.FIRST);
                }
                return;
            } else {
                // A secondary result always takes over. A primary result only replaces a current
                // secondary slot whose ad is missing, not ready or reported as cached; for
                // example, a current secondary slot with a ready, uncached ad stays and is shown
                // again.
                if (model == ModelType.THIRD) {
                    if (currentModel != ModelType.THIRD) {
                        switchModel(model);
                    }
                } else {
                    if (currentModel == ModelType.THIRD
                            && (getCurrentAd() == null || !isAdReady() || getCurrentAd().isCached())) {
                        switchModel(model);
                    }
                }

            }
            // A slot configured without a layout id (default -1) never renders here, although its
            // manager still loads.
            if (this.currentSlot.layoutId == -1) {
                return;
            }
            // The event code is passed on and stored in the slot's maxRetries field.
            showNativeAd(e.code);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The first slot is chosen by chooseModel. When the slot's is_loading attribute is true (the
     * default), loading starts at once through requestLoad(true).
     */
    private void init(Context context) {
        setCurrentModel(chooseModel());
        subscribeEvents(StringDecoder.decode("", ""));

        if (currentSlot.isLoading) {
            loadAdsNow();
        }
    }


    /**
     * Styled attributes are recycled after reading, so slot setup and show_entrance must both
     * happen before recycle.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.BannerAd);
        initSlots(attributes);
        showEntrance = attributes.getString(R.styleable.BannerAd_show_entrance);
        attributes.recycle();
    }

    private void registerLayoutListeners() {
        // With cache_enabled false, no listeners are added and the cache timers are driven only by
        // attach, detach and lifecycle callbacks.
        if (!currentSlot.cacheEnabled) {
            return;
        }
        final ViewTreeObserver observer = getViewTreeObserver();
        // Each global layout pass rechecks on-screen visibility, calling stopTimer on the current
        // manager's cache when visible and cancelTimer when not. The scroll listener below does
        // the same on each scroll.
        observer.addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isVisibleOnScreen()) {
                    getCurrentAd().getCache().stopTimer();
                } else {
                    getCurrentAd().getCache().cancelTimer();
                }
            }
        });
        observer.addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (isVisibleOnScreen()) {
                    getCurrentAd().getCache().stopTimer();
                } else {
                    getCurrentAd().getCache().cancelTimer();
                }
            }
        });
    }


    /**
     * Counts a refresh as scheduled only when the timer disposable is live and the slot's
     * isShowing flag is false. switchModel uses the answer to choose between restartRefresh and
     * startRefreshIfNeeded.
     */
    private boolean isRefreshScheduled() {
        if (currentSlot == null) {
            return false;
        }
        return !(currentSlot.isShowing)
                && currentSlot.clickDisposable != null
                && !currentSlot.clickDisposable.isDisposed();
    }

    /**
     * check if can request again
     */
    private boolean canRefresh() {
        // Every check must pass for a tick to reload: attached, has a context, host lifecycle at
        // least RESUMED (or the screen on when no lifecycle is found), the manager's checkCached
        // true, this view on screen, and AdSlotManager reporting visible ads. Any exception counts
        // as no.
        try {
            if (!ViewCompat.isAttachedToWindow(this)) {
                return false;
            }
            if (getContext() == null) {
                return false;
            }
            //current activity is paused  or stopped, don't load
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                if (!lifecycle.getCurrentState()
                        .isAtLeast(Lifecycle.State.RESUMED)) {
                    return false;
                }
            } else {
                if (!ScreenUtils.isScreenOn(getContext())) {
                    return false;
                }
            }

            if (!getCurrentAd().checkCached()) {
                AppLog.printDebugPair(StringDecoder.decode("", ""), logTag + StringDecoder.decode("", ""));
                return false;
            }
            if (!isVisibleOnScreen()) {
                AppLog.printDebugPair(StringDecoder.decode("", ""), logTag + StringDecoder.decode("", ""));
                return false;
            }
            if (!AdSlotManager.getInstance().hasVisibleAds()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing while a refresh timer is live, so repeated attach or onStart calls do not stack
     * timers. A timer starts only when isShowing is true and loadStartTime is positive.
     */
    private void startRefreshIfNeeded() {
        if (currentSlot == null) return;
        if (currentSlot.clickDisposable != null && !currentSlot.clickDisposable.isDisposed()) {
            return;
        }
        if (currentSlot.isShowing && currentSlot.loadStartTime > 0) {
            scheduleRefresh();
        }
    }


    /**
     * Only the unit id is compared, so an event for either slot passes regardless of placement.
     */
    private boolean matchesRefreshEvent(AdRefreshEvent e) throws Exception {
        return ObjectsCompat.equals(e.adUnitId, primarySlot.adUnitId) || ObjectsCompat.equals(e.adUnitId, secondarySlot.adUnitId);
    }

    private boolean matchesClosedEvent(AdClosedEvent e) throws Exception {
        return ObjectsCompat.equals(e.adUnitId, primarySlot.adUnitId) || ObjectsCompat.equals(e.adUnitId, secondarySlot.adUnitId);

    }

    private boolean matchesLoadEvent(AdLoadEvent e) throws Exception {
        return ObjectsCompat.equals(e.adUnitId, primarySlot.adUnitId) || ObjectsCompat.equals(e.adUnitId, secondarySlot.adUnitId);
    }

    /**
     * Reads the condition of the slot that is current at event time; a null condition lets every
     * event through.
     */
    private boolean passesPredicate(AdLoadEvent e) throws Exception {
        AdCondition predicate = this.currentSlot.condition;
        return predicate == null || predicate.check();
    }

    /**
     * Each subscription is stored on the current slot and created only when missing or disposed.
     * Calling this from init, attach and switchModel therefore leaves at most one of each per
     * slot.
     */
    private void subscribeEvents(String... keys) {
        if (currentSlot == null) {
            AppLog.printInfoPair(StringDecoder.decode("", ""), logTag + StringDecoder.decode("", ""));
            return;
        }
        if (currentSlot.loadDisposable == null || currentSlot.loadDisposable.isDisposed()) {
            // The condition filter runs before observeOn, on whatever thread posted the event.
            // distinctUntilChanged then drops an event equal to the previous one, and only events
            // for this view's unit ids reach onLoadEvent.
            currentSlot.loadDisposable = RxEventBus.getInstance().toObservable(AdLoadEvent.class)
                    .filter(this::passesPredicate)
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .filter(this::matchesLoadEvent)
                    .subscribe(this::onLoadEvent, NativeViewMulti::ignoreLoadError);
        }

        if (currentSlot.reloadDisposable == null || currentSlot.reloadDisposable.isDisposed()) {
            currentSlot.reloadDisposable = RxEventBus.getInstance().toObservable(AdRefreshEvent.class)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(this::matchesRefreshEvent)
                    .subscribe(this::onRefreshEvent, NativeViewMulti::ignoreShowError);
        }

        if (currentSlot.timeoutDisposable == null || currentSlot.timeoutDisposable.isDisposed()) {
            currentSlot.timeoutDisposable = RxEventBus.getInstance().toObservable(AdClosedEvent.class)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(this::matchesClosedEvent)
                    .subscribe(this::onClosedEvent, NativeViewMulti::ignoreClosedError);
        }

    }

    /**
     * The lifecycle comes from getLifecycle, which tries the parent, the context and the activity
     * in that order. With none found, nothing is registered.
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


    /**
     * Error handlers for the bus and timer streams; errors are dropped without logging.
     */
    private static void ignoreLoadError(Throwable throwable) throws Exception {
    }

    private static void ignoreShowError(Throwable throwable) throws Exception {
    }

    private static void ignoreClosedError(Throwable throwable) throws Exception {
    }

    private static void ignoreRefreshError(Throwable throwable) throws Exception {
    }

    /**
     * Calling loadModel here obtains managers for both slots even when only one is shown, and tags
     * each with showEntrance.
     */
    private void applyShowEntrance() {
        NativeAdManager firstAd = loadModel(ModelType.THIRD);
        NativeAdManager secondAd = loadModel(ModelType.FIRST);
        if (firstAd != null) {
            firstAd.setSource(showEntrance);
        }
        if (secondAd != null) {
            secondAd.setSource(showEntrance);
        }

    }

    /**
     * Removes the parent's view whose id is the slot's banner_index resource. It is called for the
     * first shown ad only.
     */
    private void removeAdSibling() {
        try {
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = ((ViewGroup) getParent());
                View adSibling = parent.findViewById(currentSlot.index);
                if (adSibling != null) {
                    parent.removeView(adSibling);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads timing in seconds and stores milliseconds: refresh_interval 30 becomes 30000. When the
     * value is missing or not positive, the positive refresh time of AdManager.requestLimiter is
     * used if there is one; otherwise the read value stays.
     */
    private void readSlotConfig(AdSlot slot, TypedArray attributes) {
        slot.layoutId = attributes.getResourceId(R.styleable.BannerAd_layout_id, -1);
        slot.refreshIntervalMs = attributes.getInt(
                R.styleable.BannerAd_refresh_interval, -1);
        if (slot.refreshIntervalMs > 0) {
            slot.refreshIntervalMs *= 1000L;
        } else {
            ExpiringCache<String> cache = AdManager.requestLimiter;
            if (cache != null) {
                long refreshMillis = cache.getRefreshMs();
                if (refreshMillis > 0) {
                    slot.refreshIntervalMs = refreshMillis;
                }
            }
        }
        // For load_start_seconds any value other than -1 is multiplied, so 0 stays 0 and still
        // enables the cache in loadModel. -1 falls back to the limiter's positive expire time if
        // there is one.
        slot.loadStartTime = attributes.getInt(
                R.styleable.BannerAd_load_start_seconds, -1);
        if (slot.loadStartTime != -1) {
            slot.loadStartTime *= 1000L;
        } else {
            ExpiringCache<String> cache = AdManager.requestLimiter;
            if (cache != null) {
                long expiredMillis = cache.getExpireMs();
                if (expiredMillis > 0) {
                    slot.loadStartTime = expiredMillis;
                }
            }
        }
        // Boolean flags default to loading, showing, auto refresh and caching on, and to destroyed
        // and paused off. banner_index defaults to -1, meaning there is no sibling to remove.
        slot.isLoading = attributes.getBoolean(R.styleable.BannerAd_is_loading, true);
        slot.isShowing = attributes.getBoolean(R.styleable.BannerAd_is_showing, true);
        slot.isDestroyed = attributes.getBoolean(R.styleable.BannerAd_is_destroyed, false);
        slot.paused = attributes.getBoolean(R.styleable.BannerAd_paused, false);
        slot.index = attributes.getResourceId(R.styleable.BannerAd_banner_index, -1);
        slot.autoRefresh = attributes.getBoolean(R.styleable.BannerAd_auto_refresh, true);
        slot.label = attributes.getString(R.styleable.BannerAd_show_entrance);
        slot.cacheEnabled = attributes.getBoolean(R.styleable.BannerAd_cache_enabled, true);

    }

    /**
     * Walks down the ContextWrapper chain until an Activity is found; a chain without one yields
     * null.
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
     * Builds a new layout when the slot has none and layoutId is not 0, or when the existing one
     * was made with a context other than AdSlotManager's. The layout always uses AdSlotManager's
     * context, not this view's.
     */
    private NativeAdLayout getAdmobView() {
        if (currentSlot.adView == null && currentSlot.layoutId != 0
                || currentSlot.adView != null && currentSlot.adView.getContext() != AdSlotManager.getInstance().getContext()) {
            currentSlot.adView = new NativeAdLayout(AdSlotManager.getInstance().getContext(), currentSlot.layoutId);
        }
        return currentSlot.adView;
    }

    /**
     * Tries the parent, then the context, then the unwrapped activity. A null result makes
     * canRefresh fall back to the screen-on check.
     */
    private Lifecycle getLifecycle() {
        if (getParent() instanceof LifecycleOwner) {
            LifecycleOwner owner = ((LifecycleOwner) getParent());
            return owner.getLifecycle();
        } else if (getContext() instanceof LifecycleOwner) {
            LifecycleOwner owner = ((LifecycleOwner) getContext());
            return owner.getLifecycle();
        } else if (getActivity() instanceof LifecycleOwner) {
            LifecycleOwner owner = ((LifecycleOwner) getActivity());
            return owner.getLifecycle();
        }
        return null;
    }

    /**
     * Order matters: the old slot's subscriptions and refresh timer are stopped and its cache key
     * removed; then currentSlot moves, the new key is added, events are resubscribed on the new
     * slot and it is refreshed. isRefreshScheduled is read before cancelRefresh because cancelling
     * disposes the timer it checks.
     */
    private void switchModel(@ModelType Integer model) {
        if (currentModel == null || model.intValue() != currentModel.intValue()) {
            disposeSubscriptions();
            boolean refreshScheduled = isRefreshScheduled();
            cancelRefresh();
            // getCurrentAd here still returns the outgoing slot's manager; after setCurrentModel
            // the same call resolves the incoming slot's manager.
            getCurrentAd().getCache().remove(currentSlot.nativeAdHolder.getCacheKey());
            setCurrentModel(model);
            getCurrentAd().getCache().put(currentSlot.nativeAdHolder.getCacheKey());
            subscribeEvents(StringDecoder.decode("", ""));
            // Immediate refresh; the second argument says whether the new slot has a layout to
            // show the ad in.
            getCurrentAd().refreshAdIf(true, this.currentSlot.layoutId != -1);
            if (refreshScheduled) {
                restartRefresh();
            } else {
                startRefreshIfNeeded();
            }
        }
    }

    /**
     * Acts only on currentSlot, so the other slot's subscriptions are left alone. The refresh
     * timer in clickDisposable is not disposed here; cancelRefresh handles it.
     */
    private void disposeSubscriptions() {
        if (currentSlot.loadDisposable != null && !currentSlot.loadDisposable.isDisposed()) {
            currentSlot.loadDisposable.dispose();
        }
        if (currentSlot.reloadDisposable != null && !currentSlot.reloadDisposable.isDisposed()) {
            currentSlot.reloadDisposable.dispose();
        }
        if (currentSlot.timeoutDisposable != null && !currentSlot.timeoutDisposable.isDisposed()) {
            currentSlot.timeoutDisposable.dispose();
        }
        if (currentSlot.refreshDisposable != null && !currentSlot.refreshDisposable.isDisposed()) {
            currentSlot.refreshDisposable.dispose();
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
     * The first tick comes loadStartTime plus 5 s after scheduling, then one every loadStartTime
     * plus 10 s, on the main thread. For example, loadStartTime 30000 gives a tick at 35 s and
     * then every 40 s.
     */
    private void scheduleRefresh() {
        long loadStartMillis = currentSlot.loadStartTime;
        currentSlot.clickDisposable = Observable
                .interval(loadStartMillis + 5000L, loadStartMillis + 10000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter(this::shouldRefresh)
                .subscribe(this::doRefresh, NativeViewMulti::ignoreRefreshError);
    }

    /**
     * 先不创建
     */
    private NativeAdManager peekModel(@ModelType Integer model) {
        // Uses AdSlotManager.findSlot, so a manager that has not been created yet gives null.
        AdSlot slot = getSlot(model);
        if (slot != null) {
            return AdSlotManager.getInstance().findSlot(slot.adUnitId, slot.placement);
        }
        return null;
    }

    /**
     * Prefers the secondary slot when its manager exists and is not impressed, then the primary
     * slot under the same test, and otherwise defaults to the secondary slot.
     */
    private int chooseModel() {
        NativeAdManager secondModel = peekModel(ModelType.THIRD);
        NativeAdManager primaryModel = peekModel(ModelType.FIRST);
        if (secondModel != null && !secondModel.isImpressed()) {
            return ModelType.THIRD;
        } else if (primaryModel != null && !primaryModel.isImpressed()) {
            return ModelType.FIRST;
        } else {
            return ModelType.THIRD;
        }
    }


    /**
     * The outgoing slot's manager reference is dropped, so if that slot becomes current again,
     * getCurrentAd obtains a manager afresh from AdSlotManager.
     */
    private void setCurrentModel(@ModelType Integer currentModel) {
        if (this.currentSlot != null) {
            this.currentSlot.nativeAdHolder = null;
        }
        this.currentModel = currentModel;
        this.currentSlot = getSlot(currentModel);
    }

    /**
     * Reports attach state to AdSlotManager, keyed by this view's identity-based hash, and turns
     * auto refresh on or off for each slot's existing manager.
     */
    private void setViewAttachedStatus(boolean attached) {
        AdSlotManager.getInstance().setCounter(hashCode(), attached);
        if (primarySlot != null && primarySlot.nativeAdHolder != null) {
            primarySlot.nativeAdHolder.setAutoRefresh(attached);
        }
        if (secondarySlot != null && secondarySlot.nativeAdHolder != null) {
            secondarySlot.nativeAdHolder.setAutoRefresh(attached);
        }
    }

    private void reset() {
    }

    /**
     * tag holds the NativeAd last shown by this slot; it is destroyed before a different ad
     * replaces it.
     */
    private void destroyNativeAd() {
        if (currentSlot.tag instanceof NativeAd) {
            ((NativeAd) currentSlot.tag).destroy();
        }
    }

    private void loadAdsNow() {
        requestLoad(true);
    }

    /**
     * Shows the loaded ad.
     */
    private void showNativeAd(int max) {
        // When the manager has no ad, the current children stay untouched. Otherwise the children
        // are cleared and the slot's layout is added, full size when paused is true and wrap
        // content otherwise.
        try {
            NativeAd admobAd = getAdmobAd();
            if (admobAd == null) {
                return; // still no data, show nothing
            }
            removeAllViews();
            // show ads
            NativeAdLayout adView = getAdmobView();
            currentSlot.maxRetries = max;
            if (adView != null) {
                if (currentSlot.paused) {
                    addView(adView, FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    addView(adView, FrameLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                // Binding happens every time, but when the bound ad is the same object as the one
                // already recorded, the method stops there. The old ad is then not destroyed, and
                // onAdViewAdded does not fire twice for one ad.
                adView.bindNativeAd(admobAd, currentSlot.isDestroyed);
                if (currentSlot.tag == admobAd) {
                    return;
                }
                destroyNativeAd();
                currentSlot.tag = admobAd;
                // errorMessage holds the placement of the shown ad and is reported in
                // AdShownEvent; a refresh clears it.
                currentSlot.errorMessage = currentSlot.placement;
                onAdViewAdded(adView, admobAd);

            }
        } catch (Exception e) {
            // Failures are printed and also recorded to Crashlytics.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Ready means the current slot's manager holds a native ad.
     */
    public final boolean isAdReady() {
        NativeAdManager view = getCurrentAd();
        if (view == null) {
            return false;
        }
        return view.hasNativeAd();
    }

    /**
     * Called after a new ad has been bound to the view; subclasses may override.
     */
    @CallSuper
    protected void onAdViewAdded(View adView, Object adObject) {
        // On the first ad only, the callback's onAdShown fires and the sibling named by
        // banner_index is removed. An AdShownEvent is posted for every new ad, carrying the
        // first-show flag before it is cleared.
        if (currentSlot == null) {
            return;
        }
        if (adNotYetShown) {
            if (callback != null) {
                callback.onAdShown();
            }
            if (currentSlot.index != -1) {
                removeAdSibling();
            }
        }
        RxEventBus.getInstance().post(AdShownEvent.of(currentSlot.adUnitId, currentSlot.errorMessage, adNotYetShown));
        adNotYetShown = false;
    }

    /**
     * Asks the current slot's manager to load now, without the slot selection done in requestLoad.
     */
    public void loadAd() {
        getCurrentAd().loadNow();
    }

    /**
     * Requests a load from the current slot's manager; the refresh timer calls this on each tick
     * that passes canRefresh.
     */
    public void stopRefresh() {
        getCurrentAd().requestLoad();
    }


    /**
     * Changes the keys of the current slot only and drops its manager, so the next getCurrentAd
     * obtains a manager for the new keys. The event filters also start matching the new unit id.
     */
    public void setSlotKeys(String adUnitId, String placement) {
        currentSlot.adUnitId = adUnitId;
        currentSlot.placement = placement;
        currentSlot.nativeAdHolder = null;
    }

    public NativeAd getAdmobAd() {
        if (getCurrentAd() == null) {
            return null;
        }
        return getCurrentAd().getNativeAd();
    }

    /**
     * Unlike startRefreshIfNeeded, this ignores isShowing and only needs no live timer and a
     * positive loadStartTime.
     */
    public void restartRefresh() {
        if (currentSlot == null) {
            return;
        }
        if (currentSlot.clickDisposable != null && !currentSlot.clickDisposable.isDisposed()) {
            return;
        }
        if (currentSlot.loadStartTime > 0) {
            scheduleRefresh();
        }
    }

    /**
     * The hash is based on identity, so it stays stable for AdSlotManager's attach counter
     * whatever the view's state.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(System.identityHashCode(this));
    }

    /**
     * Stops only the current slot's refresh timer; event subscriptions stay.
     */
    public void cancelRefresh() {
        if (currentSlot == null) {
            return;
        }
        if (currentSlot.clickDisposable != null && !currentSlot.clickDisposable.isDisposed()) {
            currentSlot.clickDisposable.dispose();
        }
    }

    /**
     * Requires personalized ads off, a current slot with paused true, a manager whose ad is not
     * impressed, and a loaded ad. When checkInterstitialCapacity is true, InterstitialAdManager
     * must also report available.
     */
    public boolean canShowAdmobView(boolean checkInterstitialCapacity) {
        if (AdManager.isPersonalizedAds()) {
            return false;
        }
        if (currentSlot == null) {
            return false;
        }
        if (!currentSlot.paused) {
            return false;
        }

        if (currentSlot.nativeAdHolder == null) {
            return false;
        }

        if (currentSlot.nativeAdHolder.isImpressed()) {
            return false;
        }
        if (checkInterstitialCapacity) {
            return InterstitialAdManager.getInstance().isAvailable() && getAdmobAd() != null;
        } else {
            return getAdmobAd() != null;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscriptions disposed on detach are recreated here before refresh starts. Then the
        // lifecycle observer, layout listeners and attach counter are set up, and both managers
        // are tagged with the source.
        subscribeEvents(StringDecoder.decode("", ""));
        startRefreshIfNeeded();
        registerLifecycle();
        registerLayoutListeners();
        setViewAttachedStatus(true);
        applyShowEntrance();
        getCurrentAd().getCache().stopTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tears down in roughly reverse order. The cache timer is cancelled only when
        // AdSlotManager reports no other visible ads.
        cancelRefresh();
        disposeSubscriptions();
        unregisterLifecycle();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        setViewAttachedStatus(false);
        if (!AdSlotManager.getInstance().hasVisibleAds()) {
            getCurrentAd().getCache().cancelTimer();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Releases the ad view only when the activity is finishing, not on an ordinary pause.
        if (getActivity() != null && getActivity().isFinishing()) {
            releaseAdView();
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        getCurrentAd().getCache().stopTimer();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Restarts refresh after onStop cancelled it.
        startRefreshIfNeeded();
        if (AdSlotManager.getInstance().hasVisibleAds()) {
            getCurrentAd().getCache().stopTimer();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Stops periodic reloads and cancels the cache timer while the host is stopped.
        cancelRefresh();
        getCurrentAd().getCache().cancelTimer();
    }

    /**
     * Tests only vertical overlap with the root view's drawing rect. For example, with a root rect
     * from 0 to 1920, a view at y 2000 fails the first test, and a view at y -300 with height 200
     * ends at -100 and fails the second. A view whose visibility is not VISIBLE always counts as
     * off screen.
     */
    public boolean isVisibleOnScreen() {
        try {
            if (getVisibility() != VISIBLE) {
                return false;
            }
            Rect scrollBounds = new Rect();
            NativeViewMulti.this.getRootView().getDrawingRect(scrollBounds);
            int[] location = new int[2];
            getLocationOnScreen(location);
            int y = location[1];
            int height = NativeViewMulti.this.getHeight();
            return y <= scrollBounds.bottom && height + y >= scrollBounds.top;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every call reapplies the slot's autoRefresh to the manager. When no manager exists, one is
     * obtained with a cache built as in loadModel, and the model is derived from the slot's keys
     * through matchModelType, so keys from setSlotKeys that match neither slot count as FIRST.
     */
    protected final NativeAdManager getCurrentAd() {
        if (currentSlot.nativeAdHolder != null) {
            currentSlot.nativeAdHolder.setAllowReload(currentSlot.autoRefresh);
            return currentSlot.nativeAdHolder;
        }

        //load the model
        ExpiringCache<String> adCache = null;
        if (currentSlot.loadStartTime >= 0) {
            adCache = new ExpiringCache<String>(currentSlot.refreshIntervalMs, currentSlot.loadStartTime, TimeUnit.MILLISECONDS);
        }
        if (currentSlot.adUnitId == null && currentSlot.placement == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        int model = matchModelType(currentSlot.adUnitId, currentSlot.placement);
        currentSlot.nativeAdHolder = AdSlotManager.getInstance().obtainSlot(currentSlot.adUnitId, currentSlot.placement, adCache, model);
        currentSlot.nativeAdHolder.setAllowReload(currentSlot.autoRefresh);
        return currentSlot.nativeAdHolder;
    }

    /**
     * When the old layout is attached, it is swapped out at once and the new one is bound if an ad
     * is loaded. Otherwise the layout is only stored for the next showNativeAd.
     */
    @Deprecated
    public void setAdmobView(NativeAdLayout adView) {
        try {
            if (currentSlot.adView != null && currentSlot.adView.getParent() != null) {
                removeAllViews();
                currentSlot.adView = adView;
                if (getAdmobAd() != null) {
                    addView(currentSlot.adView);
                    currentSlot.adView.bindNativeAd(getAdmobAd(), currentSlot.isDestroyed);
                }
                return;
            }
            currentSlot.adView = adView;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(NativeViewMulti.AdCallback callback) {
        this.callback = callback;
    }

    /**
     * The value is applied with setBackgroundResource, so it is used as a resource id.
     * getAdmobView may create the layout in order to do this.
     */
    public void setNativeButtonColor(int color) {
        try {

            if (getAdmobView() != null) {
                View button = getAdmobView().findViewById(R.id.native_button);
                button.setBackgroundResource(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set on both slots so the condition still applies after a slot switch; only load events are
     * filtered by it.
     */
    public void setPredicate(AdCondition predicate) {
        if (primarySlot != null) {
            primarySlot.condition = predicate;
        }
        if (secondarySlot != null) {
            secondarySlot.condition = predicate;
        }
    }

    public void setShowEntrance(String entrance) {
        try {
            this.showEntrance = entrance;
            applyShowEntrance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Destroys the ad in the current slot's layout, clears the children and disposes the current
     * slot's event subscriptions. The refresh timer is left to cancelRefresh.
     */
    public void releaseAdView() {
        NativeAdLayout adView = currentSlot.adView;
        if (adView != null) {
            adView.destroyAd();
        }
        removeAllViews();
        disposeSubscriptions();
    }

    public void loadAds() {
        requestLoad(false);
    }

    /**
     * When neither slot has a manager, both are obtained and refreshed. Otherwise only one slot
     * with a loaded, unimpressed ad is refreshed, secondary first. Failing that, both slots are
     * refreshed, and the missing manager is obtained first.
     */
    public void requestLoad(boolean immediate) {
        NativeAdManager secondModel = peekModel(ModelType.THIRD);
        NativeAdManager primaryModel = peekModel(ModelType.FIRST);
        if (secondModel == null && primaryModel == null) {
            NativeAdManager secondLoad = loadModel(ModelType.THIRD);
            if (secondLoad != null) {
                secondLoad.refreshAdIf(immediate, true);
            }
            NativeAdManager primaryLoad = loadModel(ModelType.FIRST);
            if (primaryLoad != null) {
                primaryLoad.refreshAdIf(immediate, true);
            }
        } else {
            if (secondModel != null && secondModel.getNativeAd() != null && !secondModel.isImpressed()) {
                secondModel.refreshAdIf(immediate, true);
            } else if (primaryModel != null && primaryModel.getNativeAd() != null && !primaryModel.isImpressed()) {
                primaryModel.refreshAdIf(immediate, true);
            } else {
                if (secondModel == null) {
                    NativeAdManager secondLoad = loadModel(ModelType.THIRD);
                    if (secondLoad != null) {
                        secondLoad.refreshAdIf(immediate, true);
                    }
                    // primaryModel is not null here: the outer test ruled out both managers being
                    // null, and secondModel is null in this branch.
                    primaryModel.refreshAdIf(immediate, true);
                } else {
                    secondModel.refreshAdIf(immediate, true);
                    NativeAdManager primaryLoad = loadModel(ModelType.FIRST);
                    if (primaryLoad != null) {
                        primaryLoad.refreshAdIf(immediate, true);
                    }
                }
            }
        }
    }

    /**
     * No-op callback for callers that want to pass a non-null callback.
     */
    public static class EmptyAdCallback implements NativeViewMulti.AdCallback {

        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdRequested() {

        }

        @Override
        public void onAdError() {

        }

        @Override
        public void onAdClosed() {

        }
    }

    /**
     * onAdShown fires for the first bound ad, onAdRequested on refresh events, onAdError on load
     * code 4, and onAdClosed on closed events.
     */
    public interface AdCallback {

        void onAdShown();

        void onAdRequested();

        void onAdError();

        void onAdClosed();
    }

    /**
     * Checked for each load event before it reaches the main thread; false drops the event.
     */
    public interface AdCondition {

        public boolean check();
    }
}
