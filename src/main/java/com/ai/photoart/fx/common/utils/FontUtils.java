/*
 * Maps a style number to the platform default typeface in that style, through
 * Typeface.defaultFromStyle.
 */
package com.ai.photoart.fx.common.utils;

import android.graphics.Typeface;

/**
 * Typefaces for the font style numbers of text styles (0 normal, 1 bold, 2 italic, 3 bold italic).
 */
public class FontUtils {

    public static Typeface getTypeface(int fontStyle) {
        return Typeface.defaultFromStyle(fontStyle);
    }
}
