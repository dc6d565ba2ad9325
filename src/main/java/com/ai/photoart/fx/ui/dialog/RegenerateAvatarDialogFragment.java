/*
 * Bottom sheet that confirms regenerating an avatar. It previews the source image at that image's
 * aspect ratio and shows a generate button set up with the style's limit condition and the user's
 * VIP type. A tap calls Callback.onRegenerate and then dismisses.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.databinding.DialogRegenerateAvatarBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.Locale;

public class RegenerateAvatarDialogFragment extends BaseBottomSheetDialogFragment {

    private PhotoStyle photoStyle;

    private String imagePath;

    private DialogRegenerateAvatarBinding binding;

    @Nullable
    private Callback callback;

    /**
     * Fields are set before show so onCreateView can read them. Exceptions from showing are
     * printed and swallowed.
     */
    public static void show(FragmentManager fm, PhotoStyle photoStyle, String imagePath, Callback callback) {
        try {
            RegenerateAvatarDialogFragment dialog = new RegenerateAvatarDialogFragment();
            dialog.photoStyle = photoStyle;
            dialog.imagePath = imagePath;
            dialog.callback = callback;
            dialog.show(fm, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogRegenerateAvatarBinding.inflate(inflater, container, false);
        // With no image path, the preview keeps its layout defaults and loads nothing.
        if (!TextUtils.isEmpty(imagePath)) {
            ImageBaseInfo imageBaseInfo = BitmapUtils.getImageInfo(imagePath);

            float ratio;
            // The ratio is width over height, for example 1080x1350 gives 0.8. Unreadable or zero
            // dimensions fall back to 4:5, which is also 0.8.
            if (imageBaseInfo.getWidth() > 0 && imageBaseInfo.getHeight() > 0) {
                ratio = imageBaseInfo.getWidth() * 1.0f / imageBaseInfo.getHeight();
            } else {
                ratio = 4 * 1.0f / 5;
            }
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.ivPreviewImg.getLayoutParams();
            // The ratio is formatted with Locale.US so the decimal separator is always a dot,
            // whatever the device locale.
            layoutParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), ratio);
            binding.ivPreviewImg.setLayoutParams(layoutParams);

            // The placeholder color fills the sized frame until the image has loaded.
            Glide.with(binding.ivPreviewImg)
                    .load(imagePath)
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.color.color_black_800)
                    .into(binding.ivPreviewImg);
        }

        // 会员标识
        binding.btnGenerate.setLimitCondition(LimitCondition.obtainStyle(photoStyle));
        // The button receives the style's limit condition and the current VIP type so that it can
        // show the membership badge.
        binding.btnGenerate.setVipType(AppSettings.getVipType(getContext()));
        binding.btnGenerate.setOnClickListener(this::onRegenerateClick);

        return binding.getRoot();
    }

    /**
     * The callback runs before dismissal, and dismissal happens even when no callback is set.
     */
    private void onRegenerateClick(View v) {
        if (callback != null) {
            callback.onRegenerate();
        }
        dismissAllowingStateLoss();
    }

    public interface Callback {

        void onRegenerate();
    }
}
