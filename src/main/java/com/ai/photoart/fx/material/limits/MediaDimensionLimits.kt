/*
 * Holds image shape bounds as a minimum and a maximum for aspect ratio, pixel side length and
 * pixel area. Gson fills the fields, and the object travels inside ImageLimits as a Parcelable.
 */
package com.ai.photoart.fx.material.limits

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * JSON that omits a key then leaves that bound at 0.
 */
@Keep
data class MediaDimensionLimits(
    @SerializedName("aspect_ratio_min")
    val aspectRatioMin: Float = 0f,

    @SerializedName("aspect_ratio_max")
    val aspectRatioMax: Float = 0f,

    @SerializedName("pixel_length_min")
    val pixelLengthMin: Int = 0,

    @SerializedName("pixel_length_max")
    val pixelLengthMax: Int = 0,

    @SerializedName("pixel_area_min")
    val pixelAreaMin: Long = 0L,

    @SerializedName("pixel_area_max")
    val pixelAreaMax: Long = 0L
) : Parcelable {

    /**
     * Writes two floats, two ints, then two longs, and the creator reads the same order.
     * ImageLimits embeds these values inline in its own Parcel, so a reorder here changes what
     * both read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(aspectRatioMin)
        dest.writeFloat(aspectRatioMax)
        dest.writeInt(pixelLengthMin)
        dest.writeInt(pixelLengthMax)
        dest.writeLong(pixelAreaMin)
        dest.writeLong(pixelAreaMax)
    }

    override fun describeContents(): Int {
        return 0
    }

    class MediaDimensionLimitsCreator : Parcelable.Creator<MediaDimensionLimits> {
        override fun createFromParcel(parcel: Parcel): MediaDimensionLimits {
            return MediaDimensionLimits(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<MediaDimensionLimits?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaDimensionLimits> = MediaDimensionLimitsCreator()
    }
}
