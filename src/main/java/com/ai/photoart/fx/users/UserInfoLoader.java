/*
 * Loads the current user's info through one shared request, so overlapping callers join a single
 * pipeline rather than each querying the billing repository. The pipeline can start from the
 * repository's user info, then, for non-premium users, waits for purchase parameters on the event
 * bus, verifies the purchase or looks up subscription status, stores any returned token and
 * fetches the user info again. Errors and timeouts are logged and turned into an empty UserInfo.
 * The shared fields are guarded by the class lock and cleared when a caller's chain ends.
 */
package com.ai.photoart.fx.users;

import android.text.TextUtils;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.highvalue.HighValueGate;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.settings.AppSettings;

import app.api.model.AuthResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class UserInfoLoader {

    /**
     * Shared pipeline built by getOrCreateSource; non-null while a request is active, then reset
     * to null.
     */
    private static Observable<UserInfo> userInfoSource;
    /**
     * Each boolean pushed here makes switchMap drop the running request and start requestUserInfo
     * with that cache flag.
     */
    private static BehaviorSubject<Boolean> refreshSubject;
    /**
     * Cache flag of the running request; lets a shared request switch from cache-first to
     * network-only at most once.
     */
    private static boolean lastUseCache;

    public static Single<UserInfo> getUserInfo() {
        return fetchUserInfo(true);
    }

    /**
     * Deferring looks up the shared source at subscribe time rather than when the Single is built.
     */
    public static Single<UserInfo> fetchUserInfo(boolean includeCache) {
        return Observable.defer(() -> getOrCreateSource(includeCache)).firstOrError();
    }

    /**
     * Starts from the repository's user info when includeCache is set (an error gives an empty
     * UserInfo), otherwise from an empty UserInfo, then runs checkPremium. The 120-second timeout
     * covers the whole chain, including the 30-second wait inside checkPremium.
     */
    private static Observable<UserInfo> requestUserInfo(boolean includeCache) {
        Observable<UserInfo> firstSource;
        long startTs = System.currentTimeMillis();
        BillingRepository billingRepository = BillingRepository.getInstance();
        if (includeCache) {
            firstSource = billingRepository.fetchUserInfo().onErrorReturnItem(new UserInfo());
        } else {
            firstSource = Observable.just(new UserInfo());
        }
        return firstSource.flatMap(userInfo -> checkPremium(billingRepository, userInfo))
                .timeout(120, TimeUnit.SECONDS)
                .doOnError(throwable -> logFetchError(startTs, throwable))
                .onErrorReturnItem(new UserInfo())
                .doOnNext(finalUserInfo -> logFetchSuccess(startTs, finalUserInfo))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Called from doFinally so the next caller builds a fresh request.
     */
    private static synchronized void reset() {
        userInfoSource = null;
        refreshSubject = null;
    }

    /**
     * replay(1) with refCount shares one upstream request and hands its latest value to callers
     * who join later, while take(1) ends each caller's chain after one item. If the running
     * request started from cache and a caller asks for no cache, pushing false restarts it
     * network-only, so getUserInfo() followed by fetchUserInfo(false) while it runs leaves both
     * waiting on the network result. A cache-using caller joining a network-only request does not
     * restart it.
     */
    private static synchronized Observable<UserInfo> getOrCreateSource(boolean includeCache) {
        if (userInfoSource == null) {
            lastUseCache = includeCache;
            refreshSubject = BehaviorSubject.createDefault(includeCache);
            userInfoSource = refreshSubject
                    .switchMap(UserInfoLoader::requestUserInfo)
                    .replay(1)
                    .refCount()
                    .take(1)
                    .doFinally(UserInfoLoader::reset);
        } else {
            if (lastUseCache) {
                if (!includeCache) {
                    // Use net first
                    lastUseCache = false;
                    refreshSubject.onNext(false);
                }
            }
        }

        return userInfoSource;
    }

    /**
     * The default is an empty AuthResult when a uid exists, otherwise the repository's
     * subscription status, with errors logged and turned into an empty result. When any of the
     * three purchase fields is empty, as in the empty LoginParams used after a timeout, the
     * default is returned. Otherwise the purchase is verified, with the token passed before the
     * product id, and a failed verification falls back to the default.
     */
    private static Observable<AuthResult> ensureLoggedIn(UserInfo userInfo, BillingRepository billingRepository,
                                                         LoginParams loginParams) {
        Observable<AuthResult> defaultResult;
        if (!TextUtils.isEmpty(userInfo.getUid())) {
            // userInfo is logged in
            defaultResult = Observable.just(new AuthResult());
        } else {
            defaultResult = billingRepository.fetchSubscriptionStatus()
                    .doOnError(UserInfoLoader::logDeviceError)
                    .onErrorReturnItem(new AuthResult());

        }
        if (TextUtils.isEmpty(loginParams.packageName)
                || TextUtils.isEmpty(loginParams.productId)
                || TextUtils.isEmpty(loginParams.purchaseToken)) {
            return defaultResult;
        }
        // Verify subscription
        return billingRepository.verifySubscription(loginParams.packageName,
                        loginParams.purchaseToken, loginParams.productId)
                .doOnSubscribe(UserInfoLoader::onSyncStart)
                .doOnError(UserInfoLoader::logSyncError)
                .doOnNext(UserInfoLoader::onSyncSuccess)
                .doFinally(UserInfoLoader::onSyncFinally)
                .onErrorResumeNext((io.reactivex.functions.Function<Throwable, ObservableSource<AuthResult>>) throwable -> fallbackSource(defaultResult, throwable));
    }

    /**
     * The error was already logged by logSyncError, so it is ignored and the default result takes
     * over.
     */
    private static ObservableSource<AuthResult> fallbackSource(ObservableSource<AuthResult> defaultResult,
                                                               Throwable throwable) {
        return defaultResult;
    }

    /**
     * Non-premium users wait up to 30 seconds for the first LoginParams, with billing reconnected
     * as the listener subscribes. A non-empty token is saved to settings and the user info is
     * fetched again; an empty token keeps the given info.
     */
    private static ObservableSource<UserInfo> checkPremium(BillingRepository billingRepository, UserInfo userInfo) {
        if (userInfo.isPremium()) {
            // userInfo premium
            return Observable.just(userInfo);
        } else {
            return eventbus.RxEventBus.getDefault()
                    .toObservable(LoginParams.class)
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .timeout(30, TimeUnit.SECONDS)
                    .take(1L)
                    .doOnSubscribe(UserInfoLoader::connectBilling)
                    .doOnError(UserInfoLoader::logBillingError)
                    .onErrorReturnItem(new LoginParams())
                    .flatMap(loginParams -> ensureLoggedIn(userInfo, billingRepository, loginParams))
                    .flatMap(authResult -> {
                        if (!TextUtils.isEmpty(authResult.getToken())) {
                            AppSettings.setToken(App.context(), authResult.getToken());
                            return billingRepository.fetchUserInfo();
                        } else {
                            return Observable.just(userInfo);
                        }
                    });
        }
    }

    /**
     * Logs a failed verification with the exception's class name and message.
     */
    private static void logSyncError(Throwable throwable) {
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                throwable.getClass().getSimpleName(),
                StringDecoder.decode("", ""),
                throwable.getMessage());

    }

    /**
     * Logs a failed subscription-status lookup with the same fields.
     */
    private static void logDeviceError(Throwable throwable) {
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                throwable.getClass().getSimpleName(),
                StringDecoder.decode("", ""),
                throwable.getMessage());

    }

    private static void connectBilling(Disposable disposable) {
        // try to connect billing
        BillingManager.getInstance().reconnect(App.context());
    }

    private static void logBillingError(Throwable throwable) {
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                throwable.getClass().getSimpleName(),
                StringDecoder.decode("", ""),
                throwable.getMessage());
    }

    /**
     * Elapsed time is in whole seconds by integer division, so 2,500 ms logs 2.
     */
    private static void logFetchError(long startTs, Throwable throwable) {
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                String.valueOf((System.currentTimeMillis() - startTs) / 1000L),
                StringDecoder.decode("", ""),
                throwable.getClass().getSimpleName(),
                StringDecoder.decode("", ""),
                throwable.getMessage());
    }

    /**
     * With a uid it logs elapsed seconds, uid, status and a label chosen by HighValueGate; without
     * one, only the elapsed seconds.
     */
    private static void logFetchSuccess(long startTs, UserInfo finalUserInfo) {
        if (!TextUtils.isEmpty(finalUserInfo.getUid())) {
            boolean highValue = HighValueGate.isHighValueUid(finalUserInfo.getUid());
            AnalyticsUtils.logStringEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    String.valueOf((System.currentTimeMillis() - startTs) / 1000L),
                    StringDecoder.decode("", ""),
                    finalUserInfo.getUid(),
                    StringDecoder.decode("", ""),
                    finalUserInfo.getUserStatus(),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode(
                            highValue
                                    ? ""
                                    : "",
                            highValue
                                    ? ""
                                    : ""));

        } else {
            AnalyticsUtils.logEventValue(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    String.valueOf((System.currentTimeMillis() - startTs) / 1000L));
        }
    }

    /**
     * onSyncFinally also runs when the verification fails or is disposed.
     */
    private static void onSyncStart(Disposable disposable) {
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
    }

    private static void onSyncSuccess(AuthResult authResult) {
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
    }

    private static void onSyncFinally() {
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
    }
}
