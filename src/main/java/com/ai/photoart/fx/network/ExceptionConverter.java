/*
 * Converts failures from backend calls into ErrorCodeBusinessException instances that carry an
 * ErrorCode, and logs analytics events along the way. toBusinessException handles transport
 * failures: I/O errors, HTTP error statuses (decided by the status and the result code in the
 * error body), and any other request failure as an unknown network error. fromApiResponse handles
 * responses that arrived but reported failure or had no payload, and it switches on the response's
 * result code. fromUnknown wraps any other throwable as ErrorCode.UNKNOWN. Every branch returns a
 * new exception that keeps the incoming one as its cause.
 */
package com.ai.photoart.fx.network;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.exception.business.BannedRequestException;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.exception.business.MaybeMissLoginException;
import com.ai.photoart.fx.exception.business.UnauthorizedException;
import com.ai.photoart.fx.exception.network.ApiBaseResponseException;
import com.ai.photoart.fx.exception.network.ApiNullResponseException;
import com.ai.photoart.fx.exception.network.NetworkHttpException;
import com.ai.photoart.fx.exception.network.NetworkIOException;
import com.ai.photoart.fx.exception.network.NetworkRequestException;

import app.api.model.ApiResponse;

import java.util.Objects;

/**
 * 异常转换：
 * 网络相关的异常、业务相关的异常
 */
public class ExceptionConverter {
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * The HTTP 400 branch compares these with the error body's message through Objects.equals.
     * Only an exact match selects TASK_NOT_FOUND or TASK_NOT_FOUND_WHEN_DELETE, and the matched
     * constant becomes the exception text.
     */
    private static final String taskNotFoundMessage = StringDecoder.decode("", "");
    private static final String taskNotFoundWhenDeleteMessage = StringDecoder.decode("", "");


