/*
 * Holds media picker limits, made of dimension limits plus a byte-size cap. It parcels them by
 * delegating the dimension part to MediaDimensionLimits before appending the cap as a long.
 */
package com.ai.photoart.fx.contract.media.config

import android.os.Parcel
import android.os.Parcelable
import com.ai.photoart.fx.material.limits.MediaDimensionLimits
import androidx.annotation.Keep
import annotations.EntryPoint
import exposed.ExposedConstructor

@Keep
data class PickerConfig @ExposedConstructor constructor(
    val dimensions: MediaDimensionLimits = MediaDimensionLimits(),
    val maxSizeBytes: Long = 0L,
) : Parcelable {
    /**
     * Lets callers set only the size cap while dimensions keep their default.
     */
    constructor(maxSizeBytes: Long) : this(MediaDimensionLimits(), maxSizeBytes)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dimensions.writeToParcel(dest, flags)
        dest.writeLong(maxSizeBytes)
    }

    companion object {
        @JvmStatic
        @EntryPoint
        fun standard(): PickerConfig {
            return PickerConfig()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<PickerConfig> {
            override fun createFromParcel(parcel: Parcel): PickerConfig {
                // Named arguments are evaluated in the order written, so the dimension fields are
                // consumed before readLong, mirroring writeToParcel.
                return PickerConfig(
                    dimensions = MediaDimensionLimits.CREATOR.createFromParcel(parcel),
                    maxSizeBytes = parcel.readLong(),
                )
            }

            override fun newArray(size: Int): Array<PickerConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
