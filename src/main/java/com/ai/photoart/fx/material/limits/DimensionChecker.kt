/*
 * Checks a picture's width and height against MediaDimensionLimits and returns either Match or the
 * first limit broken, with the actual value and the edge it crossed. The checks run in a fixed
 * order (ratio, then side length, then area), so a picture that fails both ratio and area reports
 * only the ratio.
 */
package com.ai.photoart.fx.material.limits

/**
 * 尺寸限制检查：依次检查宽高比、边长（短边不小于下限、长边不大于上限）、像素面积。
 *
 * 约定同 [RangeLimiter]：边界值本身视为在范围内；边界传 0 表示不限。
 */
object DimensionChecker {

    enum class DimensionKind {
        ASPECT_RATIO,
        PIXEL_LENGTH,
        PIXEL_AREA
    }

    sealed class DimensionCheckResult {
        object Match : DimensionCheckResult()

        /**
         * [kind] 不满足的限制；[actual] 实际值；[expected] 被越过的边界；[limits] 所用限制。
         */
        data class DimensionMismatch(
            val kind: DimensionKind,
            val actual: Double,
            val expected: Double,
            val limits: MediaDimensionLimits
        ) : DimensionCheckResult()
    }

    @JvmStatic
    fun check(widthPx: Int, heightPx: Int, limits: MediaDimensionLimits): DimensionCheckResult {
        // An unknown or zero size is not judged and passes.
        if (widthPx <= 0 || heightPx <= 0) return DimensionCheckResult.Match
        val ratio = widthPx.toDouble() / heightPx
        // 1000x3000 gives a ratio of 0.333; with aspectRatioMin 0.5 the result is ASPECT_RATIO,
        // actual 0.333, expected 0.5. Negative limits count as no limit, just like 0.
        if (limits.aspectRatioMin > 0f && ratio < limits.aspectRatioMin) {
            return mismatch(DimensionKind.ASPECT_RATIO, ratio, limits.aspectRatioMin.toDouble(), limits)
        }
        if (limits.aspectRatioMax > 0f && ratio > limits.aspectRatioMax) {
            return mismatch(DimensionKind.ASPECT_RATIO, ratio, limits.aspectRatioMax.toDouble(), limits)
        }
        // Length limits ignore orientation: 800x600 and 600x800 both test 600 against the minimum
        // and 800 against the maximum.
        val shortSide = minOf(widthPx, heightPx)
        val longSide = maxOf(widthPx, heightPx)
        if (limits.pixelLengthMin > 0 && shortSide < limits.pixelLengthMin) {
            return mismatch(DimensionKind.PIXEL_LENGTH, shortSide.toDouble(), limits.pixelLengthMin.toDouble(), limits)
        }
        if (limits.pixelLengthMax > 0 && longSide > limits.pixelLengthMax) {
            return mismatch(DimensionKind.PIXEL_LENGTH, longSide.toDouble(), limits.pixelLengthMax.toDouble(), limits)
        }
        // Longs keep large areas exact: 50000x50000 is 2.5 billion, beyond the range of Int.
        val area = widthPx.toLong() * heightPx.toLong()
        if (limits.pixelAreaMin > 0L && area < limits.pixelAreaMin) {
            return mismatch(DimensionKind.PIXEL_AREA, area.toDouble(), limits.pixelAreaMin.toDouble(), limits)
        }
        if (limits.pixelAreaMax > 0L && area > limits.pixelAreaMax) {
            return mismatch(DimensionKind.PIXEL_AREA, area.toDouble(), limits.pixelAreaMax.toDouble(), limits)
        }
        return DimensionCheckResult.Match
    }

    private fun mismatch(kind: DimensionKind, actual: Double, expected: Double, limits: MediaDimensionLimits) =
        DimensionCheckResult.DimensionMismatch(kind, actual, expected, limits)
}
