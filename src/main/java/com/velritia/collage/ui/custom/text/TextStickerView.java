/*
 * Keeps the sticker's text color and background pattern in a TextStickerLayoutInfo and mirrors
 * each change onto the view itself. The on-screen view and the exported picture therefore agree.
 * The setters update both the stored info and the view's look. drawOn paints again from the stored
 * info instead of calling the view's own draw. This lets the sticker be placed onto a larger
 * output canvas, with its positions and text size scaled by the picture-to-parent ratio.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;

/**
 * One text sticker over the picture.
 */
public class TextStickerView extends AppCompatTextView {

    private TextFontInfo fontInfo;
    /**
     * Starts as opaque white text with no background; the constructor applies this color so the
     * view and the stored info agree from the start.
     */
    private final TextStickerLayoutInfo layoutInfo = new TextStickerLayoutInfo(0xFFFFFFFF, null);

    public TextStickerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        // Converts 8dp of padding to pixels; for example, density 2.0 gives 16px on every side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setTextColor(layoutInfo.textColor);
    }

    public TextFontInfo getFontInfo() {
        return fontInfo;
    }

    public void setFontInfo(TextFontInfo fontInfo) {
        this.fontInfo = fontInfo;
        // A null font is stored but leaves the current typeface unchanged.
        if (fontInfo != null) {
            setTypeface(fontInfo.getTypeface());
        }
    }

    public TextStickerLayoutInfo getStickerLayoutInfo() {
        return layoutInfo;
    }

    public void setStickerColor(int color) {
        layoutInfo.textColor = color;
        setTextColor(color);
    }

    public void setBgPattern(PatternInfo pattern) {
        layoutInfo.bgPattern = pattern;
        // Only solid-color patterns show on the view; an image pattern or null sets the background
        // to 0, which is transparent.
        setBackgroundColor(pattern != null && pattern.isColor() ? pattern.getBgColor() : 0);
    }

    /**
     * Draws the sticker onto a picture whose size is the parent's size times ratio.
     */
    public void drawOn(Canvas canvas, float ratio, Paint paint) {
        // Uses the layout bounds plus the translation so that a dragged sticker is drawn where it
        // appears. These are parent coordinates, and the scale below maps them onto the output.
        RectF rect = new RectF(getLeft() + getTranslationX(), getTop() + getTranslationY(),
                getRight() + getTranslationX(), getBottom() + getTranslationY());
        canvas.save();
        // Scaling the canvas scales positions and text together; for example, ratio 2 doubles both
        // the rectangle and the glyph size.
        canvas.scale(ratio, ratio);
        if (layoutInfo.bgPattern != null && layoutInfo.bgPattern.isColor()) {
            Paint bg = new Paint(paint);
            bg.setColor(layoutInfo.bgPattern.getBgColor());
            canvas.drawRect(rect, bg);
        }
        // Copies the view's text paint so the size and typeface match the screen without changing
        // the view's own paint.
        Paint textPaint = new Paint(getPaint());
        textPaint.setColor(layoutInfo.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centers the line vertically. Ascent is negative, so subtracting (ascent + descent) / 2
        // moves the baseline down; for example, ascent -30 and descent 8 put the baseline 11px
        // below centerY.
        canvas.drawText(getText().toString(), rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        canvas.restore();
    }
}
