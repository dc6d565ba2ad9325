/*
 * StyleEvent subtype; the new level travels as an untyped value, so readers must cast it.
 */
package events;

/**
 * The user's level (scale) changed.
 */
public final class ScaleChangedEvent extends StyleEvent {
    private ScaleChangedEvent(Object value) {
        super(value);
    }

    public static ScaleChangedEvent create(Object value) {
        return new ScaleChangedEvent(value);
    }
}
