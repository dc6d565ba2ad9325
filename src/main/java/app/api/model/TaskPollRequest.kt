/*
 * Describes a pollable server task by id, URL path, type and wait interval, and turns it into a
 * TaskDetailEntity once the caller supplies category, style, images and local creation time.
 */
package app.api.model

import app.db.entity.TaskDetailEntity
import com.ai.photoart.fx.StringDecoder
import com.ai.photoart.fx.settings.AppSettings
import com.google.gson.annotations.SerializedName
import java.util.LinkedHashMap

/**
 * 轮询任务请求
 */
data class TaskPollRequest(
    @SerializedName("task_id") val taskId: String,
    @SerializedName("url_path") val urlPath: String,
    @SerializedName("task_type") val taskType: String,
    @SerializedName("wait_interval") val waitInterval: Int = 0
){
    fun toTaskRequest(
        categoryId: Int,
        businessType:String?,
        styleId:String?,
        inputImageUrl:String?,
        paramsImagePathMap: LinkedHashMap<String, String>?,
        localCreatedAt: Long,
    ): TaskDetailEntity{
        // Arguments are positional, so their order must match the TaskDetailEntity constructor;
        // one value comes from AppSettings.key rather than from this request or the parameters,
        // and nullable extras pass through unchecked.
        return TaskDetailEntity(
            taskId,
            taskType,
            urlPath,
            waitInterval,
            categoryId,
            businessType,
            styleId,
            AppSettings.key(StringDecoder.decode("",""), "processing"),
            inputImageUrl,
            paramsImagePathMap,
            localCreatedAt
        )
    }
}
