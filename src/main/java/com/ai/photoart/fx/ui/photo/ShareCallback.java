/*
 * Confirm handler for the share dialog from PhotoStyleSaveActivity's close button: on a background
 * thread it decodes the activity's original photo, stamps the watermark drawable on it, writes the
 * result to a file, then opens a plain file share on the UI thread.
 */
package com.ai.photoart.fx.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.utils.WatermarkUtils;
import com.generator.art.ai.R;

import java.io.File;

class ShareCallback implements CommonDialogFragment.Callback {

    final PhotoStyleSaveActivity activity;

    ShareCallback(final PhotoStyleSaveActivity activity) {
        this.activity = activity;
    }

    private void shareFile(final File shareFile) {
        ShareUtils.shareFile(activity, android.net.Uri.fromFile(shareFile));
    }

    /**
     * Adds the watermark to the original photo and shares the result on the UI thread
     */
    private void saveAndShare() {
        // Returns silently, with no user message, when params are missing or the photo cannot be
        // decoded.
        if (activity.styleParams == null) {
            return;
        }
        String photoPath = activity.styleParams.getPhotoPath();
        Bitmap originalBitmap = BitmapUtils.decodeFile(photoPath);
        if (originalBitmap == null) {
            return;
        }
        Bitmap watermarkBitmap =
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.watermark);
        // Always watermarks the original path, ignoring the removed-watermark and AI repair flags,
        // and does not use the activity's pathCache.
        File waterMarkFile = ImageFileUtils.saveBitmapToFile(WatermarkUtils.addWatermark(activity, originalBitmap, watermarkBitmap), BitmapUtils.getFileName(photoPath));
        activity.runOnUiThread(() -> shareFile(waterMarkFile));
    }

    @Override
    public void onConfirm() {
        ThreadUtils.runInBackground(this::saveAndShare);
    }
}
