/*
 * Holds a nullable payment id and an integer status, which Gson maps to payment_id and
 * payment_status. The status defaults to 0, and Java sees its getter as getStatus().
 */
package app.api.model

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Payment status information
 */
data class PaymentStatusInfo(
    @SerializedName("payment_id")
    val paymentId: String? = null,
    @SerializedName("payment_status")
    @get:JvmName("getStatus") val paymentStatus: Int = 0,
) {
    override fun toString(): String {
        return StringDecoder.decode("", "") + paymentId +
                StringDecoder.decode("", "") + paymentStatus + ")"
    }
}
