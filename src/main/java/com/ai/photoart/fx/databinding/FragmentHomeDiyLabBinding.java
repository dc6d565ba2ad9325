/*
 * Binds the fragment_home_diy_lab layout to typed view fields. inflate creates the view tree from
 * the layout resource and passes its root to bind. bind searches for each required child by id in
 * a fixed order and builds the binding through the private constructor only when every one is
 * present. A missing child stops the search at once and produces a NullPointerException naming
 * that child's resource. getRoot and the public root field return the same FrameLayout.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class FragmentHomeDiyLabBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the same instance as the public root field, cast to FrameLayout
     * in bind.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final ImageView btnGotoTop;

    @NonNull
    public final CollapsingToolbarLayout collapsingToolbarLayout;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final ImageView ivTopCover;

    @NonNull
    public final ConstraintLayout lyContent;

    @NonNull
    public final FrameLayout lyTitle;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Not a looked-up child but the root view itself, so it equals getRoot().
     */
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final ExoPlayerVideoView videoTop;

    private FragmentHomeDiyLabBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull ImageView btnGotoTop, @NonNull CollapsingToolbarLayout collapsingToolbarLayout,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull ImageView ivTopCover,
            @NonNull ConstraintLayout lyContent, @NonNull FrameLayout lyTitle,
            @NonNull RecyclerView recyclerView, @NonNull FrameLayout root,
            @NonNull ExoPlayerVideoView videoTop) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.btnGotoTop = btnGotoTop;
        this.collapsingToolbarLayout = collapsingToolbarLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.ivTopCover = ivTopCover;
        this.lyContent = lyContent;
        this.lyTitle = lyTitle;
        this.recyclerView = recyclerView;
        this.root = root;
        this.videoTop = videoTop;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeDiyLabBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root is created without container layout params and left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeDiyLabBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater, so the view is added by hand below. A
        // true flag with a null parent fails at addView with a NullPointerException.
        View root = inflater.inflate(R.layout.fragment_home_diy_lab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeDiyLabBinding bind(@NonNull View rootView) {
        int id;
        // Each null lookup breaks to the code after this block, skipping the later lookups and the
        // constructor.
        missingId: {
            // Each id is stored before its lookup so the error path can report it. If
            // recycler_view is missing, id is left at R.id.recycler_view and video_top is not
            // searched.
            id = R.id.app_bar_layout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.btn_goto_top;
            ImageView btnGotoTop = ViewBindings.findChildViewById(rootView, id);
            if (btnGotoTop == null) {
                break missingId;
            }

            id = R.id.collapsing_toolbar_layout;
            CollapsingToolbarLayout collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (collapsingToolbarLayout == null) {
                break missingId;
            }

            id = R.id.coordinator_layout;
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.iv_top_cover;
            ImageView ivTopCover = ViewBindings.findChildViewById(rootView, id);
            if (ivTopCover == null) {
                break missingId;
            }

            id = R.id.ly_content;
            ConstraintLayout lyContent = ViewBindings.findChildViewById(rootView, id);
            if (lyContent == null) {
                break missingId;
            }

            id = R.id.ly_title;
            FrameLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
            if (lyTitle == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // Cast without a lookup; a layout whose root is not a FrameLayout makes this throw
            // ClassCastException.
            FrameLayout root = (FrameLayout) rootView;

            id = R.id.video_top;
            ExoPlayerVideoView videoTop = ViewBindings.findChildViewById(rootView, id);
            if (videoTop == null) {
                break missingId;
            }

            return new FragmentHomeDiyLabBinding((FrameLayout) rootView, appBarLayout, btnGotoTop,
                    collapsingToolbarLayout, coordinatorLayout, ivTopCover, lyContent, lyTitle,
                    recyclerView, root, videoTop);
        }
        // Reached only through a break, with id naming the first child that was not found;
        // getResourceName gives its package:id/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        // Appends the missing view's resource name to the decoded prefix to form the message.
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
