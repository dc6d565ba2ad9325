/*
 * Draws a poster at export size. The background color fills the bitmap, and the photo is scaled to
 * cover the slot, centered and clipped to it, which matches the center crop shown on screen.
 */
package com.velritia.collage.ui.poster.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;

/**
 * Renders a poster layout with its photo into a bitmap.
 */
public class PosterRenderer {

    private final TPhotoComposeInfo composeInfo;
    private final Bitmap photo;

    public PosterRenderer(TPhotoComposeInfo composeInfo, Bitmap photo) {
        this.composeInfo = composeInfo;
        this.photo = photo;
    }

    /**
     * @param width width of the result; the height follows the poster's ratio
     */
    public Bitmap render(int width) {
        // For example, width 900 and ratio 0.75 give height 1200.
        int height = Math.round(width / composeInfo.ratio);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(composeInfo.bgColor);
        // Without a photo only the background is drawn.
        if (photo != null) {
            RectF slot = new RectF(composeInfo.slot.left * width, composeInfo.slot.top * height,
                    composeInfo.slot.right * width, composeInfo.slot.bottom * height);
            // The larger scale makes the photo cover the whole slot. For example, a 300x200 slot
            // and a 1000x1000 photo give scale 0.3, so the photo becomes 300x300 with 50px clipped
            // above and below.
            float scale = Math.max(slot.width() / photo.getWidth(), slot.height() / photo.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(slot.centerX() - photo.getWidth() * scale / 2, slot.centerY() - photo.getHeight() * scale / 2);
            canvas.save();
            canvas.clipRect(slot);
            canvas.drawBitmap(photo, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            canvas.restore();
        }
        return result;
    }
}
