/*
 * A TrimRangeView that fills its strip with thumbnails of a video and forwards range and seek
 * hooks to a TrimListener. setupFrames works on a new thread. It reads the duration, then posts an
 * empty frame array and the range limits to the UI thread. It then decodes frames one by one into
 * that same array and posts a redraw after each. drawContent draws whichever frames are ready,
 * centre-cropped into equal cells.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

/**
 * Strip of a video's frames with the range to keep: the handles set the range, a drag inside it seeks.
 */
public class ClipFrameView extends TrimRangeView {

    public interface TrimListener {
        /** The user moved to {@code progress} ms ({@code completed} once the drag ends). */
        void onTrimProgress(long progress, boolean completed);

        /** The range to keep changed ({@code isCompleted} once the drag ends). */
        void onTrimChanged(long startMillSec, long endMillSec, boolean isCompleted);
    }

    @Nullable
    private TrimListener callback;
    /**
     * Slots are filled by the worker thread and read when drawing. The field stays null until the
     * first post from setupFrames runs.
     */
    @Nullable
    private Bitmap[] frames;
    /**
     * Bound to the main looper, so posted work (setting frames, setupRange, invalidate) runs on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClipFrameView(Context context) {
        this(context, null);
    }

    public ClipFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(@Nullable TrimListener callback) {
        this.callback = callback;
    }

    /** Reads the video's length and {@code frameCount} frames along it (in the background). */
    public void setupFrames(@NonNull Uri videoUri, int frameCount, long minDurationMs, long maxDurationMs) {
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, videoUri);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Missing duration metadata gives 0, and then the loop below decodes nothing. Text
                // that isn't a number throws and ends in the catch.
                long durationMs = TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
                // There is at least one slot even for a frameCount of 0 or less, so drawContent
                // never divides the width by 0.
                Bitmap[] bitmaps = new Bitmap[Math.max(1, frameCount)];
                // The array is posted before any frame is decoded. Later slot writes land in the
                // same array, so a plain invalidate is enough to show them.
                mainHandler.post(() -> {
                    frames = bitmaps;
                    setupRange(durationMs, minDurationMs, maxDurationMs);
                });
                for (int i = 0; i < bitmaps.length && durationMs > 0; i++) {
                    // Frame i is taken at i/n of the length: 10 s and 5 frames give 0, 2, 4, 6 and
                    // 8 s. The time is converted to microseconds, as getFrameAtTime takes.
                    long timeUs = TimeUnit.MILLISECONDS.toMicros(durationMs * i / bitmaps.length);
                    // OPTION_CLOSEST_SYNC returns the nearest sync frame, so a thumbnail may sit a
                    // little off its exact time.
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null) {
                        // Scaled to the view's height, keeping the aspect ratio: a 1920x1080 frame
                        // with a 90 px tall view becomes 160x90. Before layout (height 0), the
                        // frame's own height is kept. The max(1, ...) guards avoid a zero size or
                        // a divide by zero.
                        int height = getHeight() > 0 ? getHeight() : frame.getHeight();
                        int width = Math.max(1, frame.getWidth() * height / Math.max(1, frame.getHeight()));
                        bitmaps[i] = Bitmap.createScaledBitmap(frame, width, height, true);
                        mainHandler.post(this::invalidate);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an unreadable uri, is printed. Slots not filled by then
                // stay null and draw as gaps.
                e.printStackTrace();
            } finally {
                try {
                    // Released in finally so the retriever is freed on every path. A failure while
                    // releasing is ignored.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }, "ClipFrames").start();
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas, @NonNull RectF area) {
        Bitmap[] bitmaps = frames;
        // Before the first post, nothing is drawn.
        if (bitmaps == null) {
            return;
        }
        float cell = area.width() / bitmaps.length;
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap frame = bitmaps[i];
            if (frame == null) {
                continue;
            }
            RectF dst = new RectF(area.left + cell * i, area.top, area.left + cell * (i + 1), area.bottom);
            // centre-crop the frame into its cell
            float scale = Math.max(dst.width() / frame.getWidth(), dst.height() / frame.getHeight());
            int srcW = (int) (dst.width() / scale), srcH = (int) (dst.height() / scale);
            int left = (frame.getWidth() - srcW) / 2, top = (frame.getHeight() - srcH) / 2;
            canvas.drawBitmap(frame, new Rect(left, top, left + srcW, top + srcH), dst, null);
        }
    }

    @Override
    protected void onRangeChanged(long start, long end, boolean finished) {
        if (callback != null) {
            // Forwarded unchanged, and dropped when no callback is set.
            callback.onTrimChanged(start, end, finished);
        }
    }

    @Override
    protected void onSeek(long positionMs, boolean finished) {
        if (callback != null) {
            callback.onTrimProgress(positionMs, finished);
        }
    }
}
