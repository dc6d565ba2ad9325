/*
 * Binds the notification_local_push_big layout, a LinearLayout root with an image and two text
 * views. The inflate overloads create the tree and delegate to bind. Bind finds iv_img, tv_intro
 * and tv_title in that order among the root's children, throwing on the first one missing. The
 * root is stored in two fields, rootView_ backing getRoot and the public rootView.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;

public final class NotificationLocalPushBigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView_;

  /**
   * Holds the same LinearLayout object as rootView_, as bind passes the root in both places.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final TextView tvIntro;

  @NonNull
  public final TextView tvTitle;

  private NotificationLocalPushBigBinding(@NonNull LinearLayout rootView_,
      @NonNull LinearLayout rootView, @NonNull ImageView ivImg, @NonNull TextView tvIntro,
      @NonNull TextView tvTitle) {
    this.rootView_ = rootView_;
    this.rootView = rootView;
    this.ivImg = ivImg;
    this.tvIntro = tvIntro;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static NotificationLocalPushBigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationLocalPushBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent lends its layout params without attachment, and addView attaches afterwards so the
    // binding wraps the inflated root. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.notification_local_push_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationLocalPushBigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.iv_img;
      ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so this step cannot trigger the missing-id path; a
      // non-LinearLayout root throws ClassCastException here once iv_img has been found.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.tv_intro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The first two arguments are the same root view, filling both rootView_ and rootView.
      return new NotificationLocalPushBigBinding((LinearLayout) rootView, rootView_, ivImg,
          tvIntro, tvTitle);
    }
    // The message is the decoded prefix plus the resource name of the first absent id.
    String missingId = StringDecoder.decode("", "");
    missingId = missingId.concat(rootView.getResources().getResourceName(id));
    throw new NullPointerException(missingId);
  }
}
