/*
 * Records the time each key was stored and reports a key as expired when it is absent, or when it
 * is older than the expiry window and the ProgressTimer also reports finished. put(...) restarts
 * and starts the timer, so the timer acts as a second gate beside each entry's age. Durations come
 * from the constructor or from another cache. The entry map is read and written only inside
 * synchronized methods, while the timer controls are unsynchronized.
 */
package com.vellaria.ad.util;

import android.os.SystemClock;

import androidx.collection.ArrayMap;

import com.ai.photoart.fx.StringDecoder;

import java.util.concurrent.TimeUnit;

/**
 * Expiring cache for key values
 */
public final class ExpiringCache<KEY> implements Cloneable {

    /**
     * The timer is built with the refresh duration. isExpired also requires it to report finished,
     * so an entry past expireMs still counts as live while this timer runs.
     */
    private ProgressTimer cleaner;

    private long refreshMs;
    protected long expireMs;

    /**
     * Maps each key to the uptime at which it was stored, or to a back-dated time from
     * putWithOffset.
     */
    protected ArrayMap<KEY, Long> entries;
    private String logTag = StringDecoder.decode("", "");

    /**
     * Tick interval in ms passed to the timer. Field initializers run before the constructor body,
     * so it is already 1000 when the timer is built.
     */
    private long checkIntervalMs = 1000;


    /**
     * Both durations are converted to ms: refresh 5 and expire 30 in SECONDS give refreshMs 5000
     * and expireMs 30000.
     */
    public ExpiringCache(long refresh, long expire, TimeUnit timeUnit) {
        entries = new ArrayMap<>();
        this.expireMs = timeUnit.toMillis(expire);
        this.refreshMs = timeUnit.toMillis(refresh);
        cleaner = new ProgressTimer(this.refreshMs, checkIntervalMs, new ProgressTimer.EmptyProgressListener() {
        });
    }

    @Override
    public ExpiringCache<KEY> clone() {
        // Copies only the two durations; the result has an empty entry map and its own new timer.
        return new ExpiringCache<>(refreshMs, expireMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Keeps this cache's refresh duration but takes the expiry from the given cache; as with
     * clone, entries are not carried over.
     */
    public ExpiringCache<KEY> fromCache(AdCache<KEY> adCache) {
        return new ExpiringCache<>(refreshMs, adCache.getExpireMs(), TimeUnit.MILLISECONDS);
    }

    public long getRefreshMs() {
        return refreshMs;
    }

    public long getExpireMs() {
        return expireMs;
    }

    public boolean isTimerRunning() {
        if (cleaner != null) {
            return cleaner.isDisabled();
        }
        return false;
    }

    /**
     * Copies durations only, leaving this cache's entries in place, and resizes the existing timer
     * to the new refresh duration.
     */
    public ExpiringCache<KEY> copyFrom(ExpiringCache<KEY> other) {
        this.expireMs = other.expireMs;
        this.refreshMs = other.refreshMs;
        if (cleaner != null) {
            cleaner.setDurationAndInterval(refreshMs, checkIntervalMs);
        }
        return this;
    }

    /**
     * Uptime clock, which pauses in deep sleep, so entries age only while the device is awake, and
     * wall-clock changes do not affect them.
     */
    protected long now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Pause timer
     */
    public void cancelTimer() {
        if (cleaner != null) {
            cleaner.pause();
        }
    }

    /**
     * Null keys are ignored. A repeated key overwrites its time, restarting its window; the timer
     * is reset and then started.
     */
    public synchronized void put(KEY key) {
        if (key == null) {
            return;
        }
        entries.put(key, now());
        restartTimer();
        refreshTimer();
    }

    public synchronized void putWithOffset(KEY key, long offset) {
        if (key == null) {
            return;
        }
        // Back-dates the entry so it expires after offset ms instead of expireMs. With expireMs
        // 60000 and offset 10000 it is stored at now - 50000 and passes the age check 10000 ms
        // later. The timer is not touched.
        long diff = offset - expireMs;
        entries.put(key, now() + diff);
    }

    public synchronized void remove(KEY bidId) {
        entries.remove(bidId);
    }

    /**
     * Reset timer
     */
    public void restartTimer() {
        if (cleaner != null) {
            cleaner.reset();
        }
    }

    /**
     * Disable timer
     */
    public void startTimer() {
        if (cleaner != null) {
            cleaner.disable();
        }
    }

    /**
     * Resume timer
     */
    public void stopTimer() {
        if (cleaner != null) {
            cleaner.resume();
        }
    }

    // Checks whether the key is missing from the cache or has expired.
    public synchronized boolean isExpired(KEY key) {
        // A null key reports not expired, unlike a missing key, which reports expired.
        if (key == null) {
            return false;
        }

        Long value = entries.get(key);
        // not in cache
        if (value == null) {
            return true;
        }

        long now = now();

        StringDecoder.decode("", "");
        new StringBuilder()
                .append(logTag).append(StringDecoder.decode("", ""))
                .append(key).append(StringDecoder.decode("", ""))
                .append(now).append(StringDecoder.decode("", ""))
                .append(value).append(StringDecoder.decode("", ""))
                .append(now - value).append(StringDecoder.decode("", ""))
                .append(cleaner.getElapsed()).append(StringDecoder.decode("", ""))
                .append(cleaner.getState());
        // The comparison is strict: stored at 1000 with expireMs 30000, the age check passes from
        // now 31001, yet the result stays false until the timer reports finished.
        boolean expiredByTime = now - value > expireMs;
        return expiredByTime && cleaner.isFinished();
    }

    /**
     * start timer
     */
    public void refreshTimer() {
        if (cleaner != null) {
            cleaner.start();
        }
    }

}
