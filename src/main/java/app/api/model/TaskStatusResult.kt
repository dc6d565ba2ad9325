/*
 * Holds a task status reply whose fields may all be null, and maps it to a TaskEntity.
 */
package app.api.model

import app.db.entity.TaskEntity
import com.google.gson.annotations.SerializedName

/**
 * 任务状态结果
 */
data class TaskStatusResult(
    @SerializedName("url") val url: String? = null,
    @SerializedName("task_status") val taskStatus: String? = null,
    @SerializedName("error_msg") val errorMsg: String? = null,
){
    fun toTaskResult(taskId:String,localAskedAt:Long): TaskEntity {
        // Positional order puts status and error before url, unlike the field declaration order.
        return TaskEntity(
            taskId,
            taskStatus,
            errorMsg,
            url,
            localAskedAt
        )
    }
}
