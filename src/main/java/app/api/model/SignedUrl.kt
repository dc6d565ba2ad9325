package app.api.model

import com.google.gson.annotations.SerializedName

data class SignedUrl(
    @SerializedName("signed_url")
    val signedUrl: String,
    @SerializedName("public_url")
    val publicUrl: String
)
