/*
 * Gson body sending keyword, language and business type under snake_case JSON keys.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class KeywordRequest(
    @SerializedName("keyword") val keyword: String,
    @SerializedName("language") val language: String,
    @SerializedName("business_type") val businessType: String,
)
