/*
 * Holds an image path, its id and an expiration time, mapped to JSON keys through Gson's
 * SerializedName and passed between Android components as a Parcelable. Writing and reading both
 * follow the order path, id, expiration time.
 */
package com.ai.photoart.fx.beans

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ImageIdCache(
    @SerializedName("imagePath")
    val imagePath: String? = null,

    @SerializedName("imageId")
    val imageId: String? = null,

    @SerializedName("expirationTime")
    val expirationTime: Long = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imagePath)
        parcel.writeString(imageId)
        parcel.writeLong(expirationTime)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field so the Android Parcelable machinery can find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageIdCache> = Creator()
    }

    class Creator : Parcelable.Creator<ImageIdCache> {
        /**
         * Both strings come back as null if null was written. The reads must stay in
         * writeToParcel's order.
         */
        override fun createFromParcel(parcel: Parcel): ImageIdCache {
            return ImageIdCache(
                imagePath = parcel.readString(),
                imageId = parcel.readString(),
                expirationTime = parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ImageIdCache?> {
            return arrayOfNulls(size)
        }
    }
}
