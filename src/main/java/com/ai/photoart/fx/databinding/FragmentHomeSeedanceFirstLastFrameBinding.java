/*
 * Holds typed references to the twenty-one required views of the
 * fragment_home_seedance_first_last_frame layout. These are a first group and a last group of
 * matching view types, several buttons, a prompt input and credit views. inflate builds the tree
 * and hands it to bind, and bind may also wrap a tree inflated elsewhere. bind looks up each view
 * by id in one fixed order and builds the instance only when every lookup succeeds, so no field of
 * a returned object is null. A missing id ends in a NullPointerException naming that id, and a
 * root that is not a LinearLayout ends in a ClassCastException.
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
import com.ai.photoart.fx.ui.common.view.PromptInputAtView;
import com.ai.photoart.fx.widget.CustomTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.generator.art.ai.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class FragmentHomeSeedanceFirstLastFrameBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout btnClearAll;

    /**
     * The first and last groups mirror each other type for type. Each has a FrameLayout clear
     * control, a ShapeableImageView, a LinearLayout, a FrameLayout container and a
     * ConstraintLayout, and each view is found under its own id, so renaming one group's ids does
     * not affect the other group's lookups.
     */
    @NonNull
    public final FrameLayout btnClearFirst;

    @NonNull
    public final FrameLayout btnClearLast;

    @NonNull
    public final CustomTextView btnDuration;

    @NonNull
    public final ImageView btnGenerate;

    @NonNull
    public final CustomTextView btnRatio;

    @NonNull
    public final CustomTextView btnResolution;

    @NonNull
    public final ImageView btnSwitch;

    @NonNull
    public final ShapeableImageView ivImageFirst;

    @NonNull
    public final ShapeableImageView ivImageLast;

    /**
     * loadingCredit, lyCredit and tvCredit are all required. If the layout lacks any of them, bind
     * throws rather than returning a partial binding.
     */
    @NonNull
    public final LottieAnimationView loadingCredit;

    @NonNull
    public final LinearLayout lyCredit;

    @NonNull
    public final LinearLayout lyEmptyFirst;

    @NonNull
    public final LinearLayout lyEmptyLast;

    @NonNull
    public final FrameLayout lyFirst;

    @NonNull
    public final LinearLayout lyGenerate;

    @NonNull
    public final ConstraintLayout lyImageFirst;

    @NonNull
    public final ConstraintLayout lyImageLast;

    @NonNull
    public final FrameLayout lyLast;

    /**
     * findChildViewById returns whatever view carries this id, and the assignment in bind casts it
     * to PromptInputAtView. If the layout declares a different class under promptInputView, bind
     * fails with ClassCastException rather than a null check.
     */
    @NonNull
    public final PromptInputAtView promptInputView;

    @NonNull
    public final CustomTextView tvCredit;

    /**
     * This constructor is private, so instances come only from bind. Parameters follow the
     * alphabetical order of the field names, which is the same order bind uses for its lookups and
     * for the positional call at its end. Several parameters share a type, such as the
     * FrameLayouts and CustomTextViews, so a misplaced argument would still compile and bind the
     * wrong view.
     */
    private FragmentHomeSeedanceFirstLastFrameBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout btnClearAll, @NonNull FrameLayout btnClearFirst,
            @NonNull FrameLayout btnClearLast, @NonNull CustomTextView btnDuration,
            @NonNull ImageView btnGenerate, @NonNull CustomTextView btnRatio,
            @NonNull CustomTextView btnResolution, @NonNull ImageView btnSwitch,
            @NonNull ShapeableImageView ivImageFirst, @NonNull ShapeableImageView ivImageLast,
            @NonNull LottieAnimationView loadingCredit, @NonNull LinearLayout lyCredit,
            @NonNull LinearLayout lyEmptyFirst, @NonNull LinearLayout lyEmptyLast,
            @NonNull FrameLayout lyFirst, @NonNull LinearLayout lyGenerate,
            @NonNull ConstraintLayout lyImageFirst, @NonNull ConstraintLayout lyImageLast,
            @NonNull FrameLayout lyLast, @NonNull PromptInputAtView promptInputView,
            @NonNull CustomTextView tvCredit) {
        this.rootView = rootView;
        this.btnClearAll = btnClearAll;
        this.btnClearFirst = btnClearFirst;
        this.btnClearLast = btnClearLast;
        this.btnDuration = btnDuration;
        this.btnGenerate = btnGenerate;
        this.btnRatio = btnRatio;
        this.btnResolution = btnResolution;
        this.btnSwitch = btnSwitch;
        this.ivImageFirst = ivImageFirst;
        this.ivImageLast = ivImageLast;
        this.loadingCredit = loadingCredit;
        this.lyCredit = lyCredit;
        this.lyEmptyFirst = lyEmptyFirst;
        this.lyEmptyLast = lyEmptyLast;
        this.lyFirst = lyFirst;
        this.lyGenerate = lyGenerate;
        this.lyImageFirst = lyImageFirst;
        this.lyImageLast = lyImageLast;
        this.lyLast = lyLast;
        this.promptInputView = promptInputView;
        this.tvCredit = tvCredit;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeSeedanceFirstLastFrameBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Delegates with a null parent, giving a detached tree whose root has no parent-derived
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeSeedanceFirstLastFrameBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root receives layout params generated for it. Adding
        // the view to the parent happens separately below.
        View root = inflater.inflate(R.layout.fragment_home_seedance_first_last_frame, parent, false);
        if (attachToParent) {
            // The view is added before bind, so the lookups see the same tree in both cases.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeSeedanceFirstLastFrameBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before searching, so the first failure breaks out with id still
        // set. For example, if btn_clear_all and btn_clear_first resolve but btn_clear_last does
        // not, id is R.id.btn_clear_last, and none of the eighteen later lookups run.
        missingId: {
            id = R.id.btn_clear_all;
            LinearLayout btnClearAll = ViewBindings.findChildViewById(rootView, id);
            if (btnClearAll == null) {
                break missingId;
            }

            id = R.id.btn_clear_first;
            FrameLayout btnClearFirst = ViewBindings.findChildViewById(rootView, id);
            if (btnClearFirst == null) {
                break missingId;
            }

            id = R.id.btn_clear_last;
            FrameLayout btnClearLast = ViewBindings.findChildViewById(rootView, id);
            if (btnClearLast == null) {
                break missingId;
            }

            // The ids mix snake_case names such as btn_clear_all with camelCase names such as
            // btnDuration, while every field name is camelCase. Finding a view in the layout needs
            // the id spelled exactly as used here.
            id = R.id.btnDuration;
            CustomTextView btnDuration = ViewBindings.findChildViewById(rootView, id);
            if (btnDuration == null) {
                break missingId;
            }

            id = R.id.btnGenerate;
            ImageView btnGenerate = ViewBindings.findChildViewById(rootView, id);
            if (btnGenerate == null) {
                break missingId;
            }

            id = R.id.btnRatio;
            CustomTextView btnRatio = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio == null) {
                break missingId;
            }

            id = R.id.btnResolution;
            CustomTextView btnResolution = ViewBindings.findChildViewById(rootView, id);
            if (btnResolution == null) {
                break missingId;
            }

            id = R.id.btn_switch;
            ImageView btnSwitch = ViewBindings.findChildViewById(rootView, id);
            if (btnSwitch == null) {
                break missingId;
            }

            id = R.id.iv_image_first;
            ShapeableImageView ivImageFirst = ViewBindings.findChildViewById(rootView, id);
            if (ivImageFirst == null) {
                break missingId;
            }

            id = R.id.iv_image_last;
            ShapeableImageView ivImageLast = ViewBindings.findChildViewById(rootView, id);
            if (ivImageLast == null) {
                break missingId;
            }

            id = R.id.loadingCredit;
            LottieAnimationView loadingCredit = ViewBindings.findChildViewById(rootView, id);
            if (loadingCredit == null) {
                break missingId;
            }

            id = R.id.lyCredit;
            LinearLayout lyCredit = ViewBindings.findChildViewById(rootView, id);
            if (lyCredit == null) {
                break missingId;
            }

            id = R.id.ly_empty_first;
            LinearLayout lyEmptyFirst = ViewBindings.findChildViewById(rootView, id);
            if (lyEmptyFirst == null) {
                break missingId;
            }

            id = R.id.ly_empty_last;
            LinearLayout lyEmptyLast = ViewBindings.findChildViewById(rootView, id);
            if (lyEmptyLast == null) {
                break missingId;
            }

            id = R.id.ly_first;
            FrameLayout lyFirst = ViewBindings.findChildViewById(rootView, id);
            if (lyFirst == null) {
                break missingId;
            }

            id = R.id.lyGenerate;
            LinearLayout lyGenerate = ViewBindings.findChildViewById(rootView, id);
            if (lyGenerate == null) {
                break missingId;
            }

            id = R.id.ly_image_first;
            ConstraintLayout lyImageFirst = ViewBindings.findChildViewById(rootView, id);
            if (lyImageFirst == null) {
                break missingId;
            }

            id = R.id.ly_image_last;
            ConstraintLayout lyImageLast = ViewBindings.findChildViewById(rootView, id);
            if (lyImageLast == null) {
                break missingId;
            }

            id = R.id.ly_last;
            FrameLayout lyLast = ViewBindings.findChildViewById(rootView, id);
            if (lyLast == null) {
                break missingId;
            }

            id = R.id.promptInputView;
            PromptInputAtView promptInputView = ViewBindings.findChildViewById(rootView, id);
            if (promptInputView == null) {
                break missingId;
            }

            id = R.id.tvCredit;
            CustomTextView tvCredit = ViewBindings.findChildViewById(rootView, id);
            if (tvCredit == null) {
                break missingId;
            }

            // All twenty-one lookups have succeeded at this point. Only the root cast can still
            // fail, and it does so if the top view is not a LinearLayout.
            return new FragmentHomeSeedanceFirstLastFrameBinding((LinearLayout) rootView, btnClearAll,
                    btnClearFirst, btnClearLast, btnDuration, btnGenerate, btnRatio, btnResolution,
                    btnSwitch, ivImageFirst, ivImageLast, loadingCredit, lyCredit, lyEmptyFirst,
                    lyEmptyLast, lyFirst, lyGenerate, lyImageFirst, lyImageLast, lyLast,
                    promptInputView, tvCredit);
        }
        // Only a break reaches this point. getResourceName turns the stored id into its full
        // package:type/entry name, which ends the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
