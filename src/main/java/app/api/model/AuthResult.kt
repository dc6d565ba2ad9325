/*
 * Gson maps an auth response into uid, token and err, each nullable and null by default.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class AuthResult(
    @SerializedName("uid") val uid: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("err") val err: String? = null,
)
