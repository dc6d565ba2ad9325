/*
 * Clips everything its children draw to a rounded rectangle the size of the frame, using a fixed 8
 * dp corner radius.
 */
package com.velritia.collage.view.imagezoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that clips its children to rounded corners.
 */
public class TRoundImageViewLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private float radius;

    public TRoundImageViewLayout(Context context) {
        this(context, null);
    }

    public TRoundImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping in dispatchDraw reaches only the children; the frame's own background is drawn
        // before this and stays square. The path is rebuilt every time to follow size changes.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
