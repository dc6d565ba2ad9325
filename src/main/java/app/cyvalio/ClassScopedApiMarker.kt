/*
 * Opt-in marker for classes and functions that only warns unmarked callers.
 */
package app.cyvalio

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
)
@MustBeDocumented
@SinceKotlin("2.0")
public annotation class ClassScopedApiMarker
