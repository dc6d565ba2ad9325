/*
 * Immutable holder of a single color int, fixed at construction.
 */
package com.velritia.collage.view.compose.color;

/**
 * A color choice of the text panel.
 */
public class ColorItem {

    private final int color;

    public ColorItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
