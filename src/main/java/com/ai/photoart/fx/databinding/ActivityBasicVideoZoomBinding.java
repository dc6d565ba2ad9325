/*
 * View binding for the basic video-zoom activity layout, whose root is a ConstraintLayout. inflate
 * builds the tree and passes it to bind. bind takes the root itself as contentLayout, then looks
 * up the video container and player view by id, stopping at the first one missing. Because
 * contentLayout is the root, the private rootLayout field and contentLayout always refer to the
 * same view.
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
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

public final class ActivityBasicVideoZoomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Same object as the private root field, since bind fills it with the root view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout videoLayout;

  @NonNull
  public final ExoPlayerVideoView videoView;

  private ActivityBasicVideoZoomBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout videoLayout,
      @NonNull ExoPlayerVideoView videoView) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.videoLayout = videoLayout;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActivityBasicVideoZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBasicVideoZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives the layout's own root; parent is needed
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_basic_video_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBasicVideoZoomBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    missingId: {
      // Taken from the root before any lookup, so it can never be the cause of a break; a root
      // that is not a ConstraintLayout throws ClassCastException instead.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.video_layout;
      // The video layout is searched first, so if both views are absent the error names
      // video_layout.
      FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      id = R.id.video_view;
      ExoPlayerVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root is cast once more for the rootLayout slot, making both arguments the same view.
      return new ActivityBasicVideoZoomBinding((ConstraintLayout) rootView, contentLayout, videoLayout,
          videoView);
    }
    // Turns the id left from the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown so that no binding is created with a null non-null field.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
