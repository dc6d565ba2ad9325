/*
 * Binds the dialog_credits_charge layout, a LinearLayout root with ten children. These are a
 * CustomTextView btnOk, four plain Views lineH0 to lineH2 and lineV0, and five CustomTextViews
 * tvCredits0 to tvCredits2 and tvDuration1 to tvDuration2. inflate produces the tree and passes
 * its root to bind. bind checks each id in declaration order and throws with the resource name of
 * the first absent one, so a built binding never holds a null field. The numbering of the two text
 * groups differs: the credits views run from 0 to 2, the duration views from 1 to 2.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

public final class DialogCreditsChargeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView btnOk;

  /**
   * The line fields are typed as plain View, so any widget class at these ids satisfies the
   * lookup; only its presence is checked.
   */
  @NonNull
  public final View lineH0;

  @NonNull
  public final View lineH1;

  @NonNull
  public final View lineH2;

  @NonNull
  public final View lineV0;

  @NonNull
  public final CustomTextView tvCredits0;

  @NonNull
  public final CustomTextView tvCredits1;

  @NonNull
  public final CustomTextView tvCredits2;

  @NonNull
  public final CustomTextView tvDuration1;

  @NonNull
  public final CustomTextView tvDuration2;

  private DialogCreditsChargeBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView btnOk, @NonNull View lineH0, @NonNull View lineH1,
      @NonNull View lineH2, @NonNull View lineV0, @NonNull CustomTextView tvCredits0,
      @NonNull CustomTextView tvCredits1, @NonNull CustomTextView tvCredits2,
      @NonNull CustomTextView tvDuration1, @NonNull CustomTextView tvDuration2) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.lineH0 = lineH0;
    this.lineH1 = lineH1;
    this.lineH2 = lineH2;
    this.lineV0 = lineV0;
    this.tvCredits0 = tvCredits0;
    this.tvCredits1 = tvCredits1;
    this.tvCredits2 = tvCredits2;
    this.tvDuration1 = tvDuration1;
    this.tvDuration2 = tvDuration2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreditsChargeBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreditsChargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as this layout's root. The addView that
    // follows attaches it, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_credits_charge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreditsChargeBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_ok;
      CustomTextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.line_h0;
      // Example: with btn_ok present and line_h0 absent, id stays R.id.line_h0, the block is left,
      // and the thrown message ends with that id's resource name.
      View lineH0 = ViewBindings.findChildViewById(rootView, id);
      if (lineH0 == null) {
        break missingId;
      }

      id = R.id.line_h1;
      View lineH1 = ViewBindings.findChildViewById(rootView, id);
      if (lineH1 == null) {
        break missingId;
      }

      id = R.id.line_h2;
      View lineH2 = ViewBindings.findChildViewById(rootView, id);
      if (lineH2 == null) {
        break missingId;
      }

      id = R.id.line_v0;
      View lineV0 = ViewBindings.findChildViewById(rootView, id);
      if (lineV0 == null) {
        break missingId;
      }

      id = R.id.tv_credits0;
      CustomTextView tvCredits0 = ViewBindings.findChildViewById(rootView, id);
      if (tvCredits0 == null) {
        break missingId;
      }

      id = R.id.tv_credits1;
      CustomTextView tvCredits1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCredits1 == null) {
        break missingId;
      }

      id = R.id.tv_credits2;
      CustomTextView tvCredits2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCredits2 == null) {
        break missingId;
      }

      id = R.id.tv_duration1;
      CustomTextView tvDuration1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration1 == null) {
        break missingId;
      }

      id = R.id.tv_duration2;
      CustomTextView tvDuration2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration2 == null) {
        break missingId;
      }

      // Only reached after all ten lookups succeed; the cast requires the bound view to be a
      // LinearLayout.
      return new DialogCreditsChargeBinding((LinearLayout) rootView, btnOk, lineH0, lineH1, lineH2,
          lineV0, tvCredits0, tvCredits1, tvCredits2, tvDuration1, tvDuration2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name of the failing id is appended to the StringDecoder result to form the
    // exception message.
    throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
  }
}
