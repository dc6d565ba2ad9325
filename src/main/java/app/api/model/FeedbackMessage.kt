/*
 * Holds a feedback id and a message, both nullable, which Gson maps to the keys feedback_id and
 * message.
 */
package app.api.model

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Feedback id together with a message
 */
data class FeedbackMessage(
    @SerializedName("feedback_id")
    val feedbackId: String? = null,
    @SerializedName("message")
    val message: String? = null,
) {
    override fun toString(): String {
        // Replaces the generated data-class toString, and null fields print as "null".
        return StringDecoder.decode("", "") + feedbackId +
                StringDecoder.decode("", "") + message + ")"
    }
}
