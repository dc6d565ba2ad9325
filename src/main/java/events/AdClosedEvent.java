/*
 * Immutable event carrying the id of the ad unit whose content closed; of and create build exactly
 * the same thing.
 */
package events;

/**
 * A native ad's full-screen content was closed.
 */
public final class AdClosedEvent {
    public final String adUnitId;

    private AdClosedEvent(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static AdClosedEvent of(String adUnitId) {
        return new AdClosedEvent(adUnitId);
    }

    public static AdClosedEvent create(String adUnitId) {
        return of(adUnitId);
    }
}
