/*
 * Scales a width and height by one shared factor so the result meets optional length and area
 * bounds and an optional long-side cap, then floors each side to an optional step. The two thin
 * wrappers only pick the steps and delegate to fitDimensionsWithSteps. That function rounds the
 * limits to the steps, turns them into a lower and an upper scale bound, clamps one scale between
 * them and rounds the sides. The object holds no state, so calls are independent.
 */
package com.ai.photoart.fx.material.limits

import kotlin.math.roundToInt
import kotlin.math.sqrt

object DimensionFitter {

    /**
     * 宽高均不限步长。
     */
    @JvmStatic
    fun fitDimensions(
        widthPx: Int,
        heightPx: Int,
        limits: MediaDimensionLimits,
        safetyMaxLongSide: Int
    ): PixelSize {
        return fitDimensionsWithSteps(widthPx, heightPx, limits, safetyMaxLongSide)
    }

    /**
     * 宽度按给定步长对齐，高度不限步长。
     */
    @JvmStatic
    fun fitDimensionsWithWidthStep(
        widthPx: Int,
        heightPx: Int,
        limits: MediaDimensionLimits,
        safetyMaxLongSide: Int,
        widthStepPx: Int
    ): PixelSize {
        return fitDimensionsWithSteps(
            widthPx = widthPx,
            heightPx = heightPx,
            limits = limits,
            safetyMaxLongSide = safetyMaxLongSide,
            widthStepPx = widthStepPx,
            heightStepPx = 1
        )
    }

    /**
     * 按尺寸限制与安全长边上限等比缩放，并把宽高分别向下对齐到给定步长。
     */
    @JvmStatic
    @JvmOverloads
    fun fitDimensionsWithSteps(
        widthPx: Int,
        heightPx: Int,
        limits: MediaDimensionLimits,
        safetyMaxLongSide: Int,
        widthStepPx: Int = 1,
        heightStepPx: Int = 1
    ): PixelSize {
        // Non-positive input skips every limit and returns each side raised to at least 1, e.g.
        // 0x500 gives 1x500.
        if (widthPx <= 0 || heightPx <= 0) {
            return PixelSize(widthPx.coerceAtLeast(1), heightPx.coerceAtLeast(1))
        }

        val safeWidthStepPx = widthStepPx.coerceAtLeast(1)
        val safeHeightStepPx = heightStepPx.coerceAtLeast(1)
        val shortSide = minOf(widthPx, heightPx).toDouble()
        val longSide = maxOf(widthPx, heightPx).toDouble()
        // Area is multiplied in Double so a large width times height cannot overflow Int.
        val input = widthPx.toDouble() * heightPx.toDouble()
        // The minimum length applies to the short side and the maximum to the long side, so each
        // limit is rounded with the step of the axis it lands on; for a square the width step
        // rounds the minimum and the height step the maximum.
        val minSideStepPx = if (widthPx <= heightPx) safeWidthStepPx else safeHeightStepPx
        val maxSideStepPx = if (widthPx <= heightPx) safeHeightStepPx else safeWidthStepPx
        val areaStepPx = safeWidthStepPx.toLong() * safeHeightStepPx.toLong()
        // A limit of zero or below turns that bound off; minimums round up and maximums round
        // down, e.g. pixelLengthMin 300 with step 16 becomes 304.
        val effectivePixelLengthMinPx = if (limits.pixelLengthMin > 0) {
            roundUpToMultiple(limits.pixelLengthMin, minSideStepPx)
        } else {
            0
        }
        val effectivePixelLengthMaxPx = if (limits.pixelLengthMax > 0) {
            roundDownToMultiple(limits.pixelLengthMax, maxSideStepPx)
        } else {
            0
        }
        val effectivePixelAreaMinPx = if (limits.pixelAreaMin > 0L) {
            roundUpToMultipleLong(limits.pixelAreaMin, areaStepPx)
        } else {
            0L
        }
        val effectivePixelAreaMaxPx = if (limits.pixelAreaMax > 0L) {
            roundDownToMultipleLong(limits.pixelAreaMax, areaStepPx)
        } else {
            0L
        }
        // Scaling by s multiplies the area by s squared, hence the square roots for the area
        // bounds.
        var minScale = 0.0
        if (effectivePixelLengthMinPx > 0) {
            minScale = maxOf(minScale, effectivePixelLengthMinPx.toDouble() / shortSide)
        }
        if (effectivePixelAreaMinPx > 0L) {
            minScale = maxOf(minScale, sqrt(effectivePixelAreaMinPx.toDouble() / input))
        }

        var maxScale = Double.POSITIVE_INFINITY
        if (effectivePixelLengthMaxPx > 0) {
            maxScale = minOf(maxScale, effectivePixelLengthMaxPx.toDouble() / longSide)
        }
        if (effectivePixelAreaMaxPx > 0L) {
            maxScale = minOf(maxScale, sqrt(effectivePixelAreaMaxPx.toDouble() / input))
        }
        // 未指定安全长边时，上限为原尺寸（不放大）
        val safetyScale = if (safetyMaxLongSide > 0) {
            safetyMaxLongSide.toDouble() / longSide
        } else {
            1.0
        }

        // Minimums win over the caps. With 4000x3000, the default video limits and no safety side,
        // minScale is about 0.185 and maxScale 0.278, so scale is 0.278 and the sides become
        // 1112x834.
        val scale = maxOf(minScale, minOf(maxScale, safetyScale))
        // roundToInt can give 0 for a very small scale, so each side is raised to 1.
        val fittedWidth = (widthPx.toDouble() * scale).roundToInt().coerceAtLeast(1)
        val fittedHeight = (heightPx.toDouble() * scale).roundToInt().coerceAtLeast(1)
        // Integer division floors, e.g. a fitted width of 1112 with step 16 becomes 1104.
        val alignedWidth = if (safeWidthStepPx > 1) {
            (fittedWidth / safeWidthStepPx) * safeWidthStepPx
        } else {
            fittedWidth
        }
        val alignedHeight = if (safeHeightStepPx > 1) {
            (fittedHeight / safeHeightStepPx) * safeHeightStepPx
        } else {
            fittedHeight
        }

        // A side smaller than its step floors to 0 and is returned as 1, which is not a multiple
        // of the step.
        return PixelSize(
            widthPx = alignedWidth.coerceAtLeast(1),
            heightPx = alignedHeight.coerceAtLeast(1)
        )
    }

    private fun roundDownToMultiple(value: Int, step: Int): Int {
        return if (step > 1) (value / step) * step else value
    }

    private fun roundDownToMultipleLong(value: Long, step: Long): Long {
        return if (step > 1L) (value / step) * step else value
    }

    private fun roundUpToMultiple(value: Int, step: Int): Int {
        if (step <= 1) {
            return value
        }
        // Adding step minus 1 before dividing pushes any remainder up to the next multiple; a step
        // of 1 or less returns the value unchanged.
        return ((value + step - 1) / step) * step
    }

    private fun roundUpToMultipleLong(value: Long, step: Long): Long {
        if (step <= 1L) {
            return value
        }
        return ((value + step - 1L) / step) * step
    }
}
