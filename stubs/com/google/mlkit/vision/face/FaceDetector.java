// Stand-in for ML Kit's FaceDetector (a device-side model). It looks for skin-toned pixels in the bitmap
// given: each connected patch of them that covers enough of it is a face, boxed by the patch; a skinless
// image has no face. The result comes as a completed play-services Task, as the real detector's does.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDetector implements Closeable {

    /** Share of sampled pixels a skin-toned patch must cover to count as a face. */
    private static final float MIN_SKIN_SHARE = 0.02f;
    private static final int SAMPLES = 64;

    /**
     * Only the contour mode is read, so the performance mode has no effect here, unlike ML Kit,
     * where it changes speed and accuracy.
     */
    private final FaceDetectorOptions options;

    FaceDetector(@NonNull FaceDetectorOptions options) {
        this.options = options;
    }

    @NonNull
    public Task<List<Face>> process(@NonNull InputImage image) {
        try {
            // Detection runs on the calling thread before process returns, whereas ML Kit runs it
            // in the background and completes the task later.
            return Tasks.forResult(detect(image.getBitmapInternal()));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    @NonNull
    private List<Face> detect(@NonNull Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w <= 0 || h <= 0) {
            return Collections.emptyList();
        }
        int stepX = Math.max(1, w / SAMPLES), stepY = Math.max(1, h / SAMPLES);
        int cols = (w + stepX - 1) / stepX, rows = (h + stepY - 1) / stepY;
        boolean[] skin = new boolean[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                skin[r * cols + c] = isSkin(bitmap.getPixel(c * stepX, r * stepY));
            }
        }
        // each connected patch of skin-toned samples that is big enough is one face
        List<Face> faces = new ArrayList<>();
        int[] stack = new int[skin.length];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) {
                continue;
            }
            int n = 0, size = 0, left = cols, top = rows, right = -1, bottom = -1;
            skin[start] = false;
            stack[n++] = start;
            while (n > 0) {
                int cell = stack[--n], c = cell % cols, r = cell / cols;
                size++;
                left = Math.min(left, c);
                top = Math.min(top, r);
                right = Math.max(right, c);
                bottom = Math.max(bottom, r);
                int[] next = {c > 0 ? cell - 1 : -1, c < cols - 1 ? cell + 1 : -1, r > 0 ? cell - cols : -1, r < rows - 1 ? cell + cols : -1};
                for (int other : next) {
                    if (other >= 0 && skin[other]) {
                        skin[other] = false;
                        stack[n++] = other;
                    }
                }
            }
            if (size >= skin.length * MIN_SKIN_SHARE) {
                faces.add(new Face(new Rect(left * stepX, top * stepY, Math.min(w, (right + 1) * stepX), Math.min(h, (bottom + 1) * stepY)),
                        options.getContourMode() == FaceDetectorOptions.CONTOUR_MODE_ALL));
            }
        }
        return faces;
    }

    /** A common RGB skin-tone rule. */
    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return Color.alpha(color) > 128 && r > 95 && g > 40 && b > 20 && max - min > 15
                && Math.abs(r - g) > 15 && r > g && r > b;
    }

    /**
     * Does nothing here, whereas ML Kit's detector frees its model resources on close.
     */
    @Override
    public void close() {
    }
}
