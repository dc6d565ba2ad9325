/*
 * Wraps the activity_main layout so callers reach its twelve child views and its root through
 * typed final fields instead of repeated lookups. Either inflate overload builds the view tree and
 * hands its root to bind. Callers that already hold an inflated tree can call bind directly. bind
 * resolves every field by id in a fixed order and only then calls the private constructor, so a
 * returned binding has every field set. getRoot gives back the layout root, for setContentView or
 * for attaching to a parent.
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
import com.ai.photoart.fx.widget.CreditView;
import com.ai.photoart.fx.widget.CustomTextView;
import com.ai.photoart.fx.widget.DraggableConstraintLayout;
import com.generator.art.ai.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Backs getRoot and holds the same object as the public rootView field, because bind passes its
   * cast root for both constructor parameters.
   */
  @NonNull
  private final DraggableConstraintLayout rootView_;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final ImageView btnAsset;

  @NonNull
  public final LinearLayout btnBilling;

  @NonNull
  public final ImageView btnFloatingClose;

  @NonNull
  public final FrameLayout btnFloatingCountdown;

  @NonNull
  public final ImageView btnSetting;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CreditView creditView;

  @NonNull
  public final ImageView ivFloatingCountdown;

  @NonNull
  public final FrameLayout lyTitle;

  /**
   * Same instance as rootView_, exposed as a typed public field next to the child views.
   */
  @NonNull
  public final DraggableConstraintLayout rootView;

  @NonNull
  public final CustomTextView tvFloatingCountdown;

  @NonNull
  public final CustomTextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already found each argument; the
   * constructor just stores references and does no checks of its own.
   */
  private ActivityMainBinding(@NonNull DraggableConstraintLayout rootView_,
      @NonNull LinearLayout bottomContainer, @NonNull ImageView btnAsset,
      @NonNull LinearLayout btnBilling, @NonNull ImageView btnFloatingClose,
      @NonNull FrameLayout btnFloatingCountdown, @NonNull ImageView btnSetting,
      @NonNull FrameLayout container, @NonNull CreditView creditView,
      @NonNull ImageView ivFloatingCountdown, @NonNull FrameLayout lyTitle,
      @NonNull DraggableConstraintLayout rootView,
      @NonNull CustomTextView tvFloatingCountdown, @NonNull CustomTextView tvTitle) {
    this.rootView_ = rootView_;
    this.bottomContainer = bottomContainer;
    this.btnAsset = btnAsset;
    this.btnBilling = btnBilling;
    this.btnFloatingClose = btnFloatingClose;
    this.btnFloatingCountdown = btnFloatingCountdown;
    this.btnSetting = btnSetting;
    this.container = container;
    this.creditView = creditView;
    this.ivFloatingCountdown = ivFloatingCountdown;
    this.lyTitle = lyTitle;
    this.rootView = rootView;
    this.tvFloatingCountdown = tvFloatingCountdown;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public DraggableConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout params on the root of activity_main are not resolved
    // against any container; this is the form suited to setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout root itself rather than parent,
    // which is what bind needs; parent, when given, still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation, so parent must be non-null whenever
      // attachToParent is true, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // When all views are found the method returns from inside this labeled block, so the
    // statements after it run only when a break fires, with id still holding the resource that was
    // not found.
    missingId: {
      id = R.id.bottom_container;
      // ViewBindings.findChildViewById searches beneath rootView rather than matching rootView
      // itself, and yields null when no descendant carries the id.
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.btn_asset;
      ImageView btnAsset = ViewBindings.findChildViewById(rootView, id);
      if (btnAsset == null) {
        break missingId;
      }

      id = R.id.btn_billing;
      LinearLayout btnBilling = ViewBindings.findChildViewById(rootView, id);
      if (btnBilling == null) {
        break missingId;
      }

      id = R.id.btn_floating_close;
      ImageView btnFloatingClose = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingClose == null) {
        break missingId;
      }

      id = R.id.btn_floating_countdown;
      FrameLayout btnFloatingCountdown = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingCountdown == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      ImageView btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.credit_view;
      CreditView creditView = ViewBindings.findChildViewById(rootView, id);
      if (creditView == null) {
        break missingId;
      }

      id = R.id.iv_floating_countdown;
      ImageView ivFloatingCountdown = ViewBindings.findChildViewById(rootView, id);
      if (ivFloatingCountdown == null) {
        break missingId;
      }

      id = R.id.ly_title;
      FrameLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }

      // The cast sits where root_view falls in the alphabetical order of ids, after ten lookups
      // have succeeded; a root that is not a DraggableConstraintLayout throws ClassCastException
      // here instead of the missing-view exception.
      DraggableConstraintLayout rootView2 = (DraggableConstraintLayout) rootView;

      id = R.id.tv_floating_countdown;
      CustomTextView tvFloatingCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvFloatingCountdown == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView2 is passed twice, filling both rootView_ and the public rootView field.
      return new ActivityMainBinding(rootView2, bottomContainer,
          btnAsset, btnBilling, btnFloatingClose, btnFloatingCountdown, btnSetting, container,
          creditView, ivFloatingCountdown, lyTitle, rootView2, tvFloatingCountdown, tvTitle);
    }
    // Example: if btn_asset and tv_title are both absent, the block breaks at btn_asset, so id
    // names btn_asset and the tv_title lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the decoded prefix joined with the package-qualified resource name, and the
    // exception type is NullPointerException rather than a resource exception.
    throw new NullPointerException(StringDecoder.decode("", "")
        .concat(missingId));
  }
}
