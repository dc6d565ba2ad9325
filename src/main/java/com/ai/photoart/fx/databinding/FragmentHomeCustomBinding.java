/*
 * Binds twenty-four views of the custom home layout to typed fields under a ConstraintLayout root.
 * `inflate` creates the tree from the layout resource and passes it to `bind`. `bind` performs
 * twenty-three child lookups in a fixed order and throws on the first one that is absent. The root
 * also fills the public `rootView` field, so `rootView` and `getRoot()` are one object. Callers
 * get either a fully populated binding or an exception, never a binding with missing views.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CreditView;
import com.ai.photoart.fx.widget.CustomTextView;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

public final class FragmentHomeCustomBinding implements ViewBinding {
  /**
   * Returned by `getRoot`. `bind` passes the same root view here and into `rootView`.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout btnBilling;

  @NonNull
  public final ImageView btnCloseBubble;

  @NonNull
  public final CustomTextView btnCloseMenu;

  @NonNull
  public final LinearLayout btnDelete;

  @NonNull
  public final LinearLayout btnEmptyUpload;

  @NonNull
  public final ImageView btnHistory;

  @NonNull
  public final ImageView btnOpenMenu;

  @NonNull
  public final LinearLayout btnUpload;

  @NonNull
  public final CreditView creditView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivProIcon;

  @NonNull
  public final ConstraintLayout lyEmpty;

  @NonNull
  public final LinearLayout lyEmptyBottom;

  @NonNull
  public final ConstraintLayout lyEmptyTop;

  @NonNull
  public final ConstraintLayout lyEntryBubble;

  @NonNull
  public final LinearLayout lyHeader;

  @NonNull
  public final ConstraintLayout lyList;

  @NonNull
  public final FrameLayout lyTitle;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Not looked up by id: this is the root itself, cast to ConstraintLayout inside `bind`.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CustomTextView tvProIcon;

  @NonNull
  public final CustomTextView tvUnreadCount;

  @NonNull
  public final CardView videoContainer;

  @NonNull
  public final ExoPlayerVideoView videoView;

  /**
   * The argument order in `bind` must match these parameters exactly. With five ImageView and six
   * LinearLayout parameters, swapping two of the same type would still compile but would store the
   * wrong views.
   */
  private FragmentHomeCustomBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull LinearLayout btnBilling, @NonNull ImageView btnCloseBubble,
      @NonNull CustomTextView btnCloseMenu, @NonNull LinearLayout btnDelete,
      @NonNull LinearLayout btnEmptyUpload, @NonNull ImageView btnHistory,
      @NonNull ImageView btnOpenMenu, @NonNull LinearLayout btnUpload,
      @NonNull CreditView creditView, @NonNull ImageView ivCover, @NonNull ImageView ivProIcon,
      @NonNull ConstraintLayout lyEmpty, @NonNull LinearLayout lyEmptyBottom,
      @NonNull ConstraintLayout lyEmptyTop, @NonNull ConstraintLayout lyEntryBubble,
      @NonNull LinearLayout lyHeader, @NonNull ConstraintLayout lyList, @NonNull FrameLayout lyTitle,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout rootView,
      @NonNull CustomTextView tvProIcon, @NonNull CustomTextView tvUnreadCount,
      @NonNull CardView videoContainer, @NonNull ExoPlayerVideoView videoView) {
    this.rootLayout = rootLayout;
    this.btnBilling = btnBilling;
    this.btnCloseBubble = btnCloseBubble;
    this.btnCloseMenu = btnCloseMenu;
    this.btnDelete = btnDelete;
    this.btnEmptyUpload = btnEmptyUpload;
    this.btnHistory = btnHistory;
    this.btnOpenMenu = btnOpenMenu;
    this.btnUpload = btnUpload;
    this.creditView = creditView;
    this.ivCover = ivCover;
    this.ivProIcon = ivProIcon;
    this.lyEmpty = lyEmpty;
    this.lyEmptyBottom = lyEmptyBottom;
    this.lyEmptyTop = lyEmptyTop;
    this.lyEntryBubble = lyEntryBubble;
    this.lyHeader = lyHeader;
    this.lyList = lyList;
    this.lyTitle = lyTitle;
    this.recyclerView = recyclerView;
    this.rootView = rootView;
    this.tvProIcon = tvProIcon;
    this.tvUnreadCount = tvUnreadCount;
    this.videoContainer = videoContainer;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentHomeCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null or non-null parent only affects layout parameters here, since the inflater never
    // attaches. Attaching is done by `addView`, which requires a non-null parent when
    // `attachToParent` is true.
    View root = inflater.inflate(R.layout.fragment_home_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeCustomBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.btn_billing;
      // `findChildViewById` infers its type from this variable, so a view of another class under
      // `btn_billing` fails with ClassCastException rather than the missing-id exception.
      LinearLayout btnBilling = ViewBindings.findChildViewById(rootView, id);
      if (btnBilling == null) {
        break missingId;
      }

      id = R.id.btn_close_bubble;
      ImageView btnCloseBubble = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseBubble == null) {
        break missingId;
      }

      id = R.id.btn_close_menu;
      CustomTextView btnCloseMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseMenu == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      LinearLayout btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_empty_upload;
      LinearLayout btnEmptyUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyUpload == null) {
        break missingId;
      }

      id = R.id.btn_history;
      ImageView btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btn_open_menu;
      ImageView btnOpenMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMenu == null) {
        break missingId;
      }

      id = R.id.btn_upload;
      LinearLayout btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.credit_view;
      // CreditView is a project widget; a plain view at `credit_view` would fail this assignment
      // with ClassCastException.
      CreditView creditView = ViewBindings.findChildViewById(rootView, id);
      if (creditView == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_pro_icon;
      ImageView ivProIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivProIcon == null) {
        break missingId;
      }

      // Each lookup searches the whole tree below `rootView`, not below `lyEmpty`. So
      // `ly_empty_bottom` and `ly_empty_top` are found whether or not they sit inside `ly_empty`.
      id = R.id.ly_empty;
      ConstraintLayout lyEmpty = ViewBindings.findChildViewById(rootView, id);
      if (lyEmpty == null) {
        break missingId;
      }

      id = R.id.ly_empty_bottom;
      LinearLayout lyEmptyBottom = ViewBindings.findChildViewById(rootView, id);
      if (lyEmptyBottom == null) {
        break missingId;
      }

      id = R.id.ly_empty_top;
      ConstraintLayout lyEmptyTop = ViewBindings.findChildViewById(rootView, id);
      if (lyEmptyTop == null) {
        break missingId;
      }

      id = R.id.ly_entry_bubble;
      ConstraintLayout lyEntryBubble = ViewBindings.findChildViewById(rootView, id);
      if (lyEntryBubble == null) {
        break missingId;
      }

      id = R.id.ly_header;
      LinearLayout lyHeader = ViewBindings.findChildViewById(rootView, id);
      if (lyHeader == null) {
        break missingId;
      }

      id = R.id.ly_list;
      ConstraintLayout lyList = ViewBindings.findChildViewById(rootView, id);
      if (lyList == null) {
        break missingId;
      }

      id = R.id.ly_title;
      FrameLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lyTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast after the first nineteen lookups. A root that is not a ConstraintLayout
      // therefore throws ClassCastException only if those nineteen all succeed.
      ConstraintLayout rootView1 = (ConstraintLayout) rootView;

      id = R.id.tv_pro_icon;
      CustomTextView tvProIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvProIcon == null) {
        break missingId;
      }

      // `tv_unread_count` is required just like the others. If it is absent, `id` keeps this value
      // and the exception names it.
      id = R.id.tv_unread_count;
      CustomTextView tvUnreadCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUnreadCount == null) {
        break missingId;
      }

      id = R.id.video_container;
      CardView videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // This is the twenty-third and final lookup. A missing `video_view` is reported only when
      // all twenty-two earlier lookups succeeded, since the block exits at the first failure.
      id = R.id.video_view;
      ExoPlayerVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root goes in twice, first as `rootLayout` and later as `rootView1`, so `getRoot()` and
      // the public `rootView` field refer to the same view.
      return new FragmentHomeCustomBinding((ConstraintLayout) rootView, btnBilling, btnCloseBubble,
          btnCloseMenu, btnDelete, btnEmptyUpload, btnHistory, btnOpenMenu, btnUpload, creditView,
          ivCover, ivProIcon, lyEmpty, lyEmptyBottom, lyEmptyTop, lyEntryBubble, lyHeader, lyList,
          lyTitle, recyclerView, rootView1, tvProIcon, tvUnreadCount, videoContainer, videoView);
    }
    // `getResourceName` turns the failing id into package:type/entry form. For example, an absent
    // `ly_header` is reported with `ly_header` as its entry, even if later views such as
    // `video_view` are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    // `concat` appends the resource name last, so the message always ends with the name of the
    // first view that was not found.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
