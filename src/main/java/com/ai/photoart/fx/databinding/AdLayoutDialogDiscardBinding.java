/*
 * Binds the ad_layout_dialog_discard layout, whose root is a NativeView from the ad view library,
 * and exposes that single root twice: through getRoot and through the public field view. Either
 * inflate overload inflates the layout and ends in bind. bind null-checks the root and casts it
 * without looking up any child.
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

public final class AdLayoutDialogDiscardBinding implements ViewBinding {
  @NonNull
  private final NativeView rootView;

  /**
   * Always the same object as rootView, because bind passes one root for both arguments.
   */
  @NonNull
  public final NativeView view;

  private AdLayoutDialogDiscardBinding(@NonNull NativeView rootView, @NonNull NativeView view) {
    this.rootView = rootView;
    this.view = view;
  }

  @Override
  @NonNull
  public NativeView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdLayoutDialogDiscardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdLayoutDialogDiscardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the layout root rather than the parent. Attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.ad_layout_dialog_discard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdLayoutDialogDiscardBinding bind(@NonNull View rootView) {
    // Guards the cast below, which would let a null root through without complaint.
    if (rootView == null) {
      throw new NullPointerException(
          StringDecoder.decode("", ""));
    }

    // Throws ClassCastException when the root is not a NativeView.
    NativeView view = (NativeView) rootView;

    return new AdLayoutDialogDiscardBinding((NativeView) rootView, view);
  }
}
