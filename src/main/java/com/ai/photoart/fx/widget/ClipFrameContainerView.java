/*
 * A FrameLayout that holds a row of equal-width frame thumbnails, plus handle and progress views
 * bound from outside. Time maps to x linearly: x = width * ms / durationMs. Until setMediaInfo
 * gives a positive duration, handle layout, progress and touches all do nothing. Dragging a handle
 * turns the finger's screen x into ms and moves the start or the end. It then repositions both
 * handles and reports the range to the listener, finished on up or cancel.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Row of a clip's frames between a left and a right handle: dragging a handle changes the part of the clip
 * to keep, which goes to the {@link #listener}; a play-progress marker follows {@link #setProgress(long)}.
 */
public class ClipFrameContainerView extends FrameLayout {

    public interface ClipFrameListener {
        void onClipChanged(long startMs, long endMs, boolean finished);
    }

    /**
     * Public and set directly by callers. When null, range changes are not reported.
     */
    @Nullable
    public ClipFrameListener listener;

    private final LinearLayout frameRow;
    /**
     * One view per frame slot. Indexes match those passed to addFrameBitmap.
     */
    private ImageView[] frameViews = new ImageView[0];
    @Nullable
    private View progressView;
    @Nullable
    private View leftHandle;
    @Nullable
    private View rightHandle;
    /**
     * Clip length and kept range in ms. The handle code keeps startMs <= endMs.
     */
    private long durationMs;
    private long startMs;
    private long endMs;

    public ClipFrameContainerView(@NonNull Context context) {
        this(context, null);
    }

    public ClipFrameContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        frameRow = new LinearLayout(context);
        frameRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(frameRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bindPlayProgress(@NonNull View progressLayout, @NonNull ImageView progressBar) {
        // This layout is what setProgress moves along x.
        this.progressView = progressLayout;
    }

    public void bindFrameLeft(@NonNull RelativeLayout frameLeft, @NonNull ImageView icon) {
        this.leftHandle = frameLeft;
        // onHandleTouched returns true once a duration and width exist, so the handle receives the
        // rest of the gesture.
        frameLeft.setOnTouchListener((v, event) -> onHandleTouched(true, event));
    }

    public void bindFrameRight(@NonNull RelativeLayout frameRight, @NonNull ImageView icon) {
        this.rightHandle = frameRight;
        frameRight.setOnTouchListener((v, event) -> onHandleTouched(false, event));
    }

    public void setFrameCount(int frameCount) {
        frameRow.removeAllViews();
        // A negative count gives no frames. Each cell has width 0 and weight 1, so the cells share
        // the row equally.
        frameViews = new ImageView[Math.max(0, frameCount)];
        for (int i = 0; i < frameViews.length; i++) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameRow.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            frameViews[i] = view;
        }
    }

    public void addFrameBitmap(int index, @Nullable Bitmap bitmap) {
        // An out-of-range index is ignored, so a bitmap that arrives after the frame count changed
        // doesn't throw. A null bitmap clears the cell.
        if (index >= 0 && index < frameViews.length) {
            frameViews[index].setImageBitmap(bitmap);
        }
    }

    /** The clip's length; the frames shown and how many fit in the view decide the longest part kept. */
    public void setMediaInfo(long durationMs, int frameCount, int frameCountInView) {
        this.durationMs = durationMs;
        this.startMs = 0;
        // The end is set to the share of the clip that fits in view. For example, 60000 ms, 30
        // frames and 10 in view give 60000*10/30 = 20000. With 40 in view, the min keeps it at
        // 60000. With no frames, the whole clip is kept. Multiplying before dividing, in long,
        // keeps the precision.
        this.endMs = frameCount > 0 ? durationMs * Math.min(frameCount, frameCountInView) / frameCount : durationMs;
        setFrameCount(frameCount);
        // Called again from onSizeChanged, because the width is still 0 before the first layout.
        layoutHandles();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutHandles();
    }

    public void setProgress(long progressMs) {
        if (progressView != null && durationMs > 0) {
            // For example, width 1000, duration 20000 and progress 5000 give 250 px. The float
            // cast stops integer division from giving 0.
            progressView.setTranslationX(getWidth() * (float) progressMs / durationMs);
        }
    }

    private boolean onHandleTouched(boolean left, MotionEvent event) {
        // Before media info or layout, the touch is declined, so the handle gets no more events of
        // that gesture.
        if (durationMs <= 0 || getWidth() <= 0) {
            return false;
        }
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        // Subtracting this view's screen left from the raw x gives a position inside this view
        // even though the handle itself moves. The result is clamped to 0..durationMs. For
        // example, with the view at screen x 40, width 800, duration 8000 and the finger at 440:
        // 400/800*8000 = 4000.
        long ms = (long) Math.max(0, Math.min(durationMs, (event.getRawX() - origin[0]) / getWidth() * durationMs));
        if (left) {
            // The start can't pass the end and the end can't pass the start, so the range never
            // inverts. The two may meet, giving a zero-length range.
            startMs = Math.min(ms, endMs);
        } else {
            endMs = Math.max(ms, startMs);
        }
        layoutHandles();
        // Every move is reported; only ACTION_UP or ACTION_CANCEL marks it finished.
        boolean finished = event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        if (listener != null) {
            listener.onClipChanged(startMs, endMs, finished);
        }
        return true;
    }

    private void layoutHandles() {
        if (durationMs <= 0) {
            return;
        }
        if (leftHandle != null) {
            // The left handle moves by its fraction of the width. The right one moves by its
            // fraction minus the full width, so an end at the full duration gives 0. For example,
            // width 800 and end 6000 of 8000 give 600 - 800 = -200.
            leftHandle.setTranslationX(getWidth() * (float) startMs / durationMs);
        }
        if (rightHandle != null) {
            rightHandle.setTranslationX(getWidth() * (float) endMs / durationMs - getWidth());
        }
    }
}
