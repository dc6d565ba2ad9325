/*
 * Wraps the ad_layout_slot_intro layout, whose root is itself a NativeView, so one object serves
 * as both the root and the nativeView field. Both inflate overloads end in bind, which can also be
 * called directly on a view inflated elsewhere.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;
import com.vellaria.ad.view.NativeView;

/**
 * A view binding class for the layout {@code ad_layout_slot_intro.xml}.
 */
public final class AdLayoutSlotIntroBinding implements ViewBinding {
    private final @NonNull NativeView rootView;

    /**
     * This is the same object as rootView, because bind passes the single root to both constructor
     * parameters.
     */
    public final @NonNull NativeView nativeView;

    private AdLayoutSlotIntroBinding(@NonNull NativeView rootView, @NonNull NativeView nativeView) {
        this.rootView = rootView;
        this.nativeView = nativeView;
    }

    @Override
    public @NonNull NativeView getRoot() {
        return rootView;
    }

    public static @NonNull AdLayoutSlotIntroBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull AdLayoutSlotIntroBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here. Attaching happens through addView, so
        // attachToParent true with a null parent fails with a NullPointerException.
        View root = inflater.inflate(R.layout.ad_layout_slot_intro, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull AdLayoutSlotIntroBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException(StringDecoder.decode("", ""));
        }

        // A root of any other type fails here with ClassCastException before a binding is built.
        NativeView nativeView = (NativeView) rootView;

        return new AdLayoutSlotIntroBinding((NativeView) rootView, nativeView);
    }
}
