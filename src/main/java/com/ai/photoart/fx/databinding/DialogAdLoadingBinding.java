/*
 * Binds dialog_ad_loading: a ConstraintLayout root with a close ImageView and a CustomTextView for
 * the loading text. bind resolves the two children in order, and the first one not found aborts
 * the binding with a NullPointerException naming its id. Both inflate methods route through bind
 * after optional attachment.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.generator.art.ai.R;

/**
 * A view binding class for the layout {@code dialog_ad_loading.xml}.
 */
public final class DialogAdLoadingBinding implements ViewBinding {
    private final @NonNull ConstraintLayout rootView;

    public final @NonNull ImageView btnClose;

    public final @NonNull CustomTextView tvLoading;

    private DialogAdLoadingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnClose,
            @NonNull CustomTextView tvLoading) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.tvLoading = tvLoading;
    }

    @Override
    public @NonNull ConstraintLayout getRoot() {
        return rootView;
    }

    public static @NonNull DialogAdLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull DialogAdLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is kept false so the inflater returns the layout's own root rather than the
        // parent. Attachment, if wanted, is done by addView and requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_ad_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull DialogAdLoadingBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so a break from the labelled block leaves id equal to the
        // child that could not be found.
        missingId: {
            id = R.id.btn_close;
            ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.tv_loading;
            // tvLoading is looked up only after btnClose succeeds. If both are missing, only
            // btn_close is reported.
            CustomTextView tvLoading = ViewBindings.findChildViewById(rootView, id);
            if (tvLoading == null) {
                break missingId;
            }

            // The ConstraintLayout cast assumes the layout's root type and throws
            // ClassCastException for any other view.
            return new DialogAdLoadingBinding((ConstraintLayout) rootView, btnClose, tvLoading);
        }
        // Converts the failing numeric id to its resource name so the exception identifies which
        // view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
