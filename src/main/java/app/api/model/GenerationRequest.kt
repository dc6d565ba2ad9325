/*
 * Gson serializes a generation request: a required prompt, optional image, video and audio lists,
 * and optional aspect ratio, resolution, duration and model.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class GenerationRequest(
    @SerializedName("prompt") val prompt: String,
    @SerializedName("image_url_list") val imageIdList: List<String>?,
    @SerializedName("video_url_list") val videoUrlList: List<String>?,
    @SerializedName("audio_url_list") val audioUrlList: List<String>?,
    @SerializedName("aspect_ratio") val aspectRatio: String?,
    @SerializedName("resolution") val resolution: String?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("model") val model: String?,
)
