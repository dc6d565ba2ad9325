/*
 * Handles the dialog shown when an expired template record is tapped. Confirming opens
 * UploadTemplateActivity with the record. Cancelling hands the record to the repository's insert
 * on a worker thread and removes the file stored at its path.
 */
package com.ai.photoart.fx.ui.home;

import android.text.TextUtils;

import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.ui.custom.UploadTemplateActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

import java.io.File;

class RecordActionCallback implements CommonDialogFragment.Callback {

    final HomeFaceSwapFragment fragment;
    final CustomTemplateRecord item;

    RecordActionCallback(HomeFaceSwapFragment fragment, CustomTemplateRecord item) {
        this.fragment = fragment;
        this.item = item;
    }

    /**
     * Static and independent of the fragment, so it runs on the worker thread without touching
     * views; a null or empty path skips the file step.
     */
    private static void deleteRecord(CustomTemplateRecord item) {
        CustomTemplateRepository.getInstance().insert(item);
        if (!TextUtils.isEmpty(item.getFilePath())) {
            new File(item.getFilePath()).delete();
        }
    }

    @Override
    public void onCancel() {
        ThreadUtils.execute(() -> deleteRecord(item));
    }

    @Override
    public void onConfirm() {
        UploadTemplateActivity.start(fragment.getContext(), item);
    }
}
