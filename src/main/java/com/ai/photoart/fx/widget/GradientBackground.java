/*
 * A Drawable that paints a rounded inner fill and a rounded ring around it. Each has its own
 * horizontal linear gradient across the bounds. The colour setters and bounds changes rebuild the
 * shaders, while the radius setter and bounds changes rebuild the shapes, and each invalidates.
 * The fill and the ring are each drawn only while their shader exists. That needs at least two
 * colours and non-empty bounds.
 */
package com.ai.photoart.fx.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Rounded background with a left-to-right gradient fill and a gradient stroke of a fixed width.
 */
public class GradientBackground extends Drawable {

    /**
     * Ring thickness in px, and also the inset of the fill from the bounds.
     */
    private final float strokeWidth;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path strokePath = new Path();
    private final RectF outerRect = new RectF();
    private final RectF innerRect = new RectF();
    private int[] backgroundColors;
    private int[] strokeColors;
    private float cornerRadius;

    public GradientBackground(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        fillPaint.setStyle(Paint.Style.FILL);
        // The ring is painted by filling a path between two rounded rects rather than with a Paint
        // stroke. This keeps the band wholly inside the bounds, with no half-width overhang.
        strokePaint.setStyle(Paint.Style.FILL);
    }

    public void setBackgroundColors(int[] colors) {
        backgroundColors = colors;
        // Before the drawable has bounds, getBounds is empty, so the shader stays null.
        // onBoundsChange builds it once bounds are set.
        updateShaders(getBounds());
    }

    public void setStrokeColors(int[] colors) {
        strokeColors = colors;
        updateShaders(getBounds());
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        // The radius only affects the shapes. The gradients span the bounds whatever the radius.
        updatePaths(getBounds());
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaders(bounds);
        updatePaths(bounds);
    }

    private void updateShaders(Rect bounds) {
        fillPaint.setShader(createShader(bounds, backgroundColors));
        strokePaint.setShader(createShader(bounds, strokeColors));
        invalidateSelf();
    }

    @Nullable
    private static Shader createShader(Rect bounds, int[] colors) {
        if (colors == null || colors.length < 2 || bounds.isEmpty()) {
            return null;
        }
        // The gradient runs along x from the left edge to the right, and is constant vertically. A
        // null positions array spreads the colours evenly, and CLAMP holds the end colours past
        // the edges.
        return new LinearGradient(bounds.left, 0, bounds.right, 0, colors, null, Shader.TileMode.CLAMP);
    }

    private void updatePaths(Rect bounds) {
        outerRect.set(bounds);
        // Inset by the stroke width on every side: bounds 0,0,200,60 with stroke 4 give
        // 4,4,196,56.
        innerRect.set(bounds.left + strokeWidth, bounds.top + strokeWidth,
                bounds.right - strokeWidth, bounds.bottom - strokeWidth);
        // The inner corners are smaller by the stroke width so the band keeps an even thickness
        // around curves. The value is clamped at 0. For example, radius 12 and stroke 4 give 8.
        float innerRadius = Math.max(0f, cornerRadius - strokeWidth);
        strokePath.reset();
        strokePath.addRoundRect(outerRect, cornerRadius, cornerRadius, Path.Direction.CW);
        strokePath.addRoundRect(innerRect, innerRadius, innerRadius, Path.Direction.CW);
        // Under EVEN_ODD, the area inside both rects is covered twice and left unfilled, which
        // leaves only the ring.
        strokePath.setFillType(Path.FillType.EVEN_ODD);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (fillPaint.getShader() != null) {
            float innerRadius = Math.max(0f, cornerRadius - strokeWidth);
            // The fill covers only the inner rect, so it never sits under the ring and shows
            // through translucent ring colours.
            canvas.drawRoundRect(innerRect, innerRadius, innerRadius, fillPaint);
        }
        if (strokePaint.getShader() != null) {
            canvas.drawPath(strokePath, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Applied to both paints. With a shader set, the paint alpha still scales the shader's
        // output.
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave pixels uncovered and the
        // colours may carry alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
