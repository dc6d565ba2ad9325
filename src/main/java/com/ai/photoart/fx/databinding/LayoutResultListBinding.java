/*
 * Binds the result-list layout: a LinearLayout root holding a child container and a title text
 * view, both resolved by id and exposed as fields. Callers either inflate through one of the
 * overloads or pass an existing view to bind. The one-argument inflate uses no parent and does not
 * attach.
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

public final class LayoutResultListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Child LinearLayout found under the list_container id.
   */
  @NonNull
  public final LinearLayout listContainer;

  /**
   * Resolved from tv_title, so the field name differs from the layout id.
   */
  @NonNull
  public final CustomTextView title;

  private LayoutResultListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout listContainer, @NonNull CustomTextView title) {
    this.rootView = rootView;
    this.listContainer = listContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResultListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching afterwards keeps the returned view as the layout root while
    // parent still provides layout parameters. A true attachToParent with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_result_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResultListBinding bind(@NonNull View rootView) {
    int id;
    // Ids are checked in a fixed order, list_container then tv_title. The first null breaks out
    // with id naming that view, so a layout missing both reports list_container.
    missingId: {
      id = R.id.list_container;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutResultListBinding((LinearLayout) rootView, listContainer, title);
    }
    // Builds the message from the decoded prefix plus the resource name of the id that failed,
    // then throws.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
