/*
 * A TrimRangeView that draws audio levels as bars in the area passed to drawContent. It forwards
 * the parent's range and seek hooks to a TrimRangeListener. initWaveform sets the samples and
 * hands the duration limits to setupRange. setWaveformSamples swaps in new samples later and
 * redraws. Each sample becomes one vertically centred bar whose height follows its level.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Waveform of an audio clip with the range to keep: the handles set the range, a drag inside it seeks.
 */
public class AudioWaveformView extends TrimRangeView {

    public interface TrimRangeListener {
        /** The user moved to {@code startMillSec} ({@code finished} once the drag ends). */
        void onSeek(long startMillSec, boolean finished);

        /** The range to keep changed ({@code finished} once the drag ends). */
        void onRangeChanged(long startMillSec, long endMillSec, boolean finished);
    }

    @Nullable
    private TrimRangeListener callback;
    /**
     * Never null. An empty array means drawContent draws nothing.
     */
    @NonNull
    private float[] samples = new float[0];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AudioWaveformView(Context context) {
        this(context, null);
    }

    public AudioWaveformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Opaque grey for every bar.
        barPaint.setColor(0xFFB0B0B0);
    }

    public void setCallback(@Nullable TrimRangeListener callback) {
        this.callback = callback;
    }

    /** Sets the clip's length and limits, and the samples known so far (0..1 each). */
    public void initWaveform(@NonNull float[] samples, long totalDurationMs, int sampleCount,
                             long minDurationMs, long maxDurationMs) {
        // With no samples yet, a zero-filled array of sampleCount reserves the bar slots. These
        // draw as thin minimum bars until real samples arrive. A negative count gives an empty
        // array.
        this.samples = samples.length > 0 ? samples : new float[Math.max(0, sampleCount)];
        setupRange(totalDurationMs, minDurationMs, maxDurationMs);
    }

    public void setWaveformSamples(@NonNull float[] samples) {
        // The array is kept by reference, so the caller's later writes to it show on the next
        // draw.
        this.samples = samples;
        invalidate();
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas, @NonNull RectF area) {
        if (samples.length == 0) {
            return;
        }
        // Each sample gets an equal column, and its bar covers the middle 60% of it. For example,
        // 300 px and 100 samples give 3 px columns with bars from 0.6 to 2.4 px into each.
        float cell = area.width() / samples.length;
        float middle = area.centerY();
        for (int i = 0; i < samples.length; i++) {
            // Samples above 1 are capped so no bar is taller than the area. Each half is at least
            // 1 px, so silence or negative values still show as a 2 px line. For example, 0.5 in
            // an 80 px area gives a 40 px bar.
            float half = Math.max(1f, Math.min(1f, samples[i]) * area.height() / 2f);
            float x = area.left + cell * i;
            canvas.drawRect(x + cell * 0.2f, middle - half, x + cell * 0.8f, middle + half, barPaint);
        }
    }

    @Override
    protected void onRangeChanged(long start, long end, boolean finished) {
        if (callback != null) {
            callback.onRangeChanged(start, end, finished);
        }
    }

    @Override
    protected void onSeek(long positionMs, boolean finished) {
        if (callback != null) {
            callback.onSeek(positionMs, finished);
        }
    }
}
