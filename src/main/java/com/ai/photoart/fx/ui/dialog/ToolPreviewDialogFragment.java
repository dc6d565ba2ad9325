/*
 * Shows a bottom sheet that introduces one tool, chosen by businessType, before the tool runs. The
 * title, intro text, sample image and the confirm button's limit condition all come from
 * StyleBusinessHelper lookups keyed by businessType. The one exception is the image, which becomes
 * the user's photo when a non-empty path is given. Every static entry point ends in the
 * four-argument show, which writes fields on a new instance and shows it. Confirm requests a
 * dismiss and then calls the listener.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogToolPreviewBinding;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

/**
 * Introduces a tool (title, sample or the user's photo, intro text, cost) before it runs.
 * Confirm hands over to the caller's listener.
 */
public class ToolPreviewDialogFragment extends BaseBottomSheetDialogFragment {

    private static final String TAG = StringDecoder.decode("", "");

    private DialogToolPreviewBinding binding;
    /**
     * The key for every StyleBusinessHelper lookup in onCreateView. It is not checked for null
     * here.
     */
    private String businessType;
    @Nullable
    private String photoPath;
    @Nullable
    private OnConfirmListener listener;

    public static void show(@NonNull FragmentManager fragmentManager, String businessType, @Nullable OnConfirmListener listener) {
        // With no photo path, the preview falls back to the tool's bundled sample image.
        show(fragmentManager, businessType, null, listener);
    }

    public static void show(@NonNull FragmentManager fragmentManager, String businessType,
                            @Nullable String photoPath, @Nullable OnConfirmListener listener) {
        try {
            ToolPreviewDialogFragment fragment = new ToolPreviewDialogFragment();
            fragment.businessType = businessType;
            fragment.photoPath = photoPath;
            fragment.listener = listener;
            // An exception from show is printed and swallowed, so the sheet does not appear and
            // the listener is never called.
            fragment.show(fragmentManager, TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias of the three-argument show.
     */
    public static void showToolPreview(@NonNull FragmentManager fragmentManager, String businessType, @Nullable OnConfirmListener listener) {
        show(fragmentManager, businessType, null, listener);
    }

    /**
     * Alias of the four-argument show.
     */
    public static void showToolPreviewWithPhoto(@NonNull FragmentManager fragmentManager, String businessType,
                                                @Nullable String photoPath, @Nullable OnConfirmListener listener) {
        show(fragmentManager, businessType, photoPath, listener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogToolPreviewBinding.inflate(inflater, container, false);
        binding.tvTitle.setText(StyleBusinessHelper.getTitleText(getContext(), businessType));
        binding.tvIntro.setText(StyleBusinessHelper.getIntroText(getContext(), businessType));
        // TextUtils.isEmpty treats null and an empty path alike. Both fall back to the sample
        // resource in the else branch.
        if (!TextUtils.isEmpty(photoPath)) {
            Glide.with(binding.ivPreview).load(photoPath).placeholder(R.color.color_black_800).into(binding.ivPreview);
        } else {
            binding.ivPreview.setImageResource(StyleBusinessHelper.getPreviewImageRes(businessType));
        }
        // The button text is the same generate action for every tool, and only its limit condition
        // varies by business.
        binding.btnConfirm.setButtonText(R.string.action_generate);
        binding.btnConfirm.setLimitCondition(StyleBusinessHelper.getLimitCondition(businessType));
        binding.btnConfirm.setOnClickListener(this::onConfirmClick);
        return binding.getRoot();
    }

    private void onConfirmClick(View view) {
        // The dismiss is requested before the listener runs. With no listener, Confirm only closes
        // the sheet.
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
