/*
 * Describes one play record: a numeric record id that defaults to 0, plus nullable play type id,
 * status and result strings, each mapped by Gson to its own JSON key.
 */
package app.api.model

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

/**
 * Play record with its play type, status and result
 */
data class PlayRecord(
    @SerializedName("record_id")
    val recordId: Long = 0,
    @SerializedName("play_type_id")
    val playTypeId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("result")
    val result: String? = null,
) {
    override fun toString(): String {
        return StringDecoder.decode("", "") + recordId +
                StringDecoder.decode("", "") + playTypeId +
                StringDecoder.decode("", "") + status +
                StringDecoder.decode("", "") + result + ")"
    }
}
