/*
 * Frame layout base that only stores the layout resource id given to it; this constructor inflates
 * nothing.
 */
package com.vellaria.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * Base of the native ad layouts: a frame that holds the layout resource its ad view is inflated from.
 */
public class AdAnalytics extends FrameLayout {
    @LayoutRes
    protected final int rootLayout;

    public AdAnalytics(@NonNull Context context, @LayoutRes int rootLayout) {
        super(context);
        this.rootLayout = rootLayout;
    }
}
