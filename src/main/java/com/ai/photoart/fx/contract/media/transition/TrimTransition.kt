/*
 * The config is typed Parcelable; VideoSelectToTrimTransition narrows it to VideoTrimConfig.
 */
package com.ai.photoart.fx.contract.media.transition

import android.os.Parcelable

/**
 * 流向裁剪（时长）步骤的转换，携带裁剪配置。
 */
interface TrimTransition {
    val config: Parcelable
}
