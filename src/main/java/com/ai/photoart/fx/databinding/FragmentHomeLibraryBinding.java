/*
 * Uses the same binding pattern for the home library fragment layout, with one view fewer: bind
 * requires the tab frame, TabLayout and ViewPager, and keeps the LinearLayout root both as the
 * value of getRoot and as rootView. Call inflate to build from fragment_home_library, or bind to
 * wrap a tree that is already inflated.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final FrameLayout lyTabLayout;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  private FragmentHomeLibraryBinding(@NonNull LinearLayout root, @NonNull FrameLayout lyTabLayout,
      @NonNull LinearLayout rootView, @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
    this.root = root;
    this.lyTabLayout = lyTabLayout;
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentHomeLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; adding to it is a separate step, taken only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_home_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeLibraryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order ly_tab_layout, tab_layout, view_pager; the first null breaks out
    // with id still set to that lookup, so only the first missing view is reported.
    missingId: {
      id = R.id.ly_tab_layout;
      FrameLayout lyTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (lyTabLayout == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, before the remaining
      // lookups run.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentHomeLibraryBinding((LinearLayout) rootView, lyTabLayout, rootView_,
          tabLayout, viewPager);
    }
    // getResourceName gives the package:type/entry form of the id, which is appended to the
    // decoded message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "")
        .concat(missingId));
  }
}
