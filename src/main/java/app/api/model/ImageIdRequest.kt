/*
 * Gson request body carrying one nullable image id under the key image_id.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class ImageIdRequest(
    @SerializedName("image_id")
    val imageId: String? = null
)
