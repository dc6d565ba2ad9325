package app.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

/**
 * The line space span used to set adjustable line space.
 */
public class AdjustableLineHeightSpan implements LineHeightSpan.WithDensity {

    /**
     * The line height.
     */
    private final int minHeight;
    private final int maxHeight;

    /**
     * The line height relative to font height.
     */
    private final float multiplier;

    /**
     * Create in fixed Max & Min heights
     */
    public AdjustableLineHeightSpan(final int height) {

        this.multiplier = 0;
        this.maxHeight = height;
        this.minHeight = height;
    }

    /**
     * Creates the span with the given relative line height.
     */
    public AdjustableLineHeightSpan(final float multiplier) {

        this.multiplier = multiplier;
        this.maxHeight = 0;
        this.minHeight = 0;
    }

    /**
     * Creates the span with the given line heights and relative multiplier.
     */
    public AdjustableLineHeightSpan(float multiplier, int max, int min) {

        this.multiplier = multiplier;
        this.maxHeight = max;
        this.minHeight = min;
    }

    /**
     * With a paint available, the base height is the paint's text size rather than the current
     * ascent-to-descent span.
     */
    @Override
    public void chooseHeight(
            CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm, TextPaint paint) {

        final float textSize = paint.getTextSize();
        applyHeight(fm, textSize);
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {

        final int fontHeight = fm.descent - fm.ascent;
        applyHeight(fm, fontHeight);
    }

    private void applyHeight(Paint.FontMetricsInt fm, float fontHeight) {

        final int currentHeight = fm.descent - fm.ascent;

        // Empty or inverted metrics are left untouched.
        if (currentHeight <= 0) return;

        int height = 0;

        if (multiplier > 0) {
            height = Math.round(fontHeight * multiplier);
        } else {
            height = Math.round(fontHeight);
        }
        // The minimum is applied before the maximum, so the maximum wins when min exceeds max. A
        // bound of zero or less is ignored.
        if (minHeight > 0) {
            height = Math.max(height, minHeight);
        }
        if (maxHeight > 0) {
            height = Math.min(height, maxHeight);
        }

        if (height <= 0) return;
        // The odd pixel goes to the ascent. Example: 20 to 25 gives diff 5, descent +2, ascent -3.
        // A diff of -5 gives d -2, m -1, which shrinks the line by 5.
        final int diff = height - currentHeight;
        final int d = diff / 2;
        final int m = diff % 2;
        fm.descent += d;
        fm.ascent -= d + m;
        // Top and bottom follow ascent and descent, so the line box is exactly the chosen height.
        fm.top = fm.ascent;
        fm.bottom = fm.descent;

    }
}
