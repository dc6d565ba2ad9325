package com.ai.photoart.fx.contract.media.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 自动完成触发器
 *
 * 可穷举的触发时机，可跨进程传递。
 */
sealed interface AutoCompleteTrigger : Parcelable {

    /** 在边界过滤之前触发 */
    @Parcelize
    data object BeforeBoundsFilter : AutoCompleteTrigger

    /** 在边界过滤之后触发 */
    @Parcelize
    data object AfterBoundsFilter : AutoCompleteTrigger

    /** 手动裁剪时触发 */
    @Parcelize
    data object ManualCrop : AutoCompleteTrigger
}
