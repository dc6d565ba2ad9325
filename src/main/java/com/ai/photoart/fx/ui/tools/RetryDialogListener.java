/*
 * Reacts to the error dialog of VideoExtendActivity: cancel closes that activity, while confirm
 * shows loading and resubmits the extend request with its current video, prompt and output
 * settings.
 */
package com.ai.photoart.fx.ui.tools;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class RetryDialogListener implements CommonDialogFragment.Callback {

    final VideoExtendActivity activity;

    RetryDialogListener(final VideoExtendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onConfirm() {
        activity.showLoading();
        activity.viewModel.extendVideo(VideoExtendActivity.featureType, activity.videoPath, activity.prompt, activity.outputConfig);
    }
}
