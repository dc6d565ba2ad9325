/*
 * Parcelable settings for one media analysis pass, covering crop shape and grid, detection mode,
 * the allowed face count, when auto-complete fires, and two face-analysis flags. @Parcelize
 * generates the Parcel code, so a config can travel inside an Intent or Bundle. The companion
 * presets build fixed configurations for the different capture scenarios. They differ mainly in
 * crop ratio, face count rule and auto-complete trigger, and every preset sets titleResId to 0.
 */
package com.ai.photoart.fx.contract.media.config

import android.os.Parcelable

import androidx.annotation.StringRes

import com.ai.photoart.fx.StringDecoder

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

import annotations.EntryPoint

/**
 * 媒体分析配置：裁剪、人脸检测与后续动作。
 */
@Keep
@Parcelize
data class AnalyzeConfig(
    /** 裁剪比例。 */
    val cropRatio: Float,
    /** 是否显示裁剪网格。 */
    val showCropGrid: Boolean,
    /** 检测模式。 */
    val detectionMode: DetectionMode,
    /** 人脸数量约束。 */
    val faceCountRule: FaceCountRule,
    /** 自动完成的触发时机。 */
    val autoCompleteTrigger: AutoCompleteTrigger,
    /** 是否需要精准人脸分析。 */
    val requiresFacePrecisionAnalysis: Boolean,
    /** 是否允许命中人脸分析缓存后短路。 */
    val allowFaceCacheShortCircuit: Boolean,
    /** 标题文案资源 id。 */
    @StringRes val titleResId: Int,
    /** 分析标签。 */
    val analyticsTag: String
) : Parcelable {
    /**
     * Each preset builds a new instance on every call; because this is a data class, a caller can
     * derive a variant with copy(), for example singleFace().copy(titleResId = someId).
     */
    companion object {
        /**
         * The only preset using PlaceholderCenter detection; the 5:8 crop gives 0.625, faces are
         * unbounded and cropping stays manual.
         */
        @JvmStatic
        @EntryPoint
        fun centerPlaceholder(): AnalyzeConfig = AnalyzeConfig(
            cropRatio = 5f / 8f,
            showCropGrid = false,
            detectionMode = DetectionMode.PlaceholderCenter,
            faceCountRule = FaceCountRule.Unbounded,
            autoCompleteTrigger = AutoCompleteTrigger.ManualCrop,
            requiresFacePrecisionAnalysis = false,
            allowFaceCacheShortCircuit = false,
            titleResId = 0,
            analyticsTag = StringDecoder.decode("", "")
        )

        /**
         * The 4:5 crop evaluates to 0.8, and exactly one face must be found before the manual crop
         * step.
         */
        @JvmStatic
        @EntryPoint
        fun singleBody(): AnalyzeConfig = AnalyzeConfig(
            cropRatio = 4f / 5f,
            showCropGrid = false,
            detectionMode = DetectionMode.Detect,
            faceCountRule = FaceCountRule.Exact(count = 1),
            autoCompleteTrigger = AutoCompleteTrigger.ManualCrop,
            requiresFacePrecisionAnalysis = false,
            allowFaceCacheShortCircuit = false,
            titleResId = 0,
            analyticsTag = StringDecoder.decode("", "")
        )

        /**
         * The 3:4 crop gives 0.75; exactly two faces are required, and auto-complete fires before
         * the bounds filter runs.
         */
        @JvmStatic
        @EntryPoint
        fun coupleBody(): AnalyzeConfig = AnalyzeConfig(
            cropRatio = 3f / 4f,
            showCropGrid = false,
            detectionMode = DetectionMode.Detect,
            faceCountRule = FaceCountRule.Exact(count = 2),
            autoCompleteTrigger = AutoCompleteTrigger.BeforeBoundsFilter,
            requiresFacePrecisionAnalysis = false,
            allowFaceCacheShortCircuit = false,
            titleResId = 0,
            analyticsTag = StringDecoder.decode("", "")
        )

        /**
         * The number argument defaults to 3 and goes to AtLeast unchanged, so groupBody(5)
         * requires five or more faces.
         */
        @JvmStatic
        @EntryPoint
        fun groupBody(number: Int = 3): AnalyzeConfig = AnalyzeConfig(
            cropRatio = 3f / 4f,
            showCropGrid = false,
            detectionMode = DetectionMode.Detect,
            faceCountRule = FaceCountRule.AtLeast(min = number),
            autoCompleteTrigger = AutoCompleteTrigger.BeforeBoundsFilter,
            requiresFacePrecisionAnalysis = false,
            allowFaceCacheShortCircuit = false,
            titleResId = 0,
            analyticsTag = StringDecoder.decode("", "")
        )

        /**
         * No face count limit applies, and unlike coupleBody and groupBody, auto-complete waits
         * until after the bounds filter.
         */
        @JvmStatic
        @EntryPoint
        fun bodyWithFace(): AnalyzeConfig = AnalyzeConfig(
            cropRatio = 3f / 4f,
            showCropGrid = false,
            detectionMode = DetectionMode.Detect,
            faceCountRule = FaceCountRule.Unbounded,
            autoCompleteTrigger = AutoCompleteTrigger.AfterBoundsFilter,
            requiresFacePrecisionAnalysis = false,
            allowFaceCacheShortCircuit = false,
            titleResId = 0,
            analyticsTag = StringDecoder.decode("", "")
        )

        /**
         * The only preset that shows the crop grid and enables both precision face analysis and
         * the cache short-circuit; it needs at least one face.
         */
        @JvmStatic
        @EntryPoint
        fun singleFace(): AnalyzeConfig = AnalyzeConfig(
            cropRatio = 3f / 4f,
            showCropGrid = true,
            detectionMode = DetectionMode.Detect,
            faceCountRule = FaceCountRule.AtLeast(min = 1),
            autoCompleteTrigger = AutoCompleteTrigger.ManualCrop,
            requiresFacePrecisionAnalysis = true,
            allowFaceCacheShortCircuit = true,
            titleResId = 0,
            analyticsTag = StringDecoder.decode("", "")
        )

        /**
         * Matches centerPlaceholder field for field except that it runs real detection instead of
         * PlaceholderCenter.
         */
        @JvmStatic
        @EntryPoint
        fun bodyNoFace(): AnalyzeConfig = AnalyzeConfig(
            cropRatio = 5f / 8f,
            showCropGrid = false,
            detectionMode = DetectionMode.Detect,
            faceCountRule = FaceCountRule.Unbounded,
            autoCompleteTrigger = AutoCompleteTrigger.ManualCrop,
            requiresFacePrecisionAnalysis = false,
            allowFaceCacheShortCircuit = false,
            titleResId = 0,
            analyticsTag = StringDecoder.decode("", "")
        )
    }
}
