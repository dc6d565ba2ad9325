/*
 * Counts through a duration on a one-second RxJava interval delivered on the main thread,
 * reporting progress, step counts and lifecycle events to a listener. start, pause and resume only
 * change state and start or stop the interval; the matching listener event fires on the next tick
 * in onTick. Each running tick adds one second to the elapsed time, whatever the interval, and
 * interval only sets how often a step is reported. When progress reaches 1, the timer reports
 * exactly 1.0, finishes and stops the interval. finish and cancel act at once, and FINISHED and
 * CANCELED stay in place until reset, resetWithDuration or disable.
 */
package com.vellaria.ad.util;

import com.ai.photoart.fx.StringDecoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 进度定时器，保证progress最后一次播放到1
 */
public class ProgressTimer {
    /**
     * Set only by disable; start accepts only IDLE, so a disabled timer stays stopped until reset
     * or resetWithDuration.
     */
    private static final int STATE_DISABLED = -2;
    private static final int STATE_IDLE = -1;
    private static final int STATE_STARTING = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_RESUMING = 2;
    /**
     * Recorded by pause; the next tick turns it into PAUSED, fires onPause and stops the interval.
     */
    private static final int STATE_PAUSE_REQUESTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_FINISHED = 5;
    private static final int STATE_CANCELED = 6;

    /**
     * Both the interval period and the amount added to elapsedMillis on each running tick, so
     * duration and interval are milliseconds counted in one-second steps.
     */
    private static final long UPDATE_INTERVAL_MS = 1000L;

    private final ProgressTimer.ProgressListener listener;
    private Disposable timerDisposable;
    private long duration;
    private long elapsedMillis;
    /**
     * Number of step callbacks sent so far; updateProgress sends at most one step per tick.
     */
    private int reportedCount;
    /**
     * Must be non-zero, because updateProgress divides the long elapsed time by it.
     */
    private long interval;
    private String tag = StringDecoder.decode("", "");
    private int state = STATE_IDLE;

    /**
     * The listener may be null, and every notify method checks for that.
     */
    public ProgressTimer(long duration, long interval, ProgressTimer.ProgressListener listener) {
        this.duration = duration;
        this.interval = interval;
        this.listener = listener;
        this.tag += this.hashCode();
    }

    /**
     * Disposes any earlier subscription first, so a single interval drives onTick; the first
     * emission comes at once, with a delay of 0, and then one every second.
     */
    private void startTimer() {
        this.disposeTimer();
        this.timerDisposable = Observable.interval(0L, UPDATE_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick);
    }

    private void disposeTimer() {
        if (this.timerDisposable != null && !this.timerDisposable.isDisposed()) {
            this.timerDisposable.dispose();
        }
    }

    /**
     * Example with duration 5000 and interval 2000: ticks see elapsed 0, 1000 and so on, and a
     * step fires when elapsed divided by interval reaches reportedCount, at 0, 2000 and 4000, each
     * as (n, 3) because 2.5 rounds to 3. At 5000, on the sixth tick, progress is 1.0 and the timer
     * finishes. With duration 0 the first tick reports NaN and the second finishes.
     */
    private void updateProgress() {
        float progress = 1.0F * this.elapsedMillis / this.duration;
        if (this.elapsedMillis / this.interval >= (long)this.reportedCount) {
            this.notifyTick(this.reportedCount, Math.round(this.duration * 1.0F / this.interval));
            ++this.reportedCount;
        }

        // Reports exactly 1.0 rather than the raw ratio, which overshoots when duration is not a
        // whole number of seconds; for example 3000 over 2500 gives 1.2.
        if (progress >= 1.0F) {
            this.notifyProgress(1.0F);
            this.notifyFinish();
            // notifyFinish has already disposed the interval, so no further tick arrives.
            this.state = STATE_FINISHED;
        } else {
            this.notifyProgress(progress);
        }

        // Advanced after reporting, so the first running tick reports elapsed 0 and progress 0.
        this.elapsedMillis += UPDATE_INTERVAL_MS;
    }

    /**
     * STARTING and RESUMING become RUNNING and also count this tick, while PAUSE_REQUESTED becomes
     * PAUSED without counting. Every other state, including PAUSED, FINISHED, CANCELED, IDLE and
     * DISABLED, ignores the tick.
     */
    private void onTick(Long tick) throws Exception {
        switch(this.state) {
            case STATE_IDLE:
            default:
                break;
            case STATE_STARTING:
                this.state = STATE_RUNNING;
                this.notifyStart();
                this.updateProgress();
                break;
            case STATE_RESUMING:
                this.state = STATE_RUNNING;
                this.notifyResume();
                this.updateProgress();
                break;
            case STATE_PAUSE_REQUESTED:
                this.state = STATE_PAUSED;
                this.notifyPause();
                break;
            case STATE_RUNNING:
                this.updateProgress();
        }

    }

    /**
     * Unlike notifyFinish and notifyPause, this also clears the elapsed time and step count.
     */
    private void notifyCancel() {
        this.disposeTimer();
        this.elapsedMillis = 0L;
        this.reportedCount = 0;
        if (this.listener != null) {
            this.listener.onCancel();
        }

    }

