/*
 * Error-dialog callback for the magic fill upload screen: confirming retries the submission with
 * the screen's current inputs, and cancelling closes the screen.
 */
package com.ai.photoart.fx.ui.magicfill;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

/**
 * Description: 点击确定再次生成，点击取消关闭页面
 */
class ConfirmDialogListener implements CommonDialogFragment.Callback {

    final MagicFillUploadActivity activity;

    ConfirmDialogListener(final MagicFillUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.showLoading();
        // Fields are read at click time, so a style picked after the error is the one that gets
        // resent.
        activity.viewModel.submitMagicFill(activity.style, activity.imagePath, activity.maskPath, activity.prompt);
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
