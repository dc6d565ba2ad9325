/*
 * Binds dialog_reward_ad: a FrameLayout root with a close icon, a retry text button, a skip-ad
 * LinearLayout, a countdown LinearLayout and countdown text. bind looks these up in field order.
 * It either returns a complete binding or throws a NullPointerException with the first missing
 * id's resource name. Both inflate overloads end in bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class DialogRewardAdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final CustomTextView btnRetry;

  /**
   * A LinearLayout despite its btn prefix. bind assigns whatever view carries btn_skip_ad to this
   * type, so the layout must declare it as a LinearLayout or a subclass.
   */
  @NonNull
  public final LinearLayout btnSkipAd;

  @NonNull
  public final LinearLayout lyCountdown;

  @NonNull
  public final CustomTextView tvCountdown;

  private DialogRewardAdBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull CustomTextView btnRetry, @NonNull LinearLayout btnSkipAd,
      @NonNull LinearLayout lyCountdown, @NonNull CustomTextView tvCountdown) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnRetry = btnRetry;
    this.btnSkipAd = btnSkipAd;
    this.lyCountdown = lyCountdown;
    this.tvCountdown = tvCountdown;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRewardAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRewardAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root itself. Attachment is done by
    // addView, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_reward_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRewardAdBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any failed lookup breaks out with id set to the view it was seeking, skipping
    // the constructor call.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      CustomTextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btn_skip_ad;
      LinearLayout btnSkipAd = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipAd == null) {
        break missingId;
      }

      id = R.id.ly_countdown;
      LinearLayout lyCountdown = ViewBindings.findChildViewById(rootView, id);
      if (lyCountdown == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      CustomTextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, matching the private field and getRoot's return type.
      return new DialogRewardAdBinding((FrameLayout) rootView, btnClose, btnRetry, btnSkipAd,
          lyCountdown, tvCountdown);
    }
    // For example, if btn_close through ly_countdown exist but tv_countdown does not, id is
    // tv_countdown and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "") + missingId);
  }
}
