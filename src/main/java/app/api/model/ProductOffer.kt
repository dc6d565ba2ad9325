/*
 * Gson-mapped product entry whose offer flag is an integer rather than a boolean, defaulting to 0.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class ProductOffer(
    @SerializedName("product_id")
    val productId: String? = null,
    @SerializedName("is_offer")
    val isOffer: Int = 0,
    @SerializedName("usd_amount")
    val usdAmount: Float = 0f
)
