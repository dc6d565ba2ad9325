/*
 * Callbacks that a mosaic brush view reports to: a new exported bitmap, whether undo and redo are
 * possible, and a changed count.
 */
package com.ai.photoart.fx.smudge;

import android.graphics.Bitmap;

/**
 * Hears of the brush work on a {@link MosaicGLSurfaceView}: the exported picture, whether undo and
 * redo are possible, and how many strokes there are.
 */
public interface MosaicOperateDelegate {

    void onBitmapChanged(Bitmap bitmap);

    void onPrevNextState(boolean hasPrev, boolean hasNext);

    void onCountChanged(int count);
}
