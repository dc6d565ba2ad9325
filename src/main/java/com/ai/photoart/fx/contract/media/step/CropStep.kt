/*
 * Defines the chain step that sends a photo path with a crop config to PhotoCropActivity and gets
 * back the cropped photo path. Input and Output move between screens as parcels whose fields are
 * written and read in one fixed order. afterPicker links the step behind a picker through a
 * transition that carries the config, and extractConfig later reads that config back from a built
 * chain node. The step object parcels as a marker int and always restores to its singleton, which
 * keeps the identity check in extractConfig valid after unparceling.
 */
package com.ai.photoart.fx.contract.media.step

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import com.ai.photoart.fx.contract.chain.ChainBuilderNode
import com.ai.photoart.fx.contract.chain.ChainData
import com.ai.photoart.fx.contract.chain.ChainSegment
import com.ai.photoart.fx.contract.chain.ChainStep
import com.ai.photoart.fx.contract.media.capability.PhotoSourceProvider
import com.ai.photoart.fx.contract.media.config.CropConfig
import com.ai.photoart.fx.contract.media.transition.CropTransition
import com.ai.photoart.fx.contract.media.transition.PickerToCropTransition
import com.ai.photoart.fx.ui.photo.basic.PhotoCropActivity

import androidx.annotation.Keep

/**
 * 裁剪
 *
 * Input： photoPath + CropConfig + businessType
 * Output: photoPath + businessType
 */
@Keep
object CropStep : ChainStep<CropStep.Input, CropStep.Output>() {
    @Keep
    data class Input(
        val photoPath: String,
        val config: CropConfig,
        val businessType: String
    ) : ChainData {
        override fun describeContents(): Int = 0
        /**
         * Order is photoPath, config, businessType. The config is written inline with no class
         * header, so createFromParcel reads it with CropConfig's creator at the same position.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(photoPath)
            config.writeToParcel(dest, flags)
            dest.writeString(businessType)
        }

        companion object CREATOR : Parcelable.Creator<Input> {
            /**
             * Null strings in the parcel make the !! assertions throw instead of building an
             * Input.
             */
            override fun createFromParcel(source: Parcel): Input = Input(
                photoPath = source.readString()!!,
                config = parcelableCreator<CropConfig>().createFromParcel(source),
                businessType = source.readString()!!
            )

            override fun newArray(size: Int): Array<Input?> = arrayOfNulls(size)
        }
    }

    @Keep
    data class Output(
        override val photoPath: String,
        val businessType: String
    ) : PhotoSourceProvider {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(photoPath)
            dest.writeString(businessType)
        }

        companion object CREATOR : Parcelable.Creator<Output> {
            override fun createFromParcel(source: Parcel): Output = Output(
                photoPath = source.readString()!!,
                businessType = source.readString()!!
            )

            override fun newArray(size: Int): Array<Output?> = arrayOfNulls(size)
        }
    }

    /**
     * These return the Class objects for the generic Input and Output types, which erasure hides
     * at runtime.
     */
    override fun inputClass(): Class<Input> = Input::class.java
    override fun outputClass(): Class<Output> = Output::class.java
    override fun targetActivityClass(): Class<PhotoCropActivity> = PhotoCropActivity::class.java

    @JvmField
    val CREATOR: Parcelable.Creator<CropStep> = object : Parcelable.Creator<CropStep> {
        override fun createFromParcel(source: Parcel): CropStep {
            source.readInt()
            return CropStep
        }
        override fun newArray(size: Int): Array<CropStep?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmStatic
    fun afterPicker(config: CropConfig): ChainSegment<PickerOutput, Input, Output> =
        ChainSegment(PickerToCropTransition(config), CropStep)

    /**
     * 从链节点中提取 CropConfig。
     *
     * 仅当节点步骤为 CropStep 且转场为 CropTransition 时返回其配置，否则返回 null。
     */
    @JvmStatic
    fun extractConfig(node: ChainBuilderNode): CropConfig? {
        // A node for another step returns null before the cast is tried. For a CropStep node whose
        // transition is not a CropTransition, the as? cast gives null as well.
        if (node.step != CropStep) return null
        val transition = node.transition as? CropTransition
        return transition?.config
    }
}
