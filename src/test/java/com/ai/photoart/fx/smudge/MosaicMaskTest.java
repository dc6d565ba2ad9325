/*
 * Draws one stroke with touch events on a MosaicGLSurfaceView laid out smaller than its picture,
 * then checks the mask from renderMask in picture pixels. Native graphics mode lets the test read
 * real pixel colours from the returned bitmap.
 */
package com.ai.photoart.fx.smudge;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A stroke brushed on the view marks the same place of the picture in the mask, whatever the view's scale.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicMaskTest {

    @Test
    public void strokeIsMaskedAtThePictureCoordinates() {
        MosaicGLSurfaceView view = new MosaicGLSurfaceView(ApplicationProvider.getApplicationContext());
        view.setImage(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), true, null);
        view.setBrushSize(10);
        // a 200x100 view shows the 400x200 picture at half size
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);

        long t = SystemClock.uptimeMillis();
        // At the 2x scale, the view stroke from (20,50) to (60,50) lands at picture (40,100) to
        // (120,100). So (80,100) lies on it, (80,20) is 80 pixels above it and (300,100) is well
        // past its end.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 50, 0));

        Bitmap mask = view.renderMask();
        // A width of 400 shows the mask has the picture's size, not the view's 200.
        assertEquals(400, mask.getWidth());
        assertEquals(Color.WHITE, mask.getPixel(80, 100));
        assertEquals(Color.BLACK, mask.getPixel(80, 20));
        assertEquals(Color.BLACK, mask.getPixel(300, 100));
    }
}
