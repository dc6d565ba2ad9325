/*
 * Binds the layout_sticker_view layout, a FrameLayout root holding two FrameLayouts named
 * compose_container and handle_container. The inflate overloads create the tree and call bind.
 * Bind resolves the two containers in that order and wraps them with the root, or throws a
 * NullPointerException naming the first container it could not find.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;

public final class LayoutStickerViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout composeContainer;

  @NonNull
  public final FrameLayout handleContainer;

  private LayoutStickerViewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout composeContainer, @NonNull FrameLayout handleContainer) {
    this.rootView = rootView;
    this.composeContainer = composeContainer;
    this.handleContainer = handleContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStickerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStickerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach false lets the root use parent's layout params, while the
    // explicit addView attaches it. The returned binding therefore always wraps the inflated root,
    // and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_sticker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStickerViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.compose_container;
      FrameLayout composeContainer = ViewBindings.findChildViewById(rootView, id);
      if (composeContainer == null) {
        break missingId;
      }

      // Reached only when compose_container was found; if this lookup fails, id points at
      // handle_container for the error message.
      id = R.id.handle_container;
      FrameLayout handleContainer = ViewBindings.findChildViewById(rootView, id);
      if (handleContainer == null) {
        break missingId;
      }

      // Because the cast comes after both lookups, a root that is not a FrameLayout throws
      // ClassCastException only when both containers exist.
      return new LayoutStickerViewBinding((FrameLayout) rootView, composeContainer,
          handleContainer);
    }
    // The message joins the decoded prefix with the resource name of the id held at the break.
    String missingId = StringDecoder.decode("", "");
    missingId = missingId.concat(rootView.getResources().getResourceName(id));
    throw new NullPointerException(missingId);
  }
}
