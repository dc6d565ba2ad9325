/*
 * Dialog callback that, when the user confirms, shares the activity's current result file through
 * the general share route.
 */
package com.ai.photoart.fx.ui.custom;

import android.net.Uri;
import android.text.TextUtils;

import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;

import java.io.File;

class SharePathCallback implements CommonDialogFragment.Callback {
    final CustomSwapSaveActivity activity;

    SharePathCallback(CustomSwapSaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // The path is read at confirm time, so the latest result is shared; an empty path shares
        // nothing.
        if (!TextUtils.isEmpty(activity.resultPath)) {
            ShareUtils.shareFile(activity, Uri.fromFile(new File(activity.resultPath)));
        }
    }
}
