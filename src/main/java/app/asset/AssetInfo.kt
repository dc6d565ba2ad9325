/*
 * Models one stored asset as read from or written to JSON through Gson, with each property bound
 * to the wire name in its @SerializedName. It also hand-builds a one-line text dump of the whole
 * record.
 */
package app.asset

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Only name, mimeType and thumbnailUrl are nullable, so those three are the only fields callers
 * must null-check. Width, height, size and duration fall back to 0 when the constructor is called
 * without them.
 */
data class AssetInfo(
    @SerializedName("asset_id")
    val assetId: Int,
    @SerializedName("volc_asset_id")
    val volcAssetId: String,
    @SerializedName("volc_asset_status")
    val volcAssetStatus: String,
    @SerializedName("volc_fail_reason")
    val volcFailReason: String,
    @SerializedName("created_at")
    val createdAt: String,
    /** 类型 */
    @SerializedName("type")
    val type: String,
    /** 云端 URL */
    @SerializedName("url")
    val url: String,
    /** 原始显示名 */
    @SerializedName("name")
    val name: String?,
    /**
     * 原始文件 Mime 类型，例如 image/jpeg
     * */
    @SerializedName("mime_type")
    val mimeType: String?,
    /**
     * 缩略图 URL（可选）。
     * */
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String?,
    /** 原始宽度。*/
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0,
    /** 原始文件大小。*/
    @SerializedName("size")
    val size: Long = 0,
    /** 时长。*/
    @SerializedName("duration")
    val duration: Long = 0
) {
    /**
     * This replaces the generated data-class toString. Each of the fourteen fields is preceded by
     * its own StringDecoder.decode piece, in declaration order, so adding a field means adding
     * both a piece and a value here.
     */
    override fun toString(): String {
        // A null name, mimeType or thumbnailUrl is rendered as the text null by the string
        // template. The closing parenthesis is always appended last.
        return "${StringDecoder.decode("", "")}" +
                "$assetId" +
                "${StringDecoder.decode("", "")}" +
                "$volcAssetId" +
                "${StringDecoder.decode("", "")}" +
                "$volcAssetStatus" +
                "${StringDecoder.decode("", "")}" +
                "$volcFailReason" +
                "${StringDecoder.decode("", "")}" +
                "$createdAt" +
                "${StringDecoder.decode("", "")}" +
                "$type" +
                "${StringDecoder.decode("", "")}" +
                "$url" +
                "${StringDecoder.decode("", "")}" +
                "$name" +
                "${StringDecoder.decode("", "")}" +
                "$mimeType" +
                "${StringDecoder.decode("", "")}" +
                "$thumbnailUrl" +
                "${StringDecoder.decode("", "")}" +
                "$width" +
                "${StringDecoder.decode("", "")}" +
                "$height" +
                "${StringDecoder.decode("", "")}" +
                "$size" +
                "${StringDecoder.decode("", "")}" +
                "$duration" +
                ")"
    }
}
