/*
 * Binds the views of the dialog_magic_fill_mask layout to typed fields, so callers can reach them
 * without repeated lookups. Both inflate overloads build the view tree and pass its root to bind.
 * bind looks up fifteen child views by id in a fixed order and calls the private constructor only
 * when every one is found. A single missing view stops binding with a NullPointerException that
 * names its resource. All fields are final and set once, so an instance keeps the same views for
 * its whole life.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.doodle.BrushDoodleView;
import com.ai.photoart.fx.widget.tuya.HollowCircleView;
import com.generator.art.ai.R;

public final class DialogMagicFillMaskBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnContinue;

  @NonNull
  public final ImageView btnDauber;

  @NonNull
  public final ImageView btnEraser;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final ImageView btnPrevious;

  @NonNull
  public final ImageView btnReset;

  @NonNull
  public final FrameLayout doodleContainer;

  @NonNull
  public final BrushDoodleView doodleView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final LinearLayout lyBottom;

  @NonNull
  public final ConstraintLayout lyContainer;

  @NonNull
  public final CardView rubberCircleLayout;

  @NonNull
  public final HollowCircleView rubberCircleView;

  @NonNull
  public final SeekBar sbRubber;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument is
   * non-null; the constructor only stores the references.
   */
  private DialogMagicFillMaskBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnContinue, @NonNull ImageView btnDauber, @NonNull ImageView btnEraser,
      @NonNull ImageView btnNext, @NonNull ImageView btnPrevious, @NonNull ImageView btnReset,
      @NonNull FrameLayout doodleContainer, @NonNull BrushDoodleView doodleView,
      @NonNull ImageView ivImage, @NonNull LinearLayout lyBottom,
      @NonNull ConstraintLayout lyContainer, @NonNull CardView rubberCircleLayout,
      @NonNull HollowCircleView rubberCircleView, @NonNull SeekBar sbRubber) {
    this.root = rootView;
    this.btnBack = btnBack;
    this.btnContinue = btnContinue;
    this.btnDauber = btnDauber;
    this.btnEraser = btnEraser;
    this.btnNext = btnNext;
    this.btnPrevious = btnPrevious;
    this.btnReset = btnReset;
    this.doodleContainer = doodleContainer;
    this.doodleView = doodleView;
    this.ivImage = ivImage;
    this.lyBottom = lyBottom;
    this.lyContainer = lyContainer;
    this.rubberCircleLayout = rubberCircleLayout;
    this.rubberCircleView = rubberCircleView;
    this.sbRubber = sbRubber;
  }

  /**
   * Returns the same FrameLayout that bind received, which is the top of the bound view tree.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * With no parent, the root gets no layout params from a parent and is left unattached.
   */
  @NonNull
  public static DialogMagicFillMaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMagicFillMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because LayoutInflater returns the
    // parent instead of the layout root when it attaches. The parent is still passed so the root
    // gets layout params suited to it, and bind can cast the returned view to FrameLayout.
    View root = inflater.inflate(R.layout.dialog_magic_fill_mask, parent, false);
    // Attaching requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The caller must pass this layout's root, because the final cast to FrameLayout throws
   * ClassCastException for any other root type. Each lookup also casts to its field's type, so a
   * view found under the right id but of another class throws as well.
   */
  @NonNull
  public static DialogMagicFillMaskBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      ImageView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_dauber;
      ImageView btnDauber = ViewBindings.findChildViewById(rootView, id);
      if (btnDauber == null) {
        break missingId;
      }

      id = R.id.btn_eraser;
      ImageView btnEraser = ViewBindings.findChildViewById(rootView, id);
      if (btnEraser == null) {
        break missingId;
      }

      id = R.id.btn_next;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_previous;
      ImageView btnPrevious = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      ImageView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.doodle_container;
      FrameLayout doodleContainer = ViewBindings.findChildViewById(rootView, id);
      if (doodleContainer == null) {
        break missingId;
      }

      id = R.id.doodle_view;
      BrushDoodleView doodleView = ViewBindings.findChildViewById(rootView, id);
      if (doodleView == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ly_bottom;
      LinearLayout lyBottom = ViewBindings.findChildViewById(rootView, id);
      if (lyBottom == null) {
        break missingId;
      }

      id = R.id.ly_container;
      ConstraintLayout lyContainer = ViewBindings.findChildViewById(rootView, id);
      if (lyContainer == null) {
        break missingId;
      }

      id = R.id.rubber_circle_layout;
      CardView rubberCircleLayout = ViewBindings.findChildViewById(rootView, id);
      if (rubberCircleLayout == null) {
        break missingId;
      }

      id = R.id.rubber_circle_view;
      HollowCircleView rubberCircleView = ViewBindings.findChildViewById(rootView, id);
      if (rubberCircleView == null) {
        break missingId;
      }

      id = R.id.sb_rubber;
      SeekBar sbRubber = ViewBindings.findChildViewById(rootView, id);
      if (sbRubber == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed; breaking out of the labeled block skips
      // this return.
      return new DialogMagicFillMaskBinding((FrameLayout) rootView, btnBack, btnContinue, btnDauber,
          btnEraser, btnNext, btnPrevious, btnReset, doodleContainer, doodleView, ivImage,
          lyBottom, lyContainer, rubberCircleLayout, rubberCircleView, sbRubber);
    }
    // id still holds the last id tried, which is the missing one. For example, if btn_back is
    // found but btn_continue is not, the name reported is that of R.id.btn_continue.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the StringDecoder result with the package:type/name string from
    // getResourceName.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
