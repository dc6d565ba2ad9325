/*
 * Gives typed, non-null references to the views of the fragment_home_creation_video_frames layout,
 * so calling code needs no id lookups of its own. Either inflate overload inflates that layout and
 * passes the tree to bind. bind looks up 22 child ids one after another, casts the root to
 * LinearLayout and hands everything to the private constructor. If any id is not found, bind
 * throws instead of building a partial binding, so every returned instance has all fields set. All
 * fields are final and are written once, in the constructor.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputView;
import com.ai.photoart.fx.widget.CustomButtonView;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

/**
 * Implements ViewBinding so generic code can get the inflated root through getRoot without knowing
 * this concrete type.
 */
public final class FragmentHomeCreationVideoFramesBinding implements ViewBinding {
  /**
   * The root of the inflated tree. It is not looked up by id but taken from the view given to bind
   * and cast to LinearLayout there.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is filled from a successful lookup in bind, so the NonNull annotations
   * hold for every instance bind returns.
   */
  @NonNull
  public final ImageView btnClearEnd;

  @NonNull
  public final ImageView btnClearStart;

  @NonNull
  public final CustomButtonView btnGenerate;

  @NonNull
  public final ImageView btnSwitch;

  @NonNull
  public final ImageView ivImageEnd;

  @NonNull
  public final ImageView ivImageStart;

  @NonNull
  public final LinearLayout lyBottom;

  @NonNull
  public final LinearLayout lyEmptyEnd;

  @NonNull
  public final LinearLayout lyEmptyStart;

  @NonNull
  public final CardView lyEnd;

  @NonNull
  public final ConstraintLayout lyFrames;

  @NonNull
  public final FrameLayout lyImageEnd;

  @NonNull
  public final FrameLayout lyImageStart;

  @NonNull
  public final CardView lyStart;

  @NonNull
  public final ConstraintLayout lyVideoTop;

  @NonNull
  public final View maskBottomGradient;

  @NonNull
  public final OutputConfigView outputConfigView;

  @NonNull
  public final PromptInputView promptInputView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Space spaceBottom;

  @NonNull
  public final Space spaceTop;

  @NonNull
  public final ExoPlayerVideoView videoTop;

