// Stand-in for uCrop's CropImageView: keeps the image covering the crop rect (scaled to cover it, centred)
// and crops the part under the crop rect for real, saving it to the output Uri.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CropImageView extends TransformImageView {

    /** Ratio of the source image. */
    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;

    interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float cropRatio);
    }

    protected final RectF cropRect = new RectF();
    private float targetAspectRatio = SOURCE_IMAGE_ASPECT_RATIO;
    private float maxScaleMultiplier = 10f;
    private CropBoundsChangeListener cropBoundsChangeListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        this.cropBoundsChangeListener = listener;
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(getTargetAspectRatio());
        }
    }

    public float getTargetAspectRatio() {
        if (targetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO && bitmap != null && bitmap.getHeight() > 0) {
            return bitmap.getWidth() / (float) bitmap.getHeight();
        }
        return targetAspectRatio;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
    }

    /**
     * The duration is ignored because nothing animates here, whereas uCrop uses it for the
     * wrap-to-bounds animation.
     */
    public void setImageToWrapCropBoundsAnimDuration(long duration) {
    }

    /** No animations run here. */
    public void cancelAllAnimations() {
    }

    /** Moves the image back to cover the crop rect. */
    public void setImageToWrapCropBounds(boolean animate) {
        // animate is ignored, so the matrix jumps at once, whereas uCrop animates the move when
        // animate is true; an image smaller than the crop rect is refitted from scratch, which
        // drops its position.
        Matrix matrix = new Matrix(getImageMatrix());
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        if (image.width() < cropRect.width() || image.height() < cropRect.height()) {
            fitToCropRect();
            return;
        }
        float dx = image.left > cropRect.left ? cropRect.left - image.left : Math.max(0, cropRect.right - image.right);
        float dy = image.top > cropRect.top ? cropRect.top - image.top : Math.max(0, cropRect.bottom - image.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /** The crop rect in view coordinates (set by the overlay). */
    void setCropRect(@NonNull RectF rect) {
        cropRect.set(rect);
        fitToCropRect();
    }

    @Override
    protected void onImageChanged() {
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(getTargetAspectRatio());
        }
        fitToCropRect();
    }

    /** The smallest scale at which the image covers the crop rect. */
    protected float getMinScale() {
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    protected float getMaxScale() {
        return getMinScale() * maxScaleMultiplier;
    }

    /** Scales the image to cover the crop rect and centres it there. */
    protected void fitToCropRect() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        float scale = getMinScale();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2f,
                cropRect.centerY() - bitmap.getHeight() * scale / 2f);
        setImageMatrix(matrix);
    }

    /** Crops the image under the crop rect and saves it to the output Uri; the callback runs on the main thread. */
    public void cropAndSaveImage(@NonNull Bitmap.CompressFormat compressFormat, int compressQuality,
                                 @Nullable BitmapCropCallback cropCallback) {
        // Cropping, compressing and writing the file all run on the calling thread here, and only
        // the callback is posted, whereas uCrop crops in a background task.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            if (bitmap == null || cropRect.isEmpty() || imageOutputUri == null) {
                throw new IllegalStateException("No image or crop bounds to crop");
            }
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            RectF source = new RectF();
            inverse.mapRect(source, cropRect);
            Rect area = new Rect(Math.round(source.left), Math.round(source.top), Math.round(source.right), Math.round(source.bottom));
            if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || area.isEmpty()) {
                throw new IllegalStateException("Crop bounds are outside the image");
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
            File out = new File(imageOutputUri.getPath());
            File dir = out.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (OutputStream stream = new FileOutputStream(out)) {
                cropped.compress(compressFormat, compressQuality, stream);
            }
            if (cropCallback != null) {
                main.post(() -> cropCallback.onBitmapCropped(imageOutputUri, area.left, area.top, area.width(), area.height()));
            }
        } catch (Exception e) {
            if (cropCallback != null) {
                main.post(() -> cropCallback.onCropFailure(e));
            }
        }
    }
}
