/*
 * Chain data implementing this exposes photoPath and must also be Parcelable.
 */
package com.ai.photoart.fx.contract.media.capability

import com.ai.photoart.fx.contract.chain.ChainData

/**
 * 产出一张图片的步骤输出：图片文件路径。
 */
interface PhotoSourceProvider : ChainData {
    val photoPath: String
}
