/*
 * Keeps a crop rect inside a content rect, both in view coordinates, and draws it as an outline
 * over a dimmed surround. setCropContentRect must be called first: it sets the bounds and resets
 * the crop to fill them. setFloatRationWH then fits the largest centred rect of the given ratio. A
 * touch down chooses between corner resize and whole-frame move, and each move updates the rect
 * while keeping it inside the content rect. getCropRect returns it rounded to whole pixels.
 */
package com.velritia.collage.ui.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame drawn over the picture: it stays inside the content rect, keeps the chosen
 * width/height ratio (0 = free), moves when dragged inside and resizes when a corner is dragged.
 */
public class CropImageView extends View {

    /**
     * Smallest width and height a corner drag can give, and also twice the distance within which a
     * touch grabs a corner.
     */
    private static final float MIN_SIZE = 48f;

    private final RectF contentRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    /**
     * 0 or less means a free frame.
     */
    private float ratioWH;
    /**
     * -1 while no corner is held; otherwise 0 top-left, 1 top-right, 2 bottom-right, 3
     * bottom-left, the order findCorner checks.
     */
    private int dragCorner = -1;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f);
        dimPaint.setColor(0x99000000);
    }

    public void setCropContentRect(RectF rect) {
        contentRect.set(rect);
        // Resets the crop to the whole content without reapplying ratioWH.
        cropRect.set(rect);
        invalidate();
    }

    /**
     * @param ratio width / height of the frame, 0 for a free frame
     */
    public void setFloatRationWH(float ratio) {
        ratioWH = ratio;
        // Example: content 1000 by 800 with ratio 1.5 gives 1000 by 666.7, which fits; with ratio
        // 1 the height 1000 is too tall, so the frame becomes 800 by 800, centred.
        if (ratio > 0 && !contentRect.isEmpty()) {
            float w = contentRect.width();
            float h = w / ratio;
            if (h > contentRect.height()) {
                h = contentRect.height();
                w = h * ratio;
            }
            float cx = contentRect.centerX();
            float cy = contentRect.centerY();
            cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        } else {
            cropRect.set(contentRect);
        }
        invalidate();
    }

    public Rect getCropRect() {
        Rect rect = new Rect();
        cropRect.round(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The crop is empty until a content rect is set, and then nothing is drawn.
        if (cropRect.isEmpty()) {
            return;
        }
        // Four bands, full width above and below the crop and the two sides between its top and
        // bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested first, so a touch near a corner resizes even when it is also
                // inside the rect; a touch elsewhere is not consumed.
                dragCorner = findCorner(x, y);
                dragging = dragCorner >= 0 || cropRect.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                if (dragCorner >= 0) {
                    resizeTo(x, y);
                } else {
                    moveBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // Up, cancel and every other action end the gesture.
            default:
                dragging = false;
                dragCorner = -1;
                return true;
        }
    }

    /**
     * Example: a touch at 110,95 with the top-left corner at 100,100 is 10 and 5 away, both under
     * 24, so corner 0 is grabbed.
     */
    private int findCorner(float x, float y) {
        float slop = MIN_SIZE / 2;
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) < slop && Math.abs(corners[i][1] - y) < slop) {
                return i;
            }
        }
        return -1;
    }

    private void moveBy(float dx, float dy) {
        // The offset is clamped so the frame stops at the content edges. Example: with the crop 20
        // px right of the content's left edge, a drag of -50 moves it only -20.
        dx = Math.max(contentRect.left - cropRect.left, Math.min(contentRect.right - cropRect.right, dx));
        dy = Math.max(contentRect.top - cropRect.top, Math.min(contentRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    private void resizeTo(float x, float y) {
        // The finger position is clamped to the content rect before sizing.
        x = Math.max(contentRect.left, Math.min(contentRect.right, x));
        y = Math.max(contentRect.top, Math.min(contentRect.bottom, y));
        // the corner opposite the dragged one stays put
        float fixedX = dragCorner == 0 || dragCorner == 3 ? cropRect.right : cropRect.left;
        float fixedY = dragCorner == 0 || dragCorner == 1 ? cropRect.bottom : cropRect.top;
        // The MIN_SIZE floor applies before the ratio, so a ratio can still shrink one side below
        // it.
        float w = Math.max(MIN_SIZE, Math.abs(x - fixedX));
        float h = Math.max(MIN_SIZE, Math.abs(y - fixedY));
        // With a ratio, the side that is too long for the other is shrunk, so the frame never
        // grows past the finger. Example: w 300, h 100, ratio 1.5 gives 3 > 1.5, so w becomes 150.
        if (ratioWH > 0) {
            if (w / h > ratioWH) {
                w = h * ratioWH;
            } else {
                h = w / ratioWH;
            }
        }
        // The new rect extends from the fixed corner toward the side the finger is on.
        float left = x < fixedX ? fixedX - w : fixedX;
        float top = y < fixedY ? fixedY - h : fixedY;
        RectF next = new RectF(left, top, left + w, top + h);
        // When the floor or the ratio would push the rect past the content edges, this move is
        // dropped and the frame keeps its last shape.
        if (contentRect.contains(next)) {
            cropRect.set(next);
        }
    }
}
