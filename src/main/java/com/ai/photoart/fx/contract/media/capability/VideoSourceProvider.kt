/*
 * Chain data implementing this exposes videoPath and must also be Parcelable.
 */
package com.ai.photoart.fx.contract.media.capability

import com.ai.photoart.fx.contract.chain.ChainData

/**
 * 产出一段视频的步骤输出：视频文件路径。
 */
interface VideoSourceProvider : ChainData {
    val videoPath: String
}
