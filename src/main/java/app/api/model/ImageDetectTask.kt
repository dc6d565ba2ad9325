/*
 * Links an image id to the id of its detect task, which Gson reads and writes under image_id and
 * detect_taskid.
 */
package app.api.model

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Image id together with its detect task id
 */
data class ImageDetectTask(
    @SerializedName("image_id")
    val imageId: String? = null,
    @SerializedName("detect_taskid")
    val detectTaskid: String? = null,
) {
    override fun toString(): String {
        // A null id prints as "null".
        return StringDecoder.decode("", "") + imageId +
                StringDecoder.decode("", "") + detectTaskid + ")"
    }
}
