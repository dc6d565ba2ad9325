/*
 * Gives typed, direct access to the views of the fragment_home_home layout so callers skip
 * repeated lookups. The two inflate methods build the view tree and pass it to bind, while bind
 * alone can wrap a tree inflated elsewhere. bind resolves nine required children by id in a fixed
 * order and calls the private constructor only when all of them are found, so every public field
 * of a returned instance is set once and is non-null. The top view must be a LinearLayout; it is
 * held as rootView for getRoot and is also exposed as rootContainer.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.ExoVideoRecycleBanner;
import com.generator.art.ai.R;
import com.google.android.material.appbar.AppBarLayout;

public final class FragmentHomeHomeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final ImageView btnGotoTop;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final CardView lyBanner;

    @NonNull
    public final ConstraintLayout lyContent;

    @NonNull
    public final FrameLayout lyTitle;

    @NonNull
    public final RecyclerView navbarRecyclerView;

    @NonNull
    public final ExoVideoRecycleBanner recycleBanner;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout rootContainer;

    private FragmentHomeHomeBinding(@NonNull LinearLayout rootView,
            @NonNull AppBarLayout appBarLayout, @NonNull ImageView btnGotoTop,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull CardView lyBanner,
            @NonNull ConstraintLayout lyContent, @NonNull FrameLayout lyTitle,
            @NonNull RecyclerView navbarRecyclerView, @NonNull ExoVideoRecycleBanner recycleBanner,
            @NonNull RecyclerView recyclerView, @NonNull LinearLayout rootContainer) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.btnGotoTop = btnGotoTop;
        this.coordinatorLayout = coordinatorLayout;
        this.lyBanner = lyBanner;
        this.lyContent = lyContent;
        this.lyTitle = lyTitle;
        this.navbarRecyclerView = navbarRecyclerView;
        this.recycleBanner = recycleBanner;
        this.recyclerView = recyclerView;
        this.rootContainer = rootContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent there are no parent layout params to apply, and the tree stays
        // detached from any view group.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation and attachment are kept apart. The parent is still passed so the root gets
        // layout params built for that parent type, but the view is only added to the parent
        // below, and only when asked.
        View root = inflater.inflate(R.layout.fragment_home_home, parent, false);
        if (attachToParent) {
            // The view is attached before bind runs, so the lookups work on the finished tree and
            // give the same results whether or not it was attached.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeHomeBinding bind(@NonNull View rootView) {
        int id;
        // id is written before each search, so a break leaves it holding the first id that was not
        // found. For example, if app_bar_layout resolves but btn_goto_top does not, the block
        // exits with id equal to R.id.btn_goto_top, and the seven later ids are never tried.
        missingId: {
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

            id = R.id.coordinator_layout;
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.ly_banner;
            CardView lyBanner = ViewBindings.findChildViewById(rootView, id);
            if (lyBanner == null) {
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

            id = R.id.navbar_recycler_view;
            RecyclerView navbarRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (navbarRecyclerView == null) {
                break missingId;
            }

            id = R.id.recycle_banner;
            ExoVideoRecycleBanner recycleBanner = ViewBindings.findChildViewById(rootView, id);
            if (recycleBanner == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // rootContainer needs no lookup because it is the root itself. The cast throws
            // ClassCastException if the layout's top view is not a LinearLayout.
            LinearLayout rootContainer = (LinearLayout) rootView;

            return new FragmentHomeHomeBinding((LinearLayout) rootView, appBarLayout, btnGotoTop,
                    coordinatorLayout, lyBanner, lyContent, lyTitle, navbarRecyclerView,
                    recycleBanner, recyclerView, rootContainer);
        }
        // Only a break reaches this point. getResourceName expands the saved id into its full
        // package:type/entry name, which forms the end of the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
