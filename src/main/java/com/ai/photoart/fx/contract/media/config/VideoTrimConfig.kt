/*
 * Parcelable trim bounds: a required maximum duration, plus minimum duration, file size, pixel
 * length and pixel area bounds that all default to zero.
 */
package com.ai.photoart.fx.contract.media.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoTrimConfig @JvmOverloads constructor(
    val maxDurationMs: Long,
    val minDurationMs: Long = 0L,
    val maxSizeBytes: Long = 0L,
    val pixelLengthMin: Int = 0,
    val pixelLengthMax: Int = 0,
    val pixelAreaMin: Long = 0L,
    val pixelAreaMax: Long = 0L
): Parcelable
