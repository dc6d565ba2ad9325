/*
 * Binds the dialog_recommend_pop_ups layout, whose FrameLayout root holds thirteen looked-up views
 * of several types, including a NativeView and two ConstraintLayouts. Both inflate overloads
 * funnel into bind, which resolves every id in a fixed order. The binding is built only when all
 * thirteen are present. Callers keep the returned object, read its public fields and use getRoot
 * for the outer view.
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
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;
import com.vellaria.ad.view.NativeView;

public final class DialogRecommendPopUpsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView btnClose;

  /**
   * Found with an id from a library's R class rather than the app's; see the matching step in
   * bind.
   */
  @NonNull
  public final FrameLayout content;

  @NonNull
  public final ConstraintLayout lyAdFrame;

  @NonNull
  public final LinearLayout lyBtnAdFrame;

  @NonNull
  public final ConstraintLayout lyMain;

  /**
   * The assignment in bind casts the found view to NativeView, so a view with this id of another
   * type throws ClassCastException instead of the missing-id error.
   */
  @NonNull
  public final NativeView nativeView;

  @NonNull
  public final CustomTextView tvButton;

  @NonNull
  public final CustomTextView tvButtonAdFrame;

  @NonNull
  public final CustomTextView tvDescAdFrame;

  @NonNull
  public final CustomTextView tvIntro;

  @NonNull
  public final CustomTextView tvTitle;

  @NonNull
  public final CustomTextView tvTitleAdFrame;

  private DialogRecommendPopUpsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull ImageView btnClose, @NonNull FrameLayout content,
      @NonNull ConstraintLayout lyAdFrame, @NonNull LinearLayout lyBtnAdFrame,
      @NonNull ConstraintLayout lyMain, @NonNull NativeView nativeView,
      @NonNull CustomTextView tvButton, @NonNull CustomTextView tvButtonAdFrame,
      @NonNull CustomTextView tvDescAdFrame, @NonNull CustomTextView tvIntro,
      @NonNull CustomTextView tvTitle, @NonNull CustomTextView tvTitleAdFrame) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnClose = btnClose;
    this.content = content;
    this.lyAdFrame = lyAdFrame;
    this.lyBtnAdFrame = lyBtnAdFrame;
    this.lyMain = lyMain;
    this.nativeView = nativeView;
    this.tvButton = tvButton;
    this.tvButtonAdFrame = tvButtonAdFrame;
    this.tvDescAdFrame = tvDescAdFrame;
    this.tvIntro = tvIntro;
    this.tvTitle = tvTitle;
    this.tvTitleAdFrame = tvTitleAdFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecommendPopUpsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: with no parent and nothing attached, the root carries no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecommendPopUpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the layout root that bind
    // expects. When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_recommend_pop_ups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecommendPopUpsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so after a break id still names the failed view. For
    // example, if ad_container and btn_close are both absent, the first step breaks and the
    // message reports ad_container.
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // This id is taken from com.appsflyer.R instead of the app's R, so the match depends on that
      // library's content id value.
      id = com.appsflyer.R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ly_ad_frame;
      ConstraintLayout lyAdFrame = ViewBindings.findChildViewById(rootView, id);
      if (lyAdFrame == null) {
        break missingId;
      }

      id = R.id.ly_btn_ad_frame;
      LinearLayout lyBtnAdFrame = ViewBindings.findChildViewById(rootView, id);
      if (lyBtnAdFrame == null) {
        break missingId;
      }

      id = R.id.ly_main;
      ConstraintLayout lyMain = ViewBindings.findChildViewById(rootView, id);
      if (lyMain == null) {
        break missingId;
      }

      id = R.id.native_view;
      NativeView nativeView = ViewBindings.findChildViewById(rootView, id);
      if (nativeView == null) {
        break missingId;
      }

      id = R.id.tv_button;
      CustomTextView tvButton = ViewBindings.findChildViewById(rootView, id);
      if (tvButton == null) {
        break missingId;
      }

      id = R.id.tv_button_ad_frame;
      CustomTextView tvButtonAdFrame = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonAdFrame == null) {
        break missingId;
      }

      id = R.id.tv_desc_ad_frame;
      CustomTextView tvDescAdFrame = ViewBindings.findChildViewById(rootView, id);
      if (tvDescAdFrame == null) {
        break missingId;
      }

      id = R.id.tv_intro;
      CustomTextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_ad_frame;
      CustomTextView tvTitleAdFrame = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleAdFrame == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeeded. The layout root must be a FrameLayout,
      // or the cast throws ClassCastException.
      return new DialogRecommendPopUpsBinding((FrameLayout) rootView, adContainer, btnClose,
          content, lyAdFrame, lyBtnAdFrame, lyMain, nativeView, tvButton, tvButtonAdFrame,
          tvDescAdFrame, tvIntro, tvTitle, tvTitleAdFrame);
    }
    // Only reached through a break. getResourceName turns the failed id into its package:type/name
    // form, which is appended to the decoded prefix to form the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "") + missingId);
  }
}