    /**
     * Subtypes are checked in order. NetworkIOException comes first, then NetworkHttpException,
     * and any other NetworkRequestException ends as UNKNOWN_NETWORK_EXCEPTION. The incoming
     * message is logged before any branching.
     */
    @NonNull
    public static ErrorCodeBusinessException toBusinessException(@NonNull NetworkRequestException e) {
        AnalyticsUtils.logEventValue(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), e.getMessage());
        if (e instanceof NetworkIOException) {
            return new ErrorCodeBusinessException(ErrorCode.NETWORK_IO_EXCEPTION, StringDecoder.decode("", "")
                    + e.getMessage(), e);
        } else if (e instanceof NetworkHttpException) {
            NetworkHttpException exception = (NetworkHttpException) e;
            int httpCode = exception.getHttpCode();
            String requestUrl = exception.getRequestUrl();
            String httpMessage = exception.getHttpMessage();
            ApiResponse<Void> errorBody = exception.getErrorBody();
            // With no error body, resultCode stays 0 and apiErrorMessage stays null. Since 0
            // matches none of the cases below, such a response is decided by the HTTP status
            // alone.
            int resultCode = 0;
            String apiErrorMessage = null;
            if (errorBody != null) {
                resultCode = errorBody.getResultCode();
                apiErrorMessage = errorBody.getErrorMessage();
            }
            AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), requestUrl,
                    StringDecoder.decode("", ""), String.valueOf(httpCode),
                    StringDecoder.decode("", ""), httpMessage,
                    StringDecoder.decode("", ""), String.valueOf(resultCode),
                    StringDecoder.decode("", ""), apiErrorMessage);

            // This switch returns only for 401, for 429 and for a recognized 400 task error. Every
            // other status, including an unmatched 400, goes on to the second switch.
            switch (httpCode) {
                case 400:
                    // resultCode can equal 400 only if errorBody was present, so errorBody is
                    // non-null inside this block. A 400 whose message matches neither constant has
                    // no case in the second switch and ends as UNKNOWN_HTTP_EXCEPTION.
                    if (resultCode == 400) {
                        if (Objects.equals(errorBody.getErrorMessage(), taskNotFoundMessage)) {
                            return new ErrorCodeBusinessException(ErrorCode.TASK_NOT_FOUND,
                                    taskNotFoundMessage, e);
                        }
                        if (Objects.equals(errorBody.getErrorMessage(), taskNotFoundWhenDeleteMessage)) {
                            return new ErrorCodeBusinessException(ErrorCode.TASK_NOT_FOUND_WHEN_DELETE,
                                    taskNotFoundWhenDeleteMessage, e);
                        }
                    }
                    break;
                case 401:
                    return new UnauthorizedException(ErrorCode.UNAUTHORIZED,
                            StringDecoder.decode("", ""), e);
                case 429:
                    return new BannedRequestException(ErrorCode.FORBIDDEN,
                            StringDecoder.decode("", ""), e);
                default:
                    break;
            }

            // Statuses 452, 454 and 455 are raised as MaybeMissLoginException rather than the base
            // type. For 1451, ErrorConfig picks the code from the status and the body's message,
            // and that message is appended to the text. A status with no case, such as 453, falls
            // through to UNKNOWN_HTTP_EXCEPTION.
            switch (httpCode) {
                case 451:
                    return new ErrorCodeBusinessException(ErrorCode.ILLEGAL_PARAMETERS,
                            StringDecoder.decode("", ""), e);
                case 452:
                    return new MaybeMissLoginException(ErrorCode.INSUFFICIENT_CREDIT,
                            StringDecoder.decode("", ""), e);
                case 1451:
                    return new ErrorCodeBusinessException(ErrorConfig.getErrorCodeByApiError(1451, apiErrorMessage),
                            StringDecoder.decode("", "")
                                    + apiErrorMessage, e);
                case 454:
                    return new MaybeMissLoginException(ErrorCode.ILLEGAL_PURCHASE,
                            StringDecoder.decode("", ""), e);
                case 455:
                    return new MaybeMissLoginException(ErrorCode.ILLEGAL_ACCESS,
                            StringDecoder.decode("", ""), e);
                default:
                    break;
            }

            // This line is reached only when neither switch returned. The same event is logged
            // again, and the original message is appended to the UNKNOWN_HTTP_EXCEPTION text.
            AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), requestUrl,
                    StringDecoder.decode("", ""), String.valueOf(httpCode),
                    StringDecoder.decode("", ""), httpMessage,
                    StringDecoder.decode("", ""), String.valueOf(resultCode),
                    StringDecoder.decode("", ""), apiErrorMessage);
            return new ErrorCodeBusinessException(ErrorCode.UNKNOWN_HTTP_EXCEPTION,
                    StringDecoder.decode("", "")
                            + e.getMessage(), e);
        } else {
            // This catches the plain NetworkRequestException that ResponseTransformers builds for
            // throwables that are neither IOException nor HttpException.
            return new ErrorCodeBusinessException(ErrorCode.UNKNOWN_NETWORK_EXCEPTION,
                    StringDecoder.decode("", "")
                            + e.getMessage(), e);
        }
    }


    @NonNull
    public static ErrorCodeBusinessException fromApiResponse(@NonNull ApiBaseResponseException e) {
        int resultCode = e.getResponse().getResultCode();
        String apiErrorMessage = e.getResponse().getErrorMessage();
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), String.valueOf(resultCode),
                StringDecoder.decode("", ""), apiErrorMessage,
                StringDecoder.decode("", ""), String.valueOf(e.isEmptyBody()));
        // Each listed result code maps to one fixed ErrorCode and a fixed message.
        switch (resultCode) {
            case 411:
                return new ErrorCodeBusinessException(ErrorCode.NO_FACE,
                        StringDecoder.decode("", ""), e);
            case 412:
                return new ErrorCodeBusinessException(ErrorCode.MANY_FACE,
                        StringDecoder.decode("", ""), e);
            case 422:
                return new ErrorCodeBusinessException(ErrorCode.CARTOON_FACE,
                        StringDecoder.decode("", ""),  e);
            case 423:
                return new ErrorCodeBusinessException(ErrorCode.UNCLEAR_FACE,
                        StringDecoder.decode("", ""), e);
            case 424:
                return new ErrorCodeBusinessException(ErrorCode.ILLEGAL_TEMPLATE,
                        StringDecoder.decode("", ""), e);
            case 425:
                return new ErrorCodeBusinessException(ErrorCode.POOR_RESOLUTION,
                        StringDecoder.decode("", ""), e);
            case 426:
                return new ErrorCodeBusinessException(ErrorCode.POOR_FILE_SIZE,
                        StringDecoder.decode("", ""), e);
            case 1400:
                return new ErrorCodeBusinessException(ErrorCode.COMMON_ERROR,
                        StringDecoder.decode("", ""), e);
            case 1403:
                return new ErrorCodeBusinessException(ErrorCode.PROHIBITED_CONTENT,
                        StringDecoder.decode("", ""), e);
            // As in the HTTP 1451 case, ErrorConfig chooses the code from the result code and the
            // server message, and the message is appended to the text.
            case 1451:
                return new ErrorCodeBusinessException(ErrorConfig.getErrorCodeByApiError(resultCode,apiErrorMessage) ,
                        StringDecoder.decode("", "") + apiErrorMessage,e);
            case 4111:
                return new ErrorCodeBusinessException(ErrorCode.TARGET_NO_FACE,
                        StringDecoder.decode("", ""), e);
            default:
                AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), String.valueOf(resultCode),
                        StringDecoder.decode("", ""), apiErrorMessage,
                        StringDecoder.decode("", ""), String.valueOf(e.isEmptyBody()));
                // ResponseTransformers raises ApiNullResponseException for a successful response
                // with a null payload. That exception, and any exception flagged as having an
                // empty body, becomes NULL_DATA_RESPONSE, but only if its result code matches none
                // of the cases above.
                if ((e instanceof ApiNullResponseException) || e.isEmptyBody()) {
                    AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), String.valueOf(resultCode),
                            StringDecoder.decode("", ""), apiErrorMessage,
                            StringDecoder.decode("", ""), String.valueOf(e.isEmptyBody()));
                    return new ErrorCodeBusinessException(ErrorCode.NULL_DATA_RESPONSE,
                            StringDecoder.decode("", ""), e);
                } else {
                    // The text joins the numeric code and the server message.
                    return new ErrorCodeBusinessException(ErrorCode.UNKNOWN_RESPONSE_CODE,StringDecoder.decode("", "") + resultCode
                            + StringDecoder.decode("", "") + apiErrorMessage, e);
                }
        }
    }


    /**
     * The throwable's own message, which may be null, is reused as the text. Its simple class name
     * goes only to analytics.
     */
    @NonNull
    public static ErrorCodeBusinessException fromUnknown(@NonNull Throwable throwable) {
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), throwable.getClass().getSimpleName(),
                StringDecoder.decode("", ""), throwable.getMessage());
        return new ErrorCodeBusinessException(ErrorCode.UNKNOWN, throwable.getMessage(), throwable);
    }

}
