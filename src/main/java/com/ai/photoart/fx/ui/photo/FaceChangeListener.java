/*
 * Bridges the change-face dialog back to FacemeGenerateActivity. Confirming stores the new photo,
 * gender and skin tone on the activity, then rebuilds and restarts its style queue. Cancelling
 * opens the photo picker with request code 211.
 */
package com.ai.photoart.fx.ui.photo;

import com.ai.photoart.fx.ui.dialog.ChangeFaceDialog;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;

class FaceChangeListener implements ChangeFaceDialog.ConfirmListener {
    final FacemeGenerateActivity activity;
    FaceChangeListener(FacemeGenerateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String imagePath, String gender, String skinTone) {
        activity.imagePath = imagePath;
        activity.gender = gender;
        activity.skinTone = skinTone;
        activity.loadStyles();
        activity.startGeneration();
    }

    @Override
    public void onCancel() {
        PhotoSelectActivity.launch(activity, EntryType.PICK_PHOTO, null, 211);
    }
}
