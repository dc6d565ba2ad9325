/*
 * Checks that a CustomTextView with spacingEnabled keeps a short text on one line after the view's
 * pre-draw pass. The test measures and lays the view out, dispatches pre-draw, then lays it out
 * again, so the line count reflects whatever the pre-draw pass changed.
 */
package com.ai.photoart.fx.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {

    @Test
    public void aSpacedTextThatFitsOnOneLine_staysOnOneLine() {
        CustomTextView view = new CustomTextView(ApplicationProvider.getApplicationContext(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.spacingEnabled, "true").build());
        view.setText("Try now");
        layOut(view);
        view.getViewTreeObserver().dispatchOnPreDraw();
        layOut(view);
        assertEquals(1, view.getLineCount());
    }

    /**
     * Gives an exact 1000 px width and leaves the height unspecified, so the text's own lines set
     * the height, and then lays the view out at its measured size.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
