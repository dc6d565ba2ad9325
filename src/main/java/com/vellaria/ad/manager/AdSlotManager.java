/*
 * Keeps one process-wide registry of NativeAdManager objects keyed by slotKey, creating each on
 * first request and updating its layout, ad unit ID and cache on later requests. The preload, show
 * and setSlotVisible entry points obtain a slot with layout 2 and start a load. If startup is not
 * done, they set pendingReload so that the first AdConfigChangedEvent, delivered through the
 * subscription made in the constructor, reloads every registered slot once. Visibility is tracked
 * per position as 0 or 1 in a synchronized map and summed by hasVisibleAds.
 */
package com.vellaria.ad.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.ai.photoart.fx.StringDecoder;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.ExpiringCache;
import com.vellaria.ad.view.NativeViewMulti;

import eventbus.RxEventBus;
import events.AdConfigChangedEvent;
import io.reactivex.disposables.Disposable;
import app.rx.SchedulerTransformers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Registry of native ad managers keyed by slot, with a reload deferred
 * until startup completes and counting of visible ads.
 */
public final class AdSlotManager {

    // Global singleton instance of the AdSlotManager.
    private static AdSlotManager instance = null;

    // Native ad managers by slot key.
    private Map<String, NativeAdManager> slots;
    // Expiring cache set by configureStore.
    private ExpiringCache<String> expiryStore;
    // Subscription to config-changed events.
    private Disposable subscription;
    // Tag for debugging and log traceability.
    private String logTag;

    // Tracks the number of visible ads (for reference counting).
    private HashMap<Integer, Integer> counters;

    // Indicates whether a reload is pending until startup completes.
    private boolean pendingReload;

    /**
     * Activity returned by getContext; while it is null, getContext falls back to the theme
     * context from AdManager.
     */
    private Activity activity;

    /**
     * Private constructor that enforces the singleton pattern.
     * Initializes internal maps and subscribes to config-changed events.
     */
    private AdSlotManager() {
        this.counters = new HashMap<>();
        this.logTag = StringDecoder.decode("", "");
        this.slots = new HashMap<>();
        this.pendingReload = false;
        // The maps are created before subscribing, so reloadSlots never meets a null slot map when
        // the first event arrives.
        subscribeEvents();
    }

