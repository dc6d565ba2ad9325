/*
 * Separates a refusal that a missing sign-in may cause from a plain unauthorized one, so callers
 * can catch each; its arguments pass straight to the parent.
 */
package com.ai.photoart.fx.exception.business;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.ErrorCode;

/**
 * The server refused the request in a way a missing sign-in may cause; the caller may sign in again and retry.
 */
public class MaybeMissLoginException extends ErrorCodeBusinessException {

    public MaybeMissLoginException(@NonNull ErrorCode errorCode, @Nullable String message,
                @Nullable Throwable cause) {
        super(errorCode, message, cause);
    }
}
