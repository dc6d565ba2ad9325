/*
 * Carries one picked asset's identifiers, type, URLs, optional duration, size, dimensions and MIME
 * type between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order and Creator.createFromParcel reads them back in exactly that order, so any field added or
 * moved must change in both places.
 */
package com.ai.photoart.fx.asset.model

import android.os.Parcel
import android.os.Parcelable

data class AssetPickerResult(
    val assetId: Int,
    val volcAssetId: String,
    val assetType: String,
    val remoteUrl: String,
    val thumbnailUrl: String?,
    val durationMs: Long? = null,
    val fileSizeBytes: Long = 0,
    val width: Int = 0,
    val height: Int = 0,
    val mimeType: String? = null
) : Parcelable {
    companion object {
        /**
         * Exposes CREATOR as a static field, which is where Android looks for a Parcelable's
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AssetPickerResult> = Creator()
    }

    class Creator : Parcelable.Creator<AssetPickerResult> {
        /**
         * The three non-null strings use !!, so a parcel holding null there throws. A duration
         * flag of 0 yields null without reading a long.
         */
        override fun createFromParcel(parcel: Parcel) = AssetPickerResult(
            assetId = parcel.readInt(),
            volcAssetId = parcel.readString()!!,
            assetType = parcel.readString()!!,
            remoteUrl = parcel.readString()!!,
            thumbnailUrl = parcel.readString(),
            durationMs = if (parcel.readInt() == 0) null else parcel.readLong(),
            fileSizeBytes = parcel.readLong(),
            width = parcel.readInt(),
            height = parcel.readInt(),
            mimeType = parcel.readString()
        )

        override fun newArray(size: Int): Array<AssetPickerResult?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(assetId)
        dest.writeString(volcAssetId)
        dest.writeString(assetType)
        dest.writeString(remoteUrl)
        dest.writeString(thumbnailUrl)
        // Presence flag precedes the optional duration
        if (durationMs == null) {
            dest.writeInt(0)
        } else {
            // A duration of 1500 is written as the int 1 followed by the long 1500.
            dest.writeInt(1)
            dest.writeLong(durationMs)
        }
        dest.writeLong(fileSizeBytes)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeString(mimeType)
    }
}
