/*
 * Handles the failure dialog's buttons for KissEverywhereUploadActivity: cancel finishes the
 * activity and confirm resubmits generation.
 */
package com.ai.photoart.fx.ui.kisseverywhere;

import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class RetryDialogListener implements CommonDialogFragment.Callback {
    final KissEverywhereUploadActivity activity;

    RetryDialogListener(final KissEverywhereUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    /**
     * Resubmits with the activity's current fields, calling the view model directly rather than
     * going through requestGeneration.
     */
    @Override
    public void onConfirm() {
        activity.showLoading();
        activity.viewModel.startKissGeneration(activity.style, activity.firstPhotoPath, activity.secondPhotoPath, activity.maleClothesStyle, activity.femaleClothesStyle, activity.outputConfig);
    }
    
}
