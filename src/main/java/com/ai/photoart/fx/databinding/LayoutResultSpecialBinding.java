/*
 * Binds the special result section: a LinearLayout root with a content container, an included
 * locked-half layout, a title row and a second container. bind resolves each id in turn. For the
 * included layout, it wraps the found view in its own binding class before continuing. Any missing
 * view, or any failure inside the nested bind, ends binding with an exception rather than a
 * partial instance.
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

public final class LayoutResultSpecialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  /**
   * Nested binding built from the view found under the layout_locked_half id, not a plain view.
   */
  @NonNull
  public final LayoutResultSpecialLockedHalfBinding layoutLockedHalf;

  /**
   * Child LinearLayout under the subs_container id.
   */
  @NonNull
  public final LinearLayout subsContainer;

  /**
   * Bound from ly_title. It holds the title text view exposed separately as title.
   */
  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final CustomTextView title;

  /**
   * Parameter order is lyTitle before subsContainer, while the fields are declared the other way
   * round. Callers of this constructor must follow the parameter order.
   */
  private LayoutResultSpecialBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container,
      @NonNull LayoutResultSpecialLockedHalfBinding layoutLockedHalf,
      @NonNull LinearLayout lyTitle, @NonNull LinearLayout subsContainer,
      @NonNull CustomTextView tvTitle) {
    this.rootView = rootView;
    this.container = container;
    this.layoutLockedHalf = layoutLockedHalf;
    this.titleLayout = lyTitle;
    this.subsContainer = subsContainer;
    this.title = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResultSpecialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResultSpecialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the section root. When attachToParent is true, the view
    // is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.layout_result_special, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResultSpecialBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The included layout is looked up as a plain View, because it gets its typed form only from
      // the nested bind below.
      id = R.id.layout_locked_half;
      View layoutLockedHalf = ViewBindings.findChildViewById(rootView, id);
      if (layoutLockedHalf == null) {
        break missingId;
      }
      // Runs the nested binding's own lookups before ly_title, subs_container and tv_title are
      // checked. A failure there propagates out of this bind instead of reaching the throw below.
      LayoutResultSpecialLockedHalfBinding binding_layoutLockedHalf = LayoutResultSpecialLockedHalfBinding.bind(layoutLockedHalf);

      id = R.id.ly_title;
      LinearLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }

      // For example, if container, layout_locked_half and ly_title resolve but subs_container does
      // not, the block is left with id at subs_container, and that name appears in the message.
      id = R.id.subs_container;
      LinearLayout subsContainer = ViewBindings.findChildViewById(rootView, id);
      if (subsContainer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Arguments are in constructor order. The root must be a LinearLayout or the cast throws.
      return new LayoutResultSpecialBinding((LinearLayout) rootView, container,
          binding_layoutLockedHalf, lyTitle, subsContainer, tvTitle);
    }
    // Reports the id held when the labeled block was left, appended to the decoded prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
