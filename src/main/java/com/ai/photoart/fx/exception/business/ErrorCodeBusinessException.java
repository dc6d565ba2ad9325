/*
 * Business exception carrying a non-null ErrorCode beside the message and optional cause.
 * BannedRequestException, MaybeMissLoginException and UnauthorizedException add only their own
 * types.
 */
package com.ai.photoart.fx.exception.business;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.exception.BaseAppException;

/**
 * A failure the app shows to the user by its {@link ErrorCode}.
 */
public class ErrorCodeBusinessException extends BaseAppException {

    /**
     * Set once in either constructor and never changed, so getErrorCode returns what the thrower
     * gave.
     */
    @NonNull
    private final ErrorCode errorCode;

    public ErrorCodeBusinessException(@NonNull ErrorCode errorCode, @Nullable String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCodeBusinessException(@NonNull ErrorCode errorCode, @Nullable String message,
                                      @Nullable Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @NonNull
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
