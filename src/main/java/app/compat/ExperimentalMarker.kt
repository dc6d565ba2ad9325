/*
 * Source-only class annotation, dropped at compile time, whose own use requires opting into
 * experimental stdlib API.
 */
package app.compat

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.CLASS,
)
@SinceKotlin("2.2")
@kotlin.ExperimentalStdlibApi
annotation class ExperimentalMarker
