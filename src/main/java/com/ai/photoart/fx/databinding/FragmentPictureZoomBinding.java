/*
 * Binds a zoomable picture layout whose FrameLayout root contains a PhotoView with id
 * result_image. bind performs a single lookup and reuses the root as container. The only failures
 * are an absent result_image or a root of another type.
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

public final class FragmentPictureZoomBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PhotoView resultImage;

  /**
   * Always the same FrameLayout as rootView, because bind assigns the root rather than finding a
   * child.
   */
  @NonNull
  public final FrameLayout container;

  private FragmentPictureZoomBinding(@NonNull FrameLayout rootView, @NonNull PhotoView resultImage,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.resultImage = resultImage;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPictureZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPictureZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent contributes layout parameters only. When attachToParent is true it must be non-null,
    // or the addView call fails.
    View root = inflater.inflate(R.layout.fragment_picture_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPictureZoomBinding bind(@NonNull View rootView) {
    // Look up the required child view; if it is missing, report its resource name.
    int id;
    missingId: {
      id = R.id.result_image;
      PhotoView resultImage = ViewBindings.findChildViewById(rootView, id);
      if (resultImage == null) {
        break missingId;
      }

      // Direct cast with no lookup: a root that is not a FrameLayout throws ClassCastException
      // here, before the constructor runs.
      FrameLayout container = (FrameLayout) rootView;

      return new FragmentPictureZoomBinding((FrameLayout) rootView, resultImage, container);
    }
    // Reached only when result_image is missing, since that is the one lookup that can break out
    // of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
