/*
 * Immutable event naming the ad unit whose slot should reload; of and create are interchangeable.
 */
package events;

/**
 * A native ad was opened (clicked), so its slot loads a new one.
 */
public final class AdRefreshEvent {
    public final String adUnitId;

    private AdRefreshEvent(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static AdRefreshEvent of(String adUnitId) {
        return new AdRefreshEvent(adUnitId);
    }

    public static AdRefreshEvent create(String adUnitId) {
        return of(adUnitId);
    }
}
