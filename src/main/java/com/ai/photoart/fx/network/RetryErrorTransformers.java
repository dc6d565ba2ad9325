package com.ai.photoart.fx.network;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.exception.network.ApiBaseResponseException;
import com.ai.photoart.fx.exception.network.NetworkRequestException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.util.Optional;

import io.reactivex.functions.Function;
import app.api.model.ApiResponse;

/**
 * 网络错误处理和重试转换器
 * 
 * <p>提供统一的网络错误映射和重试逻辑。</p>
 */
public class RetryErrorTransformers {
        
    /**
     * 错误映射转换器
     * 
     * <p>将底层异常转换为业务异常，提供统一的错误处理。</p>
     * 
     * @return Observable转换器
     */
    @NonNull
    private static <T> ObservableTransformer<T, T> errorMapper() {
        return upstream -> mapErrors(upstream);
    }
    
    /**
     * 将底层异常转换为业务异常
     * 
     * @param throwable 底层异常
     * @return 发出业务异常的数据流
     */
    private static ObservableSource toBusinessError(Throwable throwable) throws Exception {
        if (throwable instanceof NetworkRequestException) {
            return Observable.error(BusinessErrorMapper.mapNetworkException((NetworkRequestException) throwable));
        } else if (throwable instanceof ApiBaseResponseException) {
            return Observable.error(BusinessErrorMapper.mapApiResponseException((ApiBaseResponseException) throwable));
        } else {
            return Observable.error(BusinessErrorMapper.mapUnknownException(throwable));
        }
    }

    /**
     * 错误映射
     * 
     * <p>将底层异常转换为业务异常，提供统一的错误处理。</p>
     * 
     * @param upstream 上游数据流
     * @return 错误已映射的数据流
     */
    private static ObservableSource mapErrors(Observable upstream) {
        return upstream.onErrorResumeNext((Function<Throwable, ObservableSource>) throwable -> toBusinessError(throwable));
    }
    
    /**
     * 完整的可选数据处理（重试+错误映射）
     * 
     * <p>专用于 API 返回的 ApiResponse 数据流的错误处理</p>
     * 
     * @param autoRetry 是否启用自动重试（针对网络错误）
     * @param upstream 上游数据流
     * @return 处理后的数据流
     */
    private static ObservableSource retryAndMapErrorsOptional(boolean autoRetry, Observable upstream) {
        return upstream.compose(ResponseTransformers.withRetryOptional(autoRetry ? 2 : 0))
                .compose(RetryErrorTransformers.errorMapper());
    }

    /**
     * 完整的数据处理（重试+错误映射）
     * 
     * <p>专用于 API 返回的 ApiResponse 数据流的错误处理</p>
     * 
     * @param autoRetry 是否启用自动重试（针对网络错误）
     * @param upstream 上游数据流
     * @return 处理后的数据流
     */
    private static ObservableSource retryAndMapErrors(boolean autoRetry, Observable upstream) {
        return upstream.compose(ResponseTransformers.withRetryData(autoRetry ? 2 : 0))
                .compose(RetryErrorTransformers.errorMapper());
    }

    /**
     * 完整的可选数据处理转换器（重试+错误映射）
     * 
     * <p>专用于 API 返回的 ApiResponse 数据流的错误处理</p>
     * 
     * @param autoRetry 是否启用自动重试（针对网络错误）
     * @return ObservableTransformer<ApiResponse<T>, Optional<T>>
     */
    @NonNull
    public static <T> ObservableTransformer<ApiResponse<T>, Optional<T>> retryOptional(boolean autoRetry) {
        return upstream -> retryAndMapErrorsOptional(autoRetry, upstream);
    }

    /**
     * 完整的数据处理转换器（重试+错误映射）
     * 
     * <p>专用于 API 返回的 ApiResponse 数据流的错误处理</p>
     * 
     * @param autoRetry 是否启用自动重试（针对网络错误）
     * @return ObservableTransformer<ApiResponse<T>, T>
     */
    @NonNull
    public static <T> ObservableTransformer<ApiResponse<T>, T> retry(boolean autoRetry) {
        return upstream -> retryAndMapErrors(autoRetry, upstream);
    }
}
