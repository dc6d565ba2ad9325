// Stand-in for ML Kit's FaceDetector (a device-side model). It looks for skin-toned pixels in the bitmap
// given: if they cover enough of it, it reports one face whose box bounds them; a uniform or skinless image
// has no face. The result comes as a completed play-services Task, as the real detector's does.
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

    /** Share of sampled pixels that must be skin-toned to count as a face. */
    private static final float MIN_SKIN_SHARE = 0.02f;
    private static final int SAMPLES = 64;

    private final FaceDetectorOptions options;

    FaceDetector(@NonNull FaceDetectorOptions options) {
        this.options = options;
    }

    @NonNull
    public Task<List<Face>> process(@NonNull InputImage image) {
        try {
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
        int left = w, top = h, right = -1, bottom = -1, skin = 0, total = 0;
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                total++;
                if (isSkin(bitmap.getPixel(x, y))) {
                    skin++;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, Math.min(w, x + stepX));
                    bottom = Math.max(bottom, Math.min(h, y + stepY));
                }
            }
        }
        if (skin == 0 || skin < total * MIN_SKIN_SHARE) {
            return Collections.emptyList();
        }
        List<Face> faces = new ArrayList<>(1);
        faces.add(new Face(new Rect(left, top, right, bottom),
                options.getContourMode() == FaceDetectorOptions.CONTOUR_MODE_ALL));
        return faces;
    }

    /** A common RGB skin-tone rule. */
    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return Color.alpha(color) > 128 && r > 95 && g > 40 && b > 20 && max - min > 15
                && Math.abs(r - g) > 15 && r > g && r > b;
    }

    @Override
    public void close() {
    }
}
