/*
 * Handles the retry/cancel dialog shown after a failed couple generation: cancel finishes the
 * activity, and confirm shows loading and starts generation again.
 */
package com.ai.photoart.fx.ui.couple;

import android.util.Pair;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class ResultDialogListener implements CommonDialogFragment.Callback {

    final AiCoupleUploadActivity activity;
    final Pair<PhotoStyle, ErrorCode> pair;

    ResultDialogListener(final AiCoupleUploadActivity activity, final Pair<PhotoStyle, ErrorCode> pair) {
        this.activity = activity;
        this.pair = pair;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onConfirm() {
        activity.showLoading();
        // Retries with the style recorded in the error pair and the upload view's current paths,
        // so any photos changed since the failure are used.
        activity.viewModel.startCoupleGeneration(pair.first,
                activity.binding.uploadView.getMaleImagePath(),
                activity.binding.uploadView.getFemaleImagePath());
    }
}
