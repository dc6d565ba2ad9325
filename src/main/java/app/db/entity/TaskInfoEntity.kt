/*
 * Holds one generation task as a Room query maps it, with fields bound by column name. Every
 * column except task_id may be missing and then takes its default: null, 0 or 0F.
 */
package app.db.entity

import androidx.room.ColumnInfo

data class TaskInfoEntity(
    @ColumnInfo(name = "task_id")
    val taskId: String,
    @ColumnInfo(name = "task_type")
    val taskType: String? = null,
    @ColumnInfo(name = "task_url_path")
    val taskUrlPath: String? = null,
    @ColumnInfo(name = "task_wait_interval")
    val taskWaitInterval: Int = 0,
    @ColumnInfo(name = "category_id")
    val categoryId: Int = 0,
    @ColumnInfo(name = "business_type")
    val businessType: String? = null,
    @ColumnInfo(name = "style_id")
    val styleId: String? = null,
    @ColumnInfo(name = "total_credits")
    val totalCredits: Float = 0F,
    @ColumnInfo(name = "created_at")
    val createdAt: Long = 0L,
    @ColumnInfo(name = "finished_at")
    val finishedAt: Long = 0L,
    @ColumnInfo(name = "request_params")
    val requestParams: String? = null,
    @ColumnInfo(name = "task_status")
    val taskStatus: String? = null,
    @ColumnInfo(name = "task_error_msg")
    val taskErrorMsg: String? = null,
    @ColumnInfo(name = "result_url")
    val resultUrl: String? = null,
)
