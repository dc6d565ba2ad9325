/*
 * Binds the video zoom layout: a ConstraintLayout root holding a result image, a FrameLayout video
 * container and an ExoPlayerVideoView. bindView searches for three children by id. The fourth
 * reference, rootLayout, is the root view itself, so rootLayout and getRoot() return the same
 * object. Any missing child stops binding with a NullPointerException that carries its resource
 * name.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

public final class FragmentVideoZoomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView resultImage;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout videoLayout;

  @NonNull
  public final ExoPlayerVideoView videoView;

  private FragmentVideoZoomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView resultImage, @NonNull ConstraintLayout rootLayout,
      @NonNull FrameLayout videoLayout, @NonNull ExoPlayerVideoView videoView) {
    this.rootView = rootView;
    this.resultImage = resultImage;
    this.rootLayout = rootLayout;
    this.videoLayout = videoLayout;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so layout params come from the parent. The addView below attaches
    // the view, so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_video_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bindView(root);
  }

  @NonNull
  public static FragmentVideoZoomBinding bindView(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Lookups run in the order result_image, video_layout, video_view. A null result breaks to the
    // throw with id left at the view that was not found.
    missingId: {
      id = R.id.result_image;
      ImageView resultImage = ViewBindings.findChildViewById(rootView, id);
      if (resultImage == null) {
        break missingId;
      }

      // No lookup is done for rootLayout, because it is the root view itself. A root that is not a
      // ConstraintLayout fails at this cast, after result_image is found but before video_layout
      // is searched.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.video_layout;
      FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      id = R.id.video_view;
      ExoPlayerVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new FragmentVideoZoomBinding((ConstraintLayout) rootView, resultImage, rootLayout,
          videoLayout, videoView);
    }
    // The message is the StringDecoder result followed by the missing view's resource name; an
    // unknown id makes getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
