/*
 * Shows an exit confirmation dialog that also holds a native ad view declared in its layout.
 * showExitDialog stores the callback and shows the dialog. onCreateView connects Cancel and Exit
 * and keeps a reference to the ad view, and onDestroyView detaches the ad content before the view
 * is torn down. Both buttons dismiss first and then report onCancel or onConfirm.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.databinding.DialogExitBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.vellaria.ad.view.NativeView;

public class ExitDialogFragment extends BaseDialogFragment {

    private DialogExitBinding binding;

    private ExitCallback callback;

    @Nullable
    private NativeView adView;

    public interface ExitCallback {

        void onConfirm();

        void onCancel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogExitBinding.inflate(inflater, container, false);
        binding.btnCancel.setOnClickListener(this::onCancelClick);
        binding.btnExit.setOnClickListener(this::onConfirmClick);

        // remember the native ad view placed in the container
        for (int i = 0; i < binding.adContainer.getChildCount(); i++) {
            if (binding.adContainer.getChildAt(i) instanceof NativeView) {
                adView = (NativeView) binding.adContainer.getChildAt(i);
                break;
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Clears the container and then the ad view's own children before the superclass destroys
        // the view. The null checks cover a view that was never created.
        if (binding != null) {
            binding.adContainer.removeAllViews();
        }
        if (adView != null) {
            adView.removeAllViews();
        }
        super.onDestroyView();
    }

    private void onCancelClick(View view) {
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.onCancel();
        }
    }

    private void onConfirmClick(View view) {
        // Dismissal is requested before the callback runs, so the callback fires while the dialog
        // is already being removed.
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.onConfirm();
        }
    }

    public static void showExitDialog(FragmentManager fragmentManager, ExitCallback callback) {
        try {
            ExitDialogFragment fragment = new ExitDialogFragment();
            fragment.callback = callback;

            fragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
