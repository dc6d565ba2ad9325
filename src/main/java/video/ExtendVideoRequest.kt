package video

import com.google.gson.annotations.SerializedName

/**
 * Asks for a video to be extended from the given video, guided by a prompt.
 */
data class ExtendVideoRequest(
    @SerializedName("video_url") val videoUrl: String,
    @SerializedName("prompt") val prompt: String,
    @SerializedName("aspect_ratio") val aspectRatio: String?,
    @SerializedName("resolution") val resolution: String?,
    @SerializedName("duration") val duration: Int?
)
