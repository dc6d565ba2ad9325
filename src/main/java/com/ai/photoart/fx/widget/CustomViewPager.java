/*
 * ViewPager that swaps its internal scroller for one with a quintic ease-out curve and can force
 * the duration of one programmatic smooth scroll, and that can ignore touch input.
 * setCurrentItemWithDuration stores a duration that the scroller uses once on its next startScroll
 * and then clears; the overridden setCurrentItem overloads clear it so their scrolls keep
 * ViewPager's own timing. The scroller is installed by setting a declared ViewPager field through
 * reflection, and if that fails the exception is printed and the default scroller stays in use.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;

import java.lang.reflect.Field;

/**
 * 滑动
 */
public class CustomViewPager extends ViewPager {

    private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Shifts t to t − 1 so (t − 1)^5 + 1 maps 0 to 0 and 1 to 1, moving fast early: t =
            // 0.5 gives 0.96875.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Negative means no forced duration.
     */
    private int pendingScrollDuration = -1;
    private boolean scrollable = true;

    public CustomViewPager(@NonNull Context context) {
        super(context);
        setupScroller(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupScroller(context);
    }

    private void setupScroller(Context context) {
        Scroller scroller = new Scroller(context, SCROLL_INTERPOLATOR) {
            @Override
            public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                // The forced duration applies to one scroll start and is then reset, so later
                // scrolls use the duration ViewPager computes.
                if (pendingScrollDuration >= 0) {
                    super.startScroll(startX, startY, dx, dy, pendingScrollDuration);
                    pendingScrollDuration = -1;
                } else {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            }
        };
        try {
            Field field = ViewPager.class.getDeclaredField(StringDecoder.decode("", ""));
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentItemSmooth(int item) {
        // Fixed 800 ms duration.
        setCurrentItemWithDuration(item, 800);
    }

    public void setCurrentItemWithDuration(int item, int duration) {
        pendingScrollDuration = duration;
        // Calls super rather than this class's override, which would clear the duration just
        // stored.
        super.setCurrentItem(item, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollable is false, touches are neither intercepted nor consumed, so swipes reach
        // other views while programmatic page changes still work.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        pendingScrollDuration = -1;
        super.setCurrentItem(item);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        pendingScrollDuration = -1;
        super.setCurrentItem(item, smoothScroll);
    }

}
