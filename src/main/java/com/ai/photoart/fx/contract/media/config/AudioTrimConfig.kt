package com.ai.photoart.fx.contract.media.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 音频裁剪配置
 *
 * 裁剪流程的各项约束参数。
 *
 * @property maxDurationMs 时长上限（毫秒）
 * @property minDurationMs 时长下限（毫秒）
 * @property maxSizeBytes 产物文件大小上限（字节）
 */
@Parcelize
data class AudioTrimConfig @JvmOverloads constructor(
    val maxDurationMs: Long,
    val minDurationMs: Long = 0L,
    val maxSizeBytes: Long = 0L
) : Parcelable
