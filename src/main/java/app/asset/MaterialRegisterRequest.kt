package app.asset

import com.google.gson.annotations.SerializedName

/**
 * Registers an uploaded file as an asset of the user's library; the fields are those the server
 * answers with in [AssetInfo].
 */
data class MaterialRegisterRequest(
    @SerializedName("type")
    val type: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("mime_type")
    val mimeType: String?,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String?,
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("size")
    val size: Long = 0,
    @SerializedName("duration")
    val duration: Long = 0
)
