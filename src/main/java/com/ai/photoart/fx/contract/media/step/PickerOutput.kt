/*
 * Holds the result of the photo-pick step: the chosen photo's path, exposed through
 * PhotoSourceProvider, together with a business type.
 */
package com.ai.photoart.fx.contract.media.step

import android.os.Parcel
import android.os.Parcelable
import com.ai.photoart.fx.contract.media.capability.PhotoSourceProvider
import androidx.annotation.Keep

@Keep
data class PickerOutput(
    override val photoPath: String,
    val businessType: String
) : PhotoSourceProvider {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(photoPath)
        dest.writeString(businessType)
    }

    class PickerOutputCreator : Parcelable.Creator<PickerOutput> {
        override fun createFromParcel(parcel: Parcel): PickerOutput {
            // Both fields are plain strings read in write order, photoPath then businessType, so
            // swapping either side would silently exchange the values. A null string fails the !!
            // check with an exception.
            return PickerOutput(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PickerOutput?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickerOutput> = PickerOutputCreator()
    }
}
