/*
 * Shows an app upgrade prompt in either a forced or an optional form. launch stores the force
 * flag, the version text and the listener. onCreateView uses the flag to pick the title and
 * description strings and to choose which buttons show: the quit button only in forced mode, the
 * close button only in optional mode. Each button routes to one listener method.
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
import com.ai.photoart.fx.databinding.DialogAppUpgradeBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.generator.art.ai.R;

public class AppUpgradeDialogFragment extends BaseDialogFragment {

    public interface UpgradeListener {
        void onLater();
        void onUpdate();

        void onClose();
    }

    private DialogAppUpgradeBinding binding;

    private UpgradeListener listener;

    /**
     * In forced mode the close button is hidden and a press on btnUpgrade leaves the dialog open.
     */
    private boolean isForce;
    private String versionText;

    public AppUpgradeDialogFragment() {
    }

    /**
     * This handler is bound to btnUpgrade. In forced mode the listener is told, but the dialog
     * stays, so the user cannot leave the prompt this way.
     */
    private void onLaterClicked(View view) {
        if (listener != null) {
            listener.onLater();
        }
        if (!isForce) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * This handler is bound to btnQuit, which is visible only in forced mode.
     */
    private void onUpdateClicked(View view) {
        if (listener != null) {
            listener.onUpdate();
        }
        dismissAllowingStateLoss();
    }

    /**
     * This handler is bound to btnClose, which shows only in optional mode.
     */
    private void onCloseClicked(View view) {
        if (listener != null) {
            listener.onClose();
        }
        dismissAllowingStateLoss();
    }

    public static void launch(@Nullable FragmentManager fragmentManager, @Nullable String newVersionStr, boolean isForce, @Nullable UpgradeListener listener) {
        try {
            AppUpgradeDialogFragment fragment = new AppUpgradeDialogFragment();
            fragment.isForce = isForce;
            fragment.versionText = newVersionStr;
            fragment.listener = listener;
            fragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogAppUpgradeBinding.inflate(inflater, container, false);

        // A null version string leaves the label empty.
        binding.tvNewVersion.setText(versionText);
        binding.tvTitle.setText(isForce ? R.string.app_force_upgrade_dialog_title : R.string.app_upgrade_dialog_title2);
        binding.tvDesc.setText(isForce ? R.string.app_force_upgrade_dialog_content : R.string.app_upgrade_dialog_content2);
        binding.btnUpgrade.setOnClickListener(this::onLaterClicked);
        binding.btnQuit.setVisibility(isForce ? View.VISIBLE : View.GONE);
        binding.btnQuit.setOnClickListener(this::onUpdateClicked);
        binding.btnClose.setVisibility(isForce ? View.GONE : View.VISIBLE);
        binding.btnClose.setOnClickListener(this::onCloseClicked);

        return binding.getRoot();
    }

}
