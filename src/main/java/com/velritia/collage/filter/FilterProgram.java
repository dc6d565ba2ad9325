/*
 * Immutable description of one filter's rendering method: a colour matrix, a lookup image path or
 * a glitch with no data. Only the field that matches the kind is set, and the others stay null.
 */
package com.velritia.collage.filter;

import android.graphics.ColorMatrix;

/**
 * What a filter does to a picture: a color matrix, a lookup table image (an 8x8 grid of 64x64
 * squares) or a glitch (color channels pulled apart).
 */
public class FilterProgram {

    public static final int KIND_MATRIX = 0;
    public static final int KIND_LUT = 1;
    public static final int KIND_GLITCH = 2;

    public final int kind;
    public final float[] matrix;
    public final String lutPath;

    /**
     * Private so that kind and payload are always set together by the factories.
     */
    private FilterProgram(int kind, float[] matrix, String lutPath) {
        this.kind = kind;
        this.matrix = matrix;
        this.lutPath = lutPath;
    }

    public static FilterProgram matrix(float[] colorMatrix) {
        return new FilterProgram(KIND_MATRIX, colorMatrix, null);
    }

    public static FilterProgram lut(String lutPath) {
        return new FilterProgram(KIND_LUT, null, lutPath);
    }

    public static FilterProgram glitch() {
        return new FilterProgram(KIND_GLITCH, null, null);
    }

    /**
     * The color matrix taken part of the way from "no change" (level 0) to this matrix (level 1).
     */
    public ColorMatrix matrixAt(float level) {
        // A fresh ColorMatrix is the identity, 20 values in four rows of five. Only matrix
        // programs carry a matrix, so this may only be called on them.
        float[] identity = new ColorMatrix().getArray();
        float[] mixed = new float[20];
        for (int i = 0; i < 20; i++) {
            // Linear blend. Example, Fade's first entry at level 0.5: 1 + (0.8 - 1) x 0.5 = 0.9,
            // and its offset becomes 0 + 30 x 0.5 = 15.
            mixed[i] = identity[i] + (matrix[i] - identity[i]) * level;
        }
        return new ColorMatrix(mixed);
    }
}
