/*
 * Handles the error dialog from HomeCreationVideoFramesFragment.showError: cancel only hides the
 * loading, while confirm resubmits the fragment's current images, prompt and output config.
 */
package com.ai.photoart.fx.ui.home;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class ResultDialogCallback implements CommonDialogFragment.Callback {
    final HomeCreationVideoFramesFragment fragment;
    ResultDialogCallback(final HomeCreationVideoFramesFragment fragment) {
        this.fragment=fragment;
    }


    @Override
    public void onCancel() {
        fragment.hideLoading();
    }

    @Override
    public void onConfirm() {
        fragment.showLoading();
        // Resubmits straight through the view model, without passing through
        // checkLimitAndGenerate.
        fragment.videoFramesViewModel.generateFrames(HomeCreationVideoFramesFragment.businessType, fragment.firstImagePath, fragment.secondImagePath,
            fragment.prompt, fragment.outputConfig);
    }
}
