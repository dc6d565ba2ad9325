/*
 * Backs a purchase screen: it loads the products shown in productList and runs a purchase,
 * reporting progress through loadingState. A purchase first creates a server order (verifyOrder),
 * which records its order id on the shared PurchaseInfo. Then BillingManager runs the store flow.
 * The server is polled until the order is paid, fails or passes a 90 second deadline, and finally
 * the user info is re-fetched. Product loading wraps each fetched ProductBase, lets BillingManager
 * query the store, keeps those with a price and publishes them no earlier than a minimum delay.
 * Every Rx subscription is kept in one CompositeDisposable that onCleared disposes.
 */
package com.ai.photoart.fx.users;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingKeys;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.billing.beans.ProductInfo;
import com.ai.photoart.fx.billing.beans.PurchaseInfo;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.generator.art.ai.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import app.api.model.PaymentCallback;
import app.api.model.PaymentStatusInfo;

public class UserViewModel extends ViewModel {

    /**
     * Shared singleton that serves every network call made here.
     */
    private final BillingRepository repository = BillingRepository.getInstance();
    private final MutableLiveData<List<ProductInfo>> productList = new MutableLiveData<>();
    /**
     * True while the order is created, false while the store UI is up, then true again during
     * server polling until the final result.
     */
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    /**
     * Polling, order and product subscriptions are all added here, so clearing the ViewModel stops
     * any pending poll.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LiveData<List<ProductInfo>> getProductList() {
        return productList;
    }

    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public void purchase(@NonNull Activity activity, @NonNull FragmentManager fragmentManager,
                         @NonNull ProductInfo productInfo,
                         BillingUtm billingUtm) {
        // Cleared in onOrderCreated whichever way order creation ends.
        loadingState.setValue(true);
        final PurchaseInfo purchaseInfo = new PurchaseInfo(productInfo);
        // The PurchaseInfo created here is mutated by every later step: order id, callback id and
        // verify start time.
        verifyOrder(purchaseInfo, resultState -> onOrderCreated(fragmentManager,
                activity, billingUtm, purchaseInfo, resultState));
    }

    public void loadProducts(Context context, @BillingKeys String productType) {
        long startTime = System.currentTimeMillis();
        // The 300 ms passed on keeps the list from appearing sooner than 300 ms after the request
        // started, on success and error alike.
        disposables.add(repository.fetchProducts(productType)
            .compose(SchedulerTransformers.ioToMainTransformer())
            .subscribe(productList -> onProductsLoaded(startTime, 300L, context, productType,
                productList), throwable -> onProductsError(startTime, 300L, throwable)));
    }

    public void loadOptionalProducts(Context context) {
        long startTime = System.currentTimeMillis();
        // Delay 0 means the result is posted as soon as it arrives.
        disposables.add(
            repository.getCurrentSubscription().compose(SchedulerTransformers.ioToMainTransformer()).subscribe(productList -> onOptionalProducts(
                startTime, 0L, context, productList),
                throwable -> onOptionalProductsError(startTime, 0L, throwable)));
    }

    private void verifyOrder(PurchaseInfo purchaseInfo, @NonNull ResultCallback resultCallback) {
        final ProductInfo productInfo = purchaseInfo.getProductInfo();
        final ProductBase productBase = productInfo.getProductBase();
        final String productId = productBase.getProductId();
        // The current price is sent when the product has an original price and isTypeMatch is
        // false. Otherwise the origin price is sent.
        final float price = productInfo.hasOriginalPrice() && !productInfo.isTypeMatch()
            ? productBase.getCurrentPrice() : productBase.getOriginPrice();
        // The order id and payload from the server are stored on purchaseInfo in onVerifyResult;
        // the later payment query depends on that order id.
        disposables.add(repository.createOrder(productId,
            productInfo.isTypeMatch(), price)
            .compose(SchedulerTransformers.ioToMainTransformer()).subscribe(paymentCallback -> onVerifyResult(
                purchaseInfo,
                resultCallback, paymentCallback), throwable -> onVerifyError(resultCallback,
                throwable)));
    }

    private void onOrderCreated(FragmentManager fragmentManager,
                                Activity activity, BillingUtm billingUtm, PurchaseInfo purchaseInfo,
                                @ResultCode int resultCode) {
        // Cleared before the store UI opens, so no spinner stays over it.
        loadingState.setValue(false);
        if (resultCode == ResultCode.RESULT_SUCCESS) {
            // The callback reads the outcome from purchaseInfo.getErrorCode, which BillingManager
            // is expected to set before calling back.
            BillingManager.getInstance()
                .startPurchase(activity, billingUtm, purchaseInfo,
                    () -> onBillingResult(purchaseInfo, fragmentManager, activity,
                        billingUtm));
        } else {
            CommonDialogFragment.showSimpleDialog(fragmentManager, null,
                activity.getString(R.string.upload_failed_desc));
        }
    }

    private void onBillingResult(PurchaseInfo purchaseInfo, FragmentManager fragmentManager,
                                 Activity activity, BillingUtm billingUtm) {
        // Only codes 0, 12 and -130 lead to UI; any other code leaves the screen unchanged.
        final int billingResult = purchaseInfo.getErrorCode();
        switch (billingResult) {
            case 0:
                // Set again because onOrderCreated cleared it; it now covers server polling.
                loadingState.setValue(true);
                AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode(
                        "", ""),
                    purchaseInfo.getPurchaseToken(),
                    StringDecoder.decode("", ""), purchaseInfo.getOrderId(),
                    StringDecoder.decode(
                        "", ""),
                    purchaseInfo.getProductInfo().getProductSku(),
                    StringDecoder.decode("", ""),
                    purchaseInfo.getPaymentId());
                // The first server query runs after 1 second, and retries run every 3 seconds
                // after that.
                pollOrderStatus(purchaseInfo, 1000L, TimeUnit.MILLISECONDS, (i) -> {
                    onPaymentVerified(purchaseInfo, billingUtm, fragmentManager, activity, i);
                });
                break;
            case 12:
                CommonDialogFragment.showSimpleDialog(fragmentManager, null,
                    activity.getString(R.string.payment_network_error_tips));
                break;
            case -130:
                CommonDialogFragment.showSimpleDialog(fragmentManager, null,
                    activity.getString(R.string.upload_failed_desc));
                break;
        }
    }

    private void onPaymentVerified(PurchaseInfo purchaseInfo,
                                   BillingUtm billingUtm,
                                   FragmentManager fragmentManager,
                                   Activity activity, @ResultCode int result) {
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
            StringDecoder.decode(
                "", ""), String.valueOf(result),
            StringDecoder.decode("", ""),
            purchaseInfo.getPurchaseToken(),
            StringDecoder.decode("", ""), purchaseInfo.getOrderId(),
            StringDecoder.decode(
                "", ""), purchaseInfo.getProductInfo().getProductSku(),
            StringDecoder.decode("", ""),
            purchaseInfo.getPaymentId());
        // Each case ends in break, so the default label sitting before RESULT_TIMEOUT does not
        // change which branch runs.
        switch (result) {
            case ResultCode.RESULT_SUCCESS:
                AnalyticsUtils.logOrderRevenue(purchaseInfo, billingUtm);
                // loadingState stays true through this refresh and is cleared in onPurchaseResult.
                checkUserInfo(i -> onPurchaseResult(fragmentManager, activity, i));
                break;
            default:
                loadingState.setValue(false);
                Toast.makeText(activity, R.string.upload_failed_title,
                    Toast.LENGTH_LONG).show();
                break;
            case ResultCode.RESULT_TIMEOUT:
                loadingState.setValue(false);
                CommonDialogFragment.showSimpleDialog(fragmentManager, null,
                    activity.getString(R.string.payment_timeout_tips));
                break;
        }
    }

    private void onPurchaseResult(FragmentManager fragmentManager, Activity activity,
                                  @ResultCode int result) {
        // Reached only after a payment the server confirmed. A failure here means the user info
        // refresh failed, so a network tip is shown.
        loadingState.setValue(false);
        if (result == ResultCode.RESULT_SUCCESS) {
            Toast.makeText(activity, R.string.purchase_success, Toast.LENGTH_LONG)
                .show();
        } else {
            CommonDialogFragment.showSimpleDialog(fragmentManager, null,
                activity.getString(R.string.payment_network_error_tips));
        }
    }

    private static void onUserInfoLoaded(ResultCallback resultCallback, UserInfo userInfo)
        throws Exception {
        // A non-empty uid counts as a successful refresh. The fetched fields are not read here.
        if (!TextUtils.isEmpty(userInfo.getUid())) {
            resultCallback.onResult(ResultCode.RESULT_SUCCESS);
        } else {
            resultCallback.onResult(ResultCode.RESULT_FAILURE);
        }
    }

    private static void onUserInfoError(ResultCallback resultCallback, Throwable throwable)
        throws Exception {
        resultCallback.onResult(ResultCode.RESULT_FAILURE);
    }

    public interface ResultCallback {
        void onResult(@ResultCode int resultCode);
    }

    /**
     * Errors are turned into RESULT_FAILURE, so the callback is always called once per result or
     * error.
     */
    private void checkUserInfo(@NonNull ResultCallback resultCallback) {
        disposables.add(repository.fetchUserInfo().compose(SchedulerTransformers.ioToMainTransformer())
            .subscribe(v -> onUserInfoLoaded(resultCallback, v),
                t -> onUserInfoError(resultCallback, t)));
    }

