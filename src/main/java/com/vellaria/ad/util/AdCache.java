/*
 * Holds the interval settings of ads keyed by slot and the time each key's interval started.
 * Everything is measured on one uptime clock. contains reports whether a key is due, and allows
 * also applies the optional count limit. recordImpression and consume restart an interval,
 * setExpiry and block move when it ends, and evict and unblock forget a key. Reads and writes of
 * the entry map and the counter go through synchronized methods, so one instance can be shared
 * across threads.
 */
package com.vellaria.ad.util;

import android.os.SystemClock;

import androidx.collection.ArrayMap;

import java.util.concurrent.TimeUnit;

/**
 * Keyed interval cache for ads, the sibling of {@link ExpiringCache}: each key keeps the time its interval
 * started (an ad shown, loaded or seen). A key is due again once the interval has passed.
 * <p>
 * As the full-screen limiter ({@code AdManager.rewardCache}) it holds the interval between two full-screen ads:
 * {@link #consume} starts the interval, {@link #allows} tells whether a new ad may show,
 * {@link #block} makes the next ad wait the given time (a negative time lets it show at once).
 * As a native-ad cache it tells when a slot's ad is due for a refresh ({@link #contains}).
 */
public final class AdCache<KEY> implements Cloneable {

    /**
     * Interval length in milliseconds, converted once from the constructor's value and unit.
     */
    private long timeoutMillis;
    private boolean enabled;
    private int maxCount;
    private final int retryDelay;
    private final int maxDelay;
    /**
     * Shows counted by consume; isFull compares it with maxCount, and nothing shown here resets
     * it.
     */
    private int count;

    /**
     * Key to the uptime at which its interval counts as started; setExpiry may store a shifted
     * value, even a negative one.
     */
    private final ArrayMap<KEY, Long> entries = new ArrayMap<>();

    public AdCache(long value, TimeUnit unit) {
        this(value, unit, true);
    }

    public AdCache(long value, TimeUnit unit, boolean enabled) {
        // A maxCount of zero means isFull is never true, so these caches have no count limit.
        this(value, unit, enabled, 0, 0, 0);
    }

    public AdCache(long value, TimeUnit unit, boolean enabled, int maxCount, int retryDelay, int maxDelay) {
        this.timeoutMillis = unit.toMillis(value);
        this.enabled = enabled;
        this.maxCount = maxCount;
        this.retryDelay = retryDelay;
        this.maxDelay = maxDelay;
    }

    @Override
    public AdCache<KEY> clone() {
        // Copies only the settings: the new cache starts with no entries and a count of zero.
        return new AdCache<>(timeoutMillis, TimeUnit.MILLISECONDS, enabled, maxCount, retryDelay, maxDelay);
    }

    /** Takes the other cache's interval, keeping this cache's entries. */
    public AdCache<KEY> merge(AdCache<KEY> other) {
        // Merging null or the cache itself changes nothing; retryDelay and maxDelay are final and
        // always stay as they were.
        if (other != null && other != this) {
            this.timeoutMillis = other.timeoutMillis;
            this.enabled = other.enabled;
            this.maxCount = other.maxCount;
        }
        return this;
    }

    protected long now() {
        // Uptime does not advance during deep sleep, so intervals do not run out while the device
        // sleeps; overriding this method changes the clock every check uses.
        return SystemClock.uptimeMillis();
    }

    /** When disabled, the interval is not waited for. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getExpireMs() {
        return timeoutMillis;
    }

    public long getDuration() {
        return timeoutMillis;
    }

    /** True when the key has no running interval: never seen, or its interval has passed. */
    public synchronized boolean contains(KEY key) {
        // A null key is never due, so allows(null) is always false.
        if (key == null) {
            return false;
        }
        Long start = entries.get(key);
        // Example: timeout 30000, start 1000; at now 31000 the difference is 30000, which is not
        // below the timeout, so the key is due. When disabled, every non-null key is due.
        return start == null || !enabled || now() - start >= timeoutMillis;
    }

    public boolean hasPending(KEY key) {
        return contains(key);
    }

    /** Starts the key's interval now. */
    public synchronized void recordImpression(KEY key) {
        if (key != null) {
            entries.put(key, now());
        }
    }

    public void clearPending(KEY key) {
        recordImpression(key);
    }

    /** The key falls due {@code durationMs} from now. */
    public synchronized void setExpiry(KEY key, long durationMs) {
        if (key != null) {
            // Back-dates the start so the interval ends durationMs from now. Example: timeout
            // 30000, now 1000, duration 5000 stores -24000, and the key is due once now reaches
            // 6000. Any negative duration makes it due at once.
            entries.put(key, now() + durationMs - timeoutMillis);
        }
    }

    public synchronized void evict(KEY key) {
        // Without an entry the key counts as never seen, so contains is true right away.
        entries.remove(key);
    }

    // ---- full-screen show limiter ----

    /** An ad may show: the interval since the last one has passed and the count limit (if any) is not reached. */
    public boolean allows(KEY key) {
        // The count limit is checked first; a full cache refuses even keys whose interval has
        // passed.
        return !isFull() && contains(key);
    }

    /** An ad was shown: its interval starts now. */
    public synchronized void consume(KEY key) {
        // The count rises even for a null key, whose impression is then ignored.
        count++;
        recordImpression(key);
    }

    /** The next ad may show only after {@code millis} (at once when negative). */
    public void block(KEY key, long millis) {
        setExpiry(key, millis);
    }

    public void unblock(KEY key) {
        evict(key);
    }

    public synchronized int count() {
        return count;
    }

    public synchronized boolean isFull() {
        // Example: with maxCount 3 the cache is full after the third consume; zero or a negative
        // maxCount means no limit.
        return maxCount > 0 && count >= maxCount;
    }
}
