/*
 * Binds dialog_asset_library: a FrameLayout root with two ImageView buttons, three LinearLayouts,
 * a list container FrameLayout and two CustomTextViews. bind looks the eight children up in
 * declaration order. It builds the binding only when every one is present, or throws naming the
 * first missing id. Both inflate overloads end in bind, so no path yields a binding with absent
 * views.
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

/**
 * A view binding class for the layout {@code dialog_asset_library.xml}.
 */
public final class DialogAssetLibraryBinding implements ViewBinding {
    private final @NonNull FrameLayout rootView;

    public final @NonNull ImageView btnDismissReviewTips;

    public final @NonNull LinearLayout btnFabUpload;

    public final @NonNull ImageView btnInfo;

    /**
     * This is a FrameLayout child, distinct from the root, which is also a FrameLayout; the two
     * are resolved separately.
     */
    public final @NonNull FrameLayout listContainer;

    public final @NonNull LinearLayout lyReviewTips;

    public final @NonNull LinearLayout lyTitle;

    public final @NonNull CustomTextView tvFabUpload;

    public final @NonNull CustomTextView tvTitle;

    private DialogAssetLibraryBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView btnDismissReviewTips, @NonNull LinearLayout btnFabUpload,
            @NonNull ImageView btnInfo, @NonNull FrameLayout listContainer,
            @NonNull LinearLayout lyReviewTips, @NonNull LinearLayout lyTitle,
            @NonNull CustomTextView tvFabUpload, @NonNull CustomTextView tvTitle) {
        this.rootView = rootView;
        this.btnDismissReviewTips = btnDismissReviewTips;
        this.btnFabUpload = btnFabUpload;
        this.btnInfo = btnInfo;
        this.listContainer = listContainer;
        this.lyReviewTips = lyReviewTips;
        this.lyTitle = lyTitle;
        this.tvFabUpload = tvFabUpload;
        this.tvTitle = tvTitle;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    public static @NonNull DialogAssetLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull DialogAssetLibraryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent contributes layout parameters only. The root is added to it afterwards by
        // addView when attachToParent is true, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.dialog_asset_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull DialogAssetLibraryBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten before each of the eight lookups, so after a break it names the child
        // that was not found.
        missingId: {
            id = R.id.btn_dismiss_review_tips;
            // Searches the root's descendants, not the root itself. A child missing from the
            // hierarchy yields null and ends the lookups.
            ImageView btnDismissReviewTips = ViewBindings.findChildViewById(rootView, id);
            if (btnDismissReviewTips == null) {
                break missingId;
            }

            id = R.id.btn_fab_upload;
            LinearLayout btnFabUpload = ViewBindings.findChildViewById(rootView, id);
            if (btnFabUpload == null) {
                break missingId;
            }

            id = R.id.btn_info;
            ImageView btnInfo = ViewBindings.findChildViewById(rootView, id);
            if (btnInfo == null) {
                break missingId;
            }

            id = R.id.list_container;
            // list_container must exist under the root even though it shares the root's
            // FrameLayout type.
            FrameLayout listContainer = ViewBindings.findChildViewById(rootView, id);
            if (listContainer == null) {
                break missingId;
            }

            id = R.id.ly_review_tips;
            LinearLayout lyReviewTips = ViewBindings.findChildViewById(rootView, id);
            if (lyReviewTips == null) {
                break missingId;
            }

            id = R.id.ly_title;
            LinearLayout lyTitle = ViewBindings.findChildViewById(rootView, id);
            if (lyTitle == null) {
                break missingId;
            }

            id = R.id.tv_fab_upload;
            CustomTextView tvFabUpload = ViewBindings.findChildViewById(rootView, id);
            if (tvFabUpload == null) {
                break missingId;
            }

            id = R.id.tv_title;
            CustomTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only with all eight views non-null. The root must be a FrameLayout, or the
            // cast throws ClassCastException.
            return new DialogAssetLibraryBinding((FrameLayout) rootView, btnDismissReviewTips,
                    btnFabUpload, btnInfo, listContainer, lyReviewTips, lyTitle, tvFabUpload,
                    tvTitle);
        }
        // Turns the failing id into its resource name for the exception. With btn_info absent, the
        // message ends with btn_info, and no later lookups run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(StringDecoder.decode("", "").concat(missingId));
    }
}
