package app.api.model

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Represents a typed identifier with id and type fields
 */
data class TypedIdentifier(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("type")
    val type: String? = null,
) {
    override fun toString(): String {
        return StringDecoder.decode("", "") + id +
                StringDecoder.decode("", "") + type + ")"
    }
}
