/*
 * Registers SimpleCameraActivity as a chain step that takes PickerInput and returns PickerOutput,
 * the same data types that picker steps use. The step parcels as one marker int and restores to
 * its singleton.
 */
package com.ai.photoart.fx.contract.media.step

import android.os.Parcel
import android.os.Parcelable

import com.ai.photoart.fx.contract.chain.ChainStep
import com.ai.photoart.fx.ui.camera.SimpleCameraActivity

import androidx.annotation.Keep

/**
 * 拍照
 *
 * @see com.ai.photoart.fx.ui.camera.SimpleCameraActivity
 */
@Keep
object CameraStep : ChainStep<PickerInput, PickerOutput>() {

    override fun inputClass(): Class<PickerInput> = PickerInput::class.java
    override fun outputClass(): Class<PickerOutput> = PickerOutput::class.java
    override fun targetActivityClass(): Class<SimpleCameraActivity> = SimpleCameraActivity::class.java

    @JvmField
    val CREATOR: Parcelable.Creator<CameraStep> = object : Parcelable.Creator<CameraStep> {
        override fun createFromParcel(source: Parcel): CameraStep {
            source.readInt()
            return CameraStep
        }
        override fun newArray(size: Int): Array<CameraStep?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
}
