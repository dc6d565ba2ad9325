/*
 * Holds limits for audio inputs, filled by Gson from snake_case JSON keys and passed between
 * Android components as a Parcelable. The limits cover clip count, total duration, the allowed
 * range for a single clip's duration, and size in bytes.
 */
package com.ai.photoart.fx.material.limits

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class AudioLimits(
    @SerializedName("max_count")
    val maxCount: Int,

    @SerializedName("max_total_duration_ms")
    val maxTotalDurationMs: Long,

    @SerializedName("single_duration_min_ms")
    val singleDurationMinMs: Long,

    @SerializedName("single_duration_max_ms")
    val singleDurationMaxMs: Long,

    @SerializedName("max_size_bytes")
    val maxSizeBytes: Long
) : Parcelable {

    /**
     * Writes one int, then four longs. Because the four longs share a type, swapping two of them
     * here or in createFromParcel still compiles and runs, but it silently exchanges values, such
     * as the minimum and maximum single-clip durations.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(maxCount)
        dest.writeLong(maxTotalDurationMs)
        dest.writeLong(singleDurationMinMs)
        dest.writeLong(singleDurationMaxMs)
        dest.writeLong(maxSizeBytes)
    }

    override fun describeContents(): Int {
        return 0
    }

    class AudioLimitsCreator : Parcelable.Creator<AudioLimits> {
        override fun createFromParcel(parcel: Parcel): AudioLimits {
            return AudioLimits(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<AudioLimits?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioLimits> = AudioLimitsCreator()
    }
}
