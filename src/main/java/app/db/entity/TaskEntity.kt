package app.db.entity

import androidx.room.ColumnInfo

/**
 * 任务基本信息
 */
data class TaskEntity(
    @ColumnInfo(name = "task_id")
    val taskId: String,
    @ColumnInfo(name = "task_status")
    val taskStatus: String? = null,
    @ColumnInfo(name = "task_error_msg")
    val taskErrorMsg: String? = null,
    @ColumnInfo(name = "result_url")
    val resultUrl: String? = null,
    @ColumnInfo(name = "local_asked_at")
    val localAskedAt: Long = 0,
)
