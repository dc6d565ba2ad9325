/*
 * A plain mutable holder with public fields; TextStickerView keeps one instance, writes it from
 * its setters and reads it back when drawing the sticker in drawOn.
 */
package com.velritia.collage.ui.custom.text;

import com.velritia.collage.model.PatternInfo;

/**
 * How a text sticker looks: its text color and the pattern behind the text.
 */
public class TextStickerLayoutInfo {

    public int textColor;
    public PatternInfo bgPattern;

    public TextStickerLayoutInfo(int textColor, PatternInfo bgPattern) {
        this.textColor = textColor;
        this.bgPattern = bgPattern;
    }
}
