/*
 * Checks media references (images, videos, audio) against a limits object and reports at most one
 * problem as a LimitViolation wrapped in ValidationResult.Invalid. Every public entry point first
 * runs checkItem on each item, which tests that item's duration, file size, dimensions and frame
 * rate. validateAppended and validateBatch then also check how many items of each type there are
 * and the summed duration of each type. Checks run in a fixed order and stop at the first failure,
 * so callers learn only the earliest violation found.
 */
package app.multiref

import annotations.EntryPoint
import com.ai.photoart.fx.StringDecoder
import com.ai.photoart.fx.material.limits.DimensionChecker
import com.ai.photoart.fx.material.limits.MediaDimensionLimits
import com.ai.photoart.fx.material.limits.RangeLimiter
import com.ai.photoart.fx.material.limits.SeedanceMultiRefLimits
import com.ai.photoart.fx.model.MediaType
import com.ai.photoart.fx.model.MultiRefItem

object MultiRefValidator {

    // Extra allowance added to the configured duration maxima
    private const val TOLERANCE_MS = 250L

    /**
     * Each subclass carries the measured value and the bounds it was compared against, so a caller
     * can build a message without rereading the limits.
     */
    sealed class LimitViolation {
        data class CountViolation(
            val mediaType: MediaType,
            val count: Int,
            val max: Int
        ) : LimitViolation()

        data class FileSizeViolation(
            val fileSize: Long,
            val maxSize: Long,
            val type: MediaType
        ) : LimitViolation()

        data class DurationViolation(
            val actual: Long,
            val min: Long,
            val max: Long,
            val type: MediaType
        ) : LimitViolation()

        data class TotalDurationViolation(
            val type: MediaType,
            val total: Long,
            val max: Long
        ) : LimitViolation()

        data class DimensionViolation(
            val width: Int,
            val height: Int,
            val min: Int,
            val max: Int,
            val type: MediaType
        ) : LimitViolation()

        data class AspectRatioViolation(
            val ratio: Float,
            val min: Float,
            val max: Float,
            val type: MediaType
        ) : LimitViolation()

        data class PixelAreaViolation(
            val area: Long,
            val min: Long,
            val max: Long,
            val type: MediaType
        ) : LimitViolation()

        data class FpsViolation(
            val actual: Int,
            val min: Int,
            val max: Int
        ) : LimitViolation()

        data class MissingDurationViolation(
            val type: MediaType,
            val message: String
        ) : LimitViolation()
    }

    sealed class ValidationResult {
        object Valid : ValidationResult()
        data class Invalid(val violation: LimitViolation) : ValidationResult()
    }

    /**
     * Exhaustive over MediaType, so adding a new media type fails compilation here until a count
     * limit is chosen for it.
     */
    private fun maxCountFor(
        mediaType: MediaType,
        limits: SeedanceMultiRefLimits
    ): Int = when (mediaType) {
        MediaType.IMAGE -> limits.image.maxCount
        MediaType.VIDEO -> limits.video.maxCount
        MediaType.AUDIO -> limits.audio.maxCount
    }

    /**
     * IMAGE returns 0, which callers treat as "no total-duration limit", so images are never
     * summed.
     */
    private fun maxTotalDurationFor(
        mediaType: MediaType,
        limits: SeedanceMultiRefLimits
    ): Long = when (mediaType) {
        MediaType.IMAGE -> 0L
        MediaType.VIDEO -> limits.video.maxTotalDurationMs + TOLERANCE_MS
        MediaType.AUDIO -> limits.audio.maxTotalDurationMs + TOLERANCE_MS
    }

