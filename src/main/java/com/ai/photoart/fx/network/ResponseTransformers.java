/*
 * Builds RxJava transformers that turn an Observable of ApiResponse into either its payload or an
 * Optional of it, normalizing errors and optionally retrying. withRetryData and withRetryOptional
 * compose three stages in a fixed order. mapErrors converts raw failures into
 * NetworkRequestException subtypes, retryTransformer resubscribes upstream after a delay, and the
 * unwrap stage turns each response into data or an ApiBaseResponseException. Because unwrapping
 * comes after retrying, a failure reported inside a received response never reaches the retry
 * stage.
 */
package com.ai.photoart.fx.network;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.common.BackPressHandler;
import com.ai.photoart.fx.exception.network.ApiBaseResponseException;
import com.ai.photoart.fx.exception.network.ApiNullResponseException;
import com.ai.photoart.fx.exception.network.NetworkHttpException;
import com.ai.photoart.fx.exception.network.NetworkIOException;
import com.ai.photoart.fx.exception.network.NetworkRequestException;

import app.api.model.ApiResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

import io.reactivex.functions.Function;

public class ResponseTransformers {

    private static @NonNull <T> ObservableTransformer<ApiResponse<T>, T> unwrapResponse() {
        return ResponseTransformers::unwrapData;
    }

    private static @NonNull <T> ObservableTransformer<ApiResponse<T>, Optional<T>> toOptionalResponse() {
        return ResponseTransformers::toOptional;
    }

    protected static @NonNull <T> ObservableTransformer<ApiResponse<T>, Optional<T>> withRetryOptional(int maxRetryTimes) {
        return upstream -> ResponseTransformers.applyRetryOptional(maxRetryTimes, upstream);
    }

    protected static @NonNull <T> ObservableTransformer<ApiResponse<T>, T> withRetryData(int maxRetryTimes) {
        return upstream -> ResponseTransformers.applyRetryData(maxRetryTimes, upstream);
    }

    /**
     * A count of zero or less returns the stream unchanged, so the request is attempted once.
     */
    private static @NonNull <T> ObservableTransformer<T, T> retryTransformer(int maxRetryTimes) {
        if (maxRetryTimes <= 0) {
            return ResponseTransformers::passThrough;
        } else {
            return upstream -> ResponseTransformers.retryWithDelay(maxRetryTimes, upstream);
        }
    }

    /**
     * retryWhen applies this once per subscription. retryCount therefore counts every error across
     * the resubscriptions of that subscription, and a new subscription starts again at zero.
     */
    private static ObservableSource delayedRetry(int maxRetryTimes, Observable errors) throws Exception {
        AtomicInteger retryCount = new AtomicInteger(0);
        return errors.flatMap((Function<Throwable, ObservableSource>) error -> retryDelay(retryCount, maxRetryTimes, error));
    }

    private static ObservableSource retryWithDelay(int maxRetryTimes, Observable upstream) {
        return upstream.retryWhen((Function<Observable, ObservableSource>) errors -> delayedRetry(maxRetryTimes, errors));
    }

    private static ObservableSource passThrough(Observable upstream) {
        return upstream;
    }

    /**
     * An error is retried only if it implements BackPressHandler and onBackPressed() returns true.
     * Any other error is re-emitted and ends the stream. The timer's emission tells retryWhen to
     * resubscribe upstream.
     */
    private static ObservableSource retryDelay(AtomicInteger retryCount, int maxRetryTimes, Throwable error) throws Exception {
        if (!(error instanceof BackPressHandler) || !((BackPressHandler) error).onBackPressed()) {
            return Observable.error(error);
        }

        // The count is raised before the limit check. With maxRetryTimes 2, the third qualifying
        // error (count 3 > 2) is passed on instead of waiting.
        int currentRetry = retryCount.incrementAndGet();
        if (currentRetry > maxRetryTimes) {
            return Observable.error(error);
        }

        // quadratic backoff: 100ms, 400ms, 900ms, ...
        long delay = (int) Math.pow(currentRetry, 2) * 100L;
        return Observable.timer(delay, TimeUnit.MILLISECONDS);
    }

    /**
     * A NetworkRequestException passes through as it is, so it is never wrapped inside another
     * one.
     */
    private static ObservableSource toNetworkException(Throwable throwable) throws Exception {
        if (throwable instanceof NetworkRequestException) {
            return Observable.error(throwable);
        } else if (throwable instanceof IOException) {
            return Observable.error(new NetworkIOException((IOException) throwable));
        } else if (throwable instanceof HttpException) {
            return Observable.error(new NetworkHttpException((HttpException) throwable));
        } else {
            return Observable.error(new NetworkRequestException(throwable));
        }
    }

    private static ObservableSource mapNetworkErrors(Observable upstream) {
        return upstream.onErrorResumeNext((Function<Throwable, ObservableSource>) ResponseTransformers::toNetworkException);
    }

    /**
     * RxJava 2 cannot emit null, so a success with a null payload becomes
     * ApiNullResponseException. A failed response becomes ApiBaseResponseException carrying the
     * response.
     */
    private static ObservableSource toDataOrError(ApiResponse response) throws Exception {
        if (response.isSuccess()) {
            Object payload = response.getPayload();
            if (payload != null) {
                return Observable.just(payload);
            } else {
                return Observable.error(new ApiNullResponseException(response));
            }
        } else {
            return Observable.error(new ApiBaseResponseException(response));
        }
    }

    private static ObservableSource unwrapData(Observable upstream) {
        return upstream.flatMap((Function<ApiResponse, ObservableSource>) ResponseTransformers::toDataOrError);
    }

    /**
     * Unlike toDataOrError, a success with a null payload yields Optional.empty() rather than an
     * error.
     */
    private static ObservableSource toOptionalOrError(ApiResponse response) throws Exception {
        if (response.isSuccess()) {
            return Observable.just(Optional.ofNullable(response.getPayload()));
        } else {
            return Observable.error(new ApiBaseResponseException(response));
        }
    }

    private static ObservableSource toOptional(Observable upstream) {
        return upstream.flatMap((Function<ApiResponse, ObservableSource>)
                ResponseTransformers::toOptionalOrError);
    }

    /**
     * Placing mapErrors before the retry stage means retryDelay receives the converted exceptions,
     * not raw I/O or Retrofit ones.
     */
    private static ObservableSource applyRetryOptional(int maxRetryTimes, Observable upstream) {
        return upstream.compose(mapErrors())
                .compose(retryTransformer(maxRetryTimes))
                .compose(toOptionalResponse());
    }

    private static ObservableSource applyRetryData(int maxRetryTimes, Observable upstream) {
        return upstream.compose(mapErrors())
                .compose(retryTransformer(maxRetryTimes))
                .compose(unwrapResponse());
    }

    private static @NonNull <T> ObservableTransformer<T, T> mapErrors() {
        return ResponseTransformers::mapNetworkErrors;
    }
}
