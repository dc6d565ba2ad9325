/*
 * Shows a bottom sheet of photo-to-video tips with a single OK button that closes it, and reports
 * nothing back to the caller. showTipsDialog creates and shows the sheet, printing and swallowing
 * any exception raised on the way.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.databinding.DialogPhotoToVideoTipsBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;

public class PhotoToVideoTipsDialogFragment extends BaseBottomSheetDialogFragment {

    private DialogPhotoToVideoTipsBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogPhotoToVideoTipsBinding.inflate(inflater, container, false);
        binding.btnOk.setOnClickListener(this::onCloseClick);
        return binding.getRoot();
    }

    private void onCloseClick(View view) {
        // State loss is allowed, so tapping OK after the host has saved its state still dismisses
        // the sheet.
        dismissAllowingStateLoss();
    }

    public static void showTipsDialog(FragmentManager fragmentManager) {
        try {
            PhotoToVideoTipsDialogFragment dialogFragment = new PhotoToVideoTipsDialogFragment();
            dialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
