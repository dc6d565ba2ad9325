/*
 * Binds the layout_result_special_text layout, a LinearLayout root with two CustomTextViews for
 * text and title. The inflate overloads create the tree and delegate to bind. Bind looks up
 * tv_text then tv_title among the root's children and wraps them with the root, throwing on the
 * first one missing.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class LayoutResultSpecialTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView tvText;

  @NonNull
  public final CustomTextView tvTitle;

  private LayoutResultSpecialTextBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView tvText, @NonNull CustomTextView tvTitle) {
    this.rootView = rootView;
    this.tvText = tvText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResultSpecialTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResultSpecialTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params here without attachment; the conditional addView attaches
    // afterwards so the method still returns a binding over the inflated root. Parent must not be
    // null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_result_special_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResultSpecialTextBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.tv_text;
      CustomTextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // If tv_text was found but tv_title is missing, id now holds R.id.tv_title, and the thrown
      // message names tv_title.
      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new LayoutResultSpecialTextBinding((LinearLayout) rootView, tvText, tvTitle);
    }
    // The message is the decoded prefix plus the full resource name of the first absent id, taken
    // from the root's resources.
    String missingId = StringDecoder.decode("", "");
    missingId = missingId.concat(rootView.getResources().getResourceName(id));
    throw new NullPointerException(missingId);
  }
}
