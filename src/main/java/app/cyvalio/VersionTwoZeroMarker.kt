/*
 * Warning-level opt-in marker, usable only from Kotlin API 2.0 onward.
 */
package app.cyvalio

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@SinceKotlin("2.0")
@MustBeDocumented
public annotation class VersionTwoZeroMarker
