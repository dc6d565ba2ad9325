/*
 * Carries the body of a task-creation request, with each field mapped by Gson to a snake_case JSON
 * key; only businessType is non-null, and the rest may be null.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class CreateTaskRequest(
    @SerializedName("business_type")
    val businessType: String,
    @SerializedName("style_id")
    val styleId: String? = null,
    @SerializedName("resolution")
    val resolution: String?,
    @SerializedName("duration")
    val duration: Int?,
    @SerializedName("model")
    val model: String?,
    @SerializedName("input_image_num")
    val inputImageNum: Int?,
    @SerializedName("input_video_num")
    val inputVideoNum: Int?,
    @SerializedName("input_audio_num")
    val inputAudioNum: Int?
)
