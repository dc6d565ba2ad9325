/*
 * Bundles a prompt, reference media paths, output settings and optional UTM tag for one generation
 * request.
 */
package com.ai.photoart.fx.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes every constructor property; all have defaults.
 */
@Parcelize
data class ChatToGenerateModel(
    /** 提示词文本 */
    var prompt: String = "",
    /** 参考图片路径列表 */
    var imagePaths: List<String> = mutableListOf(),
    /** 参考视频路径列表 */
    var videoPaths: List<String> = mutableListOf(),
    /** 参考音频路径列表 */
    var audioPaths: List<String> = mutableListOf(),
    /** 生成设置 */
    var outputConfig: OutputConfig = OutputConfig(),
    /** UTM 参数 */
    var utmTag: String? = null
) : Parcelable
