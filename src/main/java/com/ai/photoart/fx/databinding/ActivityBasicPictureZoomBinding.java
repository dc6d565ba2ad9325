/*
 * View binding for the basic picture-zoom activity layout, whose root is a FrameLayout. bind looks
 * up a single PhotoView by id and uses the root itself as containerView, so rootView and
 * containerView always refer to the same FrameLayout.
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

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;
import com.luck.picture.lib.photoview.PhotoView;

public final class ActivityBasicPictureZoomBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PhotoView resultImage;

  /**
   * Not a separate child: bind fills it with the root view.
   */
  @NonNull
  public final FrameLayout containerView;

  private ActivityBasicPictureZoomBinding(@NonNull FrameLayout rootView,
      @NonNull PhotoView resultImage, @NonNull FrameLayout containerView) {
    this.rootView = rootView;
    this.resultImage = resultImage;
    this.containerView = containerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBasicPictureZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBasicPictureZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the manual attach below requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_basic_picture_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBasicPictureZoomBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    // Only the image lookup can fail here, so after a break id always holds R.id.result_image.
    missingId: {
      id = R.id.result_image;
      PhotoView resultImage = ViewBindings.findChildViewById(rootView, id);
      if (resultImage == null) {
        break missingId;
      }

      // The root is reused as the container; a root that is not a FrameLayout throws
      // ClassCastException here.
      FrameLayout containerView = (FrameLayout) rootView;

      return new ActivityBasicPictureZoomBinding((FrameLayout) rootView, resultImage, containerView);
    }
    // Resolves the missing id to its resource name, which is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
