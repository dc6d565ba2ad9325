/*
 * View binding for the audio-trim activity layout, whose root is a FrameLayout holding thirteen
 * required child views. inflate builds the view tree and hands it to bind. bind looks up each
 * child by id in a fixed order and either returns a binding holding all of them or throws naming
 * the first id it could not find. The fields are final and set once in the private constructor, so
 * a binding always refers to the tree it was created from.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.AudioWaveformView;
import com.ai.photoart.fx.widget.CustomButtonView;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ActivityAudioTrimBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CustomButtonView btnContinue;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final AudioWaveformView flClip;

  @NonNull
  public final ImageView ivCompressingClose;

  @NonNull
  public final ShapeableImageView ivCover;

  @NonNull
  public final ConstraintLayout lyBottom;

  @NonNull
  public final ConstraintLayout lyContainer;

  @NonNull
  public final FrameLayout lyLoadingContainer;

  @NonNull
  public final LinearLayout lyTitle;

  @NonNull
  public final CustomTextView tvClipTime;

  @NonNull
  public final CustomTextView tvLoading;

  @NonNull
  public final CustomTextView tvTitle;

  private ActivityAudioTrimBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull CustomButtonView btnContinue, @NonNull ImageView btnPlayPause,
      @NonNull AudioWaveformView flClip, @NonNull ImageView ivCompressingClose,
      @NonNull ShapeableImageView ivCover, @NonNull ConstraintLayout lyBottom,
      @NonNull ConstraintLayout lyContainer, @NonNull FrameLayout lyLoadingContainer,
      @NonNull LinearLayout lyTitle, @NonNull CustomTextView tvClipTime,
      @NonNull CustomTextView tvLoading, @NonNull CustomTextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnContinue = btnContinue;
    this.btnPlayPause = btnPlayPause;
    this.flClip = flClip;
    this.ivCompressingClose = ivCompressingClose;
    this.ivCover = ivCover;
    this.lyBottom = lyBottom;
    this.lyContainer = lyContainer;
    this.lyLoadingContainer = lyLoadingContainer;
    this.lyTitle = lyTitle;
    this.tvClipTime = tvClipTime;
    this.tvLoading = tvLoading;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioTrimBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioTrimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false so that the returned root is the layout's own root
    // view rather than the parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_audio_trim, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioTrimBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    // The id variable is written just before each lookup, so when a break happens it still holds
    // the id of the view that was missing.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById searches the subtree under rootView; a null result means this layout
      // version lacks the view.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      CustomButtonView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.fl_clip;
      AudioWaveformView flClip = ViewBindings.findChildViewById(rootView, id);
      if (flClip == null) {
        break missingId;
      }

      id = R.id.iv_compressing_close;
      ImageView ivCompressingClose = ViewBindings.findChildViewById(rootView, id);
      if (ivCompressingClose == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.ly_bottom;
      ConstraintLayout lyBottom = ViewBindings.findChildViewById(rootView, id);
      if (lyBottom == null) {
        break missingId;
      }

      id = R.id.ly_container;
      ConstraintLayout lyContainer = ViewBindings.findChildViewById(rootView, id);
      if (lyContainer == null) {
        break missingId;
      }

      id = R.id.ly_loading_container;
      FrameLayout lyLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (lyLoadingContainer == null) {
        break missingId;
      }

      id = R.id.ly_title;
      LinearLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }

      id = R.id.tv_clip_time;
      CustomTextView tvClipTime = ViewBindings.findChildViewById(rootView, id);
      if (tvClipTime == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      CustomTextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; any other root type fails here with a
      // ClassCastException rather than the missing-view error.
      return new ActivityAudioTrimBinding((FrameLayout) rootView, btnBack, btnContinue, btnPlayPause,
          flClip, ivCompressingClose, ivCover, lyBottom, lyContainer, lyLoadingContainer, lyTitle,
          tvClipTime, tvLoading, tvTitle);
    }
    // Turns the numeric id into its resource name so the exception message identifies which view
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown because a required view would otherwise be stored as null
    // in a non-null field.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
