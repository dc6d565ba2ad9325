/*
 * Binds the AI video tab of the home creation screen: a FrameLayout root holding a tab layout, its
 * wrapper and a ViewPager. inflate produces the root and bind resolves the three views in order,
 * throwing with the missing view's resource name. The binding only holds references; pairing the
 * tabs with the pager is left to its callers.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeCreationAiVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout lyTabLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  private FragmentHomeCreationAiVideoBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout lyTabLayout, @NonNull TabLayout tabLayout,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.lyTabLayout = lyTabLayout;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeCreationAiVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeCreationAiVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home_creation_ai_video, parent, false);
    // Attaching happens after inflation and before binding, so attachToParent set to true with a
    // null parent throws before any lookup runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeCreationAiVideoBinding bind(@NonNull View rootView) {
    // Each child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in field order. If both tab_layout and view_pager are missing, the error names
      // tab_layout.
      id = R.id.ly_tab_layout;
      FrameLayout lyTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (lyTabLayout == null) {
        break missingId;
      }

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

      // Reached only when all three views exist. The root must be a FrameLayout for this cast to
      // succeed.
      return new FragmentHomeCreationAiVideoBinding((FrameLayout) rootView, lyTabLayout, tabLayout,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
