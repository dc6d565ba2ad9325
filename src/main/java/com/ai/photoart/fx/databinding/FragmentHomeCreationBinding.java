/*
 * Binds the home creation layout: a FrameLayout root with tab and title wrappers, a top section,
 * an inner LinearLayout, a tab layout, a background video view and a custom pager. bind checks
 * seven child views in a fixed order and builds the holder only if every one is found. Otherwise
 * it throws with the name of the first absent view. Both inflate overloads go through bind, so
 * every field refers into one inflated tree.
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
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeCreationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout lyTabLayout;

  @NonNull
  public final FrameLayout lyTitle;

  @NonNull
  public final ConstraintLayout lyTop;

  /**
   * Resolved from the id root_view, but this is a child LinearLayout found by lookup, separate
   * from the FrameLayout held in rootView and returned by getRoot.
   */
  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ExoPlayerVideoView videoBg;

  @NonNull
  public final CustomViewPager viewPager;

  private FragmentHomeCreationBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout lyTabLayout, @NonNull FrameLayout lyTitle,
      @NonNull ConstraintLayout lyTop, @NonNull LinearLayout rootContainer,
      @NonNull TabLayout tabLayout, @NonNull ExoPlayerVideoView videoBg,
      @NonNull CustomViewPager viewPager) {
    this.rootView = rootView;
    this.lyTabLayout = lyTabLayout;
    this.lyTitle = lyTitle;
    this.lyTop = lyTop;
    this.rootContainer = rootContainer;
    this.tabLayout = tabLayout;
    this.videoBg = videoBg;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so parent is required when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_home_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeCreationBinding bind(@NonNull View rootView) {
    // Each child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.ly_tab_layout;
      FrameLayout lyTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (lyTabLayout == null) {
        break missingId;
      }

      id = R.id.ly_title;
      FrameLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }

      // This id is spelled lyTop rather than ly_top, so the generated field and the resource id
      // share the same name.
      id = R.id.lyTop;
      ConstraintLayout lyTop = ViewBindings.findChildViewById(rootView, id);
      if (lyTop == null) {
        break missingId;
      }

      // findChildViewById searches below the root, so this finds a descendant with id root_view
      // even though the field name suggests the root itself.
      id = R.id.root_view;
      LinearLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.video_bg;
      ExoPlayerVideoView videoBg = ViewBindings.findChildViewById(rootView, id);
      if (videoBg == null) {
        break missingId;
      }

      id = R.id.view_pager;
      CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed, so no field of the binding is ever null. The
      // root must be a FrameLayout for the cast.
      return new FragmentHomeCreationBinding((FrameLayout) rootView, lyTabLayout, lyTitle, lyTop,
          rootContainer, tabLayout, videoBg, viewPager);
    }
    // id holds the failed lookup. For example, a missing video_bg after the first five views are
    // found gives a name ending in id/video_bg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
