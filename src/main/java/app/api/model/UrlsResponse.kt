/*
 * Gson-parsed list of SignedUrl pairs, read from Java through getUrlList.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class UrlsResponse(
    @SerializedName("urls")
    @get:JvmName("getUrlList") val urls: List<SignedUrl>
)
