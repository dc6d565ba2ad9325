/*
 * Answers the confirm dialog shown for a failed custom template record. On confirm, the record is
 * passed to the repository and its file is deleted, both on ThreadUtils' executor instead of the
 * calling thread.
 */
package com.ai.photoart.fx.ui.home;

import android.text.TextUtils;

import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

import java.io.File;

/** The dialog of a template whose check failed: confirming deletes the record and its file. */
class FailedRecordCallback implements CommonDialogFragment.Callback {

    final HomeFaceSwapFragment fragment;
    final CustomTemplateRecord item;

    FailedRecordCallback(HomeFaceSwapFragment fragment, CustomTemplateRecord item) {
        this.fragment = fragment;
        this.item = item;
    }

    private static void deleteRecord(CustomTemplateRecord item) {
        // the repository names its DAO calls the other way round: insert() deletes
        CustomTemplateRepository.getInstance().insert(item);
        // A record without a file path only goes through the repository call. The boolean from
        // File.delete is ignored, so an already missing file is not treated as an error.
        if (!TextUtils.isEmpty(item.getFilePath())) {
            new File(item.getFilePath()).delete();
        }
    }

    @Override
    public void onConfirm() {
        // onConfirm returns at once, and the deletion finishes later on the executor.
        ThreadUtils.execute(() -> deleteRecord(item));
    }
}
