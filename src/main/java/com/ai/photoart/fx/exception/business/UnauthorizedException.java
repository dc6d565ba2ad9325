/*
 * Gives a not-signed-in refusal its own type, caught apart from MaybeMissLoginException; the error
 * code, message and cause pass straight to the parent.
 */
package com.ai.photoart.fx.exception.business;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.ErrorCode;

/**
 * The server refused the request as not signed in; the caller signs in again and retries.
 */
public class UnauthorizedException extends ErrorCodeBusinessException {

    public UnauthorizedException(@NonNull ErrorCode errorCode, @Nullable String message,
                @Nullable Throwable cause) {
        super(errorCode, message, cause);
    }
}
