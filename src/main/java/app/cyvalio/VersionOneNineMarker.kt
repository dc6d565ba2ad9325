/*
 * Warning-level opt-in marker, usable only from Kotlin API 1.9 onward.
 */
package app.cyvalio

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@SinceKotlin("1.9")
@MustBeDocumented
public annotation class VersionOneNineMarker
