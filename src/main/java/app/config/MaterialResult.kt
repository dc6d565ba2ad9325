package app.config

import com.google.gson.annotations.SerializedName

/**
 * Ready material a recommend carries in its extra config: the uploaded asset ids it starts from
 * and the labels of its references.
 */
data class MaterialResult(
    @SerializedName("asset_ids")
    val assetIds: List<String>? = null,

    @SerializedName("labels")
    val labels: List<String>? = null,
)
