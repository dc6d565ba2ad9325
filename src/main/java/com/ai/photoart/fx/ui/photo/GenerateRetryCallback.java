/*
 * Dialog callback that either resumes a style generation or backs out of it. Cancel only hides the
 * activity's loading indicator. Confirm retries only while the activity still holds a photo with a
 * non-empty path. The retry takes its style from the first element of the stored pair.
 */
package com.ai.photoart.fx.ui.photo;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.generator.art.ai.R;

class GenerateRetryCallback implements CommonDialogFragment.Callback {
    final PhotoGenerateListActivity activity;
    final Pair pair;

    GenerateRetryCallback(final PhotoGenerateListActivity activity, final Pair pair) {
        this.activity = activity;
        this.pair = pair;
    }

    @Override
    public void onCancel() {
        activity.hideLoading();
    }

    @Override
    public void onConfirm() {
        if (null == activity.currentPhoto || TextUtils.isEmpty(activity.currentPhoto.getPhotoPath())) {
            // No valid photo to retry with
            activity.hideLoading();
            Toast.makeText(activity, R.string.failed_, Toast.LENGTH_SHORT).show();
        } else {
            activity.showLoading();
            // The raw Pair is cast without a check, so the first element must be a PhotoStyle or
            // this line throws ClassCastException.
            PhotoStyle photoStyle = (PhotoStyle) pair.first;
            activity.generate(photoStyle);
        }
    }
}
