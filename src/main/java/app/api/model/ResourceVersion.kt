/*
 * Pairs a nullable type label with an integer version, zero by default, for Gson mapping.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class ResourceVersion(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("version")
    val version: Int = 0
)
