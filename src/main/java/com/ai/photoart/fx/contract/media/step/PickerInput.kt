/*
 * Carries the business type and picker configuration for the photo-pick step, and writes both into
 * a Parcel in a fixed order. config falls back to PickerConfig.standard() when a caller gives only
 * the business type.
 */
package com.ai.photoart.fx.contract.media.step

import android.os.Parcel
import android.os.Parcelable
import com.ai.photoart.fx.contract.chain.ChainData
import com.ai.photoart.fx.contract.media.config.PickerConfig
import androidx.annotation.Keep

@Keep
data class PickerInput(
        val businessType: String,
        val config: PickerConfig = PickerConfig.standard()
) : ChainData {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(businessType)
        // The config is written inline with no class header, so createFromParcel must read the
        // string first and then pass the same parcel straight to PickerConfig.CREATOR.
        config.writeToParcel(dest, flags)
    }

    class PickerInputCreator : Parcelable.Creator<PickerInput> {
        override fun createFromParcel(parcel: Parcel): PickerInput {
            return PickerInput(parcel.readString()!!,
                    PickerConfig.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<PickerInput?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickerInput> = PickerInputCreator()
    }
}
