package app.db.entity

import androidx.room.ColumnInfo

/**
 * 任务下载信息
 */
data class TaskDownloadEntity(
    @ColumnInfo(name = "task_id")
    val taskId: String,
    @ColumnInfo(name = "result_path")
    val resultPath: String? = null,
    @ColumnInfo(name = "local_downloaded_at")
    val localDownloadedAt: Long = 0,
)
