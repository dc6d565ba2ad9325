// Stand-in for uCrop's GestureCropImageView: the gesture switches are kept; the stand-in takes no gestures.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class GestureCropImageView extends CropImageView {

    /**
     * These switches are stored, but this view handles no touches, so pinch, rotate and drag do
     * nothing, unlike in uCrop.
     */
    private boolean rotateEnabled = true;
    private boolean scaleEnabled = true;
    private boolean gestureEnabled = true;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }
}
