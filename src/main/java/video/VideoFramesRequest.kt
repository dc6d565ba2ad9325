package video

import com.google.gson.annotations.SerializedName

/**
 * Asks for a video that goes from a start frame to an end frame (uploaded image ids).
 */
data class VideoFramesRequest(
    @SerializedName("start_image_id") val startImageId: String,
    @SerializedName("end_image_id") val endImageId: String,
    @SerializedName("prompt") val prompt: String?,
    @SerializedName("aspect_ratio") val aspectRatio: String?,
    @SerializedName("resolution") val resolution: String?,
    @SerializedName("duration") val duration: Int?
)
