/*
 * Shows a dialog explaining album permission with a single allow button. launch stores the
 * optional confirm listener before showing the dialog. A click on allow calls that listener and
 * then dismisses the dialog.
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
import com.ai.photoart.fx.databinding.DialogAlbumPermissionBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

public class AlbumPermissionDialogFragment extends BaseDialogFragment {

    public interface ConfirmListener {
        void onConfirm();
    }

    private DialogAlbumPermissionBinding binding;

    private ConfirmListener confirmCallback;

    public AlbumPermissionDialogFragment() {
    }

    /**
     * The listener runs first, then the dialog is dismissed. Dismissing with state loss allowed
     * keeps a click that arrives after the host saved its state from throwing.
     */
    private void onConfirmClicked(View view) {
        if (confirmCallback != null) {
            confirmCallback.onConfirm();
        }
        dismissAllowingStateLoss();
    }

    public static void launch(@Nullable FragmentManager fragmentManager, @Nullable ConfirmListener confirmCallback) {
        try {
            AlbumPermissionDialogFragment fragment = new AlbumPermissionDialogFragment();
            fragment.confirmCallback = confirmCallback;
            // Any exception from show, such as a state error when the host has already saved its
            // state, is printed and dropped, so the dialog silently does not appear.
            fragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogAlbumPermissionBinding.inflate(inflater, container, false);
        binding.btnAllow.setOnClickListener(this::onConfirmClicked);
        return binding.getRoot();
    }

}
