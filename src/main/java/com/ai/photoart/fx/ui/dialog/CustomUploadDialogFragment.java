/*
 * Shows a bottom sheet with two upload buttons and passes the tap to a callback supplied by the
 * caller. The static showUploadSheet creates the sheet and stores the callback. onCreateView
 * connects the photo button to onPrimary and the video button to onSecondary, and either tap then
 * closes the sheet.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.databinding.DialogCustomUploadBinding;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;

public class CustomUploadDialogFragment extends BaseBottomSheetDialogFragment {

    private DialogCustomUploadBinding binding;

    private CustomUploadCallback callback;

    public interface CustomUploadCallback {

        void onPrimary();

        void onSecondary();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogCustomUploadBinding.inflate(inflater, container, false);
        // Each click handler calls the callback first, if one is set, and then dismisses with
        // state loss allowed, so a tap after the host has saved its state still closes the sheet.
        binding.btnUploadPhoto.setOnClickListener(this::onPrimaryClick);
        binding.btnUploadVideo.setOnClickListener(this::onSecondaryClick);
        return binding.getRoot();
    }

    private void onPrimaryClick(View view) {
        if (callback != null) {
            callback.onPrimary();
        }
        dismissAllowingStateLoss();
    }

    private void onSecondaryClick(View view) {
        if (callback != null) {
            callback.onSecondary();
        }
        dismissAllowingStateLoss();
    }

    public static void showUploadSheet(@NonNull FragmentManager fragmentManager, @NonNull CustomUploadCallback callback) {
        // Any exception from creating or showing the sheet is printed and swallowed, so the caller
        // gets no sign that the sheet did not appear.
        try {
            CustomUploadDialogFragment fragment = new CustomUploadDialogFragment();
            fragment.callback = callback;

            fragment.show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
