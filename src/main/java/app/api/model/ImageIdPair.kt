/*
 * Gson request body carrying an image id and a target image id, both nullable.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class ImageIdPair(
    @SerializedName("image_id")
    val imageId: String? = null,
    @SerializedName("target_image_id")
    val targetImageId: String? = null
)
