/*
 * Holds the dimension, file size and duration bounds for choosing a video as a Parcelable value,
 * so it can be passed between Android components inside a Bundle.
 */
package com.ai.photoart.fx.contract.media.config

import android.os.Parcelable
import com.ai.photoart.fx.material.limits.MediaDimensionLimits
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoSelectConfig @JvmOverloads constructor(
    val dimensions: MediaDimensionLimits = MediaDimensionLimits(),
    val maxSizeBytes: Long = 0,
    val minDurationMs: Long = 0,
    val maxDurationMs: Long = 0,
): Parcelable {
    companion object {
        @JvmStatic
        fun unconstrained(): VideoSelectConfig {
            return VideoSelectConfig()
        }
    }
}
