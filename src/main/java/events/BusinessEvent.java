/*
 * Immutable event with one flag read through isHighValue; unlike the StyleEvent types, it carries
 * a typed boolean.
 */
package events;

/**
 * The user's high-value status changed, so the business entries may show or hide.
 */
public final class BusinessEvent {
    private final boolean highValue;

    private BusinessEvent(boolean highValue) {
        this.highValue = highValue;
    }

    public static BusinessEvent create(boolean highValue) {
        return new BusinessEvent(highValue);
    }

    public boolean isHighValue() {
        return highValue;
    }
}
