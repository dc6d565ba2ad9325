/*
 * Turns the billing and account endpoints of a Retrofit-built UserApi into RxJava Observables.
 * Every request made through the api is wrapped by RetryLoginTransformers, so retry and re-login
 * follow the flags given to that transformer. Product lists may come straight from
 * RemoteConfigManager instead of the network, and for one product type the remote list is first
 * filtered against the server's paid status. User info fetched from the server is pushed into
 * UserManager on the main thread, and a VipStatusEvent is posted on RxEventBus whenever the
 * premium flag changes.
 */
package com.ai.photoart.fx.repository;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import eventbus.RxEventBus;

import events.VipStatusEvent;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.billing.beans.BillingKeys;
import com.ai.photoart.fx.billing.beans.OfferRule;
import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.network.RetryLoginTransformers;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.network.api.UserApi;
import app.api.model.AuthResult;
import app.api.model.FeedbackMessage;
import app.api.model.FeedbackRequest;
import app.api.model.PaidStatus;
import app.api.model.PaymentCallback;
import app.api.model.PaymentReceipt;
import app.api.model.PaymentStatusInfo;
import app.api.model.ProductOffer;
import app.api.model.ProductRef;
import app.api.model.ResourceVersion;
import app.api.model.TypedIdentifier;

import okhttp3.MultipartBody;

import retrofit2.Retrofit;

public class BillingRepository {

    public static final int RETRY_COUNT = 3;

    @NonNull
    private final UserApi api;

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and class
     * initialisation runs once, so only one repository exists even when several threads call
     * first.
     */
    private static class InstanceHolder {
        private static final BillingRepository instance = new BillingRepository(RetrofitProvider.getInstance().getRetrofit());
    }

    public static BillingRepository getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Retrofit generates the UserApi implementation from its annotated interface; all requests
     * below go through this one proxy.
     */
    private BillingRepository(@NonNull Retrofit retrofit) {
        this.api = retrofit.create(UserApi.class);
    }

    public io.reactivex.Observable<AuthResult> fetchSubscriptionStatus() {
        return api.login()
                .compose(RetryLoginTransformers.retryAndLogin(true,false));
    }

    /**
     * The boolean is sent as an integer flag. For example, createOrder("p1", true, 4.99f) builds
     * ProductOffer("p1", 1, 4.99).
     */
    public io.reactivex.Observable<PaymentCallback> createOrder(String productId, boolean isOff, float usdAmount) {
        return api.buyGoogle(new ProductOffer(productId, isOff ? 1 : 0, usdAmount))
                .compose(RetryLoginTransformers.retryAndLogin(true, true));
    }

    /**
     * The product type picks the source. One key returns the remote-config list B with no request.
     * Another key sends the ids of remote-config list C to checkPaid and filters that list by the
     * answer. Any other type, or either remote list being empty, falls through to listProducts on
     * the server.
     */
    public io.reactivex.Observable<List<ProductBase>> fetchProducts(@BillingKeys String productType) {
        if (StringDecoder.decode("", "").equals(productType)) {
            ArrayList<ProductBase> productsB = RemoteConfigManager.getInstance().getProductsB();
            if (!productsB.isEmpty()) {
                return io.reactivex.Observable.just(productsB);
            }
        } else if (StringDecoder.decode("", "").equals(productType)) {
            ArrayList<ProductBase> productsC = RemoteConfigManager.getInstance().getProductsC();
            if (!productsC.isEmpty()) {
                StringBuilder combined = new StringBuilder();
                for (ProductBase product : productsC) {
                    // The separator is added only between ids, so ids "a" and "b" become "a",
                    // separator, "b", with nothing leading or trailing.
                    if (combined.length() > 0) {
                        combined.append(StringDecoder.decode("", ""));
                    }
                    combined.append(product.getProductId());
                }
                return api.checkPaid(new ProductRef(combined.toString()))
                        .compose(RetryLoginTransformers.retryAndLogin(true, true))
                        .map(check -> removeMatchingProducts(productsC, check));
            }
        }
        // Also reached when a remote-config list exists but is empty, so callers always get a
        // server list rather than an empty one in that case.
        return api.listProducts(new ResourceVersion(productType, 3))
                .compose(RetryLoginTransformers.retryAndLogin(true, true));
    }

