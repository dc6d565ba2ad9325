/*
 * Wraps the view inflated from R.layout.layout_pop_notifacation in a view binding whose root is a
 * LinearLayout. Both inflate and inflateAndAttach end in bind, which checks and casts the root
 * view and stores it for getRoot.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;

public final class LayoutPopNotifacationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private LayoutPopNotifacationBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPopNotifacationBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the returned root belongs to no view group.
        return inflateAndAttach(inflater, null, false);
    }

    @NonNull
    public static LayoutPopNotifacationBinding inflateAndAttach(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater take layout params from it, while false defers
        // attaching until the request below.
        View root = inflater.inflate(R.layout.layout_pop_notifacation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutPopNotifacationBinding bind(@NonNull View rootView) {
        if (rootView==null) {
            throw new NullPointerException(StringDecoder.decode("", ""));
        }

        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new LayoutPopNotifacationBinding((LinearLayout) rootView);
    }
}
