/*
 * Carries one chosen model with its aspect ratio, resolution and duration, read by Gson from
 * snake_case keys; no property has a default, so Kotlin callers must pass every value, nulls
 * included.
 */
package app.config

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

data class ModelParams(
    @SerializedName("model")
    @get:JvmName("getModelName")
    val model: String?,

    @SerializedName("aspect_ratio")
    val aspectRatio: String?,

    @SerializedName("resolution")
    val resolution: String?,

    @SerializedName("duration")
    val duration: Int?,
) {

    // Field labels are kept encoded and decoded on each call.
    override fun toString(): String {
        // Null values print as the text null.
        return StringDecoder.decode("", "") + model +
            StringDecoder.decode("", "") + aspectRatio +
            StringDecoder.decode("", "") + resolution +
            StringDecoder.decode("", "") + duration + ")"
    }
}
