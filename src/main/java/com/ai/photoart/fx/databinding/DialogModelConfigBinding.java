/*
 * Binds the dialog_model_config layout, whose root is a LinearLayout, to three public fields: an
 * OutputConfigView, a Material TabLayout and a FrameLayout container. Views are created through
 * inflate and resolved in bind. bind constructs the binding only if all three ids resolve, and
 * otherwise throws a NullPointerException naming the first missing one.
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
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

public final class DialogModelConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final OutputConfigView outputConfigView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final FrameLayout tabLayoutContainer;

  private DialogModelConfigBinding(@NonNull LinearLayout rootView,
      @NonNull OutputConfigView outputConfigView, @NonNull TabLayout tabLayout,
      @NonNull FrameLayout tabLayoutContainer) {
    this.root = rootView;
    this.outputConfigView = outputConfigView;
    this.tabLayout = tabLayout;
    this.tabLayoutContainer = tabLayoutContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so the root is neither given a parent's layout params nor attached.
   */
  @NonNull
  public static DialogModelConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogModelConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root that bind casts to
    // LinearLayout; attachment is done afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_model_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * These ids are camelCase, so each field name matches its id exactly. The cast at the end
   * requires rootView to be a LinearLayout.
   */
  @NonNull
  public static DialogModelConfigBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.outputConfigView;
      OutputConfigView outputConfigView = ViewBindings.findChildViewById(rootView, id);
      if (outputConfigView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tabLayoutContainer;
      FrameLayout tabLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutContainer == null) {
        break missingId;
      }

      // Only reached once outputConfigView, tabLayout and tabLayoutContainer have all been found.
      return new DialogModelConfigBinding((LinearLayout) rootView, outputConfigView, tabLayout,
          tabLayoutContainer);
    }
    // If tabLayout is missing, for example, id is R.id.tabLayout here and that name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
