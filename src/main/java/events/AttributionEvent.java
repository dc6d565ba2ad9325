/*
 * Immutable event holding one flag, read through isNonOrganic; instances come only from create.
 */
package events;

/**
 * The install attribution arrived; {@code nonOrganic} tells whether it came from a paid channel.
 */
public final class AttributionEvent {
    private final boolean nonOrganic;

    private AttributionEvent(boolean nonOrganic) {
        this.nonOrganic = nonOrganic;
    }

    public static AttributionEvent create(boolean nonOrganic) {
        return new AttributionEvent(nonOrganic);
    }

    public boolean isNonOrganic() {
        return nonOrganic;
    }
}
