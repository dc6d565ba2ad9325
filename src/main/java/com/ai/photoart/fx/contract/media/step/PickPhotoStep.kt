/*
 * Defines the chain step that pairs a PickerInput request and a PickerOutput result with
 * PhotoSelectActivity as the screen to open. The step is a singleton object, so its parcel form
 * carries only a marker int, and reading it back returns the same instance rather than a copy.
 */
package com.ai.photoart.fx.contract.media.step

import android.os.Parcel
import android.os.Parcelable
import com.ai.photoart.fx.contract.chain.ChainStep
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity
import androidx.annotation.Keep

/***
 *
 *  contentView："PhotoSelectActivity",
    description "选择图片输入"
    inputType："PickerInput"
    outputType："PickerOutput"
 */
@Keep
object PickPhotoStep : ChainStep<PickerInput, PickerOutput>() {
    override fun inputClass(): Class<PickerInput> {
        return PickerInput::class.java
    }

    override fun outputClass(): Class<PickerOutput> {
        return PickerOutput::class.java
    }

    override fun targetActivityClass(): Class<PhotoSelectActivity> {
        return PhotoSelectActivity::class.java
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only a placeholder int is written because the object has no state, so createFromParcel must
     * consume exactly one int to keep the parcel aligned.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<PickPhotoStep> = PickPhotoStepCreator()

    class PickPhotoStepCreator : Parcelable.Creator<PickPhotoStep> {
        override fun createFromParcel(parcel: Parcel): PickPhotoStep {
            parcel.readInt()
            return PickPhotoStep
        }

        override fun newArray(size: Int): Array<PickPhotoStep?> {
            return arrayOfNulls(size)
        }
    }
}
