/*
 * Handles the two buttons of the generation error dialog: cancel closes the activity, while retry
 * shows loading again and resends the same request from the activity's current fields.
 */
package com.ai.photoart.fx.ui.tools;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class ErrorDialogListener implements CommonDialogFragment.Callback {

    final VideoFramesActivity activity;

    ErrorDialogListener(final VideoFramesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onConfirm() {
        activity.showLoading();
        activity.viewModel.generateFrames(VideoFramesActivity.feature, activity.startImagePath, activity.endImagePath, activity.prompt, activity.outputConfig);
    }
}
