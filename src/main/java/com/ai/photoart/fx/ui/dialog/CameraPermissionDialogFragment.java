/*
 * Shows a dialog explaining camera permission with one confirm button. launch stores the optional
 * listener and shows the dialog. Clicking confirm calls the listener and then dismisses the
 * dialog.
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
import com.ai.photoart.fx.databinding.DialogCameraPermissionBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

public class CameraPermissionDialogFragment extends BaseDialogFragment {

    public interface PermissionListener {
        void onConfirm();
    }

    private DialogCameraPermissionBinding binding;

    /**
     * This may be null, in which case the click handler only dismisses.
     */
    private PermissionListener confirmCallback;

    public CameraPermissionDialogFragment() {
    }

    /**
     * Dismissing with state loss allowed keeps a click that arrives after the host saved its state
     * from throwing.
     */
    private void onConfirmClicked(View view) {
        if (confirmCallback != null) {
            confirmCallback.onConfirm();
        }
        dismissAllowingStateLoss();
    }

    public static void launch(@Nullable FragmentManager fragmentManager, @Nullable PermissionListener permissionListener) {
        try {
            CameraPermissionDialogFragment fragment = new CameraPermissionDialogFragment();
            fragment.confirmCallback = permissionListener;
            fragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            // Show failures, such as a host whose state is already saved, are printed and
            // swallowed, so no dialog appears.
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogCameraPermissionBinding.inflate(inflater, container, false);
        binding.btnConfirm.setOnClickListener(this::onConfirmClicked);
        return binding.getRoot();
    }

}
