package app.asset

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * A lightweight value type that only carries the asset_id
 * */
data class AssetId(
    @SerializedName("asset_id")
    val assetId: Int
) {
    override fun toString(): String {
        return "${StringDecoder.decode("", "")}" +
                "$assetId" +
                ")"
    }
}
