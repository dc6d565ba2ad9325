/*
 * Error raised when a request gets a normal response that carries no usable result. It keeps the
 * full API response, and its message joins the result code, a decoded string and the error
 * message.
 */
package com.ai.photoart.fx.exception.network;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.exception.BaseAppException;
import com.ai.photoart.fx.StringDecoder;

import app.api.model.ApiResponse;

/**
 * 请求得到正常响应但 没有正常结果的时候
 *
 */
public class ApiBaseResponseException extends BaseAppException {

    @NonNull
    private final ApiResponse<?> response;

    public ApiBaseResponseException(@NonNull ApiResponse<?> response) {
        super(response.getResultCode() + StringDecoder.decode("", "")
                + response.getErrorMessage());
        this.response = response;
    }

    @NonNull
    public ApiResponse<?> getResponse() {
        return response;
    }

    /**
     * True only for a successful response whose payload is null.
     */
    public boolean isEmptyBody() {
        return response.isSuccess() && response.getPayload() == null;
    }
}
