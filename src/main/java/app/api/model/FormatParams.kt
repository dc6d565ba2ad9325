/*
 * Carries one optional format string, sent by Gson under the key format.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class FormatParams(
    @SerializedName("format") val format: String? = null,
)
