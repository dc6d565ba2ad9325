/*
 * Wraps activity_multi_face_upload, exposing twenty-five views under a ConstraintLayout root as
 * typed fields. These include an ad container and AdBannerView, buttons, three face image views, a
 * scroll view with its container, a Flow helper, a ViewPager with an IndicatorView, and several
 * text views. Either inflate overload builds the tree and sends its root to bind. bind resolves
 * each field by id and constructs the binding only after the last lookup succeeds, so no field of
 * a returned binding is null.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CreditView;
import com.ai.photoart.fx.widget.CustomButtonView;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.vellaria.ad.manager.AdBannerView;
import com.zhpan.indicator.IndicatorView;

public final class ActivityMultiFaceUploadBinding implements ViewBinding {
  /**
   * Root of the layout, reachable only through getRoot; unlike ActivityMainBinding there is no
   * public field holding the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout adContainer;

  @NonNull
  public final AdBannerView bannerView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CustomButtonView btnContinue;

  @NonNull
  public final ShapeableImageView btnFaceAdd;

  @NonNull
  public final ShapeableImageView btnFaceNone;

  @NonNull
  public final CreditView creditView;

  @NonNull
  public final ConstraintLayout facesContainer;

  @NonNull
  public final HorizontalScrollView facesScrollView;

  @NonNull
  public final Flow flow;

  @NonNull
  public final IndicatorView indicatorView;

  @NonNull
  public final ShapeableImageView ivFace0;

  @NonNull
  public final ShapeableImageView ivFace1;

  @NonNull
  public final ShapeableImageView ivFace2;

  @NonNull
  public final ConstraintLayout lyBottom;

  @NonNull
  public final ConstraintLayout lyMain;

  @NonNull
  public final ConstraintLayout lyRecentFaces;

  @NonNull
  public final LinearLayout lyTitle;

  @NonNull
  public final LinearLayout numIndicatorView;

  @NonNull
  public final CustomTextView tvPageIndex;

  @NonNull
  public final CustomTextView tvPageSize;

  @NonNull
  public final CustomTextView tvPageSizeFake;

  @NonNull
  public final CustomTextView tvSelectFace;

  @NonNull
  public final CustomTextView tvTitle;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Receives the cast root and the twenty-five views in the same order bind found them, and only
   * assigns fields.
   */
  private ActivityMultiFaceUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout adContainer, @NonNull AdBannerView bannerView,
      @NonNull ImageView btnBack, @NonNull CustomButtonView btnContinue,
      @NonNull ShapeableImageView btnFaceAdd, @NonNull ShapeableImageView btnFaceNone,
      @NonNull CreditView creditView, @NonNull ConstraintLayout facesContainer,
      @NonNull HorizontalScrollView facesScrollView, @NonNull Flow flow,
      @NonNull IndicatorView indicatorView, @NonNull ShapeableImageView ivFace0,
      @NonNull ShapeableImageView ivFace1, @NonNull ShapeableImageView ivFace2,
      @NonNull ConstraintLayout lyBottom, @NonNull ConstraintLayout lyMain,
      @NonNull ConstraintLayout lyRecentFaces, @NonNull LinearLayout lyTitle,
      @NonNull LinearLayout numIndicatorView, @NonNull CustomTextView tvPageIndex,
      @NonNull CustomTextView tvPageSize, @NonNull CustomTextView tvPageSizeFake,
      @NonNull CustomTextView tvSelectFace, @NonNull CustomTextView tvTitle,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.bannerView = bannerView;
    this.btnBack = btnBack;
    this.btnContinue = btnContinue;
    this.btnFaceAdd = btnFaceAdd;
    this.btnFaceNone = btnFaceNone;
    this.creditView = creditView;
    this.facesContainer = facesContainer;
    this.facesScrollView = facesScrollView;
    this.flow = flow;
    this.indicatorView = indicatorView;
    this.ivFace0 = ivFace0;
    this.ivFace1 = ivFace1;
    this.ivFace2 = ivFace2;
    this.lyBottom = lyBottom;
    this.lyMain = lyMain;
    this.lyRecentFaces = lyRecentFaces;
    this.lyTitle = lyTitle;
    this.numIndicatorView = numIndicatorView;
    this.tvPageIndex = tvPageIndex;
    this.tvPageSize = tvPageSize;
    this.tvPageSizeFake = tvPageSizeFake;
    this.tvSelectFace = tvSelectFace;
    this.tvTitle = tvTitle;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultiFaceUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, the form used with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultiFaceUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so inflate returns the layout root for bind; parent, when
    // given, only supplies layout params until the optional addView below.
    View root = inflater.inflate(R.layout.activity_multi_face_upload, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this throws
      // NullPointerException after inflation has already happened.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultiFaceUploadBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run in the alphabetical order of their ids, so when several views are missing the
    // first one alphabetically is reported, for example ad_container ahead of viewpager.
    missingId: {
      id = R.id.ad_container;
      RelativeLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.banner_view;
      // The banner is looked up on its own rather than through adContainer; because the search
      // covers all descendants of the root, it binds wherever it sits, as long as the id exists.
      AdBannerView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      CustomButtonView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_face_add;
      ShapeableImageView btnFaceAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnFaceAdd == null) {
        break missingId;
      }

      id = R.id.btn_face_none;
      ShapeableImageView btnFaceNone = ViewBindings.findChildViewById(rootView, id);
      if (btnFaceNone == null) {
        break missingId;
      }

      id = R.id.credit_view;
      CreditView creditView = ViewBindings.findChildViewById(rootView, id);
      if (creditView == null) {
        break missingId;
      }

      id = R.id.faces_container;
      ConstraintLayout facesContainer = ViewBindings.findChildViewById(rootView, id);
      if (facesContainer == null) {
        break missingId;
      }

      id = R.id.faces_scroll_view;
      HorizontalScrollView facesScrollView = ViewBindings.findChildViewById(rootView, id);
      if (facesScrollView == null) {
        break missingId;
      }

      id = R.id.flow;
      // Flow is a ConstraintLayout helper but still a View, so it is found by id like the others
      // and must be present in the layout too.
      Flow flow = ViewBindings.findChildViewById(rootView, id);
      if (flow == null) {
        break missingId;
      }

      id = R.id.indicator_view;
      IndicatorView indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.iv_face0;
      // The three face views use separate ids; if only iv_face2 is missing, ivFace0 and ivFace1
      // are found first and the break comes on the third lookup.
      ShapeableImageView ivFace0 = ViewBindings.findChildViewById(rootView, id);
      if (ivFace0 == null) {
        break missingId;
      }

      id = R.id.iv_face1;
      ShapeableImageView ivFace1 = ViewBindings.findChildViewById(rootView, id);
      if (ivFace1 == null) {
        break missingId;
      }

      id = R.id.iv_face2;
      ShapeableImageView ivFace2 = ViewBindings.findChildViewById(rootView, id);
      if (ivFace2 == null) {
        break missingId;
      }

      id = R.id.ly_bottom;
      ConstraintLayout lyBottom = ViewBindings.findChildViewById(rootView, id);
      if (lyBottom == null) {
        break missingId;
      }

      id = R.id.ly_main;
      ConstraintLayout lyMain = ViewBindings.findChildViewById(rootView, id);
      if (lyMain == null) {
        break missingId;
      }

      id = R.id.ly_recent_faces;
      ConstraintLayout lyRecentFaces = ViewBindings.findChildViewById(rootView, id);
      if (lyRecentFaces == null) {
        break missingId;
      }

      id = R.id.ly_title;
      LinearLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }

      id = R.id.num_indicator_view;
      LinearLayout numIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (numIndicatorView == null) {
        break missingId;
      }

      id = R.id.tv_page_index;
      CustomTextView tvPageIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvPageIndex == null) {
        break missingId;
      }

      id = R.id.tv_page_size;
      CustomTextView tvPageSize = ViewBindings.findChildViewById(rootView, id);
      if (tvPageSize == null) {
        break missingId;
      }

      id = R.id.tv_page_size_fake;
      // Ids are matched exactly, so tv_page_size_fake is required on its own even though
      // tv_page_size was already found just above.
      CustomTextView tvPageSizeFake = ViewBindings.findChildViewById(rootView, id);
      if (tvPageSizeFake == null) {
        break missingId;
      }

      id = R.id.tv_select_face;
      CustomTextView tvSelectFace = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectFace == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewpager;
      // The id here is viewpager, while ActivityMainLibraryBinding looks up view_pager; the two
      // layouts name their pagers differently.
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The root cast happens only here, after all twenty-five lookups, so a root that is not a
      // ConstraintLayout raises ClassCastException rather than the missing-view message.
      return new ActivityMultiFaceUploadBinding((ConstraintLayout) rootView, adContainer,
          bannerView, btnBack, btnContinue, btnFaceAdd, btnFaceNone, creditView, facesContainer,
          facesScrollView, flow, indicatorView, ivFace0, ivFace1, ivFace2, lyBottom, lyMain,
          lyRecentFaces, lyTitle, numIndicatorView, tvPageIndex, tvPageSize, tvPageSizeFake,
          tvSelectFace, tvTitle, viewpager);
    }
    // id still holds the failed lookup; getResourceName turns it into the package-qualified name,
    // which ends in id/tv_select_face when that view is the one absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown type is NullPointerException, so code that catches only resource exceptions will
    // not intercept it.
    throw new NullPointerException(StringDecoder.decode("", "")
        .concat(missingId));
  }
}
