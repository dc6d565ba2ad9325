/*
 * Variant of the base response error for responses that come back without a usable result.
 */
package com.ai.photoart.fx.exception.network;

import androidx.annotation.NonNull;

import app.api.model.ApiResponse;

/**
 * 请求得到正常响应但 没有正常结果的时候
 *
 */
public class ApiNullResponseException extends ApiBaseResponseException {

    public ApiNullResponseException(@NonNull ApiResponse<?> response) {
        super(response);
    }
}
