/*
 * Gson request body pairing a path type string with a list of FileInfo descriptors.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class UploadPathRequest(
    @SerializedName("pathType")
    val pathType: String,
    @SerializedName("files")
    val files: List<FileInfo>
)
