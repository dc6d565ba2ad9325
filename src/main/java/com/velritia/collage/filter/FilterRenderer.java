/*
 * Produces a filtered copy of a bitmap for a FilterProgram and a strength level. render picks the
 * matrix, lookup or glitch path from the program's kind. Every path builds a new ARGB_8888 bitmap,
 * except that missing input or an unusable lookup image returns the source itself.
 */
package com.velritia.collage.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Applies a filter program to a picture on the CPU and returns a new picture.
 */
public final class FilterRenderer {

    private FilterRenderer() {
    }

    public static Bitmap render(Context context, Bitmap source, FilterProgram program, float level) {
        if (source == null || program == null) {
            // A null program, such as the original item's, leaves the source untouched.
            return source;
        }
        switch (program.kind) {
            case FilterProgram.KIND_LUT:
                return applyLut(source, program.lutPath, level);
            case FilterProgram.KIND_GLITCH:
                return applyGlitch(source, level);
            default:
                // Any kind other than lookup or glitch is drawn as a matrix.
                return applyMatrix(source, program, level);
        }
    }

    private static Bitmap applyMatrix(Bitmap source, FilterProgram program, float level) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(program.matrixAt(level)));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    /**
     * A 512x512 lookup image: 64 blue slices of 64x64 (red across, green down), 8 slices a row.
     */
    private static Bitmap applyLut(Bitmap source, String lutPath, float level) {
        Bitmap lut = BitmapFactory.decodeFile(lutPath);
        // A missing or too-small lookup image returns the source itself, not a copy.
        if (lut == null || lut.getWidth() < 512 || lut.getHeight() < 512) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] table = new int[512 * 512];
        lut.getPixels(table, 0, 512, 0, 0, 512, 512);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            // Each channel is reduced from 0 to 255 down to 0 to 63. Example: colour (200, 100,
            // 40) gives slice 10, which is column 2 and row 1; x = 128 + 50 = 178 and y = 64 + 25
            // = 89.
            int slice = b >> 2;
            int x = (slice % 8) * 64 + (r >> 2);
            int y = (slice / 8) * 64 + (g >> 2);
            int m = table[y * 512 + x];
            int nr = mix(r, (m >> 16) & 0xff, level);
            int ng = mix(g, (m >> 8) & 0xff, level);
            int nb = mix(b, m & 0xff, level);
            // Alpha is carried over from the source pixel; only the colour channels are blended.
            pixels[i] = (c & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Pulls the red channel left and the blue channel right, by up to 3% of the width.
     */
    private static Bitmap applyGlitch(Bitmap source, float level) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Example: width 1000 at level 1 gives a shift of 30 pixels; level 0 gives no shift.
        int shift = Math.round(w * 0.03f * level);
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int c = pixels[row + x];
                // Red is read from the pixel to the right, so red content moves left; reads are
                // clamped to the row's last column.
                int red = pixels[row + Math.min(w - 1, x + shift)] & 0x00ff0000;
                int blue = pixels[row + Math.max(0, x - shift)] & 0x000000ff;
                // Alpha and green come from the pixel itself; red and blue come from the shifted
                // reads.
                out[row + x] = (c & 0xff00ff00) | red | blue;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int mix(int from, int to, float level) {
        // Level 0 keeps the original, level 1 gives the target; results outside 0 to 255 are
        // clamped.
        return Math.max(0, Math.min(255, Math.round(from + (to - from) * level)));
    }
}
