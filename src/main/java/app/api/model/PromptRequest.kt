/*
 * Gson request body wrapping a single optional prompt string.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class PromptRequest(
    @SerializedName("prompt")
    val prompt: String? = null
)
