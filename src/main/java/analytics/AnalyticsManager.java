/*
 * Holds one process-wide record of the user's entrance and latest action. It logs ad-slot,
 * ad-request, style and action events unless muted. It also turns the stored entrance and action
 * into X-Entrance and X-Action headers for generate requests, plus an X-Client-Id header from the
 * device id. Callers set the entrance with setEntrance and each action through logAction or one of
 * its aliases; getCommonParams then reports whatever was set last. The setters, the muted flag and
 * the header read all share the instance lock.
 */
package analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.quametix.common.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps where the user came from (entrance) and what they did last (action), logs ad slots and clicks,
 * and gives the generate requests these as extra headers.
 */
public final class AnalyticsManager {

    public enum SlotType {
        INTERSTITIAL,
        REWARD_INTERSTITIAL,
        REWARD
    }

    public enum ActionType {
        PUSH,
        DEEP_LINK,
        POP_UP,
        BANNER,
        NAVBAR,
        RECOMMEND,
        GRID_STYLE,
        STYLE_CLICK,
        RECOMMEND_CLICK,
        GRID_STYLE_CLICK,
        HEADER_STYLE_CLICK,
        CUSTOM_UPLOAD_CLICK,
        GENERATE_CLICK,
        TOOL_CLICK;

        @NonNull
        public String value() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    static final String HEADER_ENTRANCE = "X-Entrance";
    static final String HEADER_ACTION = "X-Action";
    static final String HEADER_CLIENT_ID = "X-Client-Id";

    private static volatile AnalyticsManager instance;

    private ActionType entrance;
    private ActionType action;
    private boolean muted;

    private AnalyticsManager() {
    }

    /**
     * Double-checked locking. The volatile field lets a thread that sees a non-null instance skip
     * the lock, and the second null check inside stops two threads from each constructing one.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setEntrance(@NonNull ActionType entrance) {
        this.entrance = entrance;
    }

    public synchronized void setAction(@NonNull ActionType action) {
        this.action = action;
    }

    /** While muted, nothing is logged. */
    public synchronized void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void logAction(@NonNull ActionType type) {
        // The action is stored even while muted, so generate headers still carry it when logging
        // is off.
        setAction(type);
        log("action", type.value());
    }

    public void track(@NonNull ActionType type) {
        logAction(type);
    }

    public void trackAction(@NonNull ActionType type) {
        logAction(type);
    }

    public void trackEvent(@NonNull ActionType type) {
        logAction(type);
    }

    /** An ad slot was used (shown for a reward or in place of one). */
    public void logSlot(@NonNull SlotType type, String slotName) {
        if (isMuted()) {
            return;
        }
        AnalyticsUtils.logStringEvent("ad_slot", "type", type.name().toLowerCase(Locale.ROOT), "slot", slotName);
    }

    /** An ad was requested because none was ready. */
    public void logRequest() {
        // With no entrance set yet, the event is still logged, with an empty value rather than
        // being skipped.
        log("ad_request", entrance == null ? "" : entrance.value());
    }

    /** The style (its preview) a generate starts from. */
    public void logEvent(String preview) {
        log("style_generate", preview);
    }

    /** Headers of a generate request: the entrance and last action, when known. */
    @NonNull
    public synchronized Map<String, String> getCommonParams() {
        // A fresh map is built on each call. An unset entrance or action leaves its key out rather
        // than sending a null value.
        Map<String, String> params = new HashMap<>();
        if (entrance != null) {
            params.put(HEADER_ENTRANCE, entrance.value());
        }
        if (action != null) {
            params.put(HEADER_ACTION, action.value());
        }
        return params;
    }

    /** Headers naming this client (the device id). */
    @NonNull
    public Map<String, String> getClientId() {
        Map<String, String> params = new HashMap<>();
        Context context = App.context();
        // Before the application context exists, the map comes back empty, with no client id
        // header.
        if (context != null) {
            params.put(HEADER_CLIENT_ID, DeviceUtils.getDeviceId(context));
        }
        return params;
    }

    private synchronized boolean isMuted() {
        return muted;
    }

    private void log(@NonNull String eventName, String value) {
        if (isMuted()) {
            return;
        }
        AnalyticsUtils.logEventValue(eventName, "value", value);
    }
}