    private void pollOrderStatus(PurchaseInfo purchaseInfo, long delay, TimeUnit timeUnit,
                                 @NonNull ResultCallback verifyCallback) {
        // For example, a first call at 10,000 ms sets the deadline at 100,000 ms. A retry
        // requested at 100,001 ms reports RESULT_TIMEOUT.
        final long current = System.currentTimeMillis();
        // Set only on the first call, so all retries share one deadline.
        if (purchaseInfo.getStartVerifyTime() == 0L) {
            purchaseInfo.setStartVerifyTime(current);
        }
        // give up once 90 seconds have passed since polling started
        final long timeout = TimeUnit.SECONDS.toMillis(90L);
        // The check runs before scheduling, so a query already scheduled just before the deadline
        // still runs and may yet succeed.
        if (current > (purchaseInfo.getStartVerifyTime() + timeout)) {
            verifyCallback.onResult(ResultCode.RESULT_TIMEOUT);
            return;
        }
        // The timer gives the delay, and flatMap swaps the tick for the payment query.
        disposables.add(
            Observable.timer(delay, timeUnit)
                .flatMap((l) -> queryOrderStatus(purchaseInfo, l))
                .compose(SchedulerTransformers.ioToMainTransformer())
                .subscribe(paymentStatusInfo -> onOrderStatus(verifyCallback, purchaseInfo,
                    paymentStatusInfo), throwable -> onOrderStatusError(purchaseInfo,
                    verifyCallback, throwable))
        );
    }

