/*
 * Gathers a feedback type, its text, a contact e-mail, a related task id and attachment strings
 * into one Gson body, with every field nullable and null by default.
 */
package app.api.model

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Request body carrying feedback content, contact e-mail, related task and attachments
 */
data class FeedbackRequest(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("task_id")
    val taskId: String? = null,
    @SerializedName("attachments")
    val attachments: List<String>? = null,
) {
    override fun toString(): String {
        // Puts a decoded label before each field in declaration order and ends with ")". A null
        // attachment list prints as "null", and any other list prints its items in brackets.
        return StringDecoder.decode("", "") + type +
                StringDecoder.decode("", "") + content +
                StringDecoder.decode("", "") + email +
                StringDecoder.decode("", "") + taskId +
                StringDecoder.decode("", "") + attachments + ")"
    }
}
