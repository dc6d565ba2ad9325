/*
 * Groups the image, video and audio limits for Seedance multi-reference input under the Gson keys
 * image, video and audio, and carries them between Android components as a Parcelable. The
 * to...Config methods split these limits into picker, selection and trimming configs, each built
 * with positional arguments, while defaults() supplies the built-in values.
 */
package com.ai.photoart.fx.material.limits

import android.os.Parcel
import android.os.Parcelable

import com.ai.photoart.fx.StringDecoder
import com.ai.photoart.fx.contract.media.config.AudioSelectConfig
import com.ai.photoart.fx.contract.media.config.AudioTrimConfig
import com.ai.photoart.fx.contract.media.config.PickerConfig
import com.ai.photoart.fx.contract.media.config.VideoSelectConfig
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig
import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

/**
 * Seedance 多参系列输入参数限制聚合模型。
 */
@Keep
data class SeedanceMultiRefLimits(
    @SerializedName("image")
    val image: ImageLimits,
    @SerializedName("video")
    val video: VideoLimits,
    @SerializedName("audio")
    val audio: AudioLimits,
) : Parcelable {

    /**
     * The image picker gets the full image dimension limits and the per-file size cap; maxCount is
     * not passed.
     */
    fun toPickerConfig(): PickerConfig {
        return PickerConfig(
            image.dimensions,
            image.maxSizeBytes
        )
    }

    /**
     * Only the aspect-ratio bounds are copied into a fresh MediaDimensionLimits; the video pixel
     * length and area limits travel through toVideoTrimConfig instead. Arguments are positional,
     * so their order must follow the VideoSelectConfig constructor.
     */
    fun toVideoSelectConfig(): VideoSelectConfig {
        return VideoSelectConfig(
            MediaDimensionLimits(
                aspectRatioMin = video.dimensions.aspectRatioMin,
                aspectRatioMax = video.dimensions.aspectRatioMax
            ),
            0L,
            video.singleDurationMinMs,
            0L
        )
    }

    /**
     * Passes the maximum duration before the minimum, then size, then the four pixel bounds.
     * Swapping two Long or two Int arguments still compiles, so the order must be checked against
     * VideoTrimConfig.
     */
    fun toVideoTrimConfig(): VideoTrimConfig {
        return VideoTrimConfig(
            video.singleDurationMaxMs,
            video.singleDurationMinMs,
            video.maxSizeBytes,
            video.dimensions.pixelLengthMin,
            video.dimensions.pixelLengthMax,
            video.dimensions.pixelAreaMin,
            video.dimensions.pixelAreaMax
        )
    }

    /**
     * As in the video selection config, the minimum single duration sits between two literal
     * zeros.
     */
    fun toAudioSelectConfig(): AudioSelectConfig {
        return AudioSelectConfig(
            0L,
            audio.singleDurationMinMs,
            0L
        )
    }

    /**
     * Audio trimming gets its duration range, maximum first, and the per-file size cap.
     */
    fun toAudioTrimConfig(): AudioTrimConfig {
        return AudioTrimConfig(
            audio.singleDurationMaxMs,
            audio.singleDurationMinMs,
            audio.maxSizeBytes
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each child writes its fields in sequence with no tags, so this order must match the reads in
     * CREATOR.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        image.writeToParcel(dest, flags)
        video.writeToParcel(dest, flags)
        audio.writeToParcel(dest, flags)
    }

    /**
     * Interleaves StringDecoder.decode results with the toString output of the three nested
     * objects and closes with a parenthesis.
     */
    override fun toString(): String {
        return buildString {
            append(StringDecoder.decode("", ""))
            append(image)
            append(StringDecoder.decode("", ""))
            append(video)
            append(StringDecoder.decode("", ""))
            append(audio)
            append(")")
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SeedanceMultiRefLimits> {
            override fun createFromParcel(parcel: Parcel): SeedanceMultiRefLimits {
                // Kotlin evaluates these arguments left to right, so image, video and audio are
                // read in the order writeToParcel wrote them.
                return SeedanceMultiRefLimits(
                    ImageLimits.CREATOR.createFromParcel(parcel),
                    VideoLimits.CREATOR.createFromParcel(parcel),
                    AudioLimits.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<SeedanceMultiRefLimits?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Seedance 多参默认的素材输入限制。
         */
        @JvmStatic
        fun defaults(): SeedanceMultiRefLimits {
            // Sizes are Long: 30, 50 and 15 MiB are 31,457,280, 52,428,800 and 15,728,640 bytes.
            // The aspect bounds 0.4 and 2.5 are reciprocals, so portrait and landscape get the
            // same range. For video and audio the total duration cap equals the single maximum, so
            // one 15-second clip fills the whole total.
            return SeedanceMultiRefLimits(
                image = ImageLimits(
                    maxCount = 9,
                    maxSizeBytes = 30L * 1024 * 1024,
                    dimensions = MediaDimensionLimits(
                        aspectRatioMin = 0.4f,
                        aspectRatioMax = 2.5f,
                        pixelLengthMin = 300,
                        pixelLengthMax = 6000
                    )
                ),
                video = VideoLimits(
                    maxCount = 3,
                    maxTotalDurationMs = 15000,
                    singleDurationMinMs = 2000,
                    singleDurationMaxMs = 15000,
                    maxSizeBytes = 50L * 1024 * 1024,
                    fpsMin = 24,
                    fpsMax = 60,
                    dimensions = MediaDimensionLimits(
                        aspectRatioMin = 0.4f,
                        aspectRatioMax = 2.5f,
                        pixelLengthMin = 300,
                        pixelLengthMax = 6000,
                        pixelAreaMin = 409_600L,
                        pixelAreaMax = 927_408L
                    )
                ),
                audio = AudioLimits(
                    maxCount = 3,
                    maxTotalDurationMs = 15000,
                    singleDurationMinMs = 2000,
                    singleDurationMaxMs = 15000,
                    maxSizeBytes = 15L * 1024 * 1024
                )
            )
        }
    }
}
