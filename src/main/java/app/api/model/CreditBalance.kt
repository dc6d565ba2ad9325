/*
 * Holds the total credits for one business type, with defaults of an empty string and zero.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Java callers read the total through getTotalCreditsValue.
 */
data class CreditBalance(
    @SerializedName("business_type")
    val businessType: String = "",
    @SerializedName("total_credits")
    @get:JvmName("getTotalCreditsValue") val totalCredits: Float = 0f
)
