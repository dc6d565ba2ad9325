/*
 * Debounces taps: onClick forwards to onViewClick only if 500 ms have passed since the last
 * accepted tap, and one instance shared by several views throttles them together.
 */
package com.ai.photoart.fx.ui.camera;

import android.view.View;

/**
 * A click listener that ignores a second tap within half a second of the first.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500L;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
