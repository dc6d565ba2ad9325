/*
 * Base screen for taking a photo. startCamera paints the preview view with a vertical two-colour
 * gradient and marks the camera running. capturePhoto renders that background into a fixed-size
 * bitmap, writes it as a JPEG on one background thread, then hands the file Uri to onImageCaptured
 * on the UI thread. Subclasses supply the preview view, the output path and the click wiring.
 * Launch values are copied from the picker base at creation, and a captured photo continues
 * through the same handling as a picked one.
 */
package com.ai.photoart.fx.ui.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import com.ai.photoart.fx.beans.NavigationType;
import com.ai.photoart.fx.contract.PhotoPickerActivity;
import com.ai.photoart.fx.contract.chain.ChainBuilderNode;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.material.model.EntryType;
import com.quametix.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the camera screen. There is no camera device here, so the camera is a plain stand-in: while it runs,
 * the preview shows a plain frame, and a capture saves that frame as a JPEG to {@link #createImageFilePath()}
 * and hands it to {@link #onImageCaptured(Uri)}.
 */
public abstract class CameraXActivity extends PhotoPickerActivity {

    /**
     * Pixel size of every captured frame, whatever size the preview view has on screen.
     */
    private static final int FRAME_WIDTH = 720;
    private static final int FRAME_HEIGHT = 960;

    /** Whether a capture of the front camera is mirrored. */
    protected boolean mirrorFront;
    /** The picker input this screen was launched with. */
    @Nullable
    protected PickerInput launchParams;
    /** The rest of the chain after this step. */
    @NonNull
    protected List<ChainBuilderNode> chainNodes = new ArrayList<>();
    /** Where a picked photo goes next. */
    @NavigationType
    protected int mode;

    private boolean cameraRunning;
    /**
     * One worker thread, so captures are written one after another in the order they were
     * requested.
     */
    private final ExecutorService captureExecutor = Executors.newSingleThreadExecutor();

    protected abstract void bindClickListeners();

    @NonNull
    protected abstract String createImageFilePath();

    protected abstract void onImageCaptured(@NonNull Uri uri);

    protected abstract PreviewView getPreviewView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate returns, so whatever that call sets on input, pendingNodes and
        // navigationType is what gets kept.
        launchParams = input;
        chainNodes = pendingNodes;
        mode = navigationType;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown still lets a queued write finish; its result is then dropped by the isDestroyed
        // check in capturePhoto.
        captureExecutor.shutdown();
    }

    protected void startCamera() {
        PreviewView previewView = getPreviewView();
        // Without a preview view the camera is never marked running, so capturePhoto stays a
        // no-op.
        if (previewView == null) {
            return;
        }
        previewView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF9AA0A8, 0xFF3C4048}));
        cameraRunning = true;
    }

    protected void stopCamera() {
        cameraRunning = false;
    }

    /** Saves the current preview frame as the captured photo. */
    protected void capturePhoto() {
        PreviewView previewView = getPreviewView();
        // Nothing is captured before startCamera has run or after stopCamera.
        if (!cameraRunning || previewView == null) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        // Drawn on the calling thread because it reads the view's drawable; without a background
        // the frame is left blank.
        Drawable background = previewView.getBackground();
        if (background != null) {
            background.setBounds(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
            background.draw(new Canvas(frame));
        }
        // The path is asked for here, on the calling thread, before the write is queued.
        final File file = new File(createImageFilePath());
        captureExecutor.execute(() -> {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                // A failed write is only logged, and onImageCaptured is not called.
                LogUtils.error(getClass().getSimpleName(), String.valueOf(e));
                return;
            }
            runOnUiThread(() -> {
                // The screen may have closed while the file was written; in that case the result
                // is dropped.
                if (!isFinishing() && !isDestroyed()) {
                    onImageCaptured(Uri.fromFile(file));
                }
            });
        });
    }

    /** Picks the photo from the album instead. */
    protected void openAlbum() {
        pickFromEntry(EntryType.PICK_PHOTO);
    }

    /** Opens the album to pick the photo, from the page {@code from}. */
    protected void openMaterialPage(@NonNull EntryType from) {
        openAlbum();
    }

    /** A photo was taken: goes on as a picked photo does. */
    protected void handleImageFile(@NonNull String path, @NonNull Uri uri) {
        handlePickedImage(path, uri);
    }
}