    /**
     * Returns the first violation for one item or null; it looks only at the item, never at counts
     * or totals.
     */
    private fun checkItem(
        item: MultiRefItem,
        limits: SeedanceMultiRefLimits
    ): LimitViolation? {
        return when (item.mediaType) {
            MediaType.IMAGE -> {
                checkFileSize(item, limits.image.maxSizeBytes, MediaType.IMAGE)
                    ?: checkDimensions(item, limits.image.dimensions, MediaType.IMAGE)
            }
            MediaType.VIDEO -> {
                // A zero duration is reported before the range check runs, because RangeLimiter
                // would otherwise judge a missing value as a real length.
                if (item.durationMs == 0L) {
                    return LimitViolation.MissingDurationViolation(MediaType.VIDEO, StringDecoder.decode("", ""))
                }
                val durationResult = RangeLimiter.checkRange(
                    item.durationMs,
                    limits.video.singleDurationMinMs,
                    limits.video.singleDurationMaxMs + TOLERANCE_MS
                )
                if (durationResult is RangeLimiter.RangeResult.OutOfRange) {
                    return LimitViolation.DurationViolation(
                        durationResult.actualMs,
                        durationResult.minExclusiveMs,
                        durationResult.maxExclusiveMs,
                        MediaType.VIDEO
                    )
                }
                // The elvis chain stops at the first non-null result, so a too-large file hides
                // any dimension or fps problem on the same item.
                checkFileSize(item, limits.video.maxSizeBytes, MediaType.VIDEO)
                    ?: checkDimensions(item, limits.video.dimensions, MediaType.VIDEO)
                    ?: checkFps(item.fps, limits.video.fpsMin, limits.video.fpsMax)
            }
            MediaType.AUDIO -> {
                if (item.durationMs == 0L) {
                    return LimitViolation.MissingDurationViolation(MediaType.AUDIO, StringDecoder.decode("", ""))
                }
                // Unlike video, audio tests file size before the duration range, so an item
                // failing both reports FileSizeViolation.
                checkFileSize(item, limits.audio.maxSizeBytes, MediaType.AUDIO)
                    ?: run {
                        val audioDuration = RangeLimiter.checkRange(
                            item.durationMs,
                            limits.audio.singleDurationMinMs,
                            limits.audio.singleDurationMaxMs + TOLERANCE_MS
                        )
                        if (audioDuration is RangeLimiter.RangeResult.OutOfRange) {
                            LimitViolation.DurationViolation(
                                audioDuration.actualMs, audioDuration.minExclusiveMs,
                                audioDuration.maxExclusiveMs, MediaType.AUDIO
                            )
                        } else null
                    }
            }
        }
    }

    private fun checkDimensions(
        item: MultiRefItem,
        limits: MediaDimensionLimits,
        type: MediaType
    ): LimitViolation? {
        // Width or height of 0 skips all dimension checks and counts as passing.
        if (item.widthPx == 0 || item.heightPx == 0) return null
        val result = DimensionChecker.check(item.widthPx, item.heightPx, limits)
        if (result is DimensionChecker.DimensionCheckResult.DimensionMismatch) {
            return when (result.kind) {
                // The ratio is recomputed here as width/height in floating point; 1920x1080 gives
                // about 1.78.
                DimensionChecker.DimensionKind.ASPECT_RATIO -> LimitViolation.AspectRatioViolation(
                    item.widthPx.toFloat() / item.heightPx,
                    limits.aspectRatioMin,
                    limits.aspectRatioMax,
                    type
                )
                DimensionChecker.DimensionKind.PIXEL_LENGTH -> LimitViolation.DimensionViolation(
                    item.widthPx,
                    item.heightPx,
                    limits.pixelLengthMin,
                    limits.pixelLengthMax,
                    type
                )
                // Both sides are widened to Long before multiplying so large frames cannot
                // overflow Int; 50000x50000 gives 2,500,000,000.
                DimensionChecker.DimensionKind.PIXEL_AREA -> LimitViolation.PixelAreaViolation(
                    item.widthPx.toLong() * item.heightPx.toLong(),
                    limits.pixelAreaMin,
                    limits.pixelAreaMax,
                    type
                )
            }
        }
        return null
    }

    private fun checkFileSize(
        item: MultiRefItem,
        maxSizeBytes: Long,
        type: MediaType
    ): LimitViolation? {
        // A non-positive maximum turns the check off, and a file size of 0 or less skips it;
        // 6,000,000 against 5,000,000 bytes fails.
        if (maxSizeBytes > 0 && item.fileSizeBytes > 0 && item.fileSizeBytes > maxSizeBytes) {
            return LimitViolation.FileSizeViolation(
                item.fileSizeBytes,
                maxSizeBytes,
                type
            )
        }
        return null
    }

