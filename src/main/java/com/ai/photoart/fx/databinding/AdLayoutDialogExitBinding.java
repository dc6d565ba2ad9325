/*
 * Binds the ad_layout_dialog_exit layout, whose root is a NativeView, and exposes that root both
 * as getRoot and as the public field view. Both inflate overloads inflate the layout and call
 * bind. bind rejects a null root and casts the rest, with no child lookups.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;
import com.vellaria.ad.view.NativeView;

public final class AdLayoutDialogExitBinding implements ViewBinding {
  @NonNull
  private final NativeView rootView;

  /**
   * Same instance as rootView, since bind fills both from one cast of the root.
   */
  @NonNull
  public final NativeView view;

  private AdLayoutDialogExitBinding(@NonNull NativeView rootView, @NonNull NativeView view) {
    this.rootView = rootView;
    this.view = view;
  }

  @Override
  @NonNull
  public NativeView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdLayoutDialogExitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdLayoutDialogExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so bind gets the layout root instead of the parent. A true attachToParent
    // needs the parent to be non-null.
    View root = inflater.inflate(R.layout.ad_layout_dialog_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdLayoutDialogExitBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and yield a binding with null views.
    if (rootView == null) {
      throw new NullPointerException(
          StringDecoder.decode("", ""));
    }

    // The cast fails with ClassCastException unless the root is a NativeView.
    NativeView view = (NativeView) rootView;

    return new AdLayoutDialogExitBinding((NativeView) rootView, view);
  }
}