    private static void reportSuccess(ResultCallback resultCallback) {
        resultCallback.onResult(ResultCode.RESULT_SUCCESS);
    }

    private static void reportFailure(ResultCallback resultCallback) {
        resultCallback.onResult(ResultCode.RESULT_FAILURE);
    }

    /**
     * The tick value is ignored; only the order id and the product type are sent.
     */
    private ObservableSource<PaymentStatusInfo> queryOrderStatus(PurchaseInfo purchaseInfo, Long aLong) throws Exception {
        return repository.queryPayment(purchaseInfo.getOrderId(),
            purchaseInfo.getProductInfo().getProductBase().getType());
    }

    private void onOrderStatus(ResultCallback verifyCallback, PurchaseInfo purchaseInfo,
                               PaymentStatusInfo paymentStatusInfo) throws Exception {
        // status 1 means paid, 0 means still pending and is polled again
        if (paymentStatusInfo != null && 1 == paymentStatusInfo.getStatus()) {
            // The callback is posted to the main thread instead of being called inline.
            ThreadUtils.runOnMainThread(() -> notifyPaid(verifyCallback));
        } else if (paymentStatusInfo != null
            && paymentStatusInfo.getStatus() == 0) {
            // The retry keeps the original start time, so this loop ends at the latest at the 90
            // second deadline.
            pollOrderStatus(purchaseInfo, 3L, TimeUnit.SECONDS, verifyCallback);
        } else {
            // A null response or any status other than 0 or 1 counts as unpaid.
            ThreadUtils.runOnMainThread(() -> notifyUnpaid(verifyCallback));
        }
    }

    private static void notifyUnpaid(ResultCallback verifyCallback) {
        verifyCallback.onResult(ResultCode.RESULT_FAILURE);
    }

    private static void notifyPaid(ResultCallback verifyCallback) {
        verifyCallback.onResult(ResultCode.RESULT_SUCCESS);
    }

    private void onOrderStatusError(PurchaseInfo purchaseInfo, ResultCallback verifyCallback,
                                    Throwable throwable) throws Exception {
        // Every query error is retried after 3 seconds, so a failing series ends only at the
        // timeout.
        pollOrderStatus(purchaseInfo, 3L, TimeUnit.SECONDS, verifyCallback);
    }

    private static void onVerifyResult(PurchaseInfo purchaseInfo,
                                       ResultCallback resultCallback, PaymentCallback callback)
        throws Exception {
        // A missing order id or payload fails the order step, because polling later needs the
        // order id.
        if (callback == null || callback.getOrderId() == null
            || callback.getPayload() == null) {
            ThreadUtils.runOnMainThread(() -> reportFailure(resultCallback));
        } else {
            // The payload is stored as the callback id on the same PurchaseInfo that later steps
            // read.
            purchaseInfo.setOrderId(callback.getOrderId());
            purchaseInfo.setCallbackId(callback.getPayload());
            ThreadUtils.runOnMainThread(() -> reportSuccess(resultCallback));
        }
    }

    private static void reportVerifyFailure(ResultCallback resultCallback) {
        resultCallback.onResult(ResultCode.RESULT_FAILURE);
    }

    private static void onVerifyError(ResultCallback resultCallback, Throwable throwable)
        throws Exception {
        ThreadUtils.runOnMainThread(() -> reportVerifyFailure(resultCallback));
    }

