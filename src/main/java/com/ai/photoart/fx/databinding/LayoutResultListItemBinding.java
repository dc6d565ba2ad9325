/*
 * Binds a single result-list row: a LinearLayout root with one CustomTextView, resolved through
 * bind and exposed as the text field. Both inflate overloads inflate the row layout and hand its
 * root to bind.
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

public final class LayoutResultListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Taken from the tv_text id. It is non-null on any constructed instance.
   */
  @NonNull
  public final CustomTextView text;

  private LayoutResultListItemBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResultListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResultListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached so bind gets the row root itself. When attachToParent is
    // true, it is added to parent afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_result_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResultListItemBinding bind(@NonNull View rootView) {
    int id;
    // Only one id is checked. A null result leaves id as tv_text and jumps to the throw.
    missingId: {
      id = R.id.tv_text;
      CustomTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the view passed to bind is not a LinearLayout.
      return new LayoutResultListItemBinding((LinearLayout) rootView, text);
    }
    // The resource name of tv_text is appended to the decoded prefix to form the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
