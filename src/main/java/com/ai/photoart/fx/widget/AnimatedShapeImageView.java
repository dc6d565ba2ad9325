/*
 * An image view that pulses while visible: its scale goes 1 to 0.85 to 1 over 1.2 s and repeats
 * forever. Attaching, detaching and visibility changes all go through updateAnimation. It starts
 * one animator when the view is attached and shown, and stops it otherwise. Stopping also puts the
 * scale back to 1.
 */
package com.ai.photoart.fx.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that gently pulses while it is shown, e.g. to show that something is being worked on.
 */
public class AnimatedShapeImageView extends AppCompatImageView {

    /**
     * Non-null only while the pulse runs, so it also serves as the running flag.
     */
    private ValueAnimator animator;

    public AnimatedShapeImageView(Context context) {
        this(context, null);
    }

    public AnimatedShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before super so the endless animator doesn't keep scaling a view that has left
        // the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback also fires when an ancestor's visibility changes (changedView may be a
        // parent), so updateAnimation checks isShown instead of the passed value.
        updateAnimation();
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            // The null check stops repeated visibility events from starting a second animator on
            // top of the first.
            if (animator == null) {
                animator = ValueAnimator.ofFloat(1f, 0.85f, 1f);
                animator.setDuration(1200L);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(a -> {
                    float scale = (float) a.getAnimatedValue();
                    setScaleX(scale);
                    setScaleY(scale);
                });
                animator.start();
            }
        } else {
            stopAnimation();
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            // Resetting the scale keeps a cancel mid-pulse from leaving the image at a size such
            // as 0.9.
            setScaleX(1f);
            setScaleY(1f);
        }
    }
}
