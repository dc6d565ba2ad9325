/*
 * Logs home-screen click events through AnalyticsUtils, one event without parameters per
 * EventType, named by the constant in lower case (CLICK_BANNER becomes click_banner). The single
 * shared instance holds no state. record and logEvent both forward to log, so all three calls log
 * the same event.
 */
package analytics;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;

import java.util.Locale;

/**
 * Logs the home screens' click events to Firebase Analytics; each {@link EventType} is one event.
 */
public final class EventLogger {

    public enum EventType {
        CLICK,
        ITEM_CLICK,
        SELECT_STYLE,
        STYLE_CLICK,
        CLICK_STYLE,
        AI_STYLE_CLICK,
        CHANGE_FACE,
        PHOTO_TOOL,
        TOOLS_RECOMMEND_CLICK,
        DYNAMIC_RECOMMEND_CLICK,
        RECOMMEND_CLICK,
        CLICK_RECOMMEND,
        AI_RECOMMENDATION_CLICK,
        CLICK_BANNER,
        CLICK_CUSTOM_UPLOAD;

        @NonNull
        public String eventName() {
            // Locale.ROOT keeps event names identical whatever the device language.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private static volatile EventLogger instance;

    private EventLogger() {
    }

    /**
     * Created lazily with double-checked locking on the volatile field.
     */
    public static EventLogger getInstance() {
        if (instance == null) {
            synchronized (EventLogger.class) {
                if (instance == null) {
                    instance = new EventLogger();
                }
            }
        }
        return instance;
    }

    public void log(@NonNull EventType type) {
        AnalyticsUtils.logSimpleEvent(type.eventName());
    }

    public void record(@NonNull EventType type) {
        log(type);
    }

    public void logEvent(@NonNull EventType type) {
        log(type);
    }
}
