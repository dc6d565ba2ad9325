/*
 * Gives typed references to the views of the fragment_home_discover layout, whose root is a
 * CardView. The inflate overloads inflate that layout and call bind. bind finds six child views by
 * id and stops with a NullPointerException naming the first id it cannot find. Otherwise it passes
 * the cast root and the children to the private constructor.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomEditView;
import com.generator.art.ai.R;

public final class FragmentHomeDiscoverBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the CardView at the top of the tree and a different object from the
   * rootView field below.
   */
  @NonNull
  private final CardView root;

  @NonNull
  public final ImageView btnGenerate;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final LinearLayout lyInput;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Despite its name, this is a FrameLayout descendant carrying the id root_view, found by lookup
   * like the other children. It is not the root that getRoot returns.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CustomEditView tvInputPlaceHold;

  private FragmentHomeDiscoverBinding(@NonNull CardView root, @NonNull ImageView btnGenerate,
      @NonNull ImageView ivImage, @NonNull LinearLayout lyInput,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout rootView,
      @NonNull CustomEditView tvInputPlaceHold) {
    this.root = root;
    this.btnGenerate = btnGenerate;
    this.ivImage = ivImage;
    this.lyInput = lyInput;
    this.recyclerView = recyclerView;
    this.rootView = rootView;
    this.tvInputPlaceHold = tvInputPlaceHold;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return root;
  }

  @NonNull
  public static FragmentHomeDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's CardView root rather than the parent,
    // and bind requires that root.
    View root = inflater.inflate(R.layout.fragment_home_discover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeDiscoverBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.btn_generate;
      ImageView btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ly_input;
      LinearLayout lyInput = ViewBindings.findChildViewById(rootView, id);
      if (lyInput == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.root_view;
      // The trailing underscore keeps this local apart from the bind parameter rootView.
      // findChildViewById searches only below the root, so this is a child view with the id
      // root_view.
      FrameLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.tv_input_place_hold;
      CustomEditView tvInputPlaceHold = ViewBindings.findChildViewById(rootView, id);
      if (tvInputPlaceHold == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was given a root that is not a CardView.
      return new FragmentHomeDiscoverBinding((CardView) rootView, btnGenerate, ivImage, lyInput,
          recyclerView, rootView_, tvInputPlaceHold);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // As in the other checks, id still holds the first id whose lookup returned null, and its
    // resource name ends the exception message.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