    private void notifyFinish() {
        this.disposeTimer();
        if (this.listener != null) {
            this.listener.onFinish();
        }

    }

    private void notifyTick(int current, int total) {
        if (this.listener != null) {
            this.listener.onTick(current, total);
        }
    }

    /**
     * Stopping the interval here means no ticks come while paused, so resume must start a new one.
     */
    private void notifyPause() {
        this.disposeTimer();
        if (this.listener != null) {
            this.listener.onPause();
        }

    }

    private void notifyProgress(float progress) {
        if (this.listener != null) {
            this.listener.onProgress(progress);
        }

    }

    private void notifyResume() {
        if (this.listener != null) {
            this.listener.onResume();
        }

    }

    private void notifyStart() {
        if (this.listener != null) {
            this.listener.onStart();
        }

    }

    /**
     * Sets the elapsed time to the duration, so the next running tick reports 1.0 and finishes; a
     * paused timer finishes only after resume.
     */
    public void seekToEnd() {
        if (this.state != STATE_FINISHED && this.state != STATE_CANCELED) {
            this.elapsedMillis = this.duration;
        }
    }

    /**
     * Acts at once, unlike pause: the state, interval and counters change during this call, and
     * onCancel fires before it returns.
     */
    public void cancel() {
        if (this.state != STATE_FINISHED && this.state != STATE_CANCELED) {
            this.state = STATE_CANCELED;
            this.notifyCancel();
        }
    }

    /**
     * Reports 1.0 and onFinish at once and stops the interval; it does nothing after an earlier
     * finish or cancel.
     */
    public void finish() {
        if (this.state != STATE_FINISHED && this.state != STATE_CANCELED) {
            this.state = STATE_FINISHED;
            this.notifyProgress(1.0F);
            this.notifyFinish();
        }
    }

    /**
     * Steps not yet reported; duration 5000 and interval 2000 give 3 before start and 0 after the
     * third step.
     */
    public int getRemainingTicks() {
        return Math.round(this.duration * 1.0F / this.interval) - this.reportedCount;
    }

    public int getState() {
        return this.state;
    }

    public long getElapsed() {
        return this.elapsedMillis;
    }

    public boolean isFinished() {
        return this.state == STATE_FINISHED;
    }

    public boolean isDisabled() {
        return this.state == STATE_DISABLED;
    }

    /**
     * Only a running or about-to-run timer is marked, and the interval keeps going until the next
     * tick acknowledges the request. A pause made before the first tick means onStart never fires
     * for that run, and a later resume sends onResume instead.
     */
    public void pause() {
        if (this.state != STATE_FINISHED && this.state != STATE_CANCELED) {
            if (this.state == STATE_RUNNING || this.state == STATE_STARTING || this.state == STATE_RESUMING) {
                this.state = STATE_PAUSE_REQUESTED;
            }
        }
    }


    /**
     * Returns to IDLE and clears the counters without any listener call, so start can run again;
     * duration and interval are kept.
     */
    public void reset() {
        this.state = STATE_IDLE;
        this.disposeTimer();
        this.elapsedMillis = 0L;
        this.reportedCount = 0;
    }


    /**
     * Same as reset, but it also replaces duration and interval.
     */
    public void resetWithDuration(long newDuration, long newInterval) {
        this.state = STATE_IDLE;
        this.disposeTimer();
        this.elapsedMillis = 0L;
        this.reportedCount = 0;
        this.duration = newDuration;
        this.interval = newInterval;
    }


    /**
     * Unlike reset, it leaves the timer in DISABLED, which start refuses.
     */
    public void disable() {
        this.state = STATE_DISABLED;
        this.disposeTimer();
        this.elapsedMillis = 0L;
        this.reportedCount = 0;
    }

    /**
     * Also covers a pause that was requested but not yet acknowledged: startTimer replaces the old
     * interval, and the next tick sends onResume without onPause ever having fired.
     */
    public void resume() {
        if (this.state != STATE_FINISHED && this.state != STATE_CANCELED) {
            if (this.state == STATE_PAUSE_REQUESTED || this.state == STATE_PAUSED) {
                this.state = STATE_RESUMING;
                this.startTimer();
            }
        }
    }

    /**
     * The new values apply from the next tick, and reportedCount is kept and compared against the
     * new interval.
     */
    public void setDurationAndInterval(long newDuration, long newInterval) {
        this.duration = newDuration;
        this.interval = newInterval;
    }

    /**
     * Ignored unless the state is IDLE, so a second start, or a start after finish, needs reset
     * first.
     */
    public void start() {
        if (this.state == STATE_IDLE) {
            this.state = STATE_STARTING;
            this.startTimer();
        }

    }

    /**
     * Callbacks driven by ticks arrive on the main thread through observeOn; those fired directly
     * by cancel and finish run on the caller's thread.
     */
    public interface ProgressListener {
        void onFinish();

        void onTick(int current, int total);

        void onCancel();

        void onPause();

        void onProgress(float progress);

        void onResume();

        void onStart();
    }

    /** No-op ProgressListener. */
    public static class EmptyProgressListener implements ProgressTimer.ProgressListener {
        public EmptyProgressListener() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(int current, int total) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onStart() {
        }
    }
}
