/*
 * Draws a rounded-rectangle ring filled with a horizontal two-colour gradient. onSizeChanged
 * builds an outer rounded rect at the view bounds and an inner one inset by the stroke width. The
 * even-odd fill rule leaves the inner area empty, and onDraw only fills that cached path.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.generator.art.ai.R;

public class GradientStrokeView extends View {

    private static final String tag = StringDecoder.decode("", "");

    private Paint fillPaint;
    private Path strokePath;
    private RectF outerRect;
    private RectF innerRect;
    /**
     * Defaults are 2dp for the stroke and 12dp and 10dp for the outer and inner corner radii,
     * converted to pixels once at construction.
     */
    private float strokeWidth;
    private float outerRadius;
    private float innerRadius;

    public GradientStrokeView(@NonNull Context context) {
        super(context);
        initPaint(context);
    }

    public GradientStrokeView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public GradientStrokeView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();

        strokeWidth = DisplayUtils.toPixels(context, 2f);
        outerRadius = DisplayUtils.toPixels(context, 12f);
        innerRadius = DisplayUtils.toPixels(context, 10f);
    }

    /**
     * Stores the values and only redraws; the path is built in onSizeChanged, so new sizes or
     * radii show after the view's size next changes.
     */
    public void setStrokeStyle(float strokeWidth, float outerRadius, float innerRadius) {
        this.strokeWidth = strokeWidth;
        this.outerRadius = outerRadius;
        this.innerRadius = innerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(strokePath, fillPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Gradient runs from x=0 to x=w at every height; CLAMP just holds the edge colours past
        // those ends.
        LinearGradient gradient = new LinearGradient(0, 0, w, 0, new int[]{
                getContext().getColor(R.color.gradient_position0),
                getContext().getColor(R.color.gradient_position100)},
                null, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);

        // Update stroke path
        outerRect = new RectF(0, 0, w, h);
        if (innerRect != null) {
            strokePath.reset();
            strokePath.addRoundRect(outerRect, outerRadius, outerRadius, Path.Direction.CW);
            strokePath.addRoundRect(innerRect, innerRadius, innerRadius, Path.Direction.CW);
            strokePath.setFillType(Path.FillType.EVEN_ODD);
            invalidate();
        }

        // The inset is the same on all four sides; for example, 200x100 with a stroke of 2 gives
        // an inner rect of (2,2)-(198,98).
        innerRect = new RectF(strokeWidth, strokeWidth, w - strokeWidth,
                h - strokeWidth);
        if (outerRect != null) {
            strokePath.reset();
            strokePath.addRoundRect(outerRect, outerRadius, outerRadius, Path.Direction.CW);
            strokePath.addRoundRect(innerRect, innerRadius, innerRadius, Path.Direction.CW);
            // With EVEN_ODD, points inside both rects are covered twice and stay unpainted, so
            // only the band between them is drawn.
            strokePath.setFillType(Path.FillType.EVEN_ODD);
            invalidate();
        }
    }
}
