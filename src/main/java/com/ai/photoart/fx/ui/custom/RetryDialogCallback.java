/*
 * Handles the swap-error dialog's buttons: cancel finishes the activity, and confirm reruns
 * startSwapTask directly without repeating the credit or ad checks.
 */
package com.ai.photoart.fx.ui.custom;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class RetryDialogCallback implements CommonDialogFragment.Callback {

    final CustomSwapUploadActivity activity;

    RetryDialogCallback(CustomSwapUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onConfirm() {
        activity.startSwapTask();
    }
}
