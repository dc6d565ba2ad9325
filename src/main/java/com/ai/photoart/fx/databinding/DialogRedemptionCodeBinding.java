/*
 * Binds dialog_redemption_code. bind resolves six child views by id (a title, an input field, two
 * text buttons, a LinearLayout named lyBtn and an inner LinearLayout) and wraps them with the
 * FrameLayout root. Both inflate overloads reduce to bind, so a binding is returned only when all
 * six ids are present. Any missing id produces a NullPointerException carrying its resource name.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomEditView;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class DialogRedemptionCodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CustomTextView btnCancel;

  @NonNull
  public final CustomTextView btnOk;

  @NonNull
  public final CustomEditView etInput;

  @NonNull
  public final LinearLayout lyBtn;

  /**
   * Bound to R.id.root_view, but distinct from the private rootView field: it is an inner
   * LinearLayout, while getRoot returns the outer FrameLayout.
   */
  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final CustomTextView tvTitle;

  private DialogRedemptionCodeBinding(@NonNull FrameLayout rootView,
      @NonNull CustomTextView btnCancel, @NonNull CustomTextView btnOk,
      @NonNull CustomEditView etInput, @NonNull LinearLayout lyBtn,
      @NonNull LinearLayout rootContainer, @NonNull CustomTextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.etInput = etInput;
    this.lyBtn = lyBtn;
    this.rootContainer = rootContainer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRedemptionCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRedemptionCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root. Attaching, if asked, is
    // done afterwards by addView on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.dialog_redemption_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRedemptionCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_cancel;
      CustomTextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      CustomTextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.et_input;
      CustomEditView etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.ly_btn;
      LinearLayout lyBtn = ViewBindings.findChildViewById(rootView, id);
      if (lyBtn == null) {
        break missingId;
      }

      // The search covers only the root's descendants, so it yields the inner container, never the
      // FrameLayout passed in.
      id = R.id.root_view;
      LinearLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The root must be a FrameLayout, or the cast
      // throws.
      return new DialogRedemptionCodeBinding((FrameLayout) rootView, btnCancel, btnOk, etInput,
          lyBtn, rootContainer, tvTitle);
    }
    // id holds the last id tried, which is the missing one. For example, a layout lacking et_input
    // fails after btn_cancel and btn_ok were found and reports et_input.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "") + missingId);
  }
}
