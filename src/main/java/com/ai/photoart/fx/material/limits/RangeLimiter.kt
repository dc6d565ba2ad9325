package com.ai.photoart.fx.material.limits

/**
 * 时间/数值范围限制工具。
 *
 * 约定：边界值本身视为在范围内；边界传 0 表示不限。
 */
object RangeLimiter {

    sealed class RangeResult {
        object InRange : RangeResult()
        /**
         * [actualMs] 实际时长毫秒。
         * [minExclusiveMs] 下界，0 表示不限。
         * [maxExclusiveMs] 上界，0 表示不限。
         */
        data class OutOfRange(
            val actualMs: Long,
            val minExclusiveMs: Long,
            val maxExclusiveMs: Long
        ) : RangeResult()
    }

    /**
     * 检查 [actualMs] 是否在 [minExclusiveMs, maxExclusiveMs] 范围内（含边界）。
     *
     * @param actualMs          实际时长（毫秒）
     * @param minExclusiveMs    下界；传 0 表示不限下界
     * @param maxExclusiveMs    上界；传 0 表示不限上界
     */
    @JvmStatic
    fun checkRange(
        actualMs: Long,
        minExclusiveMs: Long,
        maxExclusiveMs: Long
    ): RangeResult {
        if (minExclusiveMs > 0 && actualMs < minExclusiveMs)
            return RangeResult.OutOfRange(actualMs, minExclusiveMs, maxExclusiveMs)
        if (maxExclusiveMs > 0 && actualMs > maxExclusiveMs)
            return RangeResult.OutOfRange(actualMs, minExclusiveMs, maxExclusiveMs)
        return RangeResult.InRange
    }
}
