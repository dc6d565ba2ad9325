/*
 * Gson maps its one nullable id to the JSON key body_template_id.
 */
package app.api.model

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Body template request parameters
 */
data class BodyTemplateRequest(
    @SerializedName("body_template_id")
    val bodyTemplateId: String? = null,
) {
    override fun toString(): String {
        // A null id prints as "null" just before the closing parenthesis.
        return StringDecoder.decode("", "") + bodyTemplateId + ")"
    }
}