    public io.reactivex.Observable<AuthResult> verifySubscription(String agreementId, String purchaseToken, String productId) {
        return api.refreshToken(new PaymentReceipt(agreementId, purchaseToken, productId))
                .compose(RetryLoginTransformers.retryAndLogin(true, false));
    }

    /**
     * The stored OfferRule is read when this method is called, not when the Observable is
     * subscribed, because Observable.just takes an already computed value. With no stored config
     * it emits an empty Optional.
     */
    public io.reactivex.Observable<Optional<ProductBase>> getCurrentSubscription() {
        OfferRule config = AppSettings.BillingPrefs.getBillingConfig(App.context());
        if (config != null) {
            return io.reactivex.Observable.just(Optional.of(config.getOfferProduct()));
        } else {
            return io.reactivex.Observable.just(Optional.empty());
        }
    }

    /**
     * Unlike the other calls here, this one subscribes on the io scheduler itself. taskId and
     * attachmentUrls may be null and are passed through unchanged.
     */
    public io.reactivex.Observable<FeedbackMessage> submitFeedback(@NonNull String type,
                                                                    @NonNull String content,
                                                                    @NonNull String email,
                                                                    @Nullable String taskId,
                                                                    @Nullable List<String> attachmentUrls) {
        return api.submitFeedback(new FeedbackRequest(type, content, email, taskId, attachmentUrls))
                .compose(RetryLoginTransformers.retryAndLogin(true,true))
                .subscribeOn(Schedulers.io());
    }

    /**
     * With no stored auth string, a blank UserInfo is emitted and the server is not contacted. The
     * stored string is read at call time.
     */
    public io.reactivex.Observable<UserInfo> fetchUserInfo() {
        String storedAuth = AppSettings.getStoredString(App.context());
        if (TextUtils.isEmpty(storedAuth)) {
            return Observable.just(new UserInfo());
        }
        return api.getUserInfo()
                .compose(RetryLoginTransformers.retryAndLogin(true,false))
                .map(userInfo -> refreshUserInfo(userInfo));
    }

    /**
     * The code is sent as a single multipart form field. Any item that reaches the final map
     * becomes true, so success shows up as an emission of true and failure only on the error
     * channel.
     */
    public io.reactivex.Observable<Boolean> redeemCode(String code) {
        MultipartBody request = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(StringDecoder.decode("", ""), code)
                .build();
        return api.verifyCode(request)
                .compose(RetryLoginTransformers.retryAndLoginOptional(true,true))
                .compose(RetryLoginTransformers.passAll())
                .map(response -> toBooleanTrue(response));
    }

    public io.reactivex.Observable<PaymentStatusInfo> queryPayment(String paymentId, String productType) {
        return api.verifyPayment(new TypedIdentifier(paymentId, productType))
                .compose(RetryLoginTransformers.retryAndLogin(true,true));
    }

    /**
     * The UserManager update is posted to the main thread, and the same object is returned at
     * once. The stream therefore does not wait for the update, and subscribers may see the item
     * before UserManager holds it.
     */
    private static UserInfo refreshUserInfo(UserInfo userInfo) throws Exception {
        AndroidSchedulers.mainThread().scheduleDirect(() -> updateUserInfo(userInfo));
        return userInfo;
    }

    private static Boolean toBooleanTrue(Optional optional) throws Exception {
        return true;
    }

    // Keeps only the products whose new-user flag differs from the server's paid flag.
    private static List<ProductBase> removeMatchingProducts(ArrayList<ProductBase> products, PaidStatus paidInfo) throws Exception {
        // Example: with hasPaid 1, a product whose onlyNewUser is 1 is dropped and one with 0 is
        // kept. With hasPaid 0, the reverse happens.
        int paidFlag = paidInfo.getHasPaid();
        List<ProductBase> filtered = new ArrayList<>();
        for (ProductBase product : products) {
            if (product.getOnlyNewUser() != paidFlag) {
                filtered.add(product);
            }
        }

        return filtered;
    }

    /**
     * The comparison is made before setUserInfo, because afterwards UserManager would already
     * report the new value and no change would be seen. The event fires only on an actual change.
     */
    private static void updateUserInfo(UserInfo userInfo) {
        boolean vipChanged = userInfo.isPremium() != UserManager.getInstance().isPremium();
        UserManager.getInstance().setUserInfo(userInfo);
        if (vipChanged) {
            RxEventBus.getInstance().post(VipStatusEvent.create(userInfo.isPremium()));
        }
    }
}
