/*
 * Confirms a multi-selection from the home face swap list. After the user accepts the dialog, a
 * worker thread hands the selected records to the repository's insertAll and removes any file
 * stored at each record's path. Control then returns to the fragment's exitEditMode on the UI
 * thread, which restores the normal buttons and reloads the list.
 */
package com.ai.photoart.fx.ui.home;

import android.text.TextUtils;

import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

import java.io.File;
import java.util.ArrayList;

class DeleteSelectedCallback implements CommonDialogFragment.Callback {

    final HomeFaceSwapFragment fragment;
    final ArrayList selectedItems;

    DeleteSelectedCallback(HomeFaceSwapFragment fragment, ArrayList selectedItems) {
        this.fragment = fragment;
        this.selectedItems = selectedItems;
    }

    private void exitEditMode() {
        fragment.exitEditMode();
    }

    private void deleteRecords(ArrayList<CustomTemplateRecord> items) {
        CustomTemplateRepository.getInstance().insertAll(items);
        for (CustomTemplateRecord item : items) {
            if (!TextUtils.isEmpty(item.getFilePath())) {
                new File(item.getFilePath()).delete();
            }
        }
        // The fragment may have been detached while the background work ran; this check keeps
        // getActivity() from being null and keeps views from being touched after teardown.
        if (!fragment.isDetached()
                && !fragment.isRemoving()
                && fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(this::exitEditMode);
        }
    }

    @Override
    public void onConfirm() {
        ThreadUtils.execute(() -> deleteRecords(selectedItems));
    }
}
