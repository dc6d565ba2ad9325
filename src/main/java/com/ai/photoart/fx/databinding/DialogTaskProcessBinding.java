/*
 * Binds the dialog_task_process layout, rooted in a FrameLayout, to a got-it text button, a Lottie
 * loading animation and two text views. inflate builds the view tree from the layout and hands it
 * to bind. bind resolves the four children by id in order and returns the binding only when all
 * are found. Otherwise bind throws a NullPointerException that ends with the first missing id's
 * resource name.
 */
package com.ai.photoart.fx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.widget.CustomTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.generator.art.ai.R;

public final class DialogTaskProcessBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CustomTextView btnGotIt;

    /**
     * ivLoading is typed as a LottieAnimationView even though its id follows the image-view
     * prefix; the binding holds it only and does not start any animation.
     */
    @NonNull
    public final LottieAnimationView ivLoading;

    @NonNull
    public final CustomTextView tvLoading;

    @NonNull
    public final CustomTextView tvTips;

    /**
     * The constructor is private and reached only from bind once every child has been found, so
     * none of the public fields is ever null.
     */
    private DialogTaskProcessBinding(
            @NonNull FrameLayout rootView,
            @NonNull CustomTextView btnGotIt,
            @NonNull LottieAnimationView ivLoading,
            @NonNull CustomTextView tvLoading,
            @NonNull CustomTextView tvTips
    ) {
        this.rootView = rootView;
        this.btnGotIt = btnGotIt;
        this.ivLoading = ivLoading;
        this.tvLoading = tvLoading;
        this.tvTips = tvTips;
    }

    /**
     * getRoot narrows the return type to FrameLayout to match the layout's root element.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTaskProcessBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is neither given container layout parameters nor attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTaskProcessBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot stays false so the inflater returns the layout's own root. The manual
        // addView below needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_task_process, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogTaskProcessBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported below.
        int id;
        // Four lookups run in order, each recording its id before searching the root's
        // descendants. The first null exits, so a missing iv_loading leaves tv_loading and tv_tips
        // unchecked.
        missingId: {
            id = R.id.btn_got_it;
            CustomTextView btnGotIt = ViewBindings.findChildViewById(rootView, id);
            if (btnGotIt == null) {
                break missingId;
            }

            id = R.id.iv_loading;
            LottieAnimationView ivLoading = ViewBindings.findChildViewById(rootView, id);
            if (ivLoading == null) {
                break missingId;
            }

            id = R.id.tv_loading;
            CustomTextView tvLoading = ViewBindings.findChildViewById(rootView, id);
            if (tvLoading == null) {
                break missingId;
            }

            id = R.id.tv_tips;
            CustomTextView tvTips = ViewBindings.findChildViewById(rootView, id);
            if (tvTips == null) {
                break missingId;
            }

            // This line is reached only when all four views exist. The cast expects the inflated
            // root to be a FrameLayout.
            return new DialogTaskProcessBinding((FrameLayout) rootView, btnGotIt, ivLoading,
                    tvLoading, tvTips);
        }
        // This line is reached only by a break, so id identifies the first lookup that returned
        // null. Its resource name is appended to form the exception message.
        String missingId = StringDecoder.decode("", "").concat(rootView.getResources().getResourceName(id));
        throw new NullPointerException(missingId);
    }
}
