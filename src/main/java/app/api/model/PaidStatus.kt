/*
 * Holds a Gson-mapped "has_paid" integer flag, zero when the key is absent.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class PaidStatus(
    @SerializedName("has_paid")
    val hasPaid: Int = 0
)
