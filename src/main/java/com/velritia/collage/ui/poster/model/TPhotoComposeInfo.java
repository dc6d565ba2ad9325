/*
 * Data for one poster layout; PosterComposeView sizes it on screen and PosterRenderer draws it at
 * export, and both read ratio and slot.
 */
package com.velritia.collage.ui.poster.model;

import android.graphics.RectF;

/**
 * A poster layout: a background color and the slot (as parts of the poster's width and height)
 * the photo is placed in. resId below 0 means "no poster".
 */
public class TPhotoComposeInfo {

    public int resId;
    public String name;
    public int bgColor;
    /** Poster width / height. */
    public float ratio;
    public RectF slot;

    public TPhotoComposeInfo(int resId, String name, int bgColor, float ratio, RectF slot) {
        this.resId = resId;
        this.name = name;
        this.bgColor = bgColor;
        this.ratio = ratio;
        this.slot = slot;
    }

    /**
     * With a null slot, PosterComposeView adds no views and so never creates a PosterRenderer,
     * which divides by ratio and reads slot.
     */
    public static TPhotoComposeInfo noneInfo() {
        return new TPhotoComposeInfo(-1, "None", 0, 0, null);
    }
}
