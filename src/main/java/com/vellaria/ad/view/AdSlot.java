/*
 * Plain mutable holder for one ad placement's state: identifiers, layout, timing defaults,
 * lifecycle flags, the bound manager and view, and Rx subscriptions. It has no behaviour, so
 * whichever code sets these fields keeps them consistent.
 */
package com.vellaria.ad.view;

import androidx.annotation.LayoutRes;

import com.vellaria.ad.manager.NativeAdManager;

import io.reactivex.disposables.Disposable;

public class AdSlot {

    public String placement;
    public String adUnitId;

    /** Always satisfied by default. */
    public NativeViewMulti.AdCondition condition = () -> true;

    @LayoutRes
    public int layoutId;

    /**
     * Default refresh period in milliseconds, so 2000 is two seconds.
     */
    public long refreshIntervalMs = 2000L;

    public boolean isLoading = false;

    public boolean isShowing = false;

    public boolean isDestroyed = false;

    public boolean autoRefresh = true;

    public boolean cacheEnabled = true;

    public String label = "";

    public String errorMessage = null;

    public NativeAdManager nativeAdHolder;
    public NativeAdLayout adView;

    /**
     * Pending Rx work is kept here so the owner can cancel it; nothing in this class disposes any
     * of these.
     */
    public Disposable loadDisposable;

    public long loadStartTime;
    public long lastShownTime;

    public Disposable refreshDisposable;
    public Disposable reloadDisposable;
    public Disposable timeoutDisposable;
    public int maxRetries = 3;

    public boolean visible = true;
    public boolean paused = false;
    public Disposable clickDisposable;

    /**
     * Stays -1 until the owner assigns a position.
     */
    public int index = -1;

    public Object tag;

    public AdSlot() {
    }
}
