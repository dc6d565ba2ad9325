/*
 * Binds the views of the dialog_magic_fill_prompt layout to eighteen typed public fields, several
 * of them the app's own widget classes. The inflate overloads create the view tree without
 * attaching it through the inflater, optionally add it to a parent, then hand the root to bind.
 * bind resolves every child id in declaration order and aborts at the first view it cannot find,
 * so a binding object exists only when the layout supplied all eighteen. The object holds final
 * references and has no other state.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.AnimatedShapeImageView;
import com.ai.photoart.fx.widget.CustomEditView;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class DialogMagicFillPromptBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final LinearLayout btnAiOptimize;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final FrameLayout btnClear;

  @NonNull
  public final LinearLayout btnClearHistory;

  @NonNull
  public final LinearLayout btnHistory;

  @NonNull
  public final CustomTextView btnOk;

  @NonNull
  public final LinearLayout btnReloadOptimize;

  @NonNull
  public final CustomEditView etFakePrompt;

  @NonNull
  public final CustomEditView etPrompt;

  @NonNull
  public final AnimatedShapeImageView ivOptimizing;

  @NonNull
  public final FrameLayout lyOptimizeStatus;

  @NonNull
  public final LinearLayout lyPromptList;

  @NonNull
  public final LinearLayout lyTitle;

  @NonNull
  public final CustomTextView tvMaxLength;

  @NonNull
  public final CustomTextView tvOptimizeStatus;

  @NonNull
  public final CustomTextView tvPrompt0;

  @NonNull
  public final CustomTextView tvPrompt1;

  @NonNull
  public final CustomTextView tvPrompt2;

  /**
   * Reachable only from bind, which has already resolved every view; it just copies the references
   * into the final fields.
   */
  private DialogMagicFillPromptBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout btnAiOptimize, @NonNull ImageView btnBack,
      @NonNull FrameLayout btnClear, @NonNull LinearLayout btnClearHistory,
      @NonNull LinearLayout btnHistory, @NonNull CustomTextView btnOk,
      @NonNull LinearLayout btnReloadOptimize, @NonNull CustomEditView etFakePrompt,
      @NonNull CustomEditView etPrompt, @NonNull AnimatedShapeImageView ivOptimizing,
      @NonNull FrameLayout lyOptimizeStatus, @NonNull LinearLayout lyPromptList,
      @NonNull LinearLayout lyTitle, @NonNull CustomTextView tvMaxLength,
      @NonNull CustomTextView tvOptimizeStatus, @NonNull CustomTextView tvPrompt0,
      @NonNull CustomTextView tvPrompt1, @NonNull CustomTextView tvPrompt2) {
    this.root = rootView;
    this.btnAiOptimize = btnAiOptimize;
    this.btnBack = btnBack;
    this.btnClear = btnClear;
    this.btnClearHistory = btnClearHistory;
    this.btnHistory = btnHistory;
    this.btnOk = btnOk;
    this.btnReloadOptimize = btnReloadOptimize;
    this.etFakePrompt = etFakePrompt;
    this.etPrompt = etPrompt;
    this.ivOptimizing = ivOptimizing;
    this.lyOptimizeStatus = lyOptimizeStatus;
    this.lyPromptList = lyPromptList;
    this.lyTitle = lyTitle;
    this.tvMaxLength = tvMaxLength;
    this.tvOptimizeStatus = tvOptimizeStatus;
    this.tvPrompt0 = tvPrompt0;
    this.tvPrompt1 = tvPrompt1;
    this.tvPrompt2 = tvPrompt2;
  }

  /**
   * Returns the root that was passed to bind, not a parent it may have been added to.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * With a null parent and no attachment, the caller must place the returned root in a view
   * hierarchy itself.
   */
  @NonNull
  public static DialogMagicFillPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMagicFillPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's own root; with attachment it
    // would return the parent, and the cast in bind would fail. Passing the parent still gives the
    // root matching layout params.
    View root = inflater.inflate(R.layout.dialog_magic_fill_prompt, parent, false);
    // Only this branch touches parent, so a null parent is fine when attachToParent is false and
    // leads to NullPointerException when it is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the same order as the fields. Each result is cast to the declared type, for
   * example CustomTextView for btnOk and CustomEditView for both edit fields. A view of another
   * class under the same id therefore throws ClassCastException rather than the missing-view
   * error.
   */
  @NonNull
  public static DialogMagicFillPromptBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_ai_optimize;
      LinearLayout btnAiOptimize = ViewBindings.findChildViewById(rootView, id);
      if (btnAiOptimize == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      FrameLayout btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_clear_history;
      LinearLayout btnClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistory == null) {
        break missingId;
      }

      id = R.id.btn_history;
      LinearLayout btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      CustomTextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btn_reload_optimize;
      LinearLayout btnReloadOptimize = ViewBindings.findChildViewById(rootView, id);
      if (btnReloadOptimize == null) {
        break missingId;
      }

      id = R.id.et_fake_prompt;
      CustomEditView etFakePrompt = ViewBindings.findChildViewById(rootView, id);
      if (etFakePrompt == null) {
        break missingId;
      }

      id = R.id.et_prompt;
      CustomEditView etPrompt = ViewBindings.findChildViewById(rootView, id);
      if (etPrompt == null) {
        break missingId;
      }

      id = R.id.iv_optimizing;
      // Assigning to AnimatedShapeImageView needs the view under iv_optimizing to be that class or
      // a subclass of it.
      AnimatedShapeImageView ivOptimizing = ViewBindings.findChildViewById(rootView, id);
      if (ivOptimizing == null) {
        break missingId;
      }

      id = R.id.ly_optimize_status;
      FrameLayout lyOptimizeStatus = ViewBindings.findChildViewById(rootView, id);
      if (lyOptimizeStatus == null) {
        break missingId;
      }

      id = R.id.ly_prompt_list;
      LinearLayout lyPromptList = ViewBindings.findChildViewById(rootView, id);
      if (lyPromptList == null) {
        break missingId;
      }

      id = R.id.ly_title;
      LinearLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }

      id = R.id.tv_max_length;
      CustomTextView tvMaxLength = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxLength == null) {
        break missingId;
      }

      id = R.id.tv_optimize_status;
      CustomTextView tvOptimizeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOptimizeStatus == null) {
        break missingId;
      }

      // tv_prompt0, tv_prompt1 and tv_prompt2 are each required. If tv_prompt1 is absent, binding
      // stops here with id set to R.id.tv_prompt1, even though tv_prompt0 was found.
      id = R.id.tv_prompt0;
      CustomTextView tvPrompt0 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt0 == null) {
        break missingId;
      }

      id = R.id.tv_prompt1;
      CustomTextView tvPrompt1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt1 == null) {
        break missingId;
      }

      id = R.id.tv_prompt2;
      CustomTextView tvPrompt2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt2 == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeed. The root cast assumes the layout's top
      // element is a FrameLayout.
      return new DialogMagicFillPromptBinding((FrameLayout) rootView, btnAiOptimize, btnBack,
          btnClear, btnClearHistory, btnHistory, btnOk, btnReloadOptimize, etFakePrompt, etPrompt,
          ivOptimizing, lyOptimizeStatus, lyPromptList, lyTitle, tvMaxLength, tvOptimizeStatus,
          tvPrompt0, tvPrompt1, tvPrompt2);
    }
    // Uses whichever id the failed check left in id; getResourceName gives its package:type/name
    // string.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception text is the StringDecoder result followed by that resource name.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
