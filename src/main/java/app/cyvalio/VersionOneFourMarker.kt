/*
 * Warning-level opt-in marker, usable only from Kotlin API 1.4 onward.
 */
package app.cyvalio

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@SinceKotlin("1.4")
@MustBeDocumented
public annotation class VersionOneFourMarker
