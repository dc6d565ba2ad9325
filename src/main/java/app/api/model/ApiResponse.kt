/*
 * Generic Gson envelope around a server reply's status code, message and typed payload.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("code")
    @get:JvmName("getResultCode")
    val code: Int = 0,
    @SerializedName("message")
    @get:JvmName("getErrorMessage")
    val message: String? = null,
    @SerializedName("data")
    @get:JvmName("getPayload")
    val data: T? = null
) {
    /**
     * A missing code defaults to 0, so it reads as failure.
     */
    val isSuccess: Boolean get() = code == 200
}
