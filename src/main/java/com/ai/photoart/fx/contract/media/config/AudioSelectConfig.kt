package com.ai.photoart.fx.contract.media.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 音频选择配置
 *
 * 选择音频时的各项限制条件。
 *
 * @property maxSizeBytes 文件大小上限（字节），0 表示不限制
 * @property minDurationMs 音频时长下限（毫秒），0 表示不限制
 * @property maxDurationMs 音频时长上限（毫秒），0 表示不限制
 */
@Parcelize
data class AudioSelectConfig(
    val maxSizeBytes: Long = 0L,
    val minDurationMs: Long = 0L,
    val maxDurationMs: Long = 0L
) : Parcelable {

    companion object {
        /** 无限制 */
        @JvmStatic
        fun unconstrained(): AudioSelectConfig = AudioSelectConfig()
    }
}
