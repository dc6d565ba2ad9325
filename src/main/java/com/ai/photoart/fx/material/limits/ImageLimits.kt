/*
 * Holds image input limits as a count, a byte size and a nested MediaDimensionLimits. Gson fills
 * the fields, and the object is passed between components as a Parcelable.
 */
package com.ai.photoart.fx.material.limits

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class ImageLimits(
    @SerializedName("max_count")
    val maxCount: Int,

    @SerializedName("max_size_bytes")
    val maxSizeBytes: Long,

    @SerializedName("dimensions")
    val dimensions: MediaDimensionLimits
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(maxCount)
        dest.writeLong(maxSizeBytes)
        // The nested limits are written inline with no type marker. createFromParcel must
        // therefore rebuild them with MediaDimensionLimits.CREATOR right after the two scalars,
        // and any later field has to follow them on both sides.
        dimensions.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ImageLimitsCreator : Parcelable.Creator<ImageLimits> {
        override fun createFromParcel(parcel: Parcel): ImageLimits {
            return ImageLimits(
                parcel.readInt(),
                parcel.readLong(),
                MediaDimensionLimits.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ImageLimits?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageLimits> = ImageLimitsCreator()
    }
}
