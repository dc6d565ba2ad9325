/*
 * Maps server result codes and HTTP codes to named errors. Each constant keeps one code, and wrap
 * searches values() for a match, with unmatched codes falling back to UNKNOWN.
 */
package com.ai.photoart.fx.beans;

import androidx.annotation.NonNull;

/**
 * Errors the app tells the user about. Those the server reports carry its result/HTTP code
 * (see network.ExceptionConverter); the app's own have code 0.
 */
public enum ErrorCode {
    /**
     * Code 0 marks errors raised in the app; wrap never returns any of them except UNKNOWN.
     */
    UNKNOWN(0),
    INVALID_INPUT(0),
    INVALID_DATA_RESPONSE(0),
    NULL_DATA_RESPONSE(0),
    UNKNOWN_RESPONSE_CODE(0),
    UNKNOWN_HTTP_EXCEPTION(0),
    UNKNOWN_NETWORK_EXCEPTION(0),
    NETWORK_IO_EXCEPTION(0),
    NO_SUPPORT_BUSINESS(0),
    UPLOAD_FAILED(0),
    TASK_NOT_FOUND(0),
    TASK_NOT_FOUND_WHEN_DELETE(0),
    UNAUTHORIZED(401),
    FORBIDDEN(429),
    ILLEGAL_PARAMETERS(451),
    INSUFFICIENT_CREDIT(452),
    ILLEGAL_PURCHASE(454),
    ILLEGAL_ACCESS(455),
    NO_FACE(411),
    MANY_FACE(412),
    CARTOON_FACE(422),
    UNCLEAR_FACE(423),
    ILLEGAL_TEMPLATE(424),
    POOR_RESOLUTION(425),
    POOR_FILE_SIZE(426),
    COMMON_ERROR(1400),
    PROHIBITED_CONTENT(1403),
    TARGET_NO_FACE(4111),
    FACE_DETECTED(0),
    CONTENT_VIOLATION(0),
    VIDEO_REVIEW_FAILED(0),
    VIDEO_TOO_LONG(0),
    VIDEO_RESOLUTION_EXCEEDED(0),
    ACCOUNT_RESTRICTED(0),
    AUDIO_ONLY_NOT_SUPPORTED(0),
    GENERATION_FAILED(0);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The error the server's code stands for; UNKNOWN for any other code. */
    @NonNull
    public static ErrorCode wrap(int code) {
        // Zero is skipped, so wrap(0) gives UNKNOWN without scanning. Example: wrap(452) gives
        // INSUFFICIENT_CREDIT, and wrap(500) gives UNKNOWN.
        if (code != 0) {
            // Scans every constant in turn; the nonzero codes are unique, so the first match is
            // the only one.
            for (ErrorCode errorCode : values()) {
                if (errorCode.code == code) {
                    return errorCode;
                }
            }
        }
        return UNKNOWN;
    }
}
