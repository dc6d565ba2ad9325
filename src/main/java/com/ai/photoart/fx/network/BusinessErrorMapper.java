/*
 * Converts network-layer and API-response exceptions into ErrorCodeBusinessException values
 * carrying an ErrorCode, and logs an analytics event for each conversion. Network exceptions are
 * split into I/O, HTTP and other. HTTP failures also log the request URL, status and any parsed
 * error body. API response exceptions are split by whether the body was missing or empty. Anything
 * else falls to the generic mapper, which keeps the original throwable's message. Each returned
 * exception wraps the input as its cause.
 */
package com.ai.photoart.fx.network;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.exception.network.ApiBaseResponseException;
import com.ai.photoart.fx.exception.network.ApiNullResponseException;
import com.ai.photoart.fx.exception.network.NetworkHttpException;
import com.ai.photoart.fx.exception.network.NetworkIOException;
import com.ai.photoart.fx.exception.network.NetworkRequestException;
import com.ai.photoart.fx.StringDecoder;

import app.api.model.ApiResponse;

/**
 * 业务错误映射器
 * 
 * <p>负责将网络层异常映射为业务层异常。</p>
 */
public class BusinessErrorMapper {
    
    private static final String LOG_TAG = StringDecoder.decode("", "");
    
    /**
     * 将网络层异常转换为业务层异常
     * 
     * @param exception 网络层异常
     * @return 业务层异常
     */
    @NonNull
    public static ErrorCodeBusinessException mapNetworkException(@NonNull NetworkRequestException exception) {
        // Logged before classification, so every network failure records its message whatever
        // branch follows.
        AnalyticsUtils.logEventValue(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), exception.getMessage());

        // Checked in this order, so an exception matching neither subclass ends in
        // UNKNOWN_NETWORK_EXCEPTION.
        if (exception instanceof NetworkIOException) {
            // Network I/O exception
            return new ErrorCodeBusinessException(
                ErrorCode.NETWORK_IO_EXCEPTION,
                StringDecoder.decode("", "") + exception.getMessage(),
                exception
            );
        } else if (exception instanceof NetworkHttpException) {
            // HTTP exception
            NetworkHttpException httpException = (NetworkHttpException) exception;
            int httpCode = httpException.getHttpCode();
            String requestUrl = httpException.getRequestUrl();
            String httpMessage = httpException.getHttpMessage();
            // Defaults kept when there is no parsed error body: the event then reports result code
            // "0" and a null API message.
            int resultCode = 0;
            String apiErrorMessage = null;
            ApiResponse<Void> errorBody = httpException.getErrorBody();
            if (errorBody != null) {
                resultCode = errorBody.getResultCode();
                apiErrorMessage = errorBody.getErrorMessage();
            }
            // Every value goes in as a string. For example, a 503 response with a body holding
            // result code 1002 logs "503" and "1002".
            AnalyticsUtils.logStringEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), requestUrl,
                    StringDecoder.decode("", ""), String.valueOf(httpCode),
                    StringDecoder.decode("", ""), httpMessage,
                    StringDecoder.decode("", ""), String.valueOf(resultCode),
                    StringDecoder.decode("", ""), apiErrorMessage);

            // Every HTTP status, client or server, maps to the same code; the status detail
            // survives only in the analytics event and in the wrapped cause.
            return new ErrorCodeBusinessException(
                ErrorCode.UNKNOWN_HTTP_EXCEPTION,
                StringDecoder.decode("", "") + exception.getMessage(),
                exception
            );
        } else {
            // Unknown network exception
            return new ErrorCodeBusinessException(
                ErrorCode.UNKNOWN_NETWORK_EXCEPTION,
                StringDecoder.decode("", "") + exception.getMessage(),
                exception
            );
        }
    }
    
    /**
     * 将API响应异常转换为业务层异常
     * 
     * @param exception API响应异常
     * @return 业务层异常
     */
    @NonNull
    public static ErrorCodeBusinessException mapApiResponseException(@NonNull ApiBaseResponseException exception) {
        // getResponse() must be non-null here, because both getters are called on it without a
        // check.
        int resultCode = exception.getResponse().getResultCode();
        String errorMessage = exception.getResponse().getErrorMessage();
        // Start with the basic event
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), String.valueOf(resultCode),
                StringDecoder.decode("", ""), errorMessage,
                StringDecoder.decode("", ""), String.valueOf(exception.isEmptyBody()));

        // An explicit ApiNullResponseException and any other response exception flagged with an
        // empty body take the same path. This path logs a second, separate event before returning
        // NULL_DATA_RESPONSE.
        if (exception instanceof ApiNullResponseException || exception.isEmptyBody()) {
            AnalyticsUtils.logStringEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), String.valueOf(resultCode),
                    StringDecoder.decode("", ""), errorMessage,
                    StringDecoder.decode("", ""), String.valueOf(exception.isEmptyBody()));

            return new ErrorCodeBusinessException(
                    ErrorCode.NULL_DATA_RESPONSE,
                    StringDecoder.decode("", ""),
                    exception
            );
        } else {
            // String concatenation turns a null error message into "null". For example, result
            // code 1001 with message "expired" yields the prefix, "1001", the separator and then
            // "expired".
            return new ErrorCodeBusinessException(
                    ErrorCode.UNKNOWN_RESPONSE_CODE,
                    StringDecoder.decode("", "") + resultCode + StringDecoder.decode("", "") + errorMessage,
                    exception
            );
        }

    }
    
    /**
     * 将通用异常转换为业务层异常
     * 
     * @param throwable 通用异常
     * @return 业务层异常
     */
    @NonNull
    public static ErrorCodeBusinessException mapUnknownException(@NonNull Throwable throwable) {
        // The simple class name is logged so different throwable types can be told apart even when
        // their messages are null.
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), throwable.getClass().getSimpleName(),
                StringDecoder.decode("", ""), throwable.getMessage());
        // The message passes through unchanged and may be null.
        return new ErrorCodeBusinessException(
            ErrorCode.UNKNOWN,
            throwable.getMessage(),
            throwable
        );
    }
}
