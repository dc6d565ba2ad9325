/*
 * Binds the guide item layout: an ad container, a try-now button, a main container, three text
 * views and a top video view. bind resolves each of these by id in a fixed order and throws on the
 * first one that is absent. contentRoot is not looked up; it is the root itself. Both inflate
 * overloads inflate the layout and then bind it, so every field points into the same inflated
 * tree.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

public final class FragmentGuideItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final CustomTextView btnTryNow;

  @NonNull
  public final ConstraintLayout lyMain;

  /**
   * Holds the same object as rootView, so code that changes contentRoot changes the root returned
   * by getRoot.
   */
  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final CustomTextView tvDesc;

  @NonNull
  public final CustomTextView tvHeader;

  @NonNull
  public final CustomTextView tvTitle;

  @NonNull
  public final ExoPlayerVideoView videoTop;

  private FragmentGuideItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull CustomTextView btnTryNow,
      @NonNull ConstraintLayout lyMain, @NonNull ConstraintLayout contentRoot,
      @NonNull CustomTextView tvDesc, @NonNull CustomTextView tvHeader,
      @NonNull CustomTextView tvTitle, @NonNull ExoPlayerVideoView videoTop) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnTryNow = btnTryNow;
    this.lyMain = lyMain;
    this.contentRoot = contentRoot;
    this.tvDesc = tvDesc;
    this.tvHeader = tvHeader;
    this.tvTitle = tvTitle;
    this.videoTop = videoTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGuideItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGuideItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself, so the later addView is the only attachment,
    // and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_guide_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGuideItemBinding bind(@NonNull View rootView) {
    // Each child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btn_try_now;
      CustomTextView btnTryNow = ViewBindings.findChildViewById(rootView, id);
      if (btnTryNow == null) {
        break missingId;
      }

      id = R.id.ly_main;
      ConstraintLayout lyMain = ViewBindings.findChildViewById(rootView, id);
      if (lyMain == null) {
        break missingId;
      }

      // No lookup is done, so this step cannot fail and id is left unchanged. A later failure, for
      // example a missing tv_desc, still reports that later id and not this one.
      ConstraintLayout contentRoot = (ConstraintLayout) rootView;

      id = R.id.tv_desc;
      CustomTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_header;
      CustomTextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_top;
      ExoPlayerVideoView videoTop = ViewBindings.findChildViewById(rootView, id);
      if (videoTop == null) {
        break missingId;
      }

      // The root is cast again here for the rootView field. The result is the same object as
      // contentRoot.
      return new FragmentGuideItemBinding((ConstraintLayout) rootView, adContainer, btnTryNow,
          lyMain, contentRoot, tvDesc, tvHeader, tvTitle, videoTop);
    }
    // If several views are missing, only the first in lookup order is named. For example, if both
    // ly_main and video_top are absent, the message names ly_main.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
