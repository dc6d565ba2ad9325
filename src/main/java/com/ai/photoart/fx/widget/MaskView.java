/*
 * Fills a translucent overlay over an outer rounded rectangle while leaving a rounded-rectangle
 * hole, using the even-odd fill rule. Callers set the outer bounds and the hole through two
 * setters, and each setter rebuilds the path from both current rects and redraws it. Until a
 * setter is called, the path is empty and nothing is drawn.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;

public class MaskView extends View {

    private static final String tag = StringDecoder.decode("", "");

    private Paint maskPaint;
    private Path maskPath;
    /**
     * Both rects start empty, so after only setHoleRect the outer shape has no area and nothing is
     * painted.
     */
    private RectF outerRect;
    private RectF holeRect;
    private float outerRadius;
    private float holeRadius;

    public MaskView(@NonNull Context context) {
        super(context);
        initPaint(context);
    }

    public MaskView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public MaskView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(getContext().getColor(R.color.color_black_60p));
        maskPath = new Path();
        outerRect = new RectF();
        holeRect = new RectF();
    }

    /**
     * The RectF is stored by reference, so later changes the caller makes to it take effect only
     * at the next rebuild of the path.
     */
    public void setHoleRect(@NonNull RectF zoomRect, float radius) {
        holeRect = zoomRect;
        holeRadius = radius;
        if (outerRect != null) {
            maskPath.reset();
            maskPath.addRoundRect(outerRect, this.outerRadius, this.outerRadius, Path.Direction.CW);
            // The hole should lie inside the outer rect, since even-odd leaves unpainted only the
            // area covered by both shapes.
            maskPath.addRoundRect(holeRect, holeRadius, holeRadius, Path.Direction.CW);
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            invalidate();
        }
    }

    /**
     * Usually given the view bounds; the radius rounds the outer corners of the overlay itself.
     */
    public void setOuterRect(@NonNull RectF rect, float radius) {
        outerRect = rect;
        outerRadius = radius;
        if (holeRect != null) {
            maskPath.reset();
            maskPath.addRoundRect(outerRect, this.outerRadius, this.outerRadius, Path.Direction.CW);
            maskPath.addRoundRect(holeRect, holeRadius, holeRadius, Path.Direction.CW);
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            invalidate();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(maskPath, maskPaint);
    }

    /**
     * Replaces the default colour from the resource set at construction and redraws without
     * rebuilding the path.
     */
    public void setMaskColor(@ColorInt int color) {
        maskPaint.setColor(color);
        invalidate();
    }
}
