/*
 * Binds the image collage layout: a FrameLayout root that holds a collage FrameLayout, a
 * background ImageView and a TRoundImageViewLayout. bindView finds the three children by id in
 * order. The frameLayout field is the root itself, so it and getRoot() return the same object. A
 * child that is not found stops binding with a NullPointerException naming its id.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;
import com.velritia.collage.view.imagezoom.TRoundImageViewLayout;

public final class ImageCollageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout collageLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final TRoundImageViewLayout roundImageLayout;

  private ImageCollageBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout collageLayout,
      @NonNull FrameLayout frameLayout, @NonNull ImageView imageBackground,
      @NonNull TRoundImageViewLayout roundImageLayout) {
    this.rootView = rootView;
    this.collageLayout = collageLayout;
    this.frameLayout = frameLayout;
    this.imageBackground = imageBackground;
    this.roundImageLayout = roundImageLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageCollageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageCollageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only supplies layout params. The addView
    // below attaches the view, so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.image_collage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bindView(root);
  }

  @NonNull
  public static ImageCollageBinding bindView(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Lookups run in the order CollageLayout, imageBackground, troundimageviewlayout; the first
    // null breaks to the throw with id set to that view.
    missingId: {
      id = R.id.CollageLayout;
      FrameLayout collageLayout = ViewBindings.findChildViewById(rootView, id);
      if (collageLayout == null) {
        break missingId;
      }

      // frameLayout takes no lookup because it is the root view; a root that is not a FrameLayout
      // fails at this cast, after CollageLayout is found but before imageBackground is searched.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.imageBackground;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.troundimageviewlayout;
      // The id is read as troundimageviewlayout, but the value is stored in roundImageLayout.
      TRoundImageViewLayout roundImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundImageLayout == null) {
        break missingId;
      }

      return new ImageCollageBinding((FrameLayout) rootView, collageLayout, frameLayout,
          imageBackground, roundImageLayout);
    }
    // The missing id becomes its resource name and is appended to the StringDecoder result; an id
    // these resources do not know makes getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
