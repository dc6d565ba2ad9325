/*
 * StyleEvent subtype carrying the status as an untyped value, read through getValue.
 */
package events;

/**
 * The user's premium (VIP) status changed.
 */
public final class VipStatusEvent extends StyleEvent {
    private VipStatusEvent(Object value) {
        super(value);
    }

    public static VipStatusEvent create(Object value) {
        return new VipStatusEvent(value);
    }
}
