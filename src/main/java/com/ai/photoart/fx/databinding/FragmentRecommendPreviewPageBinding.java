/*
 * Inflates or wraps the recommend preview page layout and holds typed references to its twelve
 * child views and its LinearLayout root. Both inflate overloads end in bindView. bindView looks up
 * each child by id in a fixed order and returns a binding only when every lookup succeeds. The
 * first id that is not found stops the search and is named in a NullPointerException. Callers then
 * use the public final fields for the children and getRoot() for the whole page.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.ai.photoart.fx.widget.VideoControlView;
import com.airbnb.lottie.LottieAnimationView;
import com.generator.art.ai.R;

public final class FragmentRecommendPreviewPageBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot(); it is the same view object given to bindView, cast
   * to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnExtend;

  @NonNull
  public final CustomTextView btnTryIt;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LottieAnimationView loadingView;

  @NonNull
  public final LinearLayout lyPrompt;

  @NonNull
  public final RecyclerView rvOriginPic;

  @NonNull
  public final CustomTextView tvBusiness;

  @NonNull
  public final CustomTextView tvPrompt;

  @NonNull
  public final CustomTextView tvTitle;

  @NonNull
  public final VideoControlView videoControlView;

  @NonNull
  public final ExoPlayerVideoView videoView;

  /**
   * Private, so instances come only from bindView, after every reference has been checked against
   * null.
   */
  private FragmentRecommendPreviewPageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnExtend, @NonNull CustomTextView btnTryIt,
      @NonNull FrameLayout content, @NonNull ImageView imageView,
      @NonNull LottieAnimationView loadingView, @NonNull LinearLayout lyPrompt,
      @NonNull RecyclerView rvOriginPic, @NonNull CustomTextView tvBusiness,
      @NonNull CustomTextView tvPrompt, @NonNull CustomTextView tvTitle,
      @NonNull VideoControlView videoControlView, @NonNull ExoPlayerVideoView videoView) {
    this.rootView = rootView;
    this.btnExtend = btnExtend;
    this.btnTryIt = btnTryIt;
    this.content = content;
    this.imageView = imageView;
    this.loadingView = loadingView;
    this.lyPrompt = lyPrompt;
    this.rvOriginPic = rvOriginPic;
    this.tvBusiness = tvBusiness;
    this.tvPrompt = tvPrompt;
    this.tvTitle = tvTitle;
    this.videoControlView = videoControlView;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecommendPreviewPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecommendPreviewPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so the inflater can build layout params from
    // it without adding the view. The addView below does the attaching, so a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_recommend_preview_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bindView(root);
  }

  @NonNull
  public static FragmentRecommendPreviewPageBinding bindView(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this labelled block and skips the return, so control reaches
    // the throw below with id still holding the id that was not found. For example, if btn_try_it
    // is absent, id is R.id.btn_try_it and the ten later ids are never searched.
    missingId: {
      id = R.id.btn_extend;
      ImageView btnExtend = ViewBindings.findChildViewById(rootView, id);
      if (btnExtend == null) {
        break missingId;
      }

      id = R.id.btn_try_it;
      CustomTextView btnTryIt = ViewBindings.findChildViewById(rootView, id);
      if (btnTryIt == null) {
        break missingId;
      }

      // This one lookup reads its id from a library's R class rather than the app's own R, unlike
      // every other lookup here.
      id = com.appsflyer.R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LottieAnimationView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.ly_prompt;
      LinearLayout lyPrompt = ViewBindings.findChildViewById(rootView, id);
      if (lyPrompt == null) {
        break missingId;
      }

      id = R.id.rv_origin_pic;
      RecyclerView rvOriginPic = ViewBindings.findChildViewById(rootView, id);
      if (rvOriginPic == null) {
        break missingId;
      }

      id = R.id.tv_business;
      CustomTextView tvBusiness = ViewBindings.findChildViewById(rootView, id);
      if (tvBusiness == null) {
        break missingId;
      }

      id = R.id.tv_prompt;
      CustomTextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_control_view;
      VideoControlView videoControlView = ViewBindings.findChildViewById(rootView, id);
      if (videoControlView == null) {
        break missingId;
      }

      id = R.id.video_view;
      ExoPlayerVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast needs the bound view to be a LinearLayout; any other root type fails here with
      // ClassCastException rather than the missing-view exception.
      return new FragmentRecommendPreviewPageBinding((LinearLayout) rootView, btnExtend, btnTryIt,
          content, imageView, loadingView, lyPrompt, rvOriginPic, tvBusiness, tvPrompt, tvTitle,
          videoControlView, videoView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, and throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is whatever StringDecoder.decode returns, with the missing view's resource name
    // appended.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
