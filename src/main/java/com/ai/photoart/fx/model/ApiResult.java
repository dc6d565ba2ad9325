/*
 * Immutable outcome of an API call that holds either data or an ErrorCode. The private constructor
 * leaves the two static factories as the only way to build one, and each factory sets one field
 * and leaves the other null.
 */
package com.ai.photoart.fx.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.ErrorCode;

public class ApiResult<T> {
    @Nullable
    private final T data;
    @Nullable
    private final ErrorCode errorCode;

    private ApiResult(@Nullable ErrorCode errorCode, @Nullable T data) {
        this.errorCode = errorCode;
        this.data = data;
    }


    public static <T> ApiResult<T> failure(@NonNull ErrorCode errorCode) {
        return new ApiResult<>(errorCode, null);
    }

    public static <T> ApiResult<T> success(@NonNull T data) {
        return new ApiResult<>(null, data);
    }


    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
