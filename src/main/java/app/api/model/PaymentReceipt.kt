/*
 * Carries three nullable strings mapped by Gson from snake_case JSON keys: agreement id,
 * transaction token and SKU.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class PaymentReceipt(
    @SerializedName("agreement_id")
    val agreementId: String? = null,
    @SerializedName("transaction_token")
    val transactionToken: String? = null,
    @SerializedName("transaction_sku")
    val transactionSku: String? = null
)
