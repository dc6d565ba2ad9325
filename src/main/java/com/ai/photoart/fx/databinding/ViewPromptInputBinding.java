/*
 * Gives typed access to the children of the view_prompt_input layout. It expects the same six
 * child ids, with the same types, as ViewPromptInputAtBinding, but inflates a different layout
 * resource. inflate always ends in bind, and bind either returns a fully populated instance or
 * throws a NullPointerException naming the missing child. The instance keeps no other state, so
 * several bindings can share one root view and all of them refer to the same child views.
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
import com.ai.photoart.fx.widget.CustomEditView;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class ViewPromptInputBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout without checking, so getRoot can declare that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout btnAssistant;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final CustomEditView etPrompt;

  @NonNull
  public final ImageView ivAssistant;

  @NonNull
  public final CustomTextView tvAssistant;

  @NonNull
  public final CustomTextView tvCount;

  private ViewPromptInputBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout btnAssistant, @NonNull ImageView btnClear,
      @NonNull CustomEditView etPrompt, @NonNull ImageView ivAssistant,
      @NonNull CustomTextView tvAssistant, @NonNull CustomTextView tvCount) {
    this.rootView = rootView;
    this.btnAssistant = btnAssistant;
    this.btnClear = btnClear;
    this.etPrompt = etPrompt;
    this.ivAssistant = ivAssistant;
    this.tvAssistant = tvAssistant;
    this.tvCount = tvCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPromptInputBinding inflate(@NonNull LayoutInflater inflater) {
    // This is a shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPromptInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only decides the root's layout params here, because attaching is
    // left to the explicit addView that follows. attachToParent set to true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.view_prompt_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPromptInputBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error message.
    int id;
    // Leaving this block early skips the constructor and falls through to the throw; id holds
    // whichever lookup failed first in the order below.
    missingId: {
      id = R.id.btn_assistant;
      // A root view that is not a ViewGroup has no children, so this first lookup returns null and
      // btn_assistant is reported as missing.
      LinearLayout btnAssistant = ViewBindings.findChildViewById(rootView, id);
      if (btnAssistant == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.et_prompt;
      CustomEditView etPrompt = ViewBindings.findChildViewById(rootView, id);
      if (etPrompt == null) {
        break missingId;
      }

      id = R.id.iv_assistant;
      ImageView ivAssistant = ViewBindings.findChildViewById(rootView, id);
      if (ivAssistant == null) {
        break missingId;
      }

      id = R.id.tv_assistant;
      CustomTextView tvAssistant = ViewBindings.findChildViewById(rootView, id);
      if (tvAssistant == null) {
        break missingId;
      }

      // tv_count is checked last, so it is reported only when the five earlier ids were all found.
      id = R.id.tv_count;
      CustomTextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      return new ViewPromptInputBinding((FrameLayout) rootView, btnAssistant, btnClear, etPrompt,
          ivAssistant, tvAssistant, tvCount);
    }
    // The resource name is looked up only on failure, so a successful bind does no string work.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "")
            .concat(missingId));
  }
}
