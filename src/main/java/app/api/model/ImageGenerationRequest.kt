/*
 * Bundles input image strings and a language with two flags that ask for image and video lists,
 * and Gson uses the camelCase property names as JSON keys.
 */
package app.api.model

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Request body with images, language and flags for the returned image and video lists
 */
data class ImageGenerationRequest(
    @SerializedName("images")
    val images: List<String>? = null,
    @SerializedName("language")
    val language: String? = null,
    @SerializedName("returnImageLists")
    val returnImageLists: Boolean = false,
    @SerializedName("returnVideoLists")
    val returnVideoLists: Boolean = false,
) {
    override fun toString(): String {
        // The flags print as true or false, since they default to false and are never null.
        return StringDecoder.decode("", "") + images +
                StringDecoder.decode("", "") + language +
                StringDecoder.decode("", "") + returnImageLists +
                StringDecoder.decode("", "") + returnVideoLists + ")"
    }
}
