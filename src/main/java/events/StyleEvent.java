/*
 * Base of the style events, holding one untyped value that the subclass constructor sets and
 * nothing changes afterwards.
 */
package events;

/**
 * Something that decides which styles the user sees has changed; the style loader reloads when the user's level moves.
 */
public abstract class StyleEvent {
    private final Object value;

    protected StyleEvent(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
