/*
 * Describes an upload setup by Gson keys: platform, template, a live_sort integer, one upload type
 * string and a list of MaterialUploadType entries. JvmName renames three getters for Java, such as
 * getPlatformName.
 */
package app.config

import com.ai.photoart.fx.StringDecoder
import com.ai.photoart.fx.material.model.MaterialUploadType
import com.google.gson.annotations.SerializedName

data class UploadConfig(
    @SerializedName("platform")
    @get:JvmName("getPlatformName")
    val platform: String? = null,

    @SerializedName("template")
    @get:JvmName("getTemplateName")
    val template: String? = null,

    @SerializedName("live_sort")
    val liveSort: Int = 0,

    @SerializedName("upload_type")
    val uploadType: String? = null,

    @SerializedName("upload_type_list")
    @get:JvmName("getUploadTypeItems")
    val uploadTypeList: List<MaterialUploadType>? = null,

    ) {

    // Field labels are kept encoded and decoded on each call.
    override fun toString(): String {
        // liveSort is non-null with a constructor default of 0, so it prints a number, while the
        // nullable fields may print as null.
        return StringDecoder.decode("", "") + platform +
            StringDecoder.decode("", "") + template + StringDecoder.decode("", "") +
            liveSort + StringDecoder.decode("", "") + uploadType +
            StringDecoder.decode("", "") + uploadTypeList + ")"
    }
}