  /**
   * Private, so bind, which checks every view first, is the only way to create an instance; the
   * constructor only stores the references it is given.
   */
  private FragmentHomeCreationVideoFramesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnClearEnd, @NonNull ImageView btnClearStart,
      @NonNull CustomButtonView btnGenerate, @NonNull ImageView btnSwitch,
      @NonNull ImageView ivImageEnd, @NonNull ImageView ivImageStart,
      @NonNull LinearLayout lyBottom, @NonNull LinearLayout lyEmptyEnd,
      @NonNull LinearLayout lyEmptyStart, @NonNull CardView lyEnd,
      @NonNull ConstraintLayout lyFrames, @NonNull FrameLayout lyImageEnd,
      @NonNull FrameLayout lyImageStart, @NonNull CardView lyStart,
      @NonNull ConstraintLayout lyVideoTop, @NonNull View maskBottomGradient,
      @NonNull OutputConfigView outputConfigView, @NonNull PromptInputView promptInputView,
      @NonNull NestedScrollView scrollView, @NonNull Space spaceBottom, @NonNull Space spaceTop,
      @NonNull ExoPlayerVideoView videoTop) {
    this.rootView = rootView;
    this.btnClearEnd = btnClearEnd;
    this.btnClearStart = btnClearStart;
    this.btnGenerate = btnGenerate;
    this.btnSwitch = btnSwitch;
    this.ivImageEnd = ivImageEnd;
    this.ivImageStart = ivImageStart;
    this.lyBottom = lyBottom;
    this.lyEmptyEnd = lyEmptyEnd;
    this.lyEmptyStart = lyEmptyStart;
    this.lyEnd = lyEnd;
    this.lyFrames = lyFrames;
    this.lyImageEnd = lyImageEnd;
    this.lyImageStart = lyImageStart;
    this.lyStart = lyStart;
    this.lyVideoTop = lyVideoTop;
    this.maskBottomGradient = maskBottomGradient;
    this.outputConfigView = outputConfigView;
    this.promptInputView = promptInputView;
    this.scrollView = scrollView;
    this.spaceBottom = spaceBottom;
    this.spaceTop = spaceTop;
    this.videoTop = videoTop;
  }

  /**
   * Returns the same object that was passed to bind, typed as LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout_* attributes have no
   * parent to build LayoutParams from, and the caller must add the view itself.
   */
  @NonNull
  public static FragmentHomeCreationVideoFramesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to LayoutInflater only so it can build matching LayoutParams for the root.
   * Attaching is done here with addView rather than by the inflater, and with attachToParent true
   * a null parent makes addView throw NullPointerException.
   */
  @NonNull
  public static FragmentHomeCreationVideoFramesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than the parent,
    // which bind needs in order to find and cast the views.
    View root = inflater.inflate(R.layout.fragment_home_creation_video_frames, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root is a LinearLayout and which contains every required id. Lookups
   * go through ViewBindings.findChildViewById, which searches the root's descendants but not the
   * root itself.
   */
  @NonNull
  public static FragmentHomeCreationVideoFramesBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing id is reported below.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with break, while
    // id keeps the value assigned just before that lookup.
    missingId: {
      // Ids are checked in this fixed order and id is set before each lookup. If both ly_end and
      // video_top were missing, the break at the ly_end check leaves id equal to R.id.ly_end, so
      // only that name appears in the message.
      id = R.id.btn_clear_end;
      ImageView btnClearEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnClearEnd == null) {
        break missingId;
      }

      id = R.id.btn_clear_start;
      ImageView btnClearStart = ViewBindings.findChildViewById(rootView, id);
      if (btnClearStart == null) {
        break missingId;
      }

      id = R.id.btn_generate;
      CustomButtonView btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.btn_switch;
      ImageView btnSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitch == null) {
        break missingId;
      }

      id = R.id.iv_image_end;
      ImageView ivImageEnd = ViewBindings.findChildViewById(rootView, id);
      if (ivImageEnd == null) {
        break missingId;
      }

      id = R.id.iv_image_start;
      ImageView ivImageStart = ViewBindings.findChildViewById(rootView, id);
      if (ivImageStart == null) {
        break missingId;
      }

      id = R.id.ly_bottom;
      LinearLayout lyBottom = ViewBindings.findChildViewById(rootView, id);
      if (lyBottom == null) {
        break missingId;
      }

      id = R.id.ly_empty_end;
      LinearLayout lyEmptyEnd = ViewBindings.findChildViewById(rootView, id);
      if (lyEmptyEnd == null) {
        break missingId;
      }

      id = R.id.ly_empty_start;
      LinearLayout lyEmptyStart = ViewBindings.findChildViewById(rootView, id);
      if (lyEmptyStart == null) {
        break missingId;
      }

      id = R.id.ly_end;
      CardView lyEnd = ViewBindings.findChildViewById(rootView, id);
      if (lyEnd == null) {
        break missingId;
      }

      id = R.id.ly_frames;
      ConstraintLayout lyFrames = ViewBindings.findChildViewById(rootView, id);
      if (lyFrames == null) {
        break missingId;
      }

      id = R.id.ly_image_end;
      FrameLayout lyImageEnd = ViewBindings.findChildViewById(rootView, id);
      if (lyImageEnd == null) {
        break missingId;
      }

      id = R.id.ly_image_start;
      FrameLayout lyImageStart = ViewBindings.findChildViewById(rootView, id);
      if (lyImageStart == null) {
        break missingId;
      }

      id = R.id.ly_start;
      CardView lyStart = ViewBindings.findChildViewById(rootView, id);
      if (lyStart == null) {
        break missingId;
      }

      id = R.id.ly_video_top;
      ConstraintLayout lyVideoTop = ViewBindings.findChildViewById(rootView, id);
      if (lyVideoTop == null) {
        break missingId;
      }

      id = R.id.mask_bottom_gradient;
      View maskBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (maskBottomGradient == null) {
        break missingId;
      }

      id = R.id.output_config_view;
      OutputConfigView outputConfigView = ViewBindings.findChildViewById(rootView, id);
      if (outputConfigView == null) {
        break missingId;
      }

      id = R.id.prompt_input_view;
      PromptInputView promptInputView = ViewBindings.findChildViewById(rootView, id);
      if (promptInputView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.space_bottom;
      Space spaceBottom = ViewBindings.findChildViewById(rootView, id);
      if (spaceBottom == null) {
        break missingId;
      }

      id = R.id.space_top;
      Space spaceTop = ViewBindings.findChildViewById(rootView, id);
      if (spaceTop == null) {
        break missingId;
      }

      id = R.id.video_top;
      ExoPlayerVideoView videoTop = ViewBindings.findChildViewById(rootView, id);
      if (videoTop == null) {
        break missingId;
      }

      // Reached only after all 22 lookups succeed. The cast throws ClassCastException if the given
      // root is not a LinearLayout.
      return new FragmentHomeCreationVideoFramesBinding((LinearLayout) rootView, btnClearEnd,
          btnClearStart, btnGenerate, btnSwitch, ivImageEnd, ivImageStart, lyBottom, lyEmptyEnd,
          lyEmptyStart, lyEnd, lyFrames, lyImageEnd, lyImageStart, lyStart, lyVideoTop,
          maskBottomGradient, outputConfigView, promptInputView, scrollView, spaceBottom, spaceTop,
          videoTop);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, for example one
    // ending in id/video_top, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the NonNull contract of bind, which has no other way to report a missing
    // view. The message is the string from StringDecoder.decode followed by the resource name.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
