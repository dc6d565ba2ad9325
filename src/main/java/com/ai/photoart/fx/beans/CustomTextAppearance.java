/*
 * Reads a text style resource into an immutable value holding a pixel text size, an optional font,
 * a line-height multiplier and minimum and maximum line heights. The static obtain resolves every
 * attribute in one pass and recycles the TypedArray, so afterwards callers only use the getters.
 * Attributes the style leaves out come back as 0, or as a null typeface.
 */
package com.ai.photoart.fx.beans;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.core.content.res.ResourcesCompat;

import com.generator.art.ai.R;

public class CustomTextAppearance {

    public static CustomTextAppearance obtain(@NonNull Context context, @StyleRes int resId) {
        // Indices follow the order of the styleable array:
        // 0 textSize, 1 android:fontFamily, 2 fontFamily, 3 lineHeightMultiplier, 4 maxLineHeight, 5 minLineHeight
        TypedArray ta = context.obtainStyledAttributes(resId, R.styleable.CustomTextAppearance);

        int textSize = ta.getDimensionPixelSize(0, 0);

        Typeface typeface = null;
        // When a style sets both font attributes, index 2 wins over index 1: a style with
        // android:fontFamily=A and fontFamily=B yields font B.
        if (ta.hasValue(1) ||
                ta.hasValue(2)) {
            int fontAttrIndex = ta.hasValue(2) ?
                    2 : 1;

            int fontId = ta.getResourceId(fontAttrIndex, 0);
            // A font value that is not a resource reference gives id 0, so the typeface stays null
            // instead of a lookup being attempted.
            if (fontId != 0) {
                typeface = ResourcesCompat.getFont(context, fontId);
            }
        }

        float lineHeightMultiplier = ta.getFloat(
                3, 0
        );
        int maxLineHeight = ta.getDimensionPixelSize(
                4, 0
        );
        int minLineHeight = ta.getDimensionPixelSize(
                5, 0
        );
        // Recycling must follow the last read, because the TypedArray may not be used after it is
        // recycled.
        ta.recycle();

        // Min is passed before max to match the constructor's parameter order, which is the
        // reverse of the read order above.
        return new CustomTextAppearance(
                textSize,
                typeface,
                lineHeightMultiplier,
                minLineHeight,
                maxLineHeight
        );
    }

    private final int textSize;
    private final Typeface typeface;
    private final float lineHeightMultiplier;
    private final int minLineHeight;
    private final int maxLineHeight;

    private CustomTextAppearance(int textSize, Typeface typeface, float lineHeightMultiplier, int minLineHeight, int maxLineHeight) {
        this.textSize = textSize;
        this.typeface = typeface;
        this.lineHeightMultiplier = lineHeightMultiplier;
        this.minLineHeight = minLineHeight;
        this.maxLineHeight = maxLineHeight;
    }

    public float getLineHeightMultiplier() {
        return lineHeightMultiplier;
    }

    public int getMaxLineHeight() {
        return maxLineHeight;
    }

    public int getMinLineHeight() {
        return minLineHeight;
    }

    public int getTextSize() {
        return textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
