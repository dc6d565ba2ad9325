/*
 * Binds the locked magic-fill result panel: a LinearLayout root with a generate control, a title
 * container and a title text view. bind resolves all three ids in order and builds the binding
 * only when every lookup succeeds. Otherwise it throws with the resource name of the first id it
 * could not find.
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

public final class LayoutResultOtherLockedMagicFillBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from btn_generate. It is a LinearLayout, not a Button widget.
   */
  @NonNull
  public final LinearLayout generateButton;

  /**
   * Bound from ly_title. It is the LinearLayout that holds the title, separate from the title text
   * view itself.
   */
  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final CustomTextView title;

  /**
   * Parameters follow the layout id names and the fields use other names: btnGenerate goes to
   * generateButton, lyTitle to titleLayout and tvTitle to title. Keep this mapping in step if a
   * view is added.
   */
  private LayoutResultOtherLockedMagicFillBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnGenerate, @NonNull LinearLayout lyTitle,
      @NonNull CustomTextView tvTitle) {
    this.rootView = rootView;
    this.generateButton = btnGenerate;
    this.titleLayout = lyTitle;
    this.title = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResultOtherLockedMagicFillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResultOtherLockedMagicFillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so bind receives its own root. parent, if given,
    // only contributes layout parameters until the optional manual addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_result_other_locked_magic_fill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResultOtherLockedMagicFillBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btn_generate, then ly_title, then tv_title. For example, if only ly_title is
    // absent, the first check passes, the second breaks out and the message names ly_title.
    missingId: {
      id = R.id.btn_generate;
      LinearLayout btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.ly_title;
      LinearLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Argument order matches the constructor parameters, not the field declaration order. A
      // LinearLayout root is required or the cast throws.
      return new LayoutResultOtherLockedMagicFillBinding((LinearLayout) rootView, btnGenerate,
          lyTitle, tvTitle);
    }
    // The message combines the decoded prefix with the resource name of the id held when the block
    // was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
