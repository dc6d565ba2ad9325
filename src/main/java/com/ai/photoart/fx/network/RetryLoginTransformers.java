/*
 * Builds RxJava transformers that turn an ApiResponse stream into data or Optional data, then add
 * network retries, business error mapping and login-driven resubscription. The stages are composed
 * in a fixed order: the ResponseTransformers retry stage first, then error mapping, then login
 * retry. Because of that order, the login stage sees business exceptions, and each resubscription
 * replays the whole upstream chain, including its network retries. A separate filter transformer
 * fetches user info through BillingRepository for items that pass a predicate, and still emits
 * each item.
 */
package com.ai.photoart.fx.network;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.exception.business.MaybeMissLoginException;
import com.ai.photoart.fx.exception.business.UnauthorizedException;
import com.ai.photoart.fx.exception.network.ApiBaseResponseException;
import com.ai.photoart.fx.exception.network.NetworkRequestException;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserInfoLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import app.api.model.ApiResponse;

public class RetryLoginTransformers {
    @NonNull
    public static <T> ObservableTransformer<ApiResponse<T>, Optional<T>> retryAndLoginOptional(boolean autoRetry, boolean autoLogin) {
        return up -> applyRetryAndLoginOptional(autoRetry, autoLogin, up);
    }

    @NonNull
    public static <T> ObservableTransformer<ApiResponse<T>, T> retryAndLogin(boolean autoRetry, boolean autoLogin) {
        return up -> applyRetryAndLogin(autoRetry, autoLogin, up);
    }

    /**
     * Since the predicate accepts everything, every item triggers a user-info fetch.
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> passAll() {
        return filterWith(o -> alwaysTrue(o));
    }

    @NonNull
    public static <T> ObservableTransformer<T, T> filterWith(@NonNull Predicate<T> predicate) {
        return up -> applyFilterWith(predicate, up);
    }

    @NonNull
    private static <T> ObservableTransformer<T, T> loginRetry(int maxLoginTimes) {
        // A limit of zero or less returns the upstream untouched, so errors are never intercepted
        // for login.
        if (maxLoginTimes <= 0) {
            return up -> applyNoRetry(up);
        } else {
            return up -> applyRetryWithLogin(maxLoginTimes, up);
        }
    }

    @NonNull
    private static <T> ObservableTransformer<T, T> errorMapper() {
        return up -> applyErrorMapping(up);
    }

    private static ObservableSource retryWithLogin(int maxLoginTimes, Observable up) {
        // retryWhen calls the handler once per subscription, so this counter spans all
        // resubscriptions of that one subscription.
        AtomicInteger loginCount = new AtomicInteger(0);
        return up.flatMap((Function<Throwable, ObservableSource>) t -> {
            if (t instanceof UnauthorizedException) {
                //需要登录后重试
                int count = loginCount.incrementAndGet();
                // With a limit of 2, the first and second UnauthorizedException each fetch user
                // info, and each emission from that fetch makes retryWhen resubscribe. The third
                // UnauthorizedException is passed through as an error.
                if (count <= maxLoginTimes) {
                    return UserInfoLoader.fetchUserInfo(false)
                            .toObservable();
                } else {
                    // Emitting an error from the handler ends retryWhen and sends that error
                    // downstream.
                    return Observable.error(t);
                }
            } else if (t instanceof MaybeMissLoginException) {
                //不确定是否登录，尝试强制登录，登录后触发错误
                return UserInfoLoader.fetchUserInfo(true)
                        .toObservable()
                        .ignoreElements()
                        .andThen(Observable.error(t));
            } else {
                return Observable.error(t);
            }
        });
    }

    private static ObservableSource applyNoRetry(Observable up) {
        return up;
    }

    private static ObservableSource applyRetryWithLogin(int maxLoginTimes, Observable up) {
        // Errors reaching this point are already business exceptions, because errorMapper is
        // composed before this stage.
        return up.retryWhen((Function<Observable, ObservableSource>) upstream -> retryWithLogin(maxLoginTimes, upstream));
    }

    /**
     * Network exceptions are checked before response exceptions; any other throwable goes to the
     * generic converter.
     */
    private static ObservableSource toBusinessError(Throwable t) throws Exception {
        if (t instanceof NetworkRequestException) {
            return Observable.error(ExceptionConverter.toBusinessException((NetworkRequestException) t));
        }

        if (t instanceof ApiBaseResponseException) {
            return Observable.error(ExceptionConverter.fromApiResponse((ApiBaseResponseException) t));
        }

        return Observable.error(ExceptionConverter.fromUnknown(t));
    }

    private static ObservableSource applyErrorMapping(Observable up) {
        return up.onErrorResumeNext((Function<Throwable, ObservableSource>) t -> toBusinessError(t));
    }

    private static ObservableSource applyRetryAndLoginOptional(boolean retry, boolean login, Observable up) {
        // The network retry count passed to ResponseTransformers is 2 when retry is true and 0
        // otherwise; the login limit is 2 when login is true and 0 otherwise.
        return up.compose(ResponseTransformers.withRetryOptional(retry ? 2 : 0))
                .compose(errorMapper())
                .compose(loginRetry(login ? 2 : 0));
    }

    private static ObservableSource applyRetryAndLogin(boolean retry, boolean login, Observable up) {
        return up.compose(ResponseTransformers.withRetryData(retry ? 2 : 0))
                .compose(errorMapper())
                .compose(loginRetry(login ? 2 : 0));
    }

    private static <T> boolean alwaysTrue(T t) throws Exception {
        return true;
    }

    private static <T> T withUser(T t, UserInfo userInfo) throws Exception {
        return t;
    }

    /**
     * A failed user-info fetch falls back to emitting the item itself, so the filter never turns
     * an item into an error.
     */
    private static <T> ObservableSource filterAndAttachUser(Predicate<T> predicate, T t) throws Exception {
        if (predicate.test(t)) {
            return BillingRepository.getInstance()
                    .fetchUserInfo()
                    .map(userInfo -> withUser(t, userInfo))
                    .onErrorReturnItem(t);
        } else {
            return Observable.just(t);
        }
    }

    private static <T> ObservableSource applyFilterWith(Predicate<T> predicate, Observable<T> up) {
        // flatMap merges the inner streams, so items whose user-info fetch finishes at different
        // times can come out in a different order from how they went in.
        return up.flatMap(t -> filterAndAttachUser(predicate, t));
    }
}
