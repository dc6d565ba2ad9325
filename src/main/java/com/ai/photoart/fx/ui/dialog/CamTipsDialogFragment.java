/*
 * Shows a bottom sheet of capture tips for either video or images, closed by one button. launch
 * delegates with the image variant. launchWithType stores the flag, and onCreateView uses it to
 * show one of the two tip sections.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogCamTipsBinding;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;

public class CamTipsDialogFragment extends BaseBottomSheetDialogFragment {

    private DialogCamTipsBinding binding;

    /**
     * A fragment created without a launch method defaults to the image tips.
     */
    private boolean isVideo = false;

    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }

    public static void launch(@Nullable FragmentManager fragmentManager) {
        launchWithType(fragmentManager, false);
    }

    public static void launchWithType(@Nullable FragmentManager fragmentManager, boolean isVideo) {
        try {
            CamTipsDialogFragment fragment = new CamTipsDialogFragment();
            fragment.isVideo = isVideo;
            fragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            // A failure to show is printed and dropped, so no sheet appears.
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogCamTipsBinding.inflate(inflater, container, false);
        // Both visibilities come from the same flag, so exactly one tips section is shown and the
        // other takes no space.
        binding.lyVideoTips.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        binding.lyImageTips.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        binding.btnClose.setOnClickListener(this::onCloseClicked);
        return binding.getRoot();
    }
}
