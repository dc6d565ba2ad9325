/*
 * Carries a single asset id, mapped to the JSON key asset_id.
 */
package app.asset

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

data class AssetKey(
    @SerializedName("asset_id")
    val assetId: Int
) {
    override fun toString(): String {
        // One decoded prefix, then the id, then a closing parenthesis.
        return "${StringDecoder.decode("", "")}" +
                "$assetId" +
                ")"
    }
}
