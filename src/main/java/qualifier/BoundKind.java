package qualifier;

/**
 * Kinds of type bounds named by {@link ExplicitBounds} and {@link TypeBound}.
 */
public enum BoundKind {
    LOWER_BOUND,
    UPPER_BOUND,
    EXPLICIT_LOWER_BOUND,
    EXPLICIT_UPPER_BOUND
}
