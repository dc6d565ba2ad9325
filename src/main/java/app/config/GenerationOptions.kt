/*
 * Describes which aspect ratios, resolutions and durations a generation may offer and which of
 * each is preselected, as Gson maps them from keys like ratio and default_ratio. Every property is
 * nullable and defaults to null.
 */
package app.config

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

data class GenerationOptions(
    @SerializedName("ratio")
    @get:JvmName("getAspectRatioList")
    val aspectRatios: List<String>? = null,

    @SerializedName("resolution")
    @get:JvmName("getResolutionList")
    val resolutions: List<String>? = null,

    @SerializedName("duration")
    @get:JvmName("getDurationList")
    val durations: List<Int>? = null,

    @SerializedName("default_ratio")
    val defaultAspectRatio: String? = null,

    @SerializedName("default_resolution")
    val defaultResolution: String? = null,

    @SerializedName("default_duration")
    val defaultDuration: Int? = null,
) {

    // Field labels are kept encoded and decoded on each call.
    override fun toString(): String {
        // Null properties concatenate as the text null, and lists print through their own
        // toString.
        return StringDecoder.decode("", "") + aspectRatios +
            StringDecoder.decode("", "") + resolutions +
            StringDecoder.decode("", "") + durations +
            StringDecoder.decode("", "") + defaultAspectRatio +
            StringDecoder.decode("", "") + defaultResolution +
            StringDecoder.decode("", "") + defaultDuration + ")"
    }

    companion object {
        /**
         * Decoded once when the class loads, and JvmField exposes it to Java as a static field.
         */
        @JvmField
        val DEFAULT_TEXT: String = StringDecoder.decode("", "")
    }
}
