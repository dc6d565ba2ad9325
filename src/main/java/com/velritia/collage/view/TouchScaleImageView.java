/*
 * Shows the source bitmap as given or, once a border ratio above zero or a background is set, a
 * composed bitmap in which the source sits centred on a larger canvas filled by that background.
 * setImageBitmap, setBGInfo and setBorderRatio each store their value and call refresh, which
 * recomputes from all three fields, so their call order does not matter. While scrolling is
 * enabled, pinch gestures scale the view itself between 1x and 4x and report each change to the
 * OnScaleListener.
 */
package com.velritia.collage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.velritia.collage.model.PatternInfo;

/**
 * The editor's picture: shows the current image inside an optional border filled with a
 * background pattern, and can be pinch-zoomed while scrolling is enabled.
 */
public class TouchScaleImageView extends AppCompatImageView {

    public interface OnScaleListener {
        void onScaleChanged();
    }

    private Bitmap srcImage;
    private PatternInfo bgInfo;
    private float borderRatio;
    private boolean scrollEnabled = true;
    private float scale = 1f;
    private int viewWidth;
    private int viewHeight;
    private OnScaleListener scaleListener;
    private final ScaleGestureDetector scaleDetector;

    public TouchScaleImageView(Context context) {
        this(context, null);
    }

    public TouchScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running scale by the gesture's step and clamps it to 1..4; scale
                // 3.5 with factor 1.2 gives 4.2, stored as 4.
                setScale(Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())));
                return true;
            }
        });
    }

    public void setTouchListener(OnScaleListener listener) {
        this.scaleListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        srcImage = bm;
        refresh();
    }

    public void updateImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public Bitmap getSrcImage() {
        return srcImage;
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    public void setViewHeight(int height) {
        this.viewHeight = height;
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public boolean isScaled() {
        return scale != 1f;
    }

    public void resetScale() {
        setScale(1f);
    }

    private void setScale(float value) {
        scale = value;
        // Scaling changes the view's own transform, so its layout size stays the same while the
        // drawing grows around the pivot.
        setScaleX(value);
        setScaleY(value);
        if (scaleListener != null) {
            scaleListener.onScaleChanged();
        }
    }

    public void setBGInfo(PatternInfo info) {
        this.bgInfo = info;
        refresh();
    }

    /**
     * @param ratio border width as a part of the picture's shorter side, 0..1
     */
    public void setBorderRatio(float ratio) {
        this.borderRatio = ratio;
        refresh();
    }

    private void refresh() {
        // Skips composition when there is no source, or when neither a border nor a background
        // would change it. The super call bypasses this class's override, which would otherwise
        // store the composed bitmap as the new source.
        super.setImageBitmap(srcImage == null || (borderRatio <= 0 && bgInfo == null) ? srcImage : getResultBitmap());
    }

    /**
     * The picture as it is shown, border and background included, as a new mutable bitmap.
     */
    public Bitmap getResultBitmap() {
        if (srcImage == null) {
            return null;
        }
        // Border in pixels from the shorter side: a 1000 x 800 source at ratio 0.05 gives 40, so
        // the result is 1080 x 880 with the source drawn at (40, 40).
        int border = Math.round(Math.min(srcImage.getWidth(), srcImage.getHeight()) * borderRatio);
        Bitmap result = Bitmap.createBitmap(srcImage.getWidth() + border * 2, srcImage.getHeight() + border * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The background fills the whole result before the source is drawn over it; with no
        // background, or a transparent one, the border stays transparent.
        drawBackground(canvas, result.getWidth(), result.getHeight());
        canvas.drawBitmap(srcImage, border, border, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private void drawBackground(Canvas canvas, int width, int height) {
        if (bgInfo == null || bgInfo.isTransparent()) {
            return;
        }
        if (bgInfo.isColor()) {
            canvas.drawColor(bgInfo.getBgColor());
            return;
        }
        if (bgInfo.isMosaic()) {
            // Shrinks the source to a 24th of the result size and enlarges it back without
            // filtering, which gives blocky cells; a 1080 x 880 result passes through 45 x 36.
            // Math.max keeps each side at least 1.
            Bitmap small = Bitmap.createScaledBitmap(srcImage, Math.max(1, width / 24), Math.max(1, height / 24), false);
            canvas.drawBitmap(Bitmap.createScaledBitmap(small, width, height, false), 0, 0, null);
            return;
        }
        // The pattern file is decoded again on every call; a null path or a failed decode leaves
        // the background empty.
        Bitmap pattern = bgInfo.getImageFilePath() != null ? BitmapFactory.decodeFile(bgInfo.getImageFilePath()) : null;
        if (pattern == null) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (bgInfo.isTiledImage()) {
            paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, width, height, paint);
        } else {
            Matrix matrix = new Matrix();
            // The larger factor makes the pattern cover the whole area; with no translation it
            // stays anchored top-left. A 500 x 500 pattern on 1080 x 880 scales by 2.16 and loses
            // its lowest 200 pixels.
            float s = Math.max(width * 1f / pattern.getWidth(), height * 1f / pattern.getHeight());
            matrix.setScale(s, s);
            canvas.drawBitmap(pattern, matrix, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the parent handle the touch; while enabled, every
        // event is consumed, so the parent gets none.
        if (!scrollEnabled) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
