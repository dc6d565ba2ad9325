/*
 * Callbacks for brushing a mask: processMask receives each exported mask bitmap, and
 * updateNavigation receives whether stepping back and forward is possible.
 */
package com.ai.photoart.fx.smudge;

import android.graphics.Bitmap;

/**
 * Hears of a mask brushed on a {@link MosaicGLSurfaceView}: the exported mask and whether undo and
 * redo are possible.
 */
public interface OperateDelegate {

    /**
     * @param bitmap the mask: white where brushed, black elsewhere, the size of the picture
     */
    void processMask(Bitmap bitmap);

    void updateNavigation(boolean canPre, boolean canNext);
}
