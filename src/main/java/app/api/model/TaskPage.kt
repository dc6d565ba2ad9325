/*
 * One page of the task list: nullable tasks, a cursor string for the next page, and a hasMore flag
 * that defaults to false.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class TaskPage(
    @SerializedName("list")
    val list: List<TaskInfo>? = null,
    @SerializedName("next_cursor")
    val nextCursor: String? = null,
    @SerializedName("has_more")
    val hasMore: Boolean = false
)
