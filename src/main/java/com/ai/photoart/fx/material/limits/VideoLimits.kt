/*
 * Holds video input limits under snake_case Gson keys, with the resolution bounds nested as
 * MediaDimensionLimits, and carries them across Android components as a Parcelable. writeToParcel
 * and CREATOR must stay in step, because the fields are written and read as raw ints and longs in
 * one fixed order, with the nested dimensions last.
 */
package com.ai.photoart.fx.material.limits

import android.os.Parcel
import android.os.Parcelable

import com.ai.photoart.fx.StringDecoder
import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

/**
 * 视频素材输入参数限制模型。
 *
 * 分辨率边界由内联 `dimensions` 表达。
 *
 * @property maxCount 最大数量
 * @property maxTotalDurationMs 总时长上限（毫秒）
 * @property singleDurationMinMs 单个最短时长（毫秒）
 * @property singleDurationMaxMs 单个最长时长（毫秒）
 * @property maxSizeBytes 单个文件大小上限（字节）
 * @property fpsMin 最小帧率限制
 * @property fpsMax 最大帧率限制
 */
@Keep
data class VideoLimits(
    @SerializedName("max_count")
    val maxCount: Int,
    @SerializedName("max_total_duration_ms")
    val maxTotalDurationMs: Long,
    @SerializedName("single_duration_min_ms")
    val singleDurationMinMs: Long,
    @SerializedName("single_duration_max_ms")
    val singleDurationMaxMs: Long,
    @SerializedName("max_size_bytes")
    val maxSizeBytes: Long,
    @SerializedName("fps_min")
    val fpsMin: Int = 0,
    @SerializedName("fps_max")
    val fpsMax: Int = 0,
    @SerializedName("dimensions")
    val dimensions: MediaDimensionLimits
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes eight values with no tags: one Int, four Longs, two Ints, then the dimensions object.
     * Adding or reordering a field needs the same change in createFromParcel.
     */
    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        dest.writeInt(maxCount)
        dest.writeLong(maxTotalDurationMs)
        dest.writeLong(singleDurationMinMs)
        dest.writeLong(singleDurationMaxMs)
        dest.writeLong(maxSizeBytes)
        // The fps values are written even when they hold their default 0, so the parcel layout
        // stays the same size.
        dest.writeInt(fpsMin)
        dest.writeInt(fpsMax)
        dimensions.writeToParcel(dest, flags)
    }

    /**
     * Appends a StringDecoder.decode result before each of the eight fields in declaration order
     * and ends with a closing parenthesis.
     */
    override fun toString(): String {
        return buildString {
            append(StringDecoder.decode("", ""))
            append(maxCount)
            append(StringDecoder.decode("", ""))
            append(maxTotalDurationMs)
            append(StringDecoder.decode("", ""))
            append(singleDurationMinMs)
            append(StringDecoder.decode("", ""))
            append(singleDurationMaxMs)
            append(StringDecoder.decode("", ""))
            append(maxSizeBytes)
            append(StringDecoder.decode("", ""))
            append(fpsMin)
            append(StringDecoder.decode("", ""))
            append(fpsMax)
            append(StringDecoder.decode("", ""))
            append(dimensions)
            append(")")
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoLimits> {
            override fun createFromParcel(parcel: Parcel): VideoLimits {
                // Named arguments are evaluated in the order written, so these reads run in the
                // same sequence as the writes in writeToParcel.
                return VideoLimits(
                    maxCount = parcel.readInt(),
                    maxTotalDurationMs = parcel.readLong(),
                    singleDurationMinMs = parcel.readLong(),
                    singleDurationMaxMs = parcel.readLong(),
                    maxSizeBytes = parcel.readLong(),
                    fpsMin = parcel.readInt(),
                    fpsMax = parcel.readInt(),
                    dimensions = MediaDimensionLimits.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<VideoLimits?> {
                return arrayOfNulls(size)
            }
        }
    }
}
