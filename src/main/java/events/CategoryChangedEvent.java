/*
 * StyleEvent subtype carrying an untyped value; subscribers to StyleEvent receive it as well.
 */
package events;

/**
 * The style categories changed.
 */
public final class CategoryChangedEvent extends StyleEvent {
    private CategoryChangedEvent(Object value) {
        super(value);
    }

    public static CategoryChangedEvent create(Object value) {
        return new CategoryChangedEvent(value);
    }
}
