/*
 * Handles the retry dialog shown after a generation error: Confirm shows loading and reruns
 * generation with the failed task type and the activity's current model, and Cancel hides loading.
 */
package com.ai.photoart.fx.ui.text2video;

import android.util.Pair;

import app.business.ModelDescriptor;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class DialogCallback implements CommonDialogFragment.Callback {

    final ChatToGenerateActivity activity;
    final Pair pair;

    DialogCallback(final ChatToGenerateActivity activity, final Pair pair) {
        this.activity = activity;
        this.pair = pair;
    }

    @Override
    public void onConfirm() {
        activity.showLoading();
        // retry
        activity.viewModel.generate(
                activity,
                (ModelDescriptor) pair.first,
                activity.generateModel);
    }

    @Override
    public void onCancel() {
        activity.hideLoading();
    }
}