    private void onProductsLoaded(long start, long delay, Context context,
                                  @BillingKeys String productType,
                                  List<ProductBase> productList) throws Exception {
        ArrayList<ProductInfo> products = new ArrayList<>();
        // Every fetched ProductBase is wrapped, whatever its store state.
        for (ProductBase productBase : productList) {
            products.add(new ProductInfo(productBase));
        }
        if (products.isEmpty()) {
            // For example, with start 1,000 and delay 300, a result at 1,100 waits 200 ms and one
            // at 1,500 waits 0.
            ThreadUtils.runOnMainThreadDelayed(this::showEmptyProducts,
                Math.max(0L, start + delay - System.currentTimeMillis()));
        } else {
            // The query type passed on is chosen by comparing productType with a decoded key.
            // Publishing waits for BillingManager's callback.
            BillingManager.getInstance()
                .connectAndQuery(context,
                    StringDecoder.decode("", "").equals(
                        productType)
                        ? StringDecoder.decode("",
                        "") : StringDecoder.decode("", ""),
                    products, () -> publishValidProducts(products, start, delay));
        }
    }

    private void publishValidProducts(ArrayList<ProductInfo> products, long start, long delay) {
        ArrayList<ProductInfo> validProducts = new ArrayList<>();
        for (ProductInfo productInfo : products) {
            // Products whose getPrice() is still null when the callback runs are left out of the
            // list.
            if (productInfo.getPrice() != null) {
                validProducts.add(productInfo);
            }
        }
        // The remaining wait is measured against the original start time, so time spent in the
        // store query counts toward the 300 ms.
        ThreadUtils.runOnMainThreadDelayed(() -> publishProducts(validProducts),
            Math.max(0L, start + delay - System.currentTimeMillis()));
    }

    private void publishProducts(ArrayList<ProductInfo> validProducts) {
        productList.setValue(validProducts);
    }

    private void showEmptyProducts() {
        productList.setValue(new ArrayList<>());
    }

    private static void addProductDetail(ArrayList<ProductInfo> products,
                                         ProductBase productBase) {
        products.add(new ProductInfo(productBase));
    }

    private void onOptionalProducts(long start, long delay, Context context,
                                    Optional<ProductBase> product) throws Exception {
        ArrayList<ProductInfo> products = new ArrayList<>();
        // An empty Optional leaves the list empty and leads to the empty branch.
        product.ifPresent(productBase -> addProductDetail(products, productBase));
        if (products.isEmpty()) {
            ThreadUtils.runOnMainThreadDelayed(
                this::showEmptyOptionalProducts,
                Math.max(0L, start + delay - System.currentTimeMillis()));
        } else {
            // Always uses one fixed decoded query type, unlike loadProducts.
            BillingManager.getInstance()
                .connectAndQuery(context,
                    StringDecoder.decode("", ""),
                    products, () -> publishDelayedProducts(products,
                        start, delay));
        }
    }

    private void publishDelayedProducts(ArrayList<ProductInfo> products, long started, long delay) {
        ArrayList<ProductInfo> validProducts = new ArrayList<>();
        for (ProductInfo productInfo : products) {
            if (productInfo.getPrice() != null) {
                validProducts.add(productInfo);
            }
        }
        ThreadUtils.runOnMainThreadDelayed(() -> publishOptionalProducts(validProducts),
            Math.max(0L, started + delay - System.currentTimeMillis()));
    }

    private void publishOptionalProducts(ArrayList<ProductInfo> validProducts) {
        productList.setValue(validProducts);
    }

    private void showEmptyOptionalProducts() {
        productList.setValue(new ArrayList<>());
    }

    private void resetOptionalProducts() {
        productList.setValue(new ArrayList<>());
    }

    private void onOptionalProductsError(long start, long delay, Throwable throwable)
        throws Exception {
        // Errors publish an empty list, so observers still get a value and can leave a loading
        // state.
        ThreadUtils.runOnMainThreadDelayed(this::resetOptionalProducts,
            Math.max(0L, start + delay - System.currentTimeMillis()));
    }

    private void resetProductList() {
        productList.setValue(new ArrayList<>());
    }

    private void onProductsError(long start, long delay, Throwable throwable) throws Exception {
        // Same as the optional error path, but waits for the rest of the 300 ms minimum first.
        ThreadUtils.runOnMainThreadDelayed(this::resetProductList,
            Math.max(0L, start + delay - System.currentTimeMillis()));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // After dispose, RxJava disposes anything later added to the composite at once, so late
        // callbacks cannot start new polls.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Plain int constants (0 success, 1 failure, 2 timeout). Every ResultCallback receives one of
     * them, and the annotation marks parameters that carry them.
     */
    public @interface ResultCode {
        int RESULT_SUCCESS = 0;
        int RESULT_FAILURE = 1;
        int RESULT_TIMEOUT = 2;
    }
}
