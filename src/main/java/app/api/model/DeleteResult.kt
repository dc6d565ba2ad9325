package app.api.model

import com.google.gson.annotations.SerializedName

data class DeleteResult(
    @SerializedName("deleted")
    @get:JvmName("getDeletedValue") val deleted: Boolean = false
)
