/*
 * Gson body for a video request with a required prompt; null optional fields are left out of the
 * JSON under Gson's default settings.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class VideoRequest(
    @SerializedName("prompt") val prompt: String,
    @SerializedName("image_id") val imageId: String?,
    @SerializedName("image_id_list") val imageIdList: List<String>?,
    @SerializedName("aspect_ratio") val aspectRatio: String?,
    @SerializedName("resolution") val resolution: String?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("model") val model: String?
)
