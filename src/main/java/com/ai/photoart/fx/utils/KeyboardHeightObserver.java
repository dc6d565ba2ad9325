/*
 * Detects the soft keyboard from layout changes. On each global layout pass of the activity's
 * content view it measures the window's visible height. When that height differs from the last
 * one, it compares it with the root view's height and calls the listener's shown or hidden method.
 * attach registers the layout listener at once, and setListener can be called later.
 */
package com.ai.photoart.fx.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ai.photoart.fx.StringDecoder;

public class KeyboardHeightObserver {
    private static final String EMPTY = "";
    private View contentView;
    private int lastVisibleHeight;
    private KeyboardListener listener;

    /**
     * The content frame must already hold a child view, because getChildAt(0) is used without a
     * check.
     */
    private KeyboardHeightObserver(Activity activity) {
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);
        contentView = frameLayout.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        checkHeightChange();
                    }
                });
    }

    private int getVisibleHeight() {
        Rect visibleArea = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleArea);

        int height = visibleArea.bottom - visibleArea.top;
        String dbg = StringDecoder.decode("", "") + visibleArea.bottom
                + StringDecoder.decode("", "") + visibleArea.top;
        return height;
    }

    public static KeyboardHeightObserver attach(Activity activity) {
        return new KeyboardHeightObserver(activity);
    }

    private void checkHeightChange() {
        int visibleHeight = getVisibleHeight();
        // lastVisibleHeight starts at 0, so the first layout pass with a nonzero visible height
        // always reports. After that, callbacks fire only when the height changes.
        if (visibleHeight == lastVisibleHeight) return;

        int screenHeight = contentView.getRootView().getHeight();

        // the keyboard is treated as shown when it covers more than a quarter of the screen
        int heightDiff = screenHeight - visibleHeight;
        // With a root height of 2000 px, a visible height of 1200 gives a difference of 800, which
        // is above 500, so shown; a visible height of 1900 gives 100, so hidden.
        if (heightDiff > screenHeight / 4) {
            if (listener != null) listener.onKeyboardShown();
        } else {
            if (listener != null) listener.onKeyboardHidden();
        }

        // This is stored even when no listener is set, so a listener added later hears nothing
        // until the height changes again.
        lastVisibleHeight = visibleHeight;
        String dbg = StringDecoder.decode("", "") + visibleHeight
                + StringDecoder.decode("", "") + screenHeight
                + StringDecoder.decode("", "") + heightDiff;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
