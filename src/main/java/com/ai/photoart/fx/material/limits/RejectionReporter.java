/*
 * Reports size-check rejections to analytics through AnalyticsUtils.logStringEvent. logRejection
 * turns a DimensionMismatch into a flat string array through buildRejectionParams, which chooses
 * by kind among aspect ratio, pixel length and pixel area. logRejectionDetail builds its arguments
 * inline for a RangeLimiter OutOfRange result, passing its millisecond values as strings.
 */
package com.ai.photoart.fx.material.limits;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;

/**
 * 素材拒绝结果埋点。
 * <p>
 * 把 {@link DimensionChecker.DimensionCheckResult.DimensionMismatch} 的类型映射为
 * 事件参数并上报。
 */
public final class RejectionReporter {

    private RejectionReporter() {
    }

    @NonNull
    private static String[] buildRejectionParams(
            @NonNull DimensionChecker.DimensionCheckResult.DimensionMismatch rej) {
        MediaDimensionLimits limits = rej.getLimits();

        // Each known kind yields ten strings as decoded-string and value pairs: a fixed first
        // pair, then actual, expected, and that kind's minimum and maximum limits. Only the limits
        // for the matching kind are read.
        switch (rej.getKind()) {
            case ASPECT_RATIO:
                return new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), String.valueOf(rej.getActual()),
                        StringDecoder.decode("", ""), String.valueOf(rej.getExpected()),
                        StringDecoder.decode("", ""), String.valueOf(limits.getAspectRatioMin()),
                        StringDecoder.decode("", ""), String.valueOf(limits.getAspectRatioMax())
                };
            case PIXEL_LENGTH:
                return new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), String.valueOf(rej.getActual()),
                        StringDecoder.decode("", ""), String.valueOf(rej.getExpected()),
                        StringDecoder.decode("", ""), String.valueOf(limits.getPixelLengthMin()),
                        StringDecoder.decode("", ""), String.valueOf(limits.getPixelLengthMax())
                };
            case PIXEL_AREA:
                return new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), String.valueOf(rej.getActual()),
                        StringDecoder.decode("", ""), String.valueOf(rej.getExpected()),
                        StringDecoder.decode("", ""), String.valueOf(limits.getPixelAreaMin()),
                        StringDecoder.decode("", ""), String.valueOf(limits.getPixelAreaMax())
                };
            // Any other kind sends a single fixed pair and no measured values.
            default:
                return new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        }
    }

    public static void logRejection(@NonNull String evtId,
                                    @NonNull DimensionChecker.DimensionCheckResult.DimensionMismatch rej) {
        // The array is passed whole as the event's parameter list.
        AnalyticsUtils.logStringEvent(evtId, buildRejectionParams(rej));
    }

    /**
     * 上报区间越界拒绝事件，参数由本方法拼装。
     */
    public static void logRejectionDetail(@NonNull String evtId,
                                          @NonNull RangeLimiter.RangeResult.OutOfRange rej) {
        // Eight strings: a fixed pair, then actual, exclusive maximum and exclusive minimum
        // milliseconds, each after its own decoded string. Maximum comes before minimum in this
        // order.
        AnalyticsUtils.logStringEvent(evtId,
                StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), String.valueOf(rej.getActualMs()),
                StringDecoder.decode("", ""), String.valueOf(rej.getMaxExclusiveMs()),
                StringDecoder.decode("", ""), String.valueOf(rej.getMinExclusiveMs()));
    }
}
