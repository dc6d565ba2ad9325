/*
 * StyleEvent subtype whose payload is an untyped value read through getValue; instances come only
 * from create.
 */
package events;

/**
 * The business types on offer changed.
 */
public final class BusinessChangedEvent extends StyleEvent {
    private BusinessChangedEvent(Object value) {
        super(value);
    }

    public static BusinessChangedEvent create(Object value) {
        return new BusinessChangedEvent(value);
    }
}
