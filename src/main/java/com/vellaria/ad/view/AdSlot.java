package com.vellaria.ad.view;

import androidx.annotation.LayoutRes;

import com.vellaria.ad.manager.NativeAdManager;

import io.reactivex.disposables.c_2;

public class AdSlot {

    public String placement;
    public String adUnitId;

    /** Always satisfied by default. */
    public NativeViewMulti.AdCondition condition = () -> true;

    @LayoutRes
    public int layoutId;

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

    public c_2 loadDisposable;

    public long loadStartTime;
    public long lastShownTime;

    public c_2 refreshDisposable;
    public c_2 reloadDisposable;
    public c_2 timeoutDisposable;
    public int maxRetries = 3;

    public boolean visible = true;
    public boolean paused = false;
    public c_2 clickDisposable;

    public int index = -1;

    public Object tag;

    public AdSlot() {
    }
}
