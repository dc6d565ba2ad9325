/*
 * Carries optional output settings (aspect ratio, resolution, duration and model) and implements
 * Parcelable by hand. writeToParcel and CREATOR.createFromParcel must keep the same field order:
 * two strings, then the nullable duration as a flag int plus its value, then the model.
 */
package com.ai.photoart.fx.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.ai.photoart.fx.StringDecoder

@Keep
data class OutputConfig(
    var aspectRatio: String? = null,
    var resolution: String? = null,
    var duration: Int? = null,
    var model: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aspectRatio)
        parcel.writeString(resolution)
        // Presence flag first, then the value when there is one
        val value = duration
        // A null duration writes only the 0 flag. For example, a duration of 5 writes 1 and then
        // 5.
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(value)
        }
        parcel.writeString(model)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = buildString {
        append(StringDecoder.decode("", ""))
        append(aspectRatio)
        append(StringDecoder.decode("", ""))
        append(resolution)
        append(StringDecoder.decode("", ""))
        append(duration)
        append(StringDecoder.decode("", ""))
        append(model)
        append(")")
    }

    companion object CREATOR : Parcelable.Creator<OutputConfig> {
        override fun createFromParcel(parcel: Parcel): OutputConfig = OutputConfig(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<OutputConfig?> = arrayOfNulls(size)
    }
}
