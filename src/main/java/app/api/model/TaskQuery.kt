/*
 * Identifies a task by id and type for a status query.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class TaskQuery(
    @SerializedName("task_id") val taskId: String,
    @SerializedName("task_type") val taskType: String
)
