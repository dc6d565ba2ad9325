package com.ai.photoart.fx.ui.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ai.photoart.fx.ui.dialog.CommonLoadingDialogFragment;

/**
 * Base of the app's centred dialogs: no title, a transparent window the layout draws on, and a loading dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Nullable
    private CommonLoadingDialogFragment loadingDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here, before the fragment sets any content view, because a window feature
        // cannot be requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own background and corners be the only
        // visible frame.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void showLoading() {
        // getChildFragmentManager throws when the fragment is not attached, so isAdded guards it;
        // the instanceof test stops the loading dialog from opening a spinner on top of itself.
        if (loadingDialog == null && isAdded() && !(this instanceof CommonLoadingDialogFragment)) {
            loadingDialog = CommonLoadingDialogFragment.showLoading(getChildFragmentManager());
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            // Allowing state loss lets hideLoading run after the host has saved its state, for
            // example when a result arrives in the background.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }
}
