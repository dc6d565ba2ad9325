/*
 * Defines a Room table row for a photo task and makes the same object Parcelable so it can be
 * passed between Android components. Room maps each constructor property to the named column and
 * stores the path map through StringMapConverter. writeToParcel and ParcelCreator.createFromParcel
 * encode and decode the properties in one fixed shared order. The creator is exposed as the static
 * CREATOR field that Parcel lookup expects.
 */
package com.ai.photoart.fx.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import androidx.annotation.Keep
import com.ai.photoart.fx.StringDecoder
import com.ai.photoart.fx.db.StringMapConverter
import java.util.LinkedHashMap

/**
 * As a data class, equals, hashCode and copy cover all 22 constructor properties. The column
 * defaultValue entries apply in the SQL schema, while the Kotlin defaults apply only when the
 * object is built in code.
 */
@Entity(tableName = "AiPhotoTask")
@TypeConverters(StringMapConverter::class)
@Keep
data class AiPhotoTask(
    @PrimaryKey
    @ColumnInfo(name = "task_id")
    val taskId: String,

    // Task type
    @ColumnInfo(name = "task_type")
    val taskType: String? = null,

    @ColumnInfo(name = "task_url_path")
    val taskUrlPath: String? = null,

    @ColumnInfo(name = "task_wait_interval", defaultValue = "0")
    val taskWaitInterval: Int = 0,

    @ColumnInfo(name = "category_id", defaultValue = "0")
    val categoryId: Int = 0,

    // Business type
    @ColumnInfo(name = "business_type")
    val businessType: String? = null,

    @ColumnInfo(name = "style_id")
    val styleId: String? = null,

    @ColumnInfo(name = "total_credits", defaultValue = "0")
    val totalCredits: Float = 0f,

    @ColumnInfo(name = "created_at", defaultValue = "0")
    val createdAt: Long = 0L,

    @ColumnInfo(name = "finished_at", defaultValue = "0")
    val finishedAt: Long = 0L,

    // Request params
    @ColumnInfo(name = "request_params")
    val requestParams: String? = null,

    // Task status
    @ColumnInfo(name = "task_status")
    val taskStatus: String? = null,

    @ColumnInfo(name = "task_error_msg")
    val taskErrorMsg: String? = null,

    // Result url
    @ColumnInfo(name = "result_url")
    val resultUrl: String? = null,

    @ColumnInfo(name = "preview_uri")
    val previewUri: String? = null,

    @ColumnInfo(name = "params_image_path_map")
    val paramsImagePathMap: LinkedHashMap<String, String>? = null,

    @ColumnInfo(name = "local_created_at", defaultValue = "0")
    val localCreatedAt: Long = 0L,

    @ColumnInfo(name = "local_asked_at", defaultValue = "0")
    val localAskedAt: Long = 0L,

    @ColumnInfo(name = "result_path")
    val resultPath: String? = null,

    @ColumnInfo(name = "local_downloaded_at", defaultValue = "0")
    val localDownloadedAt: Long = 0L,

    @ColumnInfo(name = "unread_flag", defaultValue = "0")
    val unreadFlag: Long = 0L,

    // Paging flag
    @ColumnInfo(name = "paging_flag", defaultValue = "0")
    val pagingFlag: Int = 0
) : Parcelable {

    // Returning 0 reports that the parcel carries no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Write order must match the read order in createFromParcel exactly, because a Parcel carries
    // values by position with no field names.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(taskId)
        dest.writeString(taskType)
        dest.writeString(taskUrlPath)
        dest.writeInt(taskWaitInterval)
        dest.writeInt(categoryId)
        dest.writeString(businessType)
        dest.writeString(styleId)
        dest.writeFloat(totalCredits)
        dest.writeLong(createdAt)
        dest.writeLong(finishedAt)
        dest.writeString(requestParams)
        dest.writeString(taskStatus)
        dest.writeString(taskErrorMsg)
        dest.writeString(resultUrl)
        dest.writeString(previewUri)
        // The map is written as a presence flag, then a size, then alternating keys and values.
        // For example, {"a"→"x", "b"→"y"} writes 1, 2, "a", "x", "b", "y", and a null map writes
        // only 0.
        paramsImagePathMap?.let {
            dest.writeInt(1)
            dest.writeInt(paramsImagePathMap.size)
            // LinkedHashMap iterates in insertion order, so the reader rebuilds the entries in the
            // same order.
            paramsImagePathMap.forEach { ( key: String, value: String ) ->
                dest.writeString(key)
                dest.writeString(value)
            }
        } ?: dest.writeInt(0)
        // These fields follow the variable-length map block, so the reader can only reach them
        // after consuming that whole block.
        dest.writeLong(localCreatedAt)
        dest.writeLong(localAskedAt)
        dest.writeString(resultPath)
        dest.writeLong(localDownloadedAt)
        dest.writeLong(unreadFlag)
        dest.writeInt(pagingFlag)
    }

    // Each read below consumes the next value in the order writeToParcel produced it.
    class ParcelCreator : Parcelable.Creator<AiPhotoTask> {
        override fun createFromParcel(parcel: Parcel): AiPhotoTask {
            // Throws NullPointerException if a null string sits in this slot; the writer always
            // puts the non-null taskId here.
            val taskId = parcel.readString()!!
            val taskType = parcel.readString()
            val taskUrlPath = parcel.readString()
            val taskWaitInterval = parcel.readInt()
            val categoryId = parcel.readInt()
            val businessType = parcel.readString()
            val styleId = parcel.readString()
            val totalCredits = parcel.readFloat()
            val createdAt = parcel.readLong()
            val finishedAt = parcel.readLong()
            val requestParams = parcel.readString()
            val taskStatus = parcel.readString()
            val taskErrorMsg = parcel.readString()
            val resultUrl = parcel.readString()
            val previewUri = parcel.readString()
            // A 0 flag yields a null map, and a nonzero flag is followed by the entry count, which
            // presizes the map.
            val paramsImagePathMap = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val map = LinkedHashMap<String?, String?>(size)
                for ( index in 0 until size ) {
                    // Kotlin evaluates the key read before the value read, matching the writer's
                    // key-then-value order.
                    map[parcel.readString()] = parcel.readString()
                }
                // Entries are kept exactly as read from the parcel
                @Suppress("UNCHECKED_CAST")
                map as LinkedHashMap<String, String>
            } else {
                null
            }
            val localCreatedAt = parcel.readLong()
            val localAskedAt = parcel.readLong()
            val resultPath = parcel.readString()
            val localDownloadedAt = parcel.readLong()
            val unreadFlag = parcel.readLong()
            val pagingFlag = parcel.readInt()

            // Arguments are passed by position, so they must follow the constructor's property
            // order. Swapping two adjacent Long values would still compile but would mix up the
            // fields.
            return AiPhotoTask(
                taskId,
                taskType,
                taskUrlPath,
                taskWaitInterval,
                categoryId,
                businessType,
                styleId,
                totalCredits,
                createdAt,
                finishedAt,
                requestParams,
                taskStatus,
                taskErrorMsg,
                resultUrl,
                previewUri,
                paramsImagePathMap,
                localCreatedAt,
                localAskedAt,
                resultPath,
                localDownloadedAt,
                unreadFlag,
                pagingFlag
            )
        }

        /**
         * Supplies a typed array of nulls for Parcel's array reading.
         */
        override fun newArray(size: Int): Array<AiPhotoTask?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val TABLE_NAME = StringDecoder.decode("", "")

        @JvmField
        val CREATOR: Parcelable.Creator<AiPhotoTask> = ParcelCreator()
    }
}
