/*
 * Dims the view outside a rect given by setClearRect, using four bands around it and leaving the
 * rect itself undrawn. Until a rect is set, the band below the empty rect at 0,0 covers the whole
 * view.
 */
package com.velritia.collage.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.graphics.Paint;
import android.view.View;

/**
 * Dims everything outside the clear rect.
 */
public class CropMaskView extends View {

    private final Rect clearRect = new Rect();
    private final Paint dimPaint = new Paint();

    public CropMaskView(Context context) {
        this(context, null);
    }

    public CropMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
    }

    public void setClearRect(Rect rect) {
        // Copies the values, so later changes to the caller's Rect show only after another call.
        clearRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), clearRect.top, dimPaint);
        canvas.drawRect(0, clearRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, clearRect.top, clearRect.left, clearRect.bottom, dimPaint);
        canvas.drawRect(clearRect.right, clearRect.top, getWidth(), clearRect.bottom, dimPaint);
    }
}
