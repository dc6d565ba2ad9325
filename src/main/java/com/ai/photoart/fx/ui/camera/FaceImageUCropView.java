/*
 * Crop view for a face photo, built on uCrop. The constructor fixes the crop box to the target
 * ratio, turns off rotation and forwards image load success and failure to the optional Listener.
 * setupImage or setImageData supplies the image. setupImage also sets the ratio and the margin
 * that setFocusRect later uses to compute a scale and offset from the crop rectangle, which it
 * applies as the image matrix. Every callback checks first that a Listener is set.
 */
package com.ai.photoart.fx.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

/**
 * Crop view of the face check: a {@link UCropView} with a fixed crop ratio that can focus the crop on a face
 * found in the image, and that tells its {@link Listener} when the image is loaded and when the crop changes.
 */
public class FaceImageUCropView extends UCropView {

    public interface Listener {
        /** The part of the image under the crop changed. */
        void onCropChanged();

        void onImageNotFound();

        void onImageLoaded();

        /** The crop is laid out and shows no pending change. */
        void onCropViewReady();
    }

    private static final float OVERLAY_PADDING_H_DP = 24f;
    private static final float OVERLAY_PADDING_V_DP = 24f;
    private static final float FRAME_STROKE_DP = 2f;

    @Nullable
    private Listener listener;
    /** Share of the crop that a focused face leaves as margin. */
    private float focusMargin = 1f / 3f;

    public FaceImageUCropView(Context context) {
        this(context, null);
    }

    public FaceImageUCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceImageUCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With freestyle cropping off, the user cannot resize the crop box, and its shape follows
        // the ratio set in setupImage.
        getOverlayView().setFreestyleCropMode(OverlayView.FREESTYLE_CROP_MODE_DISABLE);
        getOverlayView().setShowCropFrame(true);
        getOverlayView().setCropFrameStrokeWidth(getOverlayFrameStrokeW());
        getOverlayView().setPadding(getOverlayPaddingH(), getOverlayPaddingV(), getOverlayPaddingH(), getOverlayPaddingV());
        // With rotation off, gestures can only scale and move the image, the same kinds of change
        // that setFocusRect applies.
        getCropImageView().setRotateEnabled(false);
        getCropImageView().setTransformImageListener(new TransformImageView.TransformImageListener() {
            @Override
            public void onLoadComplete() {
                if (listener != null) {
                    listener.onImageLoaded();
                }
            }

            @Override
            public void onLoadFailure(@NonNull Exception e) {
                // A load that fails later, after setImageData returned, ends here in the same
                // onImageNotFound as a failure thrown at once.
                if (listener != null) {
                    listener.onImageNotFound();
                }
            }

            @Override
            public void onRotate(float currentAngle) {
            }

            @Override
            public void onScale(float currentScale) {
            }
        });
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public int getOverlayPaddingH() {
        return dp(OVERLAY_PADDING_H_DP);
    }

    public int getOverlayPaddingV() {
        return dp(OVERLAY_PADDING_V_DP);
    }

    public int getOverlayFrameStrokeW() {
        return dp(FRAME_STROKE_DP);
    }

    public void setShowCropGrid(boolean show) {
        getOverlayView().setShowCropGrid(show);
    }

    /** Shows the bitmap under a crop of the given ratio; a focused face keeps {@code focusMargin} of the crop free. */
    public void setupImage(@NonNull Bitmap bitmap, float ratio, float focusMargin) {
        this.focusMargin = focusMargin;
        GestureCropImageView imageView = getCropImageView();
        // Only the first bitmap is placed; a later call keeps the image already shown unless reset
        // has cleared it.
        if (imageView.getDrawable() == null) {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setTargetAspectRatio(ratio);
        if (listener != null) {
            // Called even when the bitmap was not replaced, once the ratio has been applied.
            listener.onCropViewReady();
        }
    }

    /** Loads the image file; the crop is saved next to the app's cached files. */
    public void setImageData(@NonNull String path) {
        // Each load gets a new output file in the cache directory, named by the current time in
        // milliseconds.
        Uri output = Uri.fromFile(new File(MediaFileUtils.getCacheDir(), System.currentTimeMillis() + ".jpg"));
        try {
            getCropImageView().setImageUri(Uri.fromFile(new File(path)), output);
        } catch (Exception e) {
            if (listener != null) {
                listener.onImageNotFound();
            }
        }
    }

    /** Drops the image shown. */
    public void reset() {
        getCropImageView().setImageBitmap(null);
    }

    /**
     * Zooms and moves the image so that {@code imageRect} (in image pixels) sits in the middle of the crop,
     * as large as the margin allows, while the image still covers the crop.
     */
    public void setFocusRect(@NonNull RectF imageRect) {
        GestureCropImageView imageView = getCropImageView();
        // Only a BitmapDrawable yields a bitmap; any other drawable makes this method do nothing.
        Bitmap bitmap = imageView.getDrawable() == null ? null : bitmapOf(imageView);
        RectF crop = getOverlayView().getCropViewRect();
        if (bitmap == null || crop.isEmpty() || imageRect.isEmpty()) {
            return;
        }
        // Smallest scale at which the image still covers the crop on both axes; for example, a
        // 1200×1600 image under a 600×800 crop gives max(0.5, 0.5) = 0.5.
        float minScale = Math.max(crop.width() / bitmap.getWidth(), crop.height() / bitmap.getHeight());
        float fill = 1f - focusMargin;
        // Largest scale at which the face still fits the unmargined share of the crop on both
        // axes; with the default margin of 1/3, a 200×200 face in that crop gives min(2.0, 2.67) =
        // 2.0.
        float scale = Math.min(crop.width() * fill / imageRect.width(), crop.height() * fill / imageRect.height());
        // Clamped between covering the crop and ten times that, so 2.0 stays within [0.5, 5.0].
        scale = Math.max(minScale, Math.min(scale, minScale * 10f));
        // Offsets that put the face centre on the crop centre; a face centred at (600, 400) with a
        // crop spanning (24, 24) to (624, 824) gives dx = 324 − 1200 = −876 and dy = 424 − 800 =
        // −376.
        float dx = crop.centerX() - imageRect.centerX() * scale;
        float dy = crop.centerY() - imageRect.centerY() * scale;
        // keep the image over the whole crop
        dx = Math.min(crop.left, Math.max(crop.right - bitmap.getWidth() * scale, dx));
        dy = Math.min(crop.top, Math.max(crop.bottom - bitmap.getHeight() * scale, dy));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        // The matrix is set outright, replacing any zoom or drag the user made before.
        imageView.setImageMatrix(matrix);
        if (listener != null) {
            listener.onCropChanged();
        }
    }

    @Nullable
    private static Bitmap bitmapOf(@NonNull GestureCropImageView imageView) {
        if (imageView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            return ((android.graphics.drawable.BitmapDrawable) imageView.getDrawable()).getBitmap();
        }
        return null;
    }

    private int dp(float value) {
        // Rounded to whole pixels, so at density 2.75, 2 dp becomes 5.5 and then 6 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
