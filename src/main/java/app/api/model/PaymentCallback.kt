package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * 支付回调
 */
data class PaymentCallback(
    @SerializedName("payment_id") val paymentId: String? = null,
    @SerializedName("callback_id") val callbackId: String? = null,
    @SerializedName("type") val type: String? = null
)
