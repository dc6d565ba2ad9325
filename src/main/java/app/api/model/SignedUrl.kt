/*
 * Gson-parsed pair of a signed link and a public link, renamed for Java getters.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class SignedUrl(
    @SerializedName("signed_url")
    @get:JvmName("getSignedLink") val signedUrl: String,
    @SerializedName("public_url")
    @get:JvmName("getPublicLink") val publicUrl: String
)
