/*
 * Draws one stroked white circle in the view's centre. progressToRadius turns slider progress into
 * a radius between the inner and outer sizes and stores it. onDraw draws whichever radius was
 * stored last. Sizes default to 4dp inner and 40dp outer.
 */
package com.ai.photoart.fx.widget.tuya;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the brush size as a hollow circle. A slider's progress (0..100) maps to a radius between
 * the inner and the outer radius; the circle shows the last radius asked for.
 */
public class HollowCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int outerRadius;
    private int innerRadius;
    private int radius;

    public HollowCircleView(Context context) {
        this(context, null);
    }

    /**
     * The defaults are in dp and are converted to pixels here. The circle starts at the inner
     * radius.
     */
    public HollowCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        outerRadius = Math.round(40 * density);
        innerRadius = Math.round(4 * density);
        radius = innerRadius;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
    }

    /**
     * @param outer radius at progress 100, in pixels
     * @param inner radius at progress 0, in pixels
     */
    public void setCircleSize(int outer, int inner) {
        this.outerRadius = outer;
        this.innerRadius = inner;
        invalidate();
    }

    /**
     * The radius for a slider progress 0..100, which the circle then shows.
     */
    public int progressToRadius(int progress) {
        // Progress is clamped to 0..100 first. Example: inner 12, outer 120, progress 50 gives 12
        // + round(108 * 50 / 100) = 66. Progress 150 counts as 100 and gives 120.
        radius = innerRadius + Math.round((outerRadius - innerRadius) * Math.max(0, Math.min(100, progress)) / 100f);
        invalidate();
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
