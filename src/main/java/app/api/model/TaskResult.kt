/*
 * Maps a JSON task record through Gson, with missing string keys left null and a missing
 * wait_interval left zero.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can use.
 */
data class TaskResult(
    @SerializedName("task_id")
    val taskId: String? = null,
    @SerializedName("url_path")
    val urlPath: String? = null,
    @SerializedName("task_type")
    val taskType: String? = null,
    @SerializedName("wait_interval")
    val waitInterval: Int = 0,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("image")
    val image: String? = null
)
