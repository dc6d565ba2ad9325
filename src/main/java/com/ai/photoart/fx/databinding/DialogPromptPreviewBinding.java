/*
 * Binds the dialog_prompt_preview layout to typed references. The inflate overloads build the view
 * tree and hand its root to bind, which looks up the copy button and the prompt text by id. An
 * instance exists only when both views were found, so callers can read the public fields without
 * null checks. A missing id ends in a NullPointerException naming that id.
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
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class DialogPromptPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout btnCopy;

  @NonNull
  public final CustomTextView tvPrompt;

  private DialogPromptPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout btnCopy, @NonNull CustomTextView tvPrompt) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.tvPrompt = tvPrompt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPromptPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPromptPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself and uses parent only for
    // layout params. addView then attaches the root, so a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_prompt_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPromptPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id first, so a break leaves id naming the view that was not found. For
    // example, if btn_copy is absent the block exits before tv_prompt is ever searched.
    missingId: {
      id = R.id.btn_copy;
      FrameLayout btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.tv_prompt;
      CustomTextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt == null) {
        break missingId;
      }

      return new DialogPromptPreviewBinding((LinearLayout) rootView, btnCopy, tvPrompt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "") + missingId);
  }
}
