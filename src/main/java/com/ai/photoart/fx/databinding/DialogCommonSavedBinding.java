/*
 * Binds the LinearLayout root of the dialog_common_saved layout to seven descendants: two
 * ImageViews, a CardView, a RecyclerView, two CustomTextViews and an ExoPlayerVideoView. inflate
 * creates the tree and forwards its root to bind. bind finds each child by id in declaration
 * order, fails at the first missing one with its resource name, and otherwise builds a binding
 * that does not change. The binding only locates views; it sets no adapter, media or text on any
 * of them.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

public final class DialogCommonSavedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CardView lyResult;

  /**
   * Returned without any adapter or layout manager set by this class.
   */
  @NonNull
  public final RecyclerView shareRecyclerView;

  @NonNull
  public final CustomTextView tvDuration;

  @NonNull
  public final CustomTextView tvTitle;

  /**
   * The lookup's generic result is assigned to ExoPlayerVideoView. The view with id video_view
   * must therefore be that class or a subclass, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ExoPlayerVideoView videoView;

  private DialogCommonSavedBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose,
      @NonNull ImageView imageView, @NonNull CardView lyResult,
      @NonNull RecyclerView shareRecyclerView, @NonNull CustomTextView tvDuration,
      @NonNull CustomTextView tvTitle, @NonNull ExoPlayerVideoView videoView) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.imageView = imageView;
    this.lyResult = lyResult;
    this.shareRecyclerView = shareRecyclerView;
    this.tvDuration = tvDuration;
    this.tvTitle = tvTitle;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonSavedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonSavedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false, so bind receives this layout's
    // root. addView then attaches it on request, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_common_saved, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonSavedBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ly_result;
      // Because this lookup is typed as CardView, a view of another type at ly_result fails with
      // ClassCastException at this assignment instead of being reported as missing.
      CardView lyResult = ViewBindings.findChildViewById(rootView, id);
      if (lyResult == null) {
        break missingId;
      }

      id = R.id.share_recycler_view;
      RecyclerView shareRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (shareRecyclerView == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      CustomTextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_title;
      CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_view;
      ExoPlayerVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only when all seven children were found; casting rootView requires it to be a
      // LinearLayout.
      return new DialogCommonSavedBinding((LinearLayout) rootView, btnClose, imageView, lyResult,
          shareRecyclerView, tvDuration, tvTitle, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
