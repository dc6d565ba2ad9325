/*
 * Callback for the error dialog: Cancel ends loading, while Confirm shows loading and resends the
 * extend request built from the fragment's current fields.
 */
package com.ai.photoart.fx.ui.home;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class RetryDialogListener implements CommonDialogFragment.Callback {
    final HomeCreationVideoExtendFragment fragment;

    RetryDialogListener(final HomeCreationVideoExtendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        fragment.hideLoading();
    }

    @Override
    public void onConfirm() {
        fragment.showLoading();
        // This skips the credit check that checkCreditsAndGenerate performs.
        fragment.videoExtendViewModel.extendVideo(HomeCreationVideoExtendFragment.businessType, fragment.videoPath, fragment.prompt, fragment.outputConfig);
    }
}
