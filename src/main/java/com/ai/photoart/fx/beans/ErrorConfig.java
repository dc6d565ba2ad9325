/*
 * Turns failure information into UI strings. An ErrorCode selects an ErrorDisplay, a pair of title
 * and description string resources. Raw task-error messages, API error codes and asset reject
 * reason codes are first translated into an ErrorCode. Every table is static and filled once in
 * the static initializer, so lookups need no setup. getDisplayByTaskError and
 * getDisplayByAssetReject both funnel through getDisplay, which owns the fallback to the generic
 * failure strings, so no display lookup returns null.
 */
package com.ai.photoart.fx.beans;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Centralized error mapping configuration.
 * <p>
 * This class maintains:
 * 1. Mapping from [ErrorCode] to UI display resources ([ErrorDisplay])
 * 2. Mapping from error message strings (from tasks/assets) to [ErrorCode]
 * 3. API error code to [ErrorCode] mapping
 */
public final class ErrorConfig {

    /**
     * Only this API code is translated further; getErrorCodeByApiError maps every other code to
     * UNKNOWN.
     */
    private static final int ERROR_CODE_GENERATION_FAILED = 1451;

    /**
     * Immutable pair of string resource ids, title and description, that the displaying screen
     * resolves into text itself.
     */
    public static final class ErrorDisplay {
        @StringRes
        public final int title;
        @StringRes
        public final int desc;

        public ErrorDisplay(@StringRes int title, @StringRes int desc) {
            this.title = title;
            this.desc = desc;
        }
    }

    /**
     * Returned for null codes and for codes with no DISPLAY_MAP entry, UNKNOWN among them.
     */
    private static final ErrorDisplay DEFAULT_DISPLAY = new ErrorDisplay(
            R.string.result_failed_title,
            R.string.result_failed_desc
    );

    /**
     * EnumMap keyed by ErrorCode; a code never put here falls through to DEFAULT_DISPLAY in
     * getDisplay.
     */
    private static final Map<ErrorCode, ErrorDisplay> DISPLAY_MAP = new EnumMap<>(ErrorCode.class);
    /**
     * Keys are matched by exact String equality in getErrorCodeByTaskError; a put with a key equal
     * to an earlier one replaces that entry.
     */
    private static final Map<String, ErrorCode> TASK_ERROR_MAP = new HashMap<>();
    /**
     * Keyed by asset reject reason code and read only through getDisplayByAssetReject and
     * hasAssetRejectMapping.
     */
    private static final Map<String, ErrorCode> ASSET_REJECT_MAP = new HashMap<>();

