package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * 支付回调
 */
data class PaymentCallback(
    @SerializedName("payment_id") @get:JvmName("getOrderId") val paymentId: String? = null,
    @SerializedName("callback_id") @get:JvmName("getPayload") val callbackId: String? = null,
    @SerializedName("type") val type: String? = null
)
