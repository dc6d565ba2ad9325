/*
 * Chain data implementing this exposes audioPath and must also be Parcelable.
 */
package com.ai.photoart.fx.contract.media.capability

import com.ai.photoart.fx.contract.chain.ChainData

/**
 * 产出一段音频的步骤输出：音频文件路径。
 */
interface AudioSourceProvider : ChainData {
    val audioPath: String
}
