/*
 * Callback for the prediction error dialog: cancel closes the upload screen, and confirm shows
 * loading and resends the prediction using the style, parent paths and gender that the activity
 * stored.
 */
package com.ai.photoart.fx.ui.baby;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class DialogCallback implements CommonDialogFragment.Callback {
    final BabyPredictionUploadActivity activity;

    DialogCallback(final BabyPredictionUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onConfirm() {
        activity.showLoading();
        activity.viewModel.predictBabyFromParents(activity.photoStyle, activity.motherPath,
                activity.fatherPath, activity.gender);
    }
}
