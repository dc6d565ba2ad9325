/*
 * Copies a bitmap into a new ARGB_8888 bitmap of the same size, leaving the source unchanged. When
 * a watermark is given, it is drawn centred near the bottom. Its size is set as if the image were
 * shown at screen width minus 32 dp, then scaled up to the bitmap's real pixels.
 */
package com.ai.photoart.fx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ai.photoart.fx.common.utils.DisplayUtils;

public class WatermarkUtils {
    public static Bitmap addWatermark(Context context, Bitmap srcBitmap, Bitmap watermarkBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        float aspectRatio = 1.0f * width / height;
        float maxSize = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 32);
        // Images with a width-to-height ratio below 0.8 shrink the assumed display width in
        // proportion: a ratio of 0.5 with maxSize 984 gives 984 / 0.8 * 0.5 = 615.
        if (aspectRatio < 0.8f) {
            maxSize = maxSize / 0.8f * aspectRatio;
        }
        // Converts display pixels to bitmap pixels. A 2000 px wide image with maxSize 984 gives
        // about 2.03, so the 96 dp width, 28 dp height and 16 dp margin are all multiplied by
        // that.
        float finalScale = (float) width / maxSize;

        if (watermarkBitmap != null) { // add watermark

            float watermarkWidth = DisplayUtils.dp2px(context, 96);
            float watermarkHeight = DisplayUtils.dp2px(context, 28);
            float edgeWidth = DisplayUtils.dp2px(context, 16);

            float cx = width / 2f;
            float cy = height - edgeWidth * finalScale;

            float left = cx - watermarkWidth * finalScale / 2f;
            float top = cy - watermarkHeight * finalScale;
            float right = cx + watermarkWidth * finalScale / 2f;
            float bottom = cy;
            RectF rectF = new RectF(left, top, right, bottom);
            // A null source rect stretches the whole watermark into rectF, so the watermark's own
            // aspect ratio is not kept.
            canvas.drawBitmap(watermarkBitmap, null, rectF, paint);

        }

        return newBitmap;
    }
}
