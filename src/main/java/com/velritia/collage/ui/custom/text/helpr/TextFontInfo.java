/*
 * Resolves a font to a Typeface. A non-empty fontPath wins and is loaded from that file; otherwise
 * a system typeface is created from the family and style.
 */
package com.velritia.collage.ui.custom.text.helpr;

import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * A font of the text tool: a system family, or a font file once downloaded.
 */
public class TextFontInfo {

    public String name;
    public String family;
    public String fontPath;
    public int style = Typeface.NORMAL;

    public TextFontInfo() {
    }

    public TextFontInfo(String name, String family, int style) {
        this.name = name;
        this.family = family;
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        // A file that fails to load falls back to the default typeface instead of throwing.
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                return Typeface.createFromFile(fontPath);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return Typeface.create(family, style);
    }
}
