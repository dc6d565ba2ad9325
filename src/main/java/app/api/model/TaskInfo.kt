/*
 * Holds one task record as read by Gson and copies it into a TaskInfoEntity. The declared defaults
 * are zero for numeric fields and null for text fields. request_params is read through
 * RequestParamsAdapter rather than Gson's default handling, and the result is kept as a string.
 */
package app.api.model

import app.db.entity.TaskInfoEntity
import com.ai.photoart.fx.network.RequestParamsAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * taskId is the only field that is non-nullable and has no default, so every instance carries a
 * task id.
 */
data class TaskInfo(
    @SerializedName("task_id")
    val taskId: String,
    @SerializedName("url_path")
    val urlPath: String? = null,
    @SerializedName("task_type")
    val taskType: String? = null,
    @SerializedName("wait_interval")
    val waitInterval: Int = 0,
    @SerializedName("category_id")
    val categoryId: Int = 0,
    @SerializedName("business_type")
    val businessType: String? = null,
    @SerializedName("style_id")
    val styleId: String? = null,
    @SerializedName("total_credits")
    val totalCredits: Float = 0f,
    @SerializedName("created_at")
    val createdAt: Long = 0L,
    @SerializedName("finished_at")
    val finishedAt: Long = 0L,
    @JsonAdapter(RequestParamsAdapter::class)
    @SerializedName("request_params")
    val requestParams: String? = null,
    @SerializedName("task_status")
    val taskStatus: String? = null,
    @SerializedName("error_msg")
    val errorMsg: String? = null,
    @SerializedName("result_url")
    val resultUrl: String? = null
) {
    /**
     * 将任务信息转换为 TaskInfoEntity 对象
     */
    fun toTaskCreateParams(): TaskInfoEntity {
        // Arguments are passed by position, and taskType comes before urlPath here, which is the
        // reverse of their order in this class. Any change to the parameter order of
        // TaskInfoEntity must be mirrored in this call.
        return TaskInfoEntity(
            taskId,
            taskType,
            urlPath,
            waitInterval,
            categoryId,
            businessType,
            styleId,
            totalCredits,
            createdAt,
            finishedAt,
            requestParams,
            taskStatus,
            errorMsg,
            resultUrl
        )
    }
}
