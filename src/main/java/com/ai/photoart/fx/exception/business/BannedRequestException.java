/*
 * Gives a forbidden request its own type so callers can catch it apart from other error-code
 * failures; it only passes its arguments on.
 */
package com.ai.photoart.fx.exception.business;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.ErrorCode;

/**
 * The server forbade the request.
 */
public class BannedRequestException extends ErrorCodeBusinessException {

    public BannedRequestException(@NonNull ErrorCode errorCode, @Nullable String message,
                @Nullable Throwable cause) {
        super(errorCode, message, cause);
    }
}
