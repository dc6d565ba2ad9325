/*
 * An ImageView whose height always follows from its measured width and an aspect ratio taken from
 * the aspectRatio attribute, defaulting to 1.91.
 */
package com.vellaria.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.generator.art.ai.R;

public class RatioAdImageView extends AppCompatImageView {
    private static final float DEFAULT_RATIO = 1.91F;
    private float aspectRatio = DEFAULT_RATIO;

    public RatioAdImageView(Context context) {
        this(context, null);
    }

    public RatioAdImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioAdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.RatioAdImageView);
        aspectRatio = styled.getFloat(R.styleable.RatioAdImageView_aspectRatio, DEFAULT_RATIO);
        styled.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced with an exact one; width 382 at 1.91 gives height
        // 200. A ratio of 0 makes the division infinite, and the int cast turns that into
        // Integer.MAX_VALUE.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Calculate height by width and ratio
        int height = (int) (width / aspectRatio);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Set aspect ratio
     */
    public void setAspectRatio(float aspectRatio) {
        // requestLayout makes onMeasure run again with the new ratio, and invalidate redraws.
        this.aspectRatio = aspectRatio;
        requestLayout();
        invalidate();
    }
}
