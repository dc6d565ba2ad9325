/*
 * An image view whose drawing is clipped to its bounds with 12 dp rounded corners. The clip path
 * is rebuilt from the current size on every draw, so size changes apply without other hooks.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A face photo clipped to rounded corners.
 */
public class FaceClipImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final float radius;

    public FaceClipImageView(Context context) {
        this(context, null);
    }

    public FaceClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in px, for example 36 at density 3. It is fixed at construction.
        radius = 12 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn later on the same canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
