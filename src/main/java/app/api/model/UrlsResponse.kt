package app.api.model

import com.google.gson.annotations.SerializedName

data class UrlsResponse(
    @SerializedName("urls")
    val urls: List<SignedUrl>
)
