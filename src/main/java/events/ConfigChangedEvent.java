/*
 * Immutable event whose single flag is fixed at creation and read through isForceRefresh; it
 * carries no other data.
 */
package events;

/**
 * Posted after the remote config fetch: the global config is filtered again (forced when the fetch succeeded).
 */
public final class ConfigChangedEvent {
    private final boolean forceRefresh;

    private ConfigChangedEvent(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public static ConfigChangedEvent create(boolean forceRefresh) {
        return new ConfigChangedEvent(forceRefresh);
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }
}
