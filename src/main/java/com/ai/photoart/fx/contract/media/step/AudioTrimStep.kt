/*
 * Defines the chain step that sends an audio Uri with a trim config to AudioTrimActivity and gets
 * back a trimmed audio path. Input and Output carry the data across the chain as parcels, and each
 * writes and reads its fields in one fixed order. The step object itself parcels as a single
 * marker int and always restores to the same singleton. afterAudioSelect joins the step to the
 * preceding audio selection through a transition that holds the trim config.
 */
package com.ai.photoart.fx.contract.media.step

import kotlinx.parcelize.parcelableCreator
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.ai.photoart.fx.contract.chain.ChainData
import com.ai.photoart.fx.contract.chain.ChainSegment
import com.ai.photoart.fx.contract.chain.ChainStep
import com.ai.photoart.fx.contract.media.capability.AudioSourceProvider
import com.ai.photoart.fx.contract.media.config.AudioTrimConfig
import com.ai.photoart.fx.contract.media.transition.AudioSelectToTrimTransition
import com.ai.photoart.fx.ui.custom.basic.AudioTrimActivity

import androidx.annotation.Keep

/**
 * 音频裁剪
 *
 * Input： audioUri + AudioTrimConfig + businessType
 * Output: audioPath + businessType
 */
@Keep
object AudioTrimStep : ChainStep<AudioTrimStep.Input, AudioTrimStep.Output>() {
    @Keep
    data class Input(
        val audioUri: Uri,
        val config: AudioTrimConfig,
        val businessType: String
    ) : ChainData {
        override fun describeContents(): Int = 0
        /**
         * Fields are written as uri, config, businessType, and createFromParcel must read them in
         * this same order. The config is written inline without a class header, so it is read back
         * through its own creator.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(audioUri, flags)
            config.writeToParcel(dest, flags)
            dest.writeString(businessType)
        }

        /**
         * Naming the companion CREATOR gives Input the static CREATOR field that Android looks up
         * when it unparcels. A null Uri or businessType read here throws on the !! assertion.
         */
        companion object CREATOR : Parcelable.Creator<Input> {
            override fun createFromParcel(source: Parcel): Input = Input(
                audioUri = source.readParcelable(Input::class.java.classLoader)!!,
                config = parcelableCreator<AudioTrimConfig>().createFromParcel(source),
                businessType = source.readString()!!
            )

            override fun newArray(size: Int): Array<Input?> = arrayOfNulls(size)
        }
    }

    @Keep
    data class Output(
        override val audioPath: String,
        val businessType: String
    ) : AudioSourceProvider {
        override fun describeContents(): Int = 0
        /**
         * The path is written before businessType, matching the read order below.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(audioPath)
            dest.writeString(businessType)
        }

        companion object CREATOR : Parcelable.Creator<Output> {
            override fun createFromParcel(source: Parcel): Output = Output(
                audioPath = source.readString()!!,
                businessType = source.readString()!!
            )

            override fun newArray(size: Int): Array<Output?> = arrayOfNulls(size)

        }
    }

    override fun inputClass(): Class<Input> = Input::class.java
    override fun outputClass(): Class<Output> = Output::class.java
    override fun targetActivityClass(): Class<AudioTrimActivity> = AudioTrimActivity::class.java

    @JvmField
    val CREATOR: Parcelable.Creator<AudioTrimStep> = object : Parcelable.Creator<AudioTrimStep> {
        override fun createFromParcel(source: Parcel): AudioTrimStep {
            source.readInt()
            return AudioTrimStep
        }
        override fun newArray(size: Int): Array<AudioTrimStep?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmStatic
    fun afterAudioSelect(config: AudioTrimConfig): ChainSegment<AudioSelectStep.Output, Input, Output> =
        ChainSegment(AudioSelectToTrimTransition(config), AudioTrimStep)
}
