/*
 * Binds the layout_result_special_locked_half layout, whose ConstraintLayout root holds an unlock
 * row and two CustomTextViews. Both inflate overloads end in bind, which looks up the three
 * children in a fixed order. It returns a holder with all of them or throws, naming the first one
 * absent.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class LayoutResultSpecialLockedHalfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout btnUnlock;

  @NonNull
  public final CustomTextView tvUnlock;

  @NonNull
  public final CustomTextView tvUnlockFlag;

  private LayoutResultSpecialLockedHalfBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnUnlock, @NonNull CustomTextView tvUnlock,
      @NonNull CustomTextView tvUnlockFlag) {
    this.rootView = rootView;
    this.btnUnlock = btnUnlock;
    this.tvUnlock = tvUnlock;
    this.tvUnlockFlag = tvUnlockFlag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResultSpecialLockedHalfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResultSpecialLockedHalfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params, and
    // addView then attaches it. The result stays the inflated root, and a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.layout_result_special_locked_half, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResultSpecialLockedHalfBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // The lookup order decides the error: if btn_unlock and tv_unlock_flag are both absent, id
      // still holds btn_unlock at the break, so only that name is reported.
      id = R.id.btn_unlock;
      LinearLayout btnUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlock == null) {
        break missingId;
      }

      id = R.id.tv_unlock;
      CustomTextView tvUnlock = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlock == null) {
        break missingId;
      }

      id = R.id.tv_unlock_flag;
      CustomTextView tvUnlockFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlockFlag == null) {
        break missingId;
      }

      // The root cast runs last, so a root of another type throws ClassCastException only once
      // every child has been found.
      return new LayoutResultSpecialLockedHalfBinding((ConstraintLayout) rootView, btnUnlock,
          tvUnlock, tvUnlockFlag);
    }
    // The exception message is the decoded prefix joined to the resource name of whichever id was
    // current when the block was left.
    String missingId = StringDecoder.decode("", "");
    missingId = missingId.concat(rootView.getResources().getResourceName(id));
    throw new NullPointerException(missingId);
  }
}
