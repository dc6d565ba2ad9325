/*
 * Defines the video-selection chain step: VideoSelectStep names VideoSelectActivity as its screen
 * and declares its own nested Input and Output as the data types that flow in and out. Input
 * bundles a business type with a VideoSelectConfig that defaults to unconstrained(), and Output
 * returns the chosen video as a Uri plus the business type. Each class writes its fields to a
 * Parcel, and its creator reads them back in the same order. The step object itself is a
 * singleton, so it round-trips as a single marker int.
 */
package com.ai.photoart.fx.contract.media.step

import kotlinx.parcelize.parcelableCreator
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.ai.photoart.fx.contract.chain.ChainData
import com.ai.photoart.fx.contract.chain.ChainStep
import com.ai.photoart.fx.contract.media.config.VideoSelectConfig
import com.ai.photoart.fx.ui.custom.basic.VideoSelectActivity
import androidx.annotation.Keep
import exposed.ExposedConstructor

@Keep
object VideoSelectStep : ChainStep<VideoSelectStep.Input, VideoSelectStep.Output>() {
    override fun inputClass(): Class<Input> {
        return Input::class.java
    }

    override fun outputClass(): Class<Output> {
        return Output::class.java
    }

    override fun targetActivityClass(): Class<VideoSelectActivity> {
        return VideoSelectActivity::class.java
    }

    @Keep
    data class Input @ExposedConstructor constructor(
            val businessType: String,
            val config: VideoSelectConfig = VideoSelectConfig.unconstrained()
    ) : ChainData {
        /**
         * Gives Java callers a one-argument constructor, because Kotlin default parameter values
         * are not visible from Java without an overload.
         */
        @ExposedConstructor
        constructor(businessType: String) :
                this(businessType, VideoSelectConfig.unconstrained())

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(businessType)
            config.writeToParcel(dest, flags)
        }
        class VideoSelectInputCreator : Parcelable.Creator<Input> {
            override fun createFromParcel(parcel: Parcel): Input {
                // writeToParcel wrote the config inline, so its creator, found through
                // kotlinx.parcelize, reads from the same parcel right after the business type.
                return Input(parcel.readString()!!,
                        parcelableCreator<VideoSelectConfig>().createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Input?> {
                return arrayOfNulls(size)
            }
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Input> = VideoSelectInputCreator()
        }
    }

    @Keep
    data class Output(
            val videoUri: Uri,
            val businessType: String
    ) : ChainData {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable records the Uri's class before its data, which is why
            // createFromParcel uses readParcelable with a class loader instead of reading fields
            // directly.
            dest.writeParcelable(videoUri, flags)
            dest.writeString(businessType)
        }

        class VideoSelectOutputCreator : Parcelable.Creator<Output> {
            override fun createFromParcel(parcel: Parcel): Output {
                return Output(parcel.readParcelable<Uri>(Output::class.java.classLoader)!!,
                        parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Output?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Output> = VideoSelectOutputCreator()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<VideoSelectStep> = VideoSelectStepCreator()

    class VideoSelectStepCreator : Parcelable.Creator<VideoSelectStep> {
        override fun createFromParcel(parcel: Parcel): VideoSelectStep {
            // Consumes the marker int and returns the singleton itself, so unparcelling never
            // makes a second VideoSelectStep.
            parcel.readInt()
            return VideoSelectStep
        }

        override fun newArray(size: Int): Array<VideoSelectStep?> {
            return arrayOfNulls(size)
        }
    }
}
