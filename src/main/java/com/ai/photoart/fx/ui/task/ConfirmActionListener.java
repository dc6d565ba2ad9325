/*
 * Dialog callback that, on confirm, shows the activity's loading indicator and asks its view model
 * to delete the held task; TaskProcessActivity hides the indicator again in onDeleteResult.
 */
package com.ai.photoart.fx.ui.task;

import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

class ConfirmActionListener implements CommonDialogFragment.Callback {

    final TaskProcessActivity activity;
    final AiPhotoTask task;

    ConfirmActionListener(final TaskProcessActivity activity, final AiPhotoTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onConfirm() {
        activity.showLoading();
        activity.viewModel.deleteTask(task);
    }

}
