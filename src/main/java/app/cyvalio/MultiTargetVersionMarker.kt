/*
 * Opt-in marker that warns on unapproved uses rather than failing the build, and it can be placed
 * on almost any kind of declaration.
 */
package app.cyvalio

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.ANNOTATION_CLASS,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.TYPEALIAS,
)
/**
 * SinceKotlin 1.9 hides this marker from code compiled against an older Kotlin API version.
 */
@SinceKotlin("1.9")
@MustBeDocumented
public annotation class MultiTargetVersionMarker
