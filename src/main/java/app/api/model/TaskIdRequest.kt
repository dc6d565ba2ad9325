/*
 * Gson request body carrying one nullable task id under the key task_id.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class TaskIdRequest(
    @SerializedName("task_id")
    val taskId: String? = null
)
