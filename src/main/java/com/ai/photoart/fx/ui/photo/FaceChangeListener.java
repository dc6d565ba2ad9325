package com.ai.photoart.fx.ui.photo;

import com.ai.photoart.fx.ui.dialog.ChangeFaceDialog;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;

class FaceChangeListener implements ChangeFaceDialog.ConfirmListener {
    final FacemeGenerateActivity this$0;
    FaceChangeListener(FacemeGenerateActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onConfirm(String imagePath, String gender, String skinTone) {
        this$0.imagePath = imagePath;
        this$0.gender = gender;
        this$0.skinTone = skinTone;
        this$0.loadStyles();
        this$0.startGeneration();
    }

    @Override
    public void onCancel() {
        PhotoSelectActivity.launch(this$0, EntryType.PICK_PHOTO, null, 211);
    }
}
