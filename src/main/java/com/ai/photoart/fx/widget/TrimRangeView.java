/*
 * A trim strip maps a media length onto the view's width, between two handle-wide margins. It
 * draws the subclass's content, dims what lies outside the selected range, frames the range and
 * shows a playback line. Touches pick a handle or the inside on ACTION_DOWN, and later events of
 * the same gesture move that part. The range is clamped to the min and max lengths, and each
 * change is reported through onRangeChanged and onSeek. setupRange must run first: until the
 * length is positive, nothing but the content is drawn and touches are ignored.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A strip showing a media's whole length with a selected range: the two handles set the range (kept between
 * the minimum and maximum length), a drag inside the range seeks, and a line shows the playback position.
 * Subclasses draw the content (frames, waveform) and pass the changes on.
 */
abstract class TrimRangeView extends View {

    /**
     * The part the current gesture moves. It is chosen on ACTION_DOWN and cleared once the gesture
     * ends.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2, INSIDE = 3;

    /**
     * Fields in milliseconds. They are kept as 0 <= minDurationMs <= maxDurationMs <= durationMs;
     * touch handling keeps startMs and endMs inside that frame.
     */
    protected long durationMs;
    protected long minDurationMs;
    protected long maxDurationMs;
    protected long startMs;
    protected long endMs;
    private long progressMs;
    private boolean progressVisible = true;
    private int dragging = NONE;

    /**
     * 12dp in pixels. It is the width of each handle and of the side margins, and a quarter of it
     * is the frame and progress-line thickness.
     */
    private final float handleWidth;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    TrimRangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        handleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFD23C);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(handleWidth / 4);
    }

    /** Draws the content of the whole length into {@code area}. */
    protected abstract void drawContent(@NonNull Canvas canvas, @NonNull RectF area);

    /** The range changed ({@code finished} once the drag ends). */
    protected abstract void onRangeChanged(long start, long end, boolean finished);

    /** The user moved to {@code positionMs} ({@code finished} once the drag ends). */
    protected abstract void onSeek(long positionMs, boolean finished);

    /** Sets the length and limits; the range starts at 0 and is as long as allowed. */
    protected void setupRange(long durationMs, long minDurationMs, long maxDurationMs) {
        // Negative lengths become 0. A max of 0 or less means no limit, and any max is capped at
        // the length. The min is capped at the max. Example: duration 10000, max 0, min 15000
        // gives max 10000, min 10000 and range 0..10000. A max of 4000 gives range 0..4000.
        this.durationMs = Math.max(0, durationMs);
        this.maxDurationMs = maxDurationMs > 0 ? Math.min(maxDurationMs, this.durationMs) : this.durationMs;
        this.minDurationMs = Math.min(Math.max(0, minDurationMs), this.maxDurationMs);
        this.startMs = 0;
        this.endMs = this.maxDurationMs;
        invalidate();
        // Reports the fresh range as finished, so the listener hears of it without a touch.
        onRangeChanged(startMs, endMs, true);
    }

    public void setProgress(long progressMs) {
        this.progressMs = progressMs;
        invalidate();
    }

    public void setProgressVisibility(boolean visible) {
        this.progressVisible = visible;
        invalidate();
    }

    private float left() {
        return handleWidth;
    }

    /**
     * The content width between the two margins. It is at least 1, so the divisions in msOf never
     * divide by zero on a narrow or unlaid view.
     */
    private float width() {
        return Math.max(1, getWidth() - 2 * handleWidth);
    }

    /**
     * Example: width 330px with 30px handles gives 270px of content. At duration 9000, 3000ms maps
     * to 30 + 270 * 3000 / 9000 = 120px.
     */
    private float xOf(long ms) {
        return durationMs <= 0 ? left() : left() + width() * ms / durationMs;
    }

    /**
     * The inverse of xOf, clamped to 0..durationMs, so touches in the margins give the ends.
     * Example: 120px gives (120 - 30) / 270 * 9000 = 3000ms.
     */
    private long msOf(float x) {
        return durationMs <= 0 ? 0 : Math.max(0, Math.min(durationMs, (long) ((x - left()) / width() * durationMs)));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The content always gets the full length area, even when the length is still 0.
        RectF area = new RectF(left(), 0, left() + width(), getHeight());
        drawContent(canvas, area);
        if (durationMs <= 0) {
            return;
        }
        // The handles sit outside the range edges: the left one ends at xs and the right one
        // starts at xe. The top and bottom bars join them.
        float xs = xOf(startMs), xe = xOf(endMs);
        canvas.drawRect(area.left, 0, xs, getHeight(), dimPaint);
        canvas.drawRect(xe, 0, area.right, getHeight(), dimPaint);
        canvas.drawRect(xs - handleWidth, 0, xs, getHeight(), framePaint);
        canvas.drawRect(xe, 0, xe + handleWidth, getHeight(), framePaint);
        canvas.drawRect(xs, 0, xe, handleWidth / 4, framePaint);
        canvas.drawRect(xs, getHeight() - handleWidth / 4, xe, getHeight(), framePaint);
        // The playback line is hidden while the position lies outside the selected range.
        if (progressVisible && progressMs >= startMs && progressMs <= endMs) {
            float xp = xOf(progressMs);
            canvas.drawLine(xp, 0, xp, getHeight(), progressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the view receives no more events of that gesture.
        if (durationMs <= 0 || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        // Only ACTION_UP and ACTION_CANCEL mark the change as final, and they reset the drag
        // afterwards.
        boolean finished = event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float xs = xOf(startMs), xe = xOf(endMs);
                // Each handle's hit zone spans handleWidth on either side of its centre. The left
                // handle is tested first, so it wins when a short range makes the zones overlap.
                if (Math.abs(x - (xs - handleWidth / 2)) <= handleWidth) {
                    dragging = LEFT;
                } else if (Math.abs(x - (xe + handleWidth / 2)) <= handleWidth) {
                    dragging = RIGHT;
                } else if (x > xs && x < xe) {
                    dragging = INSIDE;
                } else {
                    // A touch elsewhere is refused, which leaves the gesture to the parent.
                    return false;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point counts as a first move
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == LEFT) {
                    // Adding half a handle turns the finger on the handle centre back into the
                    // range edge. The start stays between max(0, end - max) and end - min.
                    // Example: end 8000, min 1000, max 5000 keeps the start in 3000..7000. It also
                    // seeks, so the new start is shown.
                    startMs = Math.max(Math.max(0, endMs - maxDurationMs), Math.min(msOf(x + handleWidth / 2), endMs - minDurationMs));
                    onRangeChanged(startMs, endMs, finished);
                    onSeek(startMs, finished);
                } else if (dragging == RIGHT) {
                    // The end stays between start + min and the smaller of the length and start +
                    // max. Moving the right handle does not seek.
                    endMs = Math.min(Math.min(durationMs, startMs + maxDurationMs), Math.max(msOf(x - handleWidth / 2), startMs + minDurationMs));
                    onRangeChanged(startMs, endMs, finished);
                } else if (dragging == INSIDE) {
                    // A drag inside the range moves the playback position, clamped to the range.
                    progressMs = Math.max(startMs, Math.min(endMs, msOf(x)));
                    onSeek(progressMs, finished);
                }
                if (finished) {
                    dragging = NONE;
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }
}
