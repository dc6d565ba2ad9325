/*
 * A foreground colour span that also fakes bold text. It keeps the label it was made for, so
 * callers can compare the spanned text with that label.
 */
package com.ai.photoart.fx.widget.span;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * Marks an @-mention of a reference (e.g. "@Image1") in a prompt: drawn in the mention colour and
 * remembering the label it was made for, so edits that break the label can be found.
 */
public class MentionSpan extends ForegroundColorSpan {

    @NonNull
    private final String label;

    /**
     * The label is stored as given; the colour is handed to ForegroundColorSpan.
     */
    public MentionSpan(@NonNull String label, @ColorInt int color) {
        super(color);
        this.label = label;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setFakeBoldText(true);
    }
}
