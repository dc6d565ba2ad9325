/*
 * Immutable record of one load result, keyed by placement and ad unit. Unlike the other ad events
 * its constructor is public, and of and create are plain aliases of it. The code is a bare int, so
 * nothing restricts its value.
 */
package events;

/**
 * Result of a native ad request for a placement: {@code code} 1 = a cached ad is ready, 2 = loaded, 4 = failed.
 */
public final class AdLoadEvent {
    public final String placement;
    public final String adUnitId;
    public final int code;

    public AdLoadEvent(String placement, String adUnitId, int code) {
        this.placement = placement;
        this.adUnitId = adUnitId;
        this.code = code;
    }

    public static AdLoadEvent of(String placement, String adUnitId, int code) {
        return new AdLoadEvent(placement, adUnitId, code);
    }

    public static AdLoadEvent create(String placement, String adUnitId, int code) {
        return of(placement, adUnitId, code);
    }
}
