/*
 * Binds one key/value row: a LinearLayout root with two CustomTextViews, exposed as key and value.
 * Rows are produced through inflate or by calling bind on an inflated view, and bind requires both
 * text views to be present.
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

public final class LayoutResultPairsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from tv_key. It is non-null once the binding exists.
   */
  @NonNull
  public final CustomTextView key;

  /**
   * Bound from tv_value. It is non-null once the binding exists.
   */
  @NonNull
  public final CustomTextView value;

  private LayoutResultPairsItemBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView key, @NonNull CustomTextView value) {
    this.rootView = rootView;
    this.key = key;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResultPairsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResultPairsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach, so bind gets the row root. parent only supplies layout
    // parameters, and attaching afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_result_pairs_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResultPairsItemBinding bind(@NonNull View rootView) {
    int id;
    // tv_key is checked first and then tv_value. A row lacking tv_value still passes the first
    // check, then breaks out with id set to tv_value.
    missingId: {
      id = R.id.tv_key;
      CustomTextView key = ViewBindings.findChildViewById(rootView, id);
      if (key == null) {
        break missingId;
      }

      id = R.id.tv_value;
      CustomTextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout or the cast throws.
      return new LayoutResultPairsItemBinding((LinearLayout) rootView, key, value);
    }
    // The exception text is the decoded prefix followed by the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