    private fun checkFps(actual: Int, min: Int, max: Int): LimitViolation? {
        // A missing or non-positive fps skips the check.
        if (actual <= 0) return null
        // Each bound applies only when positive, so min 0 with max 60 leaves only an upper bound;
        // 24 fps against min 25 fails.
        if ((min > 0 && actual < min) || (max > 0 && actual > max)) {
            return LimitViolation.FpsViolation(actual, min, max)
        }
        return null
    }

    @EntryPoint
    @JvmStatic
    fun validateAppended(
        item: MultiRefItem,
        existingItems: List<MultiRefItem>,
        limits: SeedanceMultiRefLimits
    ): ValidationResult {
        // Per-item checks come first, so an invalid item is reported even when the list is already
        // full.
        val itemViolation = checkItem(item, limits)
        if (itemViolation != null) return ValidationResult.Invalid(itemViolation)

        val currentCount = existingItems.count { it.mediaType == item.mediaType }
        val maxCount = maxCountFor(item.mediaType, limits)
        // The new item is counted as one more; with a maximum of 3, two existing videos pass and
        // three fail, and the violation reports the existing count 3.
        if (currentCount + 1 > maxCount) {
            return ValidationResult.Invalid(
                LimitViolation.CountViolation(item.mediaType, currentCount, maxCount)
            )
        }

        val maxTotal = maxTotalDurationFor(item.mediaType, limits)
        // Skipped for images (maxTotal 0); a positive item duration is required, though checkItem
        // has already rejected zero for video and audio.
        if (maxTotal > 0 && item.durationMs > 0) {
            val existingDuration = existingItems
                .filter { it.mediaType == item.mediaType }
                .sumOf { it.durationMs }
            // With a 15000 ms video total (15250 after tolerance), 10000 ms existing plus a 6000
            // ms item gives 16000 and fails.
            val total = existingDuration + item.durationMs
            if (total > maxTotal) {
                return ValidationResult.Invalid(
                    LimitViolation.TotalDurationViolation(item.mediaType, total, maxTotal)
                )
            }
        }

        return ValidationResult.Valid
    }

    @EntryPoint
    @JvmStatic
    fun validateBatch(
        items: List<MultiRefItem>,
        limits: SeedanceMultiRefLimits
    ): ValidationResult {
        // Every item passes checkItem before any count or total is looked at, so item problems
        // take priority over list-wide ones.
        for (item in items) {
            val violation = checkItem(item, limits)
            if (violation != null) return ValidationResult.Invalid(violation)
        }

        // Types are checked in MediaType declaration order, and the first type over its limit is
        // the one reported.
        for (type in MediaType.values()) {
            val count = items.count { it.mediaType == type }
            val maxCount = maxCountFor(type, limits)
            if (count > maxCount) {
                return ValidationResult.Invalid(
                    LimitViolation.CountViolation(type, count, maxCount)
                )
            }
        }

        // Only video and audio have total-duration limits; images are left out instead of relying
        // on their 0 maximum.
        for (type in listOf(MediaType.VIDEO, MediaType.AUDIO)) {
            val maxTotal = maxTotalDurationFor(type, limits)
            if (maxTotal > 0) {
                val total = items
                    .filter { it.mediaType == type }
                    .sumOf { it.durationMs }
                if (total > maxTotal) {
                    return ValidationResult.Invalid(
                        LimitViolation.TotalDurationViolation(type, total, maxTotal)
                    )
                }
            }
        }

        return ValidationResult.Valid
    }

    @EntryPoint
    @JvmStatic
    fun validateSingle(
        item: MultiRefItem,
        limits: SeedanceMultiRefLimits
    ): ValidationResult {
        val violation = checkItem(item, limits)
        return if (violation != null) ValidationResult.Invalid(violation) else ValidationResult.Valid
    }
}
