/*
 * Wraps one nullable product id mapped from the JSON key "product_id".
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class ProductRef(
    @SerializedName("product_id")
    val productId: String? = null
)
