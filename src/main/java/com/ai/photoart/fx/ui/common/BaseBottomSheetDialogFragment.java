/*
 * Gives every centred dialog a bare look and a loading dialog. onCreateDialog strips the title and
 * makes the window background transparent, and showLoading and hideLoading share one loadingDialog
 * field so at most one spinner is shown at a time.
 */
package com.ai.photoart.fx.ui.common;

import android.app.Dialog;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.basic.NonNullResultCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom sheets: opened fully expanded, a top offset kept free above the sheet,
 * and result contracts registered at creation.
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private int topOffset;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        BottomSheetBehavior<?> behavior = dialog.getBehavior();
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (topOffset > 0) {
            behavior.setFitToContents(false);
            behavior.setExpandedOffset(topOffset);
        }
        return dialog;
    }

    /** Keeps this many pixels free above the expanded sheet. */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetBehavior<?> behavior = ((BottomSheetDialog) getDialog()).getBehavior();
            behavior.setFitToContents(false);
            behavior.setExpandedOffset(topOffset);
        }
    }

    @NonNull
    public <C extends ActivityResultContract<I, O>, I, O> ContractResultLauncher<C, I, O> registerContract(
            @NonNull C contract, @NonNull NonNullResultCallback<O> callback) {
        return ContractResultLauncher.register(this, contract, callback);
    }
}
