/*
 * Holds a text size and a typeface read from a style resource through the CustomTextStyle
 * styleable, and instances are built only by the static factory.
 */
package com.ai.photoart.fx.beans;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import androidx.annotation.StyleRes;

import com.generator.art.ai.R;
import com.ai.photoart.fx.common.utils.FontUtils;

public class CustomTextStyle {

    private int textSize;
    private Typeface typeface;

    private CustomTextStyle(int textSize, Typeface typeface) {
        this.textSize = textSize;
        this.typeface = typeface;
    }

    public static CustomTextStyle obtainCustomTextStyle(Context context, @StyleRes int styleRes) {
        TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.CustomTextStyle);
        // Indexes 0 and 1 follow the attribute order in R.styleable.CustomTextStyle, and an absent
        // attribute yields 0 for both the size and the font style.
        int textSize = a.getDimensionPixelSize(0, 0);
        int fontStyle = a.getInt(1, 0);
        Typeface typeface = FontUtils.getTypeface(fontStyle);
        // Recycled only after both values are read, since the array must not be used after
        // recycle.
        a.recycle();
        return new CustomTextStyle(textSize, typeface);
    }

    public int getTextSize() {
        return textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
