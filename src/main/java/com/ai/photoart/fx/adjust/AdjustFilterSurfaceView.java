/*
 * Shows a bitmap through a color matrix built from four slider values, and can draw the same
 * matrix onto a full-size copy. setImage and setValue both rebuild the view's color filter at
 * once. getResultBitmap builds a fresh matrix from the same values, so the preview and the result
 * match. onMeasure trims the measured box to the set width/height ratio.
 */
package com.ai.photoart.fx.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the picture with the adjust values applied (brightness, contrast, saturation, warmth,
 * each -100..100) and renders the adjusted picture.
 */
public class AdjustFilterSurfaceView extends AppCompatImageView {

    public static final int BRIGHTNESS = 0;
    public static final int CONTRAST = 1;
    public static final int SATURATION = 2;
    public static final int WARMTH = 3;

    /**
     * Indexed by BRIGHTNESS through WARMTH; any other kind index throws
     * ArrayIndexOutOfBoundsException in getValue and setValue.
     */
    private final int[] values = new int[4];
    private Bitmap image;
    private float ratio = 1f;

    public AdjustFilterSurfaceView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
        setImageBitmap(bitmap);
        applyValues();
    }

    public int getValue(int kind) {
        return values[kind];
    }

    public void setValue(int kind, int value) {
        values[kind] = value;
        applyValues();
    }

    private void applyValues() {
        setColorFilter(new ColorMatrixColorFilter(buildMatrix()));
    }

    /**
     * Applies saturation first, then contrast together with brightness, then warmth, each by
     * postConcat so every later step acts on the earlier step's output.
     */
    ColorMatrix buildMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(1f + values[SATURATION] / 100f);
        matrix.postConcat(saturation);
        float contrast = 1f + values[CONTRAST] / 100f;
        // The offset 128*(1-contrast) keeps mid-gray fixed: contrast 50 gives a factor of 1.5 and
        // an offset of -64, so 128 maps to 128; brightness 20 then adds 25.6 to every channel.
        float offset = 128f * (1f - contrast) + values[BRIGHTNESS] * 1.28f;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        // Warmth 100 adds 30 to red and takes 30 from blue; negative values do the reverse.
        float warm = values[WARMTH] * 0.3f;
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, warm,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, -warm,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    /**
     * The picture with the current values applied, full size.
     */
    public Bitmap getResultBitmap() {
        if (image == null) {
            return null;
        }
        // Draws at the image's own size, not at the view's scaled size.
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(buildMatrix()));
        new Canvas(out).drawBitmap(image, 0, 0, paint);
        return out;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > 0 && height > 0 && ratio > 0) {
            // Example: a measured 1000x800 with ratio 1 is too wide (1.25 > 1), so the width
            // becomes 800 and the height stays 800.
            if (width * 1f / height > ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
            setMeasuredDimension(width, height);
        }
    }
}
