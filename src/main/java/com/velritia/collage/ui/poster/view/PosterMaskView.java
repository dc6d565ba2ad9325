/*
 * An image view for the poster's photo slot that crops the photo to fill it and carries a slot
 * index; PosterComposeView creates it with index 0.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The photo slot of a poster.
 */
public class PosterMaskView extends AppCompatImageView {

    private final int slotIndex;

    public PosterMaskView(Context context, int slotIndex) {
        super(context);
        this.slotIndex = slotIndex;
        setScaleType(ScaleType.CENTER_CROP);
    }

    public int getSlotIndex() {
        return slotIndex;
    }
}
