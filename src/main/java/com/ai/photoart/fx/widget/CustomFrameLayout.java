/*
 * Routes touches to ViewPager, RecycleBanner and NestedScrollView children before normal dispatch.
 * onFinishInflate collects those children and looks up a private boolean field on ViewPager and
 * NestedScrollView by reflection, which canScrollChild reads. dispatchTouchEvent locks the gesture
 * onto the first child whose field is true. Otherwise it offers the event to the children under
 * the touch point, and falls back to FrameLayout dispatch when none consumes it.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.youth.banner.RecycleBanner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomFrameLayout extends FrameLayout {

    /**
     * Filled once in onFinishInflate with direct children only, so views added later are never
     * included.
     */
    private final List<View> scrollableChildren = new ArrayList<>();
    /**
     * Child that receives every remaining event of the current gesture; it is cleared on each
     * ACTION_DOWN.
     */
    private View touchTarget;

    private Field viewPagerScrollField;
    private Field nestedScrollField;

    public CustomFrameLayout(@NonNull Context context) {
        super(context);
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false for null, for other view types, when the matching field was not found, or when
     * reading it fails. A RecycleBanner is checked through its inner ViewPager using the ViewPager
     * field.
     */
    private boolean canScrollChild(View child) {
        if (child == null) {
            return false;
        }

        try {
            if (child instanceof ViewPager) {
                if (viewPagerScrollField != null) {
                    return viewPagerScrollField.getBoolean(child);
                }
            }

            if (child instanceof RecycleBanner) {
                if (viewPagerScrollField != null) {
                    return viewPagerScrollField.getBoolean(((RecycleBanner) child).getViewPager());
                }
            }

            if (child instanceof NestedScrollView) {
                if (nestedScrollField != null) {
                    return nestedScrollField.getBoolean(child);
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }

        return false;
    }

    /**
     * Compares raw screen coordinates with the child's on-screen bounds, edges included. Example:
     * a child at screen (100, 200) sized 50 by 40 accepts x from 100 to 150 and y from 200 to 240.
     */
    private boolean isTouchInView(MotionEvent event, View child) {
        int[] location = new int[2];
        child.getLocationOnScreen(location);

        float x = event.getRawX();
        float y = event.getRawY();

        return x >= location[0] && x <= location[0] + child.getWidth()
                && y >= location[1] && y <= location[1] + child.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
        }

        if (touchTarget != null) {
            return touchTarget.dispatchTouchEvent(ev);
        }

        // The first child whose field reads true becomes the target, and later events in the
        // gesture skip the checks below.
        for (View child : scrollableChildren) {
            if (canScrollChild(child)) {
                touchTarget = child;
                return child.dispatchTouchEvent(ev);
            }
        }

        boolean dispatched = false;
        // Every child under the touch point gets the event, not only the first, and their results
        // are OR-ed.
        for (View child : scrollableChildren) {
            if (isTouchInView(ev, child)) {
                dispatched |= child.dispatchTouchEvent(ev);
            }
        }

        return dispatched != false ? dispatched : super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager || child instanceof RecycleBanner || child instanceof NestedScrollView) {
                scrollableChildren.add(child);
            }
        }

        // Both lookups share one try block, so a missing ViewPager field also leaves the
        // NestedScrollView field null.
        try {
            viewPagerScrollField = ViewPager.class.getDeclaredField(StringDecoder.decode("", ""));
            viewPagerScrollField.setAccessible(true);

            nestedScrollField = NestedScrollView.class.getDeclaredField(StringDecoder.decode("", ""));
            nestedScrollField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // Missing fields leave the scroll-state check disabled
        }
    }
}
