/*
 * Masks its children's drawing so the card shows rounded corners and, optionally, a notch cut at
 * the top. dispatchDraw draws the children into an offscreen layer, then paints shapes with a
 * DST_OUT transfer mode, which erases whatever lies under each shape. Restoring the layer
 * composites the result. Corner size comes from radius, and the notch comes from cropRadius,
 * cropWidth and cropHeight. These are set from XML attributes or from setRadius and setCrop, and
 * both setters trigger a redraw.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.generator.art.ai.R;
import com.ai.photoart.fx.common.utils.DisplayUtils;

public class CustomCardView extends FrameLayout {

    /**
     * Opaque fill whose DST_OUT mode turns every path drawn with it into transparent pixels in the
     * saved layer; the colour only supplies the alpha.
     */
    private final Paint fillPaint;

    /**
     * Layer paint with no transfer mode, so restoring the layer composites it normally onto the
     * parent canvas.
     */
    private final Paint clearPaint;

    private int radius;

    private int cropWidth;

    private int cropHeight;

    private int cropRadius;

    public CustomCardView(Context context) {
        this(context, null);
    }

    public CustomCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCardView, 0, 0);

            // Styleable indices read here are 3 for the corner radius, with 2 and 0 feeding the
            // crop values. Each defaults to 0, which disables the matching shape.
            radius = a.getDimensionPixelSize(3, 0);

            cropRadius = a.getDimensionPixelSize(2, 0);
            cropWidth = a.getDimensionPixelSize(2, 0);
            cropHeight = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        clearPaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final RectF layerRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // The offscreen layer is needed because without it DST_OUT would also erase pixels already
        // drawn beneath this view, not only the children's output.
        canvas.saveLayer(layerRect, clearPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        // A notch is drawn only when all three crop values are positive; otherwise both top
        // corners are rounded.
        if (cropRadius > 0 && cropWidth > 0 && cropHeight > 0) {
            // Clamps cropRadius to a third of the smaller crop dimension and stores it back into
            // the field, so only a later setCrop can raise it again. Example: cropWidth 90,
            // cropHeight 60 and cropRadius 30 give a limit of 20, so cropRadius becomes 20.
            int maxCropRadius = Math.min(cropWidth, cropHeight) / 3;
            cropRadius = Math.min(maxCropRadius, cropRadius);
            // In a right-to-left layout the notch runs along the left edge and the top-right
            // corner is rounded. Otherwise the notch runs along the right edge and the top-left
            // corner is drawn.
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                drawCutoutTopRight(canvas);
                drawTopRightCorner(canvas);
            } else {
                drawTopLeftCorner(canvas);
                drawCutoutTopLeft(canvas);
            }
        } else {
            drawTopLeftCorner(canvas);
            drawTopRightCorner(canvas);
        }
        // Bottom corners are handled in every case and depend only on radius.
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);

        canvas.restore();
    }

    /**
     * Erases a region hanging from the top edge at the right side, bounded by the right edge, the
     * top edge and a stepped inner edge. That inner edge reaches about cropWidth in and cropHeight
     * down and is built from three arcs of radius cropRadius, giving the remaining content curved
     * joins.
     */
    private void drawCutoutTopLeft(Canvas canvas) {
        if (cropRadius > 0 && cropWidth > 0 && cropHeight > 0) {
            final int canvasWidth = getWidth();

            Path path = new Path();
            path.moveTo(canvasWidth - cropWidth, 0);
            path.lineTo(canvasWidth, 0);
            path.lineTo(canvasWidth, cropHeight);
            path.arcTo(
                    new RectF(canvasWidth - cropRadius * 2, cropHeight - cropRadius,
                            canvasWidth, cropHeight + cropRadius),
                    0, -90);

            path.lineTo(canvasWidth - cropWidth + cropRadius * 2, cropHeight - cropRadius);

            path.arcTo(new RectF(canvasWidth - cropWidth + cropRadius, cropHeight - cropRadius * 3,
                            canvasWidth - cropWidth + cropRadius * 3, cropHeight - cropRadius),
                    90, 90);

            path.lineTo(canvasWidth - cropWidth + cropRadius, cropHeight - cropRadius * 2);
            path.arcTo(new RectF(canvasWidth - cropWidth - cropRadius, 0,
                            canvasWidth - cropWidth + cropRadius, cropRadius * 2),
                    0, -90);
            path.close();

            canvas.drawPath(path, fillPaint);
        }
    }

    private void drawTopLeftCorner(Canvas canvas) {
        if (radius > 0) {
            Path path = new Path();
            path.moveTo(0, radius);
            path.lineTo(0, 0);

            path.lineTo(DisplayUtils.dpToPx(getContext(), 12.0F), 0);

            path.arcTo(new RectF(0, 0, radius * 2, radius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * The corner helpers each erase the area between a corner and a quarter arc of radius radius,
     * which leaves that corner rounded. A radius of 0 skips drawing.
     */
    private void drawTopRightCorner(Canvas canvas) {
        if (radius > 0) {
            final int canvasWidth = getWidth();
            Path path = new Path();
            path.moveTo(canvasWidth - radius, 0);
            path.lineTo(canvasWidth, 0);
            path.lineTo(canvasWidth, radius);
            path.arcTo(new RectF(canvasWidth - radius * 2, 0, canvasWidth, radius * 2), 0, -90);

            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Counterpart of the right-side notch for right-to-left layouts, built along the left edge
     * from x = 0 with the same arc radii.
     */
    private void drawCutoutTopRight(Canvas canvas) {
        if (cropRadius > 0 && cropWidth > 0 && cropHeight > 0) {
            final int canvasWidth = getWidth();

            Path path = new Path();
            path.moveTo(canvasWidth + cropWidth, 0);
            path.lineTo(0, 0);
            path.lineTo(0, cropHeight);

            path.arcTo(new RectF(0, cropHeight - cropRadius,
                            cropRadius * 2, cropHeight + cropRadius),
                    180, 90);
            path.lineTo(cropWidth - cropRadius * 2, cropHeight - cropRadius);
            path.arcTo(new RectF(cropWidth - cropRadius * 3, cropHeight - cropRadius * 3,
                            cropWidth - cropRadius, cropHeight - cropRadius),
                    90, -90);
            path.lineTo(cropWidth - cropRadius, cropHeight - cropRadius * 2);
            path.arcTo(new RectF(cropWidth - cropRadius, 0,
                            cropWidth + cropRadius, cropRadius * 2),
                    180, 90);
            path.close();

            canvas.drawPath(path, fillPaint);
        }
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        if (radius > 0) {
            final int canvasHeight = getHeight();

            Path path = new Path();

            path.moveTo(0, canvasHeight - radius);
            path.lineTo(0, canvasHeight);
            path.lineTo(radius, canvasHeight);
            path.arcTo(new RectF(0, canvasHeight - radius * 2, radius * 2, canvasHeight), 90, 90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    private void drawBottomRightCorner(Canvas canvas) {
        if (radius > 0) {
            final int canvasHeight = getHeight();
            final int canvasWidth = getWidth();
            Path path = new Path();

            path.moveTo(canvasWidth - radius, canvasHeight);
            path.lineTo(canvasWidth, canvasHeight);
            path.lineTo(canvasWidth, canvasHeight - radius);
            path.arcTo(new RectF(canvasWidth - radius * 2, canvasHeight - radius * 2,
                            canvasWidth, canvasHeight),
                    0, 90);
            path.close();

            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Values are in pixels, and dispatchDraw clamps cropRadius on the next draw.
     */
    public void setCrop(int cropRadius, int cropWidth, int cropHeight) {
        this.cropRadius = cropRadius;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }
}