    /**
     * Calls loadWithForce(false) on every registered slot, but does nothing before startup is done
     * or while AdManager.autoLoadPaused is set. An exception from one slot ends the loop and is
     * only printed, so later slots in the iteration are not asked to load.
     */
    private void reloadSlots() {
        if (!AdManager.isStartupDone()) {
            return;
        }
        if (AdManager.autoLoadPaused) {
            return;
        }
        AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
        try {
            for (Map.Entry<String, NativeAdManager> entry : this.slots.entrySet()) {
                entry.getValue().loadWithForce(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy singleton accessor with thread-safe double-checked locking.
     */
    public static AdSlotManager getInstance() {
        if (instance == null) {
            synchronized (AdSlotManager.class) {
                if (instance == null) {
                    instance = new AdSlotManager();
                }
            }
        }
        return instance;
    }

    /**
     * Subscribes only when there is no live subscription, so a repeat call does not add a second
     * handler; events pass through SchedulerTransformers.computationToMainTransformer() before
     * reaching onEventReceived.
     */
    private void subscribeEvents() {
        if (subscription == null || subscription.isDisposed()) {
            subscription = RxEventBus.getInstance()
                    .observe(AdConfigChangedEvent.class)
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .subscribe(this::onEventReceived);
        }
    }

    /**
     * Handles only the first config change, because the subscription is disposed here and later
     * events are not delivered. A reload requested through pendingReload runs once, and the flag
     * is cleared before reloadSlots checks startup again.
     */
    private void onEventReceived(AdConfigChangedEvent evt) throws Exception {
        AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        if (pendingReload) {
            pendingReload = false;
            reloadSlots();
        }
    }

    /**
     * Looks up an existing AdSlot by its key.
     */
    public NativeAdManager getSlotByKey(String key) {
        return this.slots.get(key);
    }

    /**
     * Finds an ad slot by placement key or ad unit ID.
     */
    public NativeAdManager findSlot(String key, String adUnitId) {
        // Resolves the key the same way obtainSlot stores it, so a slot created with an empty key
        // is found by its ad unit ID.
        String factoryKey = slotKey(key, adUnitId);
        return this.slots.get(factoryKey);
    }

    public boolean hasSlot(String key, String adUnitId) {
        String factoryKey = slotKey(key, adUnitId);
        return this.slots.get(factoryKey) != null;
    }

    /**
     * Pre-creates or updates an ad slot and refreshes its ad.
     */
    public void preload(String key, String adUnitId) {
        // Before startup the slot is still created and asked to refresh; the flag additionally
        // requests a reload of all slots after the first config change.
        if (!AdManager.isStartupDone()) {
            pendingReload = true;
        }
        NativeAdManager slot = obtainSlot(key, adUnitId, null, 2);
        slot.refreshAd();
    }

    /**
     * Uses key when it is non-empty, otherwise the hash of adUnitId as text. For example key
     * "home" gives "home", while an empty key with a null adUnitId gives ObjectsCompat.hash(null)
     * = 31*1 + 0, that is "31".
     */
    public String slotKey(String key, String adUnitId) {
        return TextUtils.isEmpty(key) ? String.valueOf(ObjectsCompat.hash(adUnitId)) : key;
    }

    /**
     * Uses layout 0, whereas preload, show and setSlotVisible pass 2.
     */
    public NativeAdManager getSlot(String key, String adUnitId, ExpiringCache<String> cache) {
        return obtainSlot(key, adUnitId, cache, 0);
    }

    /**
     * Creates a missing slot under a lock on NativeAdManager.class with a second lookup, so
     * concurrent callers for a new key share one instance. A new slot gets the given cache, or a
     * clone of AdManager.requestLimiter when cache is null.
     */
    public NativeAdManager obtainSlot(String key, String adUnitId, ExpiringCache<String> cache, @NativeViewMulti.ModelType Integer layout) {
        String factoryKey = slotKey(key, adUnitId);
        if (this.slots.get(factoryKey) == null) {
            synchronized (NativeAdManager.class) {
                if (this.slots.get(factoryKey) == null) {
                    ExpiringCache<String> slotCache = cache == null ? AdManager.requestLimiter.clone() : cache;
                    NativeAdManager newSlot = new NativeAdManager(key, adUnitId, slotCache, layout);
                    this.slots.put(factoryKey, newSlot);
                    return newSlot;
                }
            }
        }
        // For an existing slot, the layout and ad unit ID are overwritten on every call. The cache
        // is combined via copyFrom when both exist, assigned when the slot has none, and left
        // unchanged when cache is null.
        NativeAdManager managerSlot = this.slots.get(factoryKey);
        managerSlot.setLayout(layout);
        managerSlot.setAdUnitId(adUnitId);
        if (managerSlot.getCache() != null && cache != null) {
            managerSlot.setCache(managerSlot.getCache().copyFrom(cache));
        } else if (managerSlot.getCache() == null) {
            managerSlot.setCache(cache == null ? AdManager.requestLimiter.clone() : cache);
        }
        return managerSlot;
    }

    public NativeAdManager getSlotSimple(String key, String adUnitId, String templateId) {
        // Behaves like getSlot with a null cache: layout 0, and a clone of
        // AdManager.requestLimiter for a new slot.
        return obtainSlot(key, adUnitId, null, 0);
    }

    @Nullable
    public ContextThemeWrapper getContext() {
        // An Activity is a ContextThemeWrapper, so it is returned directly when set.
        ContextThemeWrapper wrapper = activity;
        if (wrapper == null) {
            wrapper = AdManager.getThemeContext();
        }
        return wrapper;
    }

    /**
     * Sums the per-position values; since setCounter stores only 0 or 1, this is true when at
     * least one position is marked visible. For example {3:1, 5:0} sums to 1 and returns true.
     */
    public synchronized boolean hasVisibleAds() {
        int count = 0;
        for (Integer value : this.counters.values()) {
            count += value;
        }
        return count > 0;
    }

    public void show(String key, String adUnitId) {
        if (!AdManager.isStartupDone()) {
            pendingReload = true;
        }
        NativeAdManager slot = obtainSlot(key, adUnitId, null, 2);
        slot.loadNow();
    }

    public void setSlotVisible(String key, String adUnitId, boolean forceInsert) {
        if (!AdManager.isStartupDone()) {
            pendingReload = true;
        }
        NativeAdManager slot = obtainSlot(key, adUnitId, null, 2);
        slot.loadWithForce(forceInsert);
    }

    /**
     * Takes the resolved key as produced by slotKey, not a raw placement key; nothing here stops
     * the removed manager.
     */
    public void removeSlot(String slotKey) {
        this.slots.remove(slotKey);
    }

    /**
     * Each call builds a new ExpiringCache, replacing any earlier one.
     */
    public void configureStore(long timeToLive, long cleanupInterval, TimeUnit timeUnit) {
        this.expiryStore = new ExpiringCache<>(timeToLive, cleanupInterval, timeUnit);
    }

    public void setActivity(Activity activity) {
        if (this.activity == activity) {
            return;
        }
        this.activity = activity;
    }

    /**
     * Stores a flag, not a count: marking the same position visible twice still leaves 1, and a
     * single hide sets it back to 0.
     */
    public synchronized void setCounter(int position, boolean visible) {
        if (visible) {
            this.counters.put(position, 1);
        } else {
            this.counters.put(position, 0);
        }
    }
}
