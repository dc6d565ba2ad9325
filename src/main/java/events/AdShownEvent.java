/*
 * Immutable event with an ad unit id, a free-form detail string and a boolean first, all fixed at
 * creation through of or create, which are the same.
 */
package events;

/**
 * A native ad view showed (or tried to show) its ad.
 */
public final class AdShownEvent {
    public final String adUnitId;
    public final String detail;
    public final boolean first;

    private AdShownEvent(String adUnitId, String detail, boolean first) {
        this.adUnitId = adUnitId;
        this.detail = detail;
        this.first = first;
    }

    public static AdShownEvent of(String adUnitId, String detail, boolean first) {
        return new AdShownEvent(adUnitId, detail, first);
    }

    public static AdShownEvent create(String adUnitId, String detail, boolean first) {
        return of(adUnitId, detail, first);
    }
}
