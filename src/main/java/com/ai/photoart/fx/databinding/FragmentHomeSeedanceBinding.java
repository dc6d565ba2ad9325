/*
 * Keeps typed references to the six required views of the fragment_home_seedance layout, among
 * them a TabLayout and a CustomViewPager, alongside the containers around them. inflate builds the
 * tree and passes it to bind, and bind can also be called on a tree inflated elsewhere. bind looks
 * up each child by id in a fixed order and constructs the instance only once all of them are
 * found. A returned object therefore never holds a null field, and a failed lookup ends in an
 * exception instead.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomViewPager;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeSeedanceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ConstraintLayout lyPlaceholder;

    @NonNull
    public final FrameLayout lyTabLayout;

    @NonNull
    public final LinearLayout lyTips;

    @NonNull
    public final ConstraintLayout lyTop;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final CustomViewPager viewPager;

    private FragmentHomeSeedanceBinding(@NonNull LinearLayout rootView,
            @NonNull ConstraintLayout lyPlaceholder, @NonNull FrameLayout lyTabLayout,
            @NonNull LinearLayout lyTips, @NonNull ConstraintLayout lyTop,
            @NonNull TabLayout tabLayout, @NonNull CustomViewPager viewPager) {
        this.rootView = rootView;
        this.lyPlaceholder = lyPlaceholder;
        this.lyTabLayout = lyTabLayout;
        this.lyTips = lyTips;
        this.lyTop = lyTop;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout that bind cast and passed to the constructor; it is the
        // outermost view of the layout.
        return rootView;
    }

    @NonNull
    public static FragmentHomeSeedanceBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the result is detached and its root has no parent-derived
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeSeedanceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view by hand afterwards when asked. bind
        // therefore always sees the finished tree, and the root still gets layout params generated
        // from the given parent.
        View root = inflater.inflate(R.layout.fragment_home_seedance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeSeedanceBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight past the constructor call while
        // id still holds the id being searched. The exception message reports that id, so only the
        // first absent view is named, even if several are missing.
        missingId: {
            id = R.id.lyPlaceholder;
            ConstraintLayout lyPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (lyPlaceholder == null) {
                break missingId;
            }

            id = R.id.lyTabLayout;
            FrameLayout lyTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (lyTabLayout == null) {
                break missingId;
            }

            id = R.id.lyTips;
            LinearLayout lyTips = ViewBindings.findChildViewById(rootView, id);
            if (lyTips == null) {
                break missingId;
            }

            id = R.id.lyTop;
            ConstraintLayout lyTop = ViewBindings.findChildViewById(rootView, id);
            if (lyTop == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // There is no separate root field here. The cast requires the layout's top view to be
            // a LinearLayout, otherwise it throws ClassCastException.
            return new FragmentHomeSeedanceBinding((LinearLayout) rootView, lyPlaceholder,
                    lyTabLayout, lyTips, lyTop, tabLayout, viewPager);
        }
        // Only a break reaches this point. The message ends with the missing view's full resource
        // name, in package:id/entry form; for example, it names tabLayout when only tabLayout was
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
