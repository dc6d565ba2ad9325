/*
 * Binds the ad_admob_wall_small layout, whose root is a NativeAdView, to its headline, body and
 * call-to-action text views, its MediaView and its content and media layouts. Callers inflate the
 * layout through either inflate overload, both of which finish in bind, or pass an already
 * inflated root to bind directly. bind resolves the six children in a fixed order and throws on
 * the first one it cannot find, so every public field of a returned binding is set. Nothing else
 * can build an instance, because the constructor is private.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdAdmobWallSmallBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final CustomTextView body;

  @NonNull
  public final CustomTextView callToAction;

  @NonNull
  public final CustomTextView headline;

  @NonNull
  public final MediaView media;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ConstraintLayout mediaLayout;

  /**
   * Called only from bind, after all six views have been found.
   */
  private AdAdmobWallSmallBinding(@NonNull NativeAdView rootView, @NonNull CustomTextView body,
      @NonNull CustomTextView callToAction, @NonNull CustomTextView headline,
      @NonNull MediaView media, @NonNull RelativeLayout contentLayout,
      @NonNull ConstraintLayout mediaLayout) {
    this.rootView = rootView;
    this.body = body;
    this.callToAction = callToAction;
    this.headline = headline;
    this.media = media;
    this.contentLayout = contentLayout;
    this.mediaLayout = mediaLayout;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdAdmobWallSmallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, so the root receives no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdAdmobWallSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root rather than the parent. The parent
    // still supplies layout params, and attaching requires that parent to be non-null.
    View root = inflater.inflate(R.layout.ad_admob_wall_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdAdmobWallSmallBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the error can name the first missing view.
    int id;
    missingId: {
      id = R.id.ad_body;
      CustomTextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      CustomTextView callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.ad_headline;
      CustomTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.ad_media;
      MediaView media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }

      id = R.id.ly_content;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.ly_media;
      ConstraintLayout mediaLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediaLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout root is not a NativeAdView. It is
      // reached only if no lookup failed.
      return new AdAdmobWallSmallBinding((NativeAdView) rootView, body, callToAction, headline,
          media, contentLayout, mediaLayout);
    }
    // Only a break reaches this point, leaving id at the failed lookup. That id's resource name is
    // appended to the text that StringDecoder.decode returns.
    String missingId = StringDecoder.decode("",
        "").concat(rootView.getResources().getResourceName(id));
    throw new NullPointerException(missingId);
  }
}
