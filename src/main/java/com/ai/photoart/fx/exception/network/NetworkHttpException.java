/*
 * Wraps a Retrofit HTTP error with a non-2xx status and copies out its details once, at
 * construction. The details are the status code and message, the request URL and body, and the
 * parsed error body. Getters read that snapshot, and all of them except the status code may return
 * null. Back-press handling reports true only for gateway and availability errors.
 */
package com.ai.photoart.fx.exception.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.network.ErrorBodyReader;

import java.net.HttpURLConnection;

import app.api.model.ApiResponse;

import okhttp3.Request;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Http Code is not 2xx
 */
public class NetworkHttpException extends NetworkRequestException {
    @NonNull
    private final ErrorInfo info;

    public NetworkHttpException(@NonNull HttpException cause) {
        super(cause);
        this.info = buildErrorInfo(cause);
    }

    @NonNull
    private static ErrorInfo buildErrorInfo(@NonNull HttpException httpError) {
        String url = null;
        String requestBody = null;
        ApiResponse<Void> errorBody = null;
        Response<?> response = httpError.response();
        try (okhttp3.Response rawResponse = response.raw()) {
            Request request = rawResponse.request();
            url = request.url().toString();
            requestBody = ErrorBodyReader.readRequestBody(request.body());
            errorBody = ErrorBodyReader.parseErrorResponse(response.errorBody());
        } catch (Exception e) {
            // details are optional; keep whatever could be read
        }
        return new ErrorInfo(httpError.code(), httpError.message(), url, requestBody, errorBody);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for 502, 503 and 504; any other code, such as 500 or 404, returns false.
        switch (getHttpCode()) {
            case HttpURLConnection.HTTP_BAD_GATEWAY:
            case HttpURLConnection.HTTP_UNAVAILABLE:
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                return true;
            default:
                return false;
        }
    }

    @Nullable
    public ApiResponse<Void> getErrorBody() {
        return info.errorResponse;
    }

    public int getHttpCode() {
        return info.httpCode;
    }

    @Nullable
    public String getHttpMessage() {
        return info.httpMessage;
    }

    @Nullable
    public String getRequestBody() {
        return info.requestBody;
    }

    @Nullable
    public String getRequestUrl() {
        return info.requestUrl;
    }

    private static class ErrorInfo {
        private final int httpCode;
        @Nullable
        private final String httpMessage;
        @Nullable
        private final String requestUrl;
        @Nullable
        private final String requestBody;
        @Nullable
        private final ApiResponse<Void> errorResponse;

        public ErrorInfo(int httpCode, @Nullable String httpMessage, @Nullable String requestUrl,
                         @Nullable String requestBody, @Nullable ApiResponse<Void> errorResponse) {
            this.httpCode = httpCode;
            this.httpMessage = httpMessage;
            this.requestUrl = requestUrl;
            this.requestBody = requestBody;
            this.errorResponse = errorResponse;
        }
    }
}
