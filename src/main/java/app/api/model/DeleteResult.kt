/*
 * Reports whether a delete took place; deleted defaults to false.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class DeleteResult(
    @SerializedName("deleted")
    val deleted: Boolean = false
)
