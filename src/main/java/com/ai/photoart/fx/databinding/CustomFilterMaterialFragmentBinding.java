/*
 * Gives typed access to the two side FrameLayouts, the RecyclerView, the ViewPager and the
 * SwipeRefreshLayout of custom_filter_material_fragment, under a FrameLayout root. Both inflate
 * overloads funnel into bind. bind looks each child up by id and builds the binding only when all
 * five are found; otherwise it throws, naming the first absent id. Once built, the binding holds
 * only these final references and adds no further state.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;

/**
 * A view binding class for the layout {@code custom_filter_material_fragment.xml}.
 */
public final class CustomFilterMaterialFragmentBinding implements ViewBinding {
    private final @NonNull FrameLayout rootView;

    public final @NonNull FrameLayout btnLeft;

    public final @NonNull FrameLayout btnRight;

    public final @NonNull RecyclerView filterRecycleView;

    public final @NonNull ViewPager filterViewPager;

    public final @NonNull SwipeRefreshLayout refreshLayout;

    private CustomFilterMaterialFragmentBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout btnLeft, @NonNull FrameLayout btnRight,
            @NonNull RecyclerView filterRecycleView, @NonNull ViewPager filterViewPager,
            @NonNull SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
        this.filterRecycleView = filterRecycleView;
        this.filterViewPager = filterViewPager;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    public static @NonNull CustomFilterMaterialFragmentBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull CustomFilterMaterialFragmentBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, only resolves layout parameters. Attaching is a separate addView
        // call, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.custom_filter_material_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull CustomFilterMaterialFragmentBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup. When a lookup fails and breaks out of the labelled
        // block, id still holds the one that was missing, for the message below.
        int id;
        missingId: {
            id = R.id.btn_left;
            // findChildViewById searches the root's descendants and returns null when none has the
            // id. Lookups run in field order, so with btn_left present and btn_right absent the
            // error names btn_right even if later views are also absent.
            FrameLayout btnLeft = ViewBindings.findChildViewById(rootView, id);
            if (btnLeft == null) {
                break missingId;
            }

            id = R.id.btn_right;
            FrameLayout btnRight = ViewBindings.findChildViewById(rootView, id);
            if (btnRight == null) {
                break missingId;
            }

            id = R.id.filter_recycle_view;
            RecyclerView filterRecycleView = ViewBindings.findChildViewById(rootView, id);
            if (filterRecycleView == null) {
                break missingId;
            }

            id = R.id.filter_view_pager;
            ViewPager filterViewPager = ViewBindings.findChildViewById(rootView, id);
            if (filterViewPager == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // Reached only after every lookup returned non-null. The root cast throws
            // ClassCastException if the view passed in is not a FrameLayout.
            return new CustomFilterMaterialFragmentBinding((FrameLayout) rootView, btnLeft,
                    btnRight, filterRecycleView, filterViewPager, refreshLayout);
        }
        // getResourceName turns the numeric id into its full resource name, which is appended to
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
