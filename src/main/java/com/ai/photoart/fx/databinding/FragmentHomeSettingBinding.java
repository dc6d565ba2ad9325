/*
 * Holds typed references to the many views of the fragment_home_setting layout so callers reach
 * them without repeated id lookups. Callers either use inflate, which inflates the layout and
 * passes its root to bind, or call bind on a root they already have. bind resolves each required
 * child by id in a fixed order and builds the immutable holder only when every lookup succeeds.
 * Otherwise it throws an exception naming the first missing id. The LinearLayout root is exposed
 * twice: through getRoot and through the public rootView field.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class FragmentHomeSettingBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes the same cast root object here and as rootView, so both
   * fields refer to one view.
   */
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final FrameLayout btnTest;

  @NonNull
  public final CustomTextView btnUpgrade;

  @NonNull
  public final LinearLayout lyArtGallery;

  @NonNull
  public final LinearLayout lyCancelRefund;

  @NonNull
  public final LinearLayout lyCreditCard;

  @NonNull
  public final LinearLayout lyLanguage;

  @NonNull
  public final LinearLayout lyPrivacy;

  @NonNull
  public final LinearLayout lyPrivacyUmp;

  @NonNull
  public final RelativeLayout lyProCard;

  @NonNull
  public final ConstraintLayout lyProContext;

  @NonNull
  public final LinearLayout lyRateUs;

  @NonNull
  public final LinearLayout lyShareApp;

  @NonNull
  public final FrameLayout lyTitle;

  @NonNull
  public final LinearLayout lyVersion;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Holds the root itself rather than a looked-up child. It is set from the cast in bind, not from
   * a findChildViewById call.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CustomTextView tvCreditNum;

  @NonNull
  public final CustomTextView tvFeature1;

  @NonNull
  public final CustomTextView tvFeature2;

  @NonNull
  public final CustomTextView tvFeature3;

  @NonNull
  public final CustomTextView tvFeatureCredit;

  @NonNull
  public final CustomTextView tvRecordCount;

  @NonNull
  public final TextView tvTest;

  @NonNull
  public final CustomTextView tvUnlimited;

  @NonNull
  public final CustomTextView tvUnreadCount;

  @NonNull
  public final CustomTextView tvVersion;

  private FragmentHomeSettingBinding(@NonNull LinearLayout rootLayout, @NonNull FrameLayout btnTest,
      @NonNull CustomTextView btnUpgrade, @NonNull LinearLayout lyArtGallery,
      @NonNull LinearLayout lyCancelRefund, @NonNull LinearLayout lyCreditCard,
      @NonNull LinearLayout lyLanguage, @NonNull LinearLayout lyPrivacy,
      @NonNull LinearLayout lyPrivacyUmp, @NonNull RelativeLayout lyProCard,
      @NonNull ConstraintLayout lyProContext, @NonNull LinearLayout lyRateUs,
      @NonNull LinearLayout lyShareApp, @NonNull FrameLayout lyTitle,
      @NonNull LinearLayout lyVersion, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout rootView, @NonNull CustomTextView tvCreditNum,
      @NonNull CustomTextView tvFeature1, @NonNull CustomTextView tvFeature2,
      @NonNull CustomTextView tvFeature3, @NonNull CustomTextView tvFeatureCredit,
      @NonNull CustomTextView tvRecordCount, @NonNull TextView tvTest,
      @NonNull CustomTextView tvUnlimited, @NonNull CustomTextView tvUnreadCount,
      @NonNull CustomTextView tvVersion) {
    this.rootLayout = rootLayout;
    this.btnTest = btnTest;
    this.btnUpgrade = btnUpgrade;
    this.lyArtGallery = lyArtGallery;
    this.lyCancelRefund = lyCancelRefund;
    this.lyCreditCard = lyCreditCard;
    this.lyLanguage = lyLanguage;
    this.lyPrivacy = lyPrivacy;
    this.lyPrivacyUmp = lyPrivacyUmp;
    this.lyProCard = lyProCard;
    this.lyProContext = lyProContext;
    this.lyRateUs = lyRateUs;
    this.lyShareApp = lyShareApp;
    this.lyTitle = lyTitle;
    this.lyVersion = lyVersion;
    this.recyclerView = recyclerView;
    this.rootView = rootView;
    this.tvCreditNum = tvCreditNum;
    this.tvFeature1 = tvFeature1;
    this.tvFeature2 = tvFeature2;
    this.tvFeature3 = tvFeature3;
    this.tvFeatureCredit = tvFeatureCredit;
    this.tvRecordCount = tvRecordCount;
    this.tvTest = tvTest;
    this.tvUnlimited = tvUnlimited;
    this.tvUnreadCount = tvUnreadCount;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentHomeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach. Layout params for the root are therefore not built
    // until the caller attaches the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the root by hand below. This way the inflater
    // returns the layout root itself rather than the parent, and bind receives the view it
    // expects. A non-null parent here only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_home_setting, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, since addView is called
    // on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeSettingBinding bind(@NonNull View rootView) {
    // On the first missing child view, leaves the block with its id for the error message.
    int id;
    // There are 25 child lookups in this block. id is reassigned before each one, so at a break it
    // holds exactly the id that failed. For example, if ly_language, the sixth lookup, is absent,
    // the block exits with id equal to R.id.ly_language, and the other 19 lookups and the root
    // cast are skipped.
    missingId: {
      // The lookup order decides which id is reported when several views are missing: the earliest
      // one in this sequence wins.
      id = R.id.btn_test;
      FrameLayout btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.btn_upgrade;
      CustomTextView btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.ly_art_gallery;
      LinearLayout lyArtGallery = ViewBindings.findChildViewById(rootView, id);
      if (lyArtGallery == null) {
        break missingId;
      }

      id = R.id.ly_cancel_refund;
      LinearLayout lyCancelRefund = ViewBindings.findChildViewById(rootView, id);
      if (lyCancelRefund == null) {
        break missingId;
      }

      id = R.id.ly_credit_card;
      LinearLayout lyCreditCard = ViewBindings.findChildViewById(rootView, id);
      if (lyCreditCard == null) {
        break missingId;
      }

      id = R.id.ly_language;
      LinearLayout lyLanguage = ViewBindings.findChildViewById(rootView, id);
      if (lyLanguage == null) {
        break missingId;
      }

      id = R.id.ly_privacy;
      LinearLayout lyPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (lyPrivacy == null) {
        break missingId;
      }

      id = R.id.ly_privacy_ump;
      LinearLayout lyPrivacyUmp = ViewBindings.findChildViewById(rootView, id);
      if (lyPrivacyUmp == null) {
        break missingId;
      }

      id = R.id.ly_pro_card;
      RelativeLayout lyProCard = ViewBindings.findChildViewById(rootView, id);
      if (lyProCard == null) {
        break missingId;
      }

      id = R.id.ly_pro_context;
      // findChildViewById is generic, so its result is cast to the declared type where it is
      // assigned. If a view with this id exists but is not a ConstraintLayout, the result is a
      // ClassCastException, not the NullPointerException below. The same holds for each typed
      // lookup here.
      ConstraintLayout lyProContext = ViewBindings.findChildViewById(rootView, id);
      if (lyProContext == null) {
        break missingId;
      }

      id = R.id.ly_rate_us;
      LinearLayout lyRateUs = ViewBindings.findChildViewById(rootView, id);
      if (lyRateUs == null) {
        break missingId;
      }

      id = R.id.ly_share_app;
      LinearLayout lyShareApp = ViewBindings.findChildViewById(rootView, id);
      if (lyShareApp == null) {
        break missingId;
      }

      id = R.id.ly_title;
      FrameLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }

      id = R.id.ly_version;
      LinearLayout lyVersion = ViewBindings.findChildViewById(rootView, id);
      if (lyVersion == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout. It is
      // reached only after the first 15 lookups succeed, so a missing earlier child is reported
      // first.
      LinearLayout rootView2 = (LinearLayout) rootView;

      id = R.id.tv_credit_num;
      CustomTextView tvCreditNum = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditNum == null) {
        break missingId;
      }

      id = R.id.tv_feature1;
      CustomTextView tvFeature1 = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature1 == null) {
        break missingId;
      }

      id = R.id.tv_feature2;
      CustomTextView tvFeature2 = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature2 == null) {
        break missingId;
      }

      id = R.id.tv_feature3;
      CustomTextView tvFeature3 = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature3 == null) {
        break missingId;
      }

      id = R.id.tv_feature_credit;
      CustomTextView tvFeatureCredit = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureCredit == null) {
        break missingId;
      }

      id = R.id.tv_record_count;
      CustomTextView tvRecordCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordCount == null) {
        break missingId;
      }

      // Declared as a plain TextView, unlike the other text lookups. Any TextView subclass with
      // this id satisfies it, while the other text lookups require a CustomTextView.
      id = R.id.tv_test;
      TextView tvTest = ViewBindings.findChildViewById(rootView, id);
      if (tvTest == null) {
        break missingId;
      }

      id = R.id.tv_unlimited;
      CustomTextView tvUnlimited = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlimited == null) {
        break missingId;
      }

      id = R.id.tv_unread_count;
      CustomTextView tvUnreadCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUnreadCount == null) {
        break missingId;
      }

      id = R.id.tv_version;
      CustomTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all 25 children were found. The root is passed twice: as rootLayout
      // through a fresh cast and as rootView2.
      return new FragmentHomeSettingBinding((LinearLayout) rootView, btnTest, btnUpgrade,
          lyArtGallery, lyCancelRefund, lyCreditCard, lyLanguage, lyPrivacy, lyPrivacyUmp,
          lyProCard, lyProContext, lyRateUs, lyShareApp, lyTitle, lyVersion, recyclerView,
          rootView2, tvCreditNum, tvFeature1, tvFeature2, tvFeature3, tvFeatureCredit,
          tvRecordCount, tvTest, tvUnlimited, tvUnreadCount, tvVersion);
    }
    // getResourceName converts the numeric id from the break into its package:type/entry name, so
    // the message identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is a StringDecoder prefix joined to the resource name. A NullPointerException
    // reports that a view this binding requires was not in the inflated hierarchy.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
