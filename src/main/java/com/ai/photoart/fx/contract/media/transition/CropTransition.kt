/*
 * Lets callers read the crop config; PickerToCropTransition supplies it through its constructor.
 */
package com.ai.photoart.fx.contract.media.transition

import com.ai.photoart.fx.contract.media.config.CropConfig

/**
 * 流向 CropStep 的转换，携带裁剪配置。
 */
interface CropTransition {
    val config: CropConfig
}