    static {
        DISPLAY_MAP.put(
                ErrorCode.PROHIBITED_CONTENT,
                new ErrorDisplay(
                        R.string.result_prohibited_content_title,
                        R.string.result_prohibited_content_desc
                )
        );
        DISPLAY_MAP.put(
                ErrorCode.NO_FACE,
                new ErrorDisplay(
                        R.string.result_no_face_detected_title,
                        R.string.result_no_face_detected_desc
                )
        );
        // From here on the entries share the generic error title and differ only in description;
        // only prohibited content and no face carry their own titles.
        DISPLAY_MAP.put(
                ErrorCode.FACE_DETECTED,
                new ErrorDisplay(
                        R.string.result_error_title,
                        R.string.result_face_detected_desc
                )
        );
        DISPLAY_MAP.put(
                ErrorCode.CONTENT_VIOLATION,
                new ErrorDisplay(
                        R.string.result_error_title,
                        R.string.result_content_violation_desc
                )
        );
        DISPLAY_MAP.put(
                ErrorCode.VIDEO_REVIEW_FAILED,
                new ErrorDisplay(
                        R.string.result_error_title,
                        R.string.result_video_review_failed_desc
                )
        );
        DISPLAY_MAP.put(
                ErrorCode.VIDEO_TOO_LONG,
                new ErrorDisplay(
                        R.string.result_error_title,
                        R.string.result_video_too_long_desc
                )
        );
        DISPLAY_MAP.put(
                ErrorCode.VIDEO_RESOLUTION_EXCEEDED,
                new ErrorDisplay(
                        R.string.result_error_title,
                        R.string.result_video_resolution_exceeded_desc
                )
        );
        DISPLAY_MAP.put(
                ErrorCode.ACCOUNT_RESTRICTED,
                new ErrorDisplay(
                        R.string.result_error_title,
                        R.string.result_account_restricted_desc
                )
        );
        DISPLAY_MAP.put(
                ErrorCode.AUDIO_ONLY_NOT_SUPPORTED,
                new ErrorDisplay(
                        R.string.result_error_title,
                        R.string.result_audio_only_not_supported_desc
                )
        );
        DISPLAY_MAP.put(
                ErrorCode.GENERATION_FAILED,
                new ErrorDisplay(
                        R.string.result_error_title,
                        R.string.result_generation_failed_desc
                )
        );

        // Each message key points to a code that has a DISPLAY_MAP entry above, so a matched
        // message resolves through getErrorCodeByTaskError and then getDisplay to specific
        // strings.
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.PROHIBITED_CONTENT);
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.NO_FACE);
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.FACE_DETECTED);
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.CONTENT_VIOLATION);
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.VIDEO_REVIEW_FAILED);
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.VIDEO_TOO_LONG);
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.VIDEO_RESOLUTION_EXCEEDED);
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.ACCOUNT_RESTRICTED);
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.AUDIO_ONLY_NOT_SUPPORTED);
        TASK_ERROR_MAP.put(StringDecoder.decode("", ""), ErrorCode.GENERATION_FAILED);
    }

    private ErrorConfig() {
    }

    /**
     * Null and unmapped codes both yield DEFAULT_DISPLAY, so the result is never null.
     */
    @NonNull
    public static ErrorDisplay getDisplay(@Nullable ErrorCode errorCode) {
        if (errorCode == null) {
            return DEFAULT_DISPLAY;
        }
        ErrorDisplay display = DISPLAY_MAP.get(errorCode);
        return display != null ? display : DEFAULT_DISPLAY;
    }

    /**
     * A reason code with no entry gives a null ErrorCode, which getDisplay turns into the default
     * display.
     */
    @NonNull
    public static ErrorDisplay getDisplayByAssetReject(@Nullable String rejectReasonCode) {
        if (rejectReasonCode == null) {
            return DEFAULT_DISPLAY;
        }
        ErrorCode errorCode = ASSET_REJECT_MAP.get(rejectReasonCode);
        return getDisplay(errorCode);
    }

    /**
     * HashMap.get accepts null, so a null or unmatched message needs no check here; it gives a
     * null code and so the default display.
     */
    @NonNull
    public static ErrorDisplay getDisplayByTaskError(@Nullable String errorMessage) {
        ErrorCode errorCode = getErrorCodeByTaskError(errorMessage);
        return getDisplay(errorCode);
    }

    /**
     * Code 1451 with a matched message returns that message's code, and with an unmatched or null
     * message returns GENERATION_FAILED. Any other code returns UNKNOWN whatever msg holds, so
     * (1451, unmatched) gives GENERATION_FAILED and (500, anything) gives UNKNOWN.
     */
    @NonNull
    public static ErrorCode getErrorCodeByApiError(int code, @Nullable String msg) {
        if (code == ERROR_CODE_GENERATION_FAILED) {
            ErrorCode errorCode = getErrorCodeByTaskError(msg);
            return errorCode != null ? errorCode : ErrorCode.GENERATION_FAILED;
        }
        return ErrorCode.UNKNOWN;
    }

    /**
     * Exact, case-sensitive match; returns null when nothing matches, so callers must handle null
     * as getDisplay does.
     */
    @Nullable
    public static ErrorCode getErrorCodeByTaskError(@Nullable String taskError) {
        return TASK_ERROR_MAP.get(taskError);
    }

    /**
     * True only for a non-null code that has an entry; a null code returns false without touching
     * the map.
     */
    public static boolean hasAssetRejectMapping(@Nullable String rejectReasonCode) {
        return rejectReasonCode != null && ASSET_REJECT_MAP.containsKey(rejectReasonCode);
    }
}
