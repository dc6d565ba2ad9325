/*
 * Gson-mapped file descriptor of name, content type and size, with every field required.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class FileInfo(
    @SerializedName("fileName")
    val fileName: String,
    @SerializedName("contentType")
    val contentType: String,
    @SerializedName("fileSize")
    val fileSize: Long
)
