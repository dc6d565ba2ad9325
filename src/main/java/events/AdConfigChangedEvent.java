/*
 * Immutable event with a free-form reason string; the constructor is private, so of is the only
 * way to build one.
 */
package events;

/**
 * Posted when the ad setup changes (ad services started, startup delay over): managers waiting for it load their ads.
 */
public final class AdConfigChangedEvent {
    public final String reason;

    private AdConfigChangedEvent(String reason) {
        this.reason = reason;
    }

    public static AdConfigChangedEvent of(String reason) {
        return new AdConfigChangedEvent(reason);
    }
}
