/*
 * Logs flow events by their lower-case enum name and times one of them. logEvent logs the event
 * and starts a clock. stop then logs the running event's name with an _end suffix and the elapsed
 * whole seconds. Only one timer exists, so a second logEvent before stop restarts it for the new
 * key.
 */
package analytics;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;

import java.util.Locale;

/**
 * Logs the avatar/faceme flow events; a generate started by {@link EventKey#FACEME_GENERATE} is timed until {@link #stop()}.
 */
public final class AnalyticsTracker {

    public enum EventKey {
        EDIT_CLICK,
        FACEME_GENERATE;

        @NonNull
        String eventName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private static volatile AnalyticsTracker instance;

    private EventKey running;
    private long startedAt;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    public void track(@NonNull EventKey key) {
        AnalyticsUtils.logSimpleEvent(key.eventName());
    }

    /** Logs the event and starts its timer. */
    public synchronized void logEvent(@NonNull EventKey key) {
        track(key);
        running = key;
        startedAt = System.currentTimeMillis();
    }

    /** Ends the running timer, logging how long it ran. */
    public synchronized void stop() {
        if (running == null) {
            return;
        }
        // Rounded to the nearest second: 1499 ms gives 1, and 1500 ms gives 2.
        long seconds = Math.round((System.currentTimeMillis() - startedAt) / 1000f);
        AnalyticsUtils.logEventValue(running.eventName() + "_end", "duration", seconds);
        // Cleared so that a repeated stop logs nothing.
        running = null;
    }
}
