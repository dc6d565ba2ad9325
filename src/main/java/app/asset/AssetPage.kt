/*
 * Holds one page of assets and the cursor for requesting the next page.
 */
package app.asset

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null, so callers must check items and nextCursor before using them.
 */
data class AssetPage(
    @SerializedName("items")
    val items: List<AssetInfo>? = null,
    @SerializedName("next_cursor")
    val nextCursor: String? = null
) {
    override fun toString(): String {
        return "${StringDecoder.decode("", "")}" +
                "$items" +
                "${StringDecoder.decode("", "")}" +
                "$nextCursor" +
                ")"
    }
}
