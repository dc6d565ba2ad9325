/*
 * Gson serializes video task parameters made of a business type string and a required video
 * duration.
 */
package app.api.model

import app.business.BusinessTypes
import com.google.gson.annotations.SerializedName

data class VideoTaskParams(
    @SerializedName("business_type") val businessType: String = BusinessTypes.DEFAULT.typeName(),
    @SerializedName("video_duration") val videoDuration: Int,
)
