/*
 * Binds the fragment_home_main layout, whose LinearLayout root holds an app bar, a title bar with
 * billing, profile, credit and pro views, and a tab layout with a ViewPager. inflate builds the
 * view tree from the layout resource and passes the root to bind. bind finds each required child
 * by id in a fixed order, and the first one that is absent ends the search with a
 * NullPointerException naming its resource. The root LinearLayout is exposed twice, through
 * getRoot and through the public root field, as the same object.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CreditView;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeMainBinding implements ViewBinding {
    /**
     * The same instance as the public root field, cast to LinearLayout in bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    /**
     * Typed as a LinearLayout, not a Button, because bind finds the btn_billing view as a
     * LinearLayout container.
     */
    @NonNull
    public final LinearLayout btnBilling;

    @NonNull
    public final ImageView btnUserProfile;

    @NonNull
    public final CollapsingToolbarLayout collapsingToolbarLayout;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final CreditView creditView;

    @NonNull
    public final ImageView ivProIcon;

    @NonNull
    public final FrameLayout lyTitle;

    /**
     * The root view itself, not a child lookup, so it equals getRoot().
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final CustomTextView tvProIcon;

    @NonNull
    public final ViewPager viewPager;

    /**
     * Private so that only bind creates instances, once every child lookup has returned non-null.
     */
    private FragmentHomeMainBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull LinearLayout btnBilling, @NonNull ImageView btnUserProfile,
            @NonNull CollapsingToolbarLayout collapsingToolbarLayout,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull CreditView creditView,
            @NonNull ImageView ivProIcon, @NonNull FrameLayout lyTitle, @NonNull LinearLayout root,
            @NonNull TabLayout tabLayout, @NonNull CustomTextView tvProIcon,
            @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.btnBilling = btnBilling;
        this.btnUserProfile = btnUserProfile;
        this.collapsingToolbarLayout = collapsingToolbarLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.creditView = creditView;
        this.ivProIcon = ivProIcon;
        this.lyTitle = lyTitle;
        this.root = root;
        this.tabLayout = tabLayout;
        this.tvProIcon = tvProIcon;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent, so the root has no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told never to attach. The view is added manually when attachToParent is
        // true, which needs a non-null parent or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.fragment_home_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeMainBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup that returns null breaks out here to the error path; only when all eleven
        // children are found does the constructor run.
        missingId: {
            // id is assigned before each search so it names the failing view after a break. For
            // example, a layout lacking credit_view stops with id equal to R.id.credit_view, and
            // the five lookups after it never run.
            id = R.id.app_bar_layout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.btn_billing;
            LinearLayout btnBilling = ViewBindings.findChildViewById(rootView, id);
            if (btnBilling == null) {
                break missingId;
            }

            id = R.id.btn_user_profile;
            ImageView btnUserProfile = ViewBindings.findChildViewById(rootView, id);
            if (btnUserProfile == null) {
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

            id = R.id.credit_view;
            CreditView creditView = ViewBindings.findChildViewById(rootView, id);
            if (creditView == null) {
                break missingId;
            }

            id = R.id.iv_pro_icon;
            ImageView ivProIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivProIcon == null) {
                break missingId;
            }

            id = R.id.ly_title;
            FrameLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
            if (lyTitle == null) {
                break missingId;
            }

            // Taken by casting rather than by lookup; a layout whose root is not a LinearLayout
            // makes this throw ClassCastException.
            LinearLayout root = (LinearLayout) rootView;

            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.tv_pro_icon;
            CustomTextView tvProIcon = ViewBindings.findChildViewById(rootView, id);
            if (tvProIcon == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The same rootView object is passed twice, once as the private root and once as the
            // public root field.
            return new FragmentHomeMainBinding((LinearLayout) rootView, appBarLayout, btnBilling,
                    btnUserProfile, collapsingToolbarLayout, coordinatorLayout, creditView,
                    ivProIcon, lyTitle, root, tabLayout, tvProIcon, viewPager);
        }
        // Resolves the id left by the failed lookup into its package:id/entry name so the message
        // shows which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception text is the decoded prefix followed by that resource name.
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
