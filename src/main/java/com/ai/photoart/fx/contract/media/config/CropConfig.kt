/*
 * Holds the aspect-ratio choices offered for cropping, each pairing a float value with a display
 * label, and is Parcelable so it can be passed between Android components. The companion factories
 * build the preset lists; every label comes from StringDecoder.decode.
 */
package com.ai.photoart.fx.contract.media.config

import android.os.Parcelable
import com.ai.photoart.fx.StringDecoder
import kotlinx.parcelize.Parcelize

/**
 * 裁剪配置
 *
 * @property aspectRatioOptions 可选宽高比列表
 */
@Parcelize
data class CropConfig(
    val aspectRatioOptions: List<AspectRatio>
) : Parcelable {

    /**
     * 宽高比选项
     *
     * @property value 宽高比数值
     * @property label 显示标签
     */
    @Parcelize
    data class AspectRatio(
        val value: Float,
        val label: String
    ) : Parcelable

    /**
     * Each call builds a new list of five options, kept in the order written. The normal() values
     * all stay at or below 1.0, while bodyCustom() also includes 1.5 and 1.3333334.
     */
    companion object {
        /** 常规裁剪比例 */
        @JvmStatic
        fun normal(): CropConfig = CropConfig(
            aspectRatioOptions = listOf(
                AspectRatio(0.6666667f, StringDecoder.decode("", "")),
                AspectRatio(0.75f, StringDecoder.decode("", "")),
                AspectRatio(0.8f, StringDecoder.decode("", "")),
                AspectRatio(1.0f, StringDecoder.decode("", "")),
                AspectRatio(0.5625f, StringDecoder.decode("", ""))
            )
        )

        /** 身体自定义裁剪比例 */
        @JvmStatic
        fun bodyCustom(): CropConfig = CropConfig(
            aspectRatioOptions = listOf(
                AspectRatio(0.6666667f, StringDecoder.decode("", "")),
                AspectRatio(1.5f, StringDecoder.decode("", "")),
                AspectRatio(0.75f, StringDecoder.decode("", "")),
                AspectRatio(1.3333334f, StringDecoder.decode("", "")),
                AspectRatio(1.0f, StringDecoder.decode("", ""))
            )
        )
    }
}
