/*
 * Gives typed access to the children of the view_tab_item layout, whose root is a
 * ConstraintLayout. inflate and bind follow the same path as the other bindings: build or receive
 * the root, resolve each child by id in a fixed order, and construct the holder only when all
 * seven exist. Otherwise bind throws a NullPointerException carrying the resource name of the
 * first missing id. The fields are final, so the holder keeps the references it was built with.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class ViewTabItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final CustomTextView redBadge;

  /**
   * This is declared as a plain View, so the lookup accepts any view type with id red_dot.
   */
  @NonNull
  public final View redDot;

  @NonNull
  public final FrameLayout titleContainer;

  @NonNull
  public final CustomTextView tvTag;

  @NonNull
  public final CustomTextView tvTitleNormal;

  /**
   * Both title views are required, so a layout that provides only one of them fails to bind.
   */
  @NonNull
  public final CustomTextView tvTitleSelected;

  private ViewTabItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull CustomTextView redBadge, @NonNull View redDot,
      @NonNull FrameLayout titleContainer, @NonNull CustomTextView tvTag,
      @NonNull CustomTextView tvTitleNormal, @NonNull CustomTextView tvTitleSelected) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.redBadge = redBadge;
    this.redDot = redDot;
    this.titleContainer = titleContainer;
    this.tvTag = tvTag;
    this.tvTitleNormal = tvTitleNormal;
    this.tvTitleSelected = tvTitleSelected;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attachment to the addView below, while a non-null parent still supplies
    // the root's layout params.
    View root = inflater.inflate(R.layout.view_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTabItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error message.
    int id;
    // The seven lookups run in field order, and the first null one ends the block with id still
    // set to that child.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.red_badge;
      CustomTextView redBadge = ViewBindings.findChildViewById(rootView, id);
      if (redBadge == null) {
        break missingId;
      }

      id = R.id.red_dot;
      // Because the target type is View, this check can fail only when the id is absent, never
      // through a type mismatch.
      View redDot = ViewBindings.findChildViewById(rootView, id);
      if (redDot == null) {
        break missingId;
      }

      id = R.id.title_container;
      FrameLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_tag;
      CustomTextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tv_title_normal;
      CustomTextView tvTitleNormal = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleNormal == null) {
        break missingId;
      }

      id = R.id.tv_title_selected;
      CustomTextView tvTitleSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSelected == null) {
        break missingId;
      }

      // This cast requires the inflated root to be a ConstraintLayout; any other root throws a
      // ClassCastException here.
      return new ViewTabItemBinding((ConstraintLayout) rootView, ivIcon, redBadge, redDot,
          titleContainer, tvTag, tvTitleNormal, tvTitleSelected);
    }
    // This runs only after a break, when id names a child that was not found below rootView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "")
            .concat(missingId));
  }
}
