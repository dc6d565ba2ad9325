// Stand-in for uCrop's TransformImageView: an ImageView that loads the image from a Uri (decoded with
// android.graphics, no larger than the max bitmap size) and shows it through its image matrix.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

public class TransformImageView extends AppCompatImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    private static final int DEFAULT_MAX_BITMAP_SIZE = 4096;

    protected Bitmap bitmap;
    protected Uri imageOutputUri;
    /**
     * onRotate and onScale are never called here, because the view neither rotates nor takes
     * gestures.
     */
    protected TransformImageListener transformImageListener;
    private int maxBitmapSize;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** The image matrix maps the image into view coordinates (those of the overlay), so no padding applies. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(0, 0, 0, 0);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        this.transformImageListener = transformImageListener;
    }

    /** 0 means the default limit. */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    /** Loads the image (the listener hears of it on the main thread) and keeps where to save the crop. */
    public void setImageUri(@NonNull Uri imageUri, @Nullable Uri outputUri) throws Exception {
        this.imageOutputUri = outputUri;
        // Decoding runs on the calling thread before this returns, whereas uCrop loads in a
        // background task; decode errors do not throw from here but reach onLoadFailure.
        Bitmap decoded = null;
        Exception failure = null;
        try {
            decoded = decode(imageUri);
        } catch (Exception e) {
            failure = e;
        }
        Bitmap loaded = decoded;
        Exception error = loaded == null && failure == null ? new IllegalArgumentException("Cannot decode " + imageUri) : failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loaded != null) {
                setImageBitmap(loaded);
                if (transformImageListener != null) {
                    transformImageListener.onLoadComplete();
                }
            } else if (transformImageListener != null) {
                transformImageListener.onLoadFailure(error);
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        super.setImageBitmap(bm);
        onImageChanged();
    }

    /** Called when the bitmap changes, to lay it out. */
    protected void onImageChanged() {
    }

    /** The scale of the image matrix. */
    public float getCurrentScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private Bitmap decode(Uri uri) throws Exception {
        int limit = maxBitmapSize > 0 ? maxBitmapSize : DEFAULT_MAX_BITMAP_SIZE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > limit) {
            options.inSampleSize *= 2;
        }
        // EXIF orientation is not applied, since BitmapFactory ignores it, so a rotated JPEG is
        // shown as stored, whereas uCrop turns it upright.
        options.inJustDecodeBounds = false;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
