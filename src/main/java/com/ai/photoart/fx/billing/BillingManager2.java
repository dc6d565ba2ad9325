package com.ai.photoart.fx.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a0;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d0_2;
import com.android.billingclient.api.e0;
import com.android.billingclient.api.g0_2;
import com.android.billingclient.api.h0_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i0_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.v_2;
import com.android.billingclient.api.x;
import com.android.billingclient.api.y;
import com.android.billingclient.api.z;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import annotation.Nullable2;

/**
 * Handles the interactions with the Play Store billing library, maintains the connection to
 * it through the billing client and caches the queried details
 */

public class BillingManager2
        implements d0_2,
        i0_2,
        c_2,
        a0 {

    private static final String LOG_TAG = StringDecoder.decode("", "");

    private static final String PUBLIC_KEY = StringDecoder.decode("", "");

    public static final int ERROR_SKU_NOT_FOUND = -130;

    @Deprecated
    private final List<SkuDetails> skuDetailsCache = new ArrayList<>();
    private final List<z> productDetailsCache = new ArrayList<>();

    private final BillingCallback callback;

    private h_2 billingClient;

    @Deprecated
    private i0_2 skuDetailsListener;
    private a0 purchaseListener;

    private Set<String> processedPurchaseTokens;

    public BillingManager2(Context context, final BillingCallback updatesListener) {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        this.callback = updatesListener;

        y.a_2 builder = y.c();
        builder.b();
        billingClient = h_2.m(context)
                .e(builder.a())
                .g(this)
                .a();

        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        startConnection(this::handleConnected);
    }

    private void runIfReady(Runnable runnable) {
        if (billingClient != null && billingClient.k()) {
            runnable.run();
            return;
        }
        startConnection(runnable);
    }

    public interface PriceChangeCallback {
        void onResult(int billingResult);
    }

    public interface BillingCallback {
        void onPurchaseError(int responseCode, String debugMessage, List<Purchase> list);

        void onBillingClientSetupFinished();

        void onConsumeFinished(String sku, String orderId, int responseCode);

        void onPurchasesRestored(String type, List<Purchase> list);

        void onPurchasesUpdated(List<Purchase> list);
    }

    private void handleConnected() {
        if (callback != null) {
            callback.onBillingClientSetupFinished();
        }
        StringDecoder.decode("", "");
        queryAllPurchasesAsync();
    }

    private com.android.billingclient.api.z findProductDetails(String sku) {
        try {
            if (productDetailsCache.size() > 0) {
                for (com.android.billingclient.api.z productDetails : productDetailsCache) {
                    if (sku.equalsIgnoreCase(productDetails.d())) {
                        return productDetails;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Deprecated
    private SkuDetails findSkuDetails(String sku) {
        try {
            if (skuDetailsCache.size() > 0) {
                for (SkuDetails skuDetails : skuDetailsCache) {
                    if (sku.equalsIgnoreCase(skuDetails.n())) {
                        return skuDetails;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    private z.f_2 selectOffer(com.android.billingclient.api.z productDetails) {
        List<z.f_2> offers = productDetails.f();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        if (offers.size() <= 1) {
            return offers.get(0);
        }
        // Prefer the first offer whose c() value is set
        for (z.f_2 offer : offers) {
            if (!TextUtils.isEmpty(offer.c())) {
                return offer;
            }
        }
        // Fall back to the first offer
        return offers.get(0);
    }

    private boolean isValidPurchase(Purchase purchase) {
        if (!verifyPurchaseSignature(purchase.d(), purchase.l())) {
            new StringBuilder().append(StringDecoder.decode("", "")).append(purchase)
                    .append(StringDecoder.decode("", ""));
            return false;
        }
        String purchaseState = purchase.c();
        if (TextUtils.isEmpty(purchaseState) || !purchaseState.startsWith(StringDecoder.decode("", ""))) {
            new StringBuilder().append(StringDecoder.decode("", "")).append(purchase)
                    .append(StringDecoder.decode("", ""));
            return false;
        } else {
            new StringBuilder().append(StringDecoder.decode("", ""))
                    .append(purchase);
            return true;
        }
    }

    private boolean isFeatureSupported(@NonNull String feature) {
        if (billingClient != null) { // Extra protection
            n_2 result = billingClient.j(feature);

            if (result.b() == 0) {
                return true;
            }

            // Map known feature types to the name that is reported
            String featureItem = feature;
            int hashCode = feature.hashCode();
            if (hashCode == 1987365622 && feature.equals(StringDecoder.decode("", ""))) {
                featureItem = StringDecoder.decode("", "");
            } else if (hashCode == 101286 && feature.equals(StringDecoder.decode("", ""))) {
                featureItem = StringDecoder.decode("", "");
            } else if (hashCode == 97314 && feature.equals(StringDecoder.decode("", ""))) {
                featureItem = StringDecoder.decode("", "");
            }
            new StringBuilder()
                    .append(StringDecoder.decode("", ""))
                    .append(featureItem).append(StringDecoder.decode("", "")).append(result.b())
                    .append(StringDecoder.decode("", "")).append(result.a());
            AnalyticsUtils.logEventWithParams(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), featureItem,
                    StringDecoder.decode("", ""), String.valueOf(result.b()),
                    StringDecoder.decode("", ""), result.a());
        }
        return false;
    }

    /***
     * Checks whether the ProductDetails based API can be used.
     * @return true if the feature is supported
     */
    private boolean isProductDetailsSupported() {
        return isFeatureSupported(StringDecoder.decode("", ""));
    }

    /***
     * Checks whether the second purchases query can be run.
     * @return true if the feature is supported
     */
    private boolean isSecondQuerySupported() {
        return isFeatureSupported(StringDecoder.decode("", ""));
    }

    private void runIfFeatureSupported(Runnable ifSupported, Runnable ifUnsupported) {
        if (isFeatureSupported(StringDecoder.decode("", ""))) {
            ifSupported.run();
        } else {
            ifUnsupported.run();
        }
    }

    /***
     * Starts consuming the purchase with the given token.
     *
     * @param token purchase token.
     * @param listener listener for the consume result.
     */
    private void consumePurchase(String token, p_2 listener) {
        o_2 params =
                o_2.b().b(token).a();
        billingClient.b(params, listener);
    }

    private void notifyPurchaseResult(String sku, String token, n_2 result) {
        if (callback != null) {
            callback.onConsumeFinished(sku, token, result.b());
        }
    }

    private void handleAcknowledgeResult(String sku, String token, n_2 result, String s) {
        ThreadUtils.post(() -> notifyPurchaseResult(sku, token, result));
    }

    private void launchBillingFlowInternal(ArrayList oldSkus, String sku, String type, Activity activity, String obfuscatedProfileId) {
        StringBuilder logBuilder = new StringBuilder()
                .append(StringDecoder.decode("", ""));
        logBuilder.append(oldSkus != null);
        // Launch the billing flow
        if (isProductDetailsSupported()) {
            com.android.billingclient.api.z productDetails = findProductDetails(sku);
            if (productDetails != null) {
                m_2.b_2.a_2 builder = m_2.b_2.a().c(productDetails);
                z.f_2 offer = selectOffer(productDetails);
                if (offer != null) {
                    builder.b(offer.e());
                }
                ImmutableList<m_2.b_2> productDetailsParamsList = ImmutableList.of(builder.a());

                m_2 billingFlowParams = m_2
                        .a()
                        .c(obfuscatedProfileId)
                        .e(productDetailsParamsList)
                        .a();

                n_2 result = billingClient.l(activity, billingFlowParams);
                new StringBuilder().append(StringDecoder.decode("", ""))
                        .append(result.b() == 0);
                AnalyticsUtils.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        String.valueOf(result.b()));
            } else {
                // product details not cached yet
                if (callback != null) {
                    callback.onPurchaseError(ERROR_SKU_NOT_FOUND, null, null);
                }
                // query the missing details
                queryProductDetailsAsync(type, Collections.singletonList(sku), purchaseListener);
            }
        } else {
            // fall back to the SkuDetails API
            SkuDetails skuDetails = findSkuDetails(sku);
            if (skuDetails != null) {
                m_2 billingFlowParams =
                        m_2.a()
                                .c(obfuscatedProfileId)
                                .f(skuDetails)
                                .a();
                n_2 result = billingClient.l(activity, billingFlowParams);
                new StringBuilder().append(StringDecoder.decode("", ""))
                        .append(result.b() == 0);
                AnalyticsUtils.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        String.valueOf(result.b()));
            } else {
                // skuDetails not found
                if (callback != null) {
                    callback.onPurchaseError(ERROR_SKU_NOT_FOUND, null, null);
                }
                // query the missing details
                querySkuDetailsAsync(type, Arrays.asList(sku), skuDetailsListener);
            }
        }
    }

    /***
     * Handle a result from querying of purchases and report it to the callback.
     * @param result Billing Result response code.
     * @param purchases List of purchases.
     */
    private void onPurchasesQueried(n_2 result, List<Purchase> purchases) {
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(result.b());
        postPurchases(result.b() == 0, StringDecoder.decode("", ""), purchases);
    }

    /***
     * Handle a result from querying of purchases and report it to the callback.
     * @param result Billing Result response code.
     * @param purchases List of purchases.
     */
    private void onSecondPurchasesQueried(n_2 result, List<Purchase> purchases) {
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(result.b());
        postPurchases(result.b() == 0, StringDecoder.decode("", ""), purchases);
    }

    /***
     * Handle a result from querying of purchases and report it to the callback.
     * @param result Billing Result response code.
     * @param purchases List of purchases.
     */
    private void onLegacyPurchasesQueried(n_2 result, List<Purchase> purchases) {
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(result.b());
        postPurchases(result.b() == 0, StringDecoder.decode("", ""), purchases);
    }

    /***
     * Handle a result from querying of purchases and report it to the callback.
     * @param result Billing Result response code.
     * @param purchases List of purchases.
     */
    private void onSecondLegacyPurchasesQueried(n_2 result, List<Purchase> purchases) {
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(result.b());
        postPurchases(result.b() == 0, StringDecoder.decode("", ""), purchases);
    }

    /***
     * notifies invoker of purchases result
     *
     * @param purchases queried purchases, only the valid ones are reported
     */
    private void notifyPurchasesRestored(boolean success, List<Purchase> purchases, String purchaseType) {
        StringDecoder.decode("", "");
        ArrayList<Purchase> validPurchases = new ArrayList<>();
        if (success && purchases != null) {
            for (Purchase purchase : purchases) {
                if (isValidPurchase(purchase)) {
                    validPurchases.add(purchase);
                }
            }
        }
        if (callback != null) {
            callback.onPurchasesRestored(purchaseType, validPurchases);
        }
    }

    /***
     * Handle the result of purchase and report it to the callback.
     */
    private void handlePurchasesUpdated(n_2 result, List<Purchase> purchases) {
        if (result.b() == 0
                && purchases != null) {
            ArrayList<Purchase> validPurchases = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if (isValidPurchase(purchase)) {
                    validPurchases.add(purchase);
                }
            }
            if (callback != null) {
                callback.onPurchasesUpdated(validPurchases);
            }
        } else if (result.b() == 1) {
            StringDecoder.decode("", "");
            if (callback != null) {
                callback.onPurchaseError(result.b(), result.a(), purchases);
            }
        } else {
            new StringBuilder()
                    .append(StringDecoder.decode("", ""))
                    .append(result.b()).append(StringDecoder.decode("", "")).append(result.a());
            if (callback != null) {
                callback.onPurchaseError(result.b(), result.a(), purchases);
            }
        }
    }

    /***
     * Handle a result from querying of SkuDetails and report an updated list to the listener.
     * @param result Billing Result response code.
     * @param skuDetailsList List of skuDetails.
     */
    private void handleSkuDetailsResponse(n_2 result, List<SkuDetails> skuDetailsList) {
        if (result.b() == 0
                && skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (!skuDetailsCache.contains(skuDetails)) {
                    skuDetailsCache.add(skuDetails);
                }
            }
        }
        if (skuDetailsListener != null) {
            skuDetailsListener.d(result, skuDetailsList);
        }
    }

    /***
     * Handle a result from querying of ProductDetails and report an updated list to the listener.
     * @param result Billing Result response code.
     * @param productDetailsList List of product details.
     */
    private void handleProductDetailsResponse(n_2 result, List<z> productDetailsList) {
        if (result.b() == 0
                && !productDetailsList.isEmpty()) {
            for (z productDetails : productDetailsList) {
                if (!productDetailsCache.contains(productDetails)) {
                    productDetailsCache.add(productDetails);
                }
            }
        }
        if (purchaseListener != null) {
            purchaseListener.a(result, productDetailsList);
        }
    }

    /***
     * Starts the query of SkuDetails and subscribes to the response
     */
    private void querySkuDetailsInternal(List<String> skuList, String itemType) {
        h0_2.a_2 params =
                h0_2.c();
        params.b(skuList)
                .c(itemType);

        billingClient.s(params.a(), this);
    }

    /***
     * Starts the query of ProductDetails and subscribes to the response
     */
    private void queryProductDetailsInternal(List<String> skuList, String itemType) {
        List<e0.b_2> productList = new ArrayList<>();
        for (String sku : skuList) {
            productList.add(
                    e0.b_2.a()
                            .b(sku)
                            .c(itemType)
                            .a()
            );
        }
        e0 params =
                e0.a()
                        .b(productList)
                        .a();

        billingClient.n(params, this);
    }

    private void queryAllPurchases() {
        if (billingClient == null) {
            return;
        }
        if (isProductDetailsSupported()) {
            billingClient.q(
                    g0_2.a()
                            .b(StringDecoder.decode("", ""))
                            .a(),
                    this::onPurchasesQueried);

            if (isSecondQuerySupported()) {
                billingClient.q(
                        g0_2.a()
                                .b(StringDecoder.decode("", ""))
                                .a(),
                        this::onSecondPurchasesQueried);
            } else {
                postPurchases(false, StringDecoder.decode("", ""), null);
            }
        } else {
            billingClient.r(StringDecoder.decode("", ""), this::onLegacyPurchasesQueried);

            if (isSecondQuerySupported()) {
                billingClient.r(StringDecoder.decode("", ""), this::onSecondLegacyPurchasesQueried);
            } else {
                postPurchases(false, StringDecoder.decode("", ""), null);
            }
        }
    }

    /***
     * Reports the queried purchases of one type on the posting thread.
     */
    private void postPurchases(boolean success, String item, List<Purchase> purchases) {
        ThreadUtils.post(() -> notifyPurchasesRestored(
                success,
                purchases,
                item
        ));
    }

    /***
     * Queries the owned purchases once the client is ready.
     */
    public void queryAllPurchasesAsync() {
        runIfReady(this::queryAllPurchases);
    }

    private static void logConsumeResult(x result) {
        if (result.b() == 0) {
            StringDecoder.decode("", "");
        } else if (result.b() == 1) {
            StringDecoder.decode("", "");
        } else {
            new StringBuilder().append(StringDecoder.decode("", "")).append(result.b());
        }
    }

    ///////////////////////////////////////// Callbacks  ////////////////////////////////////

    /***
     * Handles the purchases
     * <p>Note: for each purchase the signature is checked on the client before it is reported.
     * </p>
     * @param purchases Purchases to handle.
     */
    @Override
    public void e(@NonNull n_2 result, List<Purchase> purchases) {
        ThreadUtils.post(() -> handlePurchasesUpdated(result, purchases));
    }

    @Override
    public void a(@NonNull n_2 billingResult, @NonNull List<z> list) {
        ThreadUtils.post(() -> handleProductDetailsResponse(billingResult, list));
    }

    @Override
    public void d(@NonNull n_2 billingResult, @Nullable @Nullable2 List<SkuDetails> list) {
        ThreadUtils.post(() -> handleSkuDetailsResponse(billingResult, list));
    }

    @Override
    public void f(@NonNull n_2 billingResult) {
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(billingResult.a());
    }

    ///////////////////////////////////////// Misc.  ////////////////////////////////////

    private boolean verifyPurchaseSignature(String payload, String signature) {
        try {
            return AnalyticsUtils.verifySignature(
                    PUBLIC_KEY, payload, signature);
        } catch (IOException e) {
            new StringBuilder()
                    .append(StringDecoder.decode("", "")).append(e);
            return false;
        }
    }

    public static String description(int code) {
        if (code == -3) {
            return StringDecoder.decode("", "");
        }
        if (code == -2) {
            return StringDecoder.decode("", "");
        }
        if (code == -1) {
            return StringDecoder.decode("", "");
        }
        if (code == 0) {
            return StringDecoder.decode("", "");
        }
        if (code == 1) {
            return StringDecoder.decode("", "");
        }
        if (code == 2) {
            return StringDecoder.decode("", "");
        }
        if (code == 3) {
            return StringDecoder.decode("", "");
        }
        if (code == 4) {
            return StringDecoder.decode("", "");
        }
        if (code == 5) {
            return StringDecoder.decode("", "");
        }
        if (code == 6) {
            return StringDecoder.decode("", "");
        }
        if (code == 7) {
            return StringDecoder.decode("", "");
        }
        if (code == 8) {
            return StringDecoder.decode("", "");
        }
        if (code == 12) {
            return StringDecoder.decode("", "");
        }
        if (code == ERROR_SKU_NOT_FOUND) {
            return StringDecoder.decode("", "");
        }

        return StringDecoder.decode("", "") + code;
    }

    public void startConnection(final Runnable executeOnSuccess) {
        billingClient.w(new j_2() {
            @Override
            public void b(@NonNull n_2 billingResult) {
                ThreadUtils.post(() -> onRetryResult(billingResult, executeOnSuccess));
            }

            @Override
            public void c() {
            }

            private void runIfConnected(Runnable executeAfter) {
                if ((billingClient != null) && billingClient.k()) {
                    // The BillingClient is ready.
                    if (executeAfter != null) {
                        executeAfter.run();
                    }
                    AnalyticsUtils.logEvent(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                } else {
                    AnalyticsUtils.logEvent(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            }

            private void onRetryResult(n_2 result, Runnable executeAfter) {
                StringDecoder.decode("", "");
                new StringBuilder().append(StringDecoder.decode("", ""))
                        .append(result.b());
                if ((billingClient != null) && billingClient.k()) {
                    // The BillingClient is ready.
                    if (executeAfter != null) {
                        executeAfter.run();
                    }
                } else {
                    // Check the connection again after a short delay
                    if (result.b() == 5) {
                        ThreadUtils.postDelayed(() -> runIfConnected(executeAfter), 1000L);
                    }
                    AnalyticsUtils.logEventWithParams(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            String.valueOf(billingClient != null && billingClient.k()),
                            StringDecoder.decode("", ""), String.valueOf(billingClient.g()),
                            StringDecoder.decode("", ""), String.valueOf(result.b()),
                            StringDecoder.decode("", ""), result.a()
                    );

                }
            }

        });
    }

    public void acknowledgePurchase(String purchaseToken) {
        b_2 params =
                b_2.b()
                        .b(purchaseToken)
                        .a();
        billingClient.a(params, this);
    }

    /***
     * Calls the billing client functions to launch the playstore billing flow
     * @param skuId SKU 'product ID'
     * @param billingType Type of the product, used to query its details when they are missing
     * @param callbackId Identifier passed to the billing flow params
     * @param activity Activity that hosts the billing flow
     */
    public void launchBillingFlow(
            final String skuId,
            final String billingType,
            String callbackId,
            Activity activity) {
        launchBillingFlowWithOldSkus(skuId, null, billingType, callbackId, activity);
    }

    /***
     * May start the billing flow for subscription upgrade/downgrade.
     * @param productId SKU 'product ID'
     * @param oldSkus List of SKU's to be upgraded/downgraded
     * @param billingType Type of the product, used to query its details when they are missing
     * @param callbackId Identifier passed to the billing flow params
     * @param activity Activity that hosts the billing flow
     */
    public void launchBillingFlowWithOldSkus(final String productId,
                                             final ArrayList<String> oldSkus, final String billingType, String callbackId,
                                             Activity activity) {
        runIfReady(
                () -> launchBillingFlowInternal(oldSkus, productId, billingType, activity, callbackId)
        );
    }

    /***
     * Queries the product details for the given ids; found details are cached.
     * @param itemType Type of the products
     * @param skuList List of SKU product ids
     * @param listener The listener for the product details query
     */
    public void queryProductDetailsAsync(final String itemType, final List<String> skuList, final a0 listener) {
        this.purchaseListener = listener;
        runIfReady(
                () -> queryProductDetailsInternal(skuList, itemType)
        );
    }

    /***
     * Retrieves all the sku details for the SKUList asynchronously.
     * @param itemType Type of the products
     * @param skuList List of SKU product ids
     * @param listener The listener for the sku details query
     */
    @Deprecated
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final i0_2 listener) {
        this.skuDetailsListener = listener;
        runIfReady(
                () -> querySkuDetailsInternal(skuList, itemType)
        );
    }

    public void runIfSupported(Runnable support, Runnable noSupport) {
        runIfReady(() -> runIfFeatureSupported(support, noSupport));
    }

    public void endConnection() {
        StringDecoder.decode("", "");

        if (billingClient != null && billingClient.k()) {
            billingClient.e();
            billingClient = null;
        }
    }

    public List<z.c_2> getOfferPricingPhases(com.android.billingclient.api.z productDetails) {
        z.f_2 offer = selectOffer(productDetails);
        if (offer != null) {
            List<z.c_2> pricingPhases = offer.f().a();
            if (!pricingPhases.isEmpty()) {
                return pricingPhases;
            }
        }
        return null;
    }

    public void launchPriceChangeFlow(Activity activity) {
        if (!isFeatureSupported(StringDecoder.decode("", ""))) {
            return;
        }
        v_2 params =
                v_2.a()
                        .b(2)
                        .c();
        billingClient.v(activity, params, BillingManager2::logConsumeResult);
    }

    public void consumePurchaseOnce(String purchaseToken, String sku, String orderId) {
        if (processedPurchaseTokens == null) {
            processedPurchaseTokens = new HashSet<>();
        } else if (processedPurchaseTokens.contains(purchaseToken)) {
            StringDecoder.decode("", "");
            return;
        }

        processedPurchaseTokens.add(purchaseToken);
        p_2 listener =
                (billingResult, s) -> handleAcknowledgeResult(sku, orderId, billingResult, s);

        runIfReady(
                () -> consumePurchase(purchaseToken, listener)
        );
    }
}
