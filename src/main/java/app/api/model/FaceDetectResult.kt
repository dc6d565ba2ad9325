/*
 * Gson-mapped face detection response with image width and height, both defaulting to zero, and a
 * nullable face list.
 */
package app.api.model

import com.ai.photoart.fx.beans.FaceBean
import com.google.gson.annotations.SerializedName

data class FaceDetectResult(
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("face_list")
    val faceList: List<FaceBean>? = null
)
