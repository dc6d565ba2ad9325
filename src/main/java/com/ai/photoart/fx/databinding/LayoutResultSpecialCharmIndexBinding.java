/*
 * Binds the charm-index result card: a LinearLayout root containing an image, a ConstraintLayout
 * frame and three text views, exposed under names that differ from their layout ids. bind looks up
 * the five ids in a fixed order and constructs the binding only when all are found. The
 * constructor takes its views in that lookup order rather than in field order.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class LayoutResultSpecialCharmIndexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from tv_beats.
   */
  @NonNull
  public final CustomTextView beats;

  /**
   * Bound from iv_img.
   */
  @NonNull
  public final ShapeableImageView image;

  /**
   * Bound from tv_level.
   */
  @NonNull
  public final CustomTextView level;

  /**
   * ConstraintLayout bound from ly_frame.
   */
  @NonNull
  public final ConstraintLayout frame;

  /**
   * Bound from tv_value.
   */
  @NonNull
  public final CustomTextView value;

  /**
   * Parameters follow lookup order: image, frame, beats, level, value. The body assigns them to
   * fields declared in a different order. A new view must be inserted at the same position here
   * and in the call in bind.
   */
  private LayoutResultSpecialCharmIndexBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView ivImg, @NonNull ConstraintLayout lyFrame,
      @NonNull CustomTextView tvBeats, @NonNull CustomTextView tvLevel,
      @NonNull CustomTextView tvValue) {
    this.rootView = rootView;
    this.beats = tvBeats;
    this.image = ivImg;
    this.level = tvLevel;
    this.frame = lyFrame;
    this.value = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutResultSpecialCharmIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResultSpecialCharmIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the card root that bind expects. parent, if any,
    // provides layout parameters and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_result_special_charm_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutResultSpecialCharmIndexBinding bind(@NonNull View rootView) {
    int id;
    // Order is iv_img, ly_frame, tv_beats, tv_level, tv_value. For example, a card lacking
    // tv_level passes three checks and then breaks out with id equal to tv_level.
    missingId: {
      id = R.id.iv_img;
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.ly_frame;
      ConstraintLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.tv_beats;
      CustomTextView beats = ViewBindings.findChildViewById(rootView, id);
      if (beats == null) {
        break missingId;
      }

      id = R.id.tv_level;
      CustomTextView level = ViewBindings.findChildViewById(rootView, id);
      if (level == null) {
        break missingId;
      }

      id = R.id.tv_value;
      CustomTextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Arguments match the constructor's parameter order, not the field order. A non-LinearLayout
      // root throws ClassCastException.
      return new LayoutResultSpecialCharmIndexBinding((LinearLayout) rootView, image, frame, beats,
          level, value);
    }
    // The decoded prefix plus the resource name of the failing id becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
