/*
 * Glide bitmap transformation that cuts a square region around a face bounding box out of the
 * source image. It returns that square at its own pixel size. The square is centred on the box and
 * its side is the box's larger dimension, so the requested outWidth and outHeight are not used.
 * The four bound values feed the disk cache key, equals and hashCode alike, so two instances with
 * equal bounds share cached results.
 */
package com.ai.photoart.fx.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.FaceBean;
import com.ai.photoart.fx.StringDecoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * 剪切人脸
 */
public class FaceCropTransformation extends BitmapTransformation {
    public static final int paintFlags = (Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG);

    private static final String cacheKeyId = StringDecoder.decode("", "");

    /**
     * Fixed prefix written into every disk cache key before the bound values, encoded with Glide's
     * key charset.
     */
    private static final byte[] cacheKeyBytes = StringDecoder.decode("", "").getBytes(Key.CHARSET);

    private static final Paint paint = new Paint(paintFlags);

    private final FaceBean.Bounds bounds;

    public FaceCropTransformation(FaceBean.Bounds bounds) {
        this.bounds = bounds;
    }

    private static void releaseCanvas(Canvas canvas) {
        canvas.setBitmap(null);
    }

    @NonNull
    private static Bitmap.Config getSafeConfig(@NonNull Bitmap bitmap) {
        // getConfig can return null, so fall back to ARGB_8888 to give the pool a concrete config.
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
        // Sixteen bytes hold the four floats at four bytes each, in left, top, right, bottom
        // order.
        messageDigest.update(ByteBuffer.allocate(16).putFloat(bounds.getLeft()).putFloat(bounds.getTop())
                .putFloat(bounds.getRight()).putFloat(bounds.getBottom()).array());
    }

    @Override
    protected Bitmap transform(
            @NonNull BitmapPool pool,
            @NonNull Bitmap toTransform,
            int outWidth,
            int outHeight) {
        int width = (int) (bounds.getRight() - bounds.getLeft());
        int height = (int) (bounds.getBottom() - bounds.getTop());
        //裁剪截取比例方形的图片
        int centerX = (int) ( bounds.getLeft()/2.0f + bounds.getRight()/2.0f );
        int centerY = (int) ( bounds.getTop()/2.0f + bounds.getBottom()/2.0f );
        // Example: left 100, top 50, right 300, bottom 200 gives width 200, height 150, centre
        // (200, 125) and size 200. That makes the source rect (100, 25, 300, 225) and the
        // destination 200 by 200.
        int size = Math.max(width,height);

        Rect srcRect = new Rect(centerX-size/2,centerY-size/2,centerX+size/2,centerY+size/2);
        Rect dstRect = new Rect(0,0,size,size);

        Bitmap.Config config = getSafeConfig(toTransform);
        Bitmap bitmap = pool.get(size, size, config);
        // Carries the source bitmap's alpha flag over to the reused pooled bitmap.
        TransformationUtils.setAlpha(toTransform, bitmap);

        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(toTransform, srcRect, dstRect, paint);
            // Detaches the output bitmap from the canvas once drawing is done.
            releaseCanvas(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FaceCropTransformation)) {
            return false;
        }
        FaceBean.Bounds other = ((FaceCropTransformation) o).bounds;
        // Exact float comparison, matching the values written into the cache key and hashed below.
        return bounds.getLeft() == other.getLeft() && bounds.getTop() == other.getTop()
                && bounds.getRight() == other.getRight() && bounds.getBottom() == other.getBottom();
    }

    @Override
    public int hashCode() {
        // Equal bounds give equal hashes, which keeps hashCode consistent with equals.
        return cacheKeyId.hashCode() + Objects.hash(bounds.getLeft(),bounds.getTop(),bounds.getRight(),bounds.getBottom());
    }
}
