/*
 * Wraps a Play Billing `BillingClient`. The constructor builds the client with pending one-time
 * purchases allowed, registers this object as the purchase listener and connects; after a
 * successful connection it reports setup and queries owned purchases. Public calls (launching a
 * billing flow, querying product or SKU details, consuming, feature checks) go through
 * `runIfReady`, which runs the work at once on a ready client or else starts a connection and runs
 * the work after setup. Library callbacks are re-posted through `ThreadUtils`, and purchases are
 * filtered by signature and order id before they reach `BillingCallback`. Queried details are kept
 * in two caches that the launch path searches by id; a cache miss reports an error and starts a
 * details query, so the caller has to launch again once the details arrive.
 */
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
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * Handles the interactions with the Play Store billing library, maintains the connection to
 * it through the billing client and caches the queried details
 */

public class BillingManager2
        implements PurchasesUpdatedListener,
        SkuDetailsResponseListener,
        AcknowledgePurchaseResponseListener,
        ProductDetailsResponseListener {

    private static final String LOG_TAG = StringDecoder.decode("", "");

    /**
     * Key handed to `SignatureVerifier.verifyPurchase` together with each purchase's original JSON
     * and signature; every purchase reported to the callback has passed that check.
     */
    private static final String PUBLIC_KEY = StringDecoder.decode("", "");

    /**
     * Code of this class's own, outside the library's response codes; `launchBillingFlowInternal`
     * sends it to `onPurchaseError` when no cached details match the requested id, and
     * `description` has a branch for it.
     */
    public static final int ERROR_SKU_NOT_FOUND = -130;

    /**
     * Filled only by `handleSkuDetailsResponse` and never cleared; an entry is added only when
     * `contains` (equals) finds no equal entry, and `findSkuDetails` searches it in order.
     */
    @Deprecated
    private final List<SkuDetails> skuDetailsCache = new ArrayList<>();
    /**
     * Filled only by `handleProductDetailsResponse` and never cleared, with the same equals-based
     * check against duplicates; `findProductDetails` returns the first entry whose id matches.
     */
    private final List<ProductDetails> productDetailsCache = new ArrayList<>();

    /**
     * May be null; every call on it is guarded by a null check, so a manager without a callback
     * still runs queries and flows but reports nothing.
     */
    private final BillingCallback callback;

    /**
     * Set once in the constructor; `endConnection` ends the connection and sets this to null, but
     * only when the client was ready.
     */
    private BillingClient billingClient;

    /**
     * Replaced by each `querySkuDetailsAsync` call, so only the most recent listener receives SKU
     * detail responses, including those of queries started earlier.
     */
    @Deprecated
    private SkuDetailsResponseListener skuDetailsListener;
    /**
     * Replaced by each `queryProductDetailsAsync` call; the launch path also passes this same
     * field back in when it has to query missing details.
     */
    private ProductDetailsResponseListener purchaseListener;

    /**
     * Created lazily by the first `consumePurchaseOnce` call and never emptied, so it holds every
     * token this instance has tried to consume.
     */
    private Set<String> processedPurchaseTokens;

    /**
     * The client must exist before `startConnection`, which dereferences it; `handleConnected`
     * runs only if this first connection ends with a ready client.
     */
    public BillingManager2(Context context, final BillingCallback updatesListener) {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        this.callback = updatesListener;

        // Pending purchases are enabled for one-time products, so such purchases can reach
        // `onPurchasesUpdated` before payment completes.
        PendingPurchasesParams.Builder builder = PendingPurchasesParams.newBuilder();
        builder.enableOneTimeProducts();
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(builder.build())
                .setListener(this)
                .build();

        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        startConnection(this::handleConnected);
    }

    /**
     * Nothing is queued: each call on a client that is not ready starts its own connection
     * attempt, and the runnable runs only when that attempt leaves the client ready, either right
     * away or on the one delayed recheck in `startConnection`.
     */
    private void runIfReady(Runnable runnable) {
        if (billingClient != null && billingClient.isReady()) {
            runnable.run();
            return;
        }
        startConnection(runnable);
    }

    public interface PriceChangeCallback {
        void onResult(int billingResult);
    }

    /**
     * Receives all results: errors from a purchase or a launch, setup after the first connection,
     * consume results, one `onPurchasesRestored` per purchase query with its type label, and
     * filtered purchase updates.
     */
    public interface BillingCallback {
        void onPurchaseError(int responseCode, String debugMessage, List<Purchase> list);

        void onBillingClientSetupFinished();

        void onConsumeFinished(String sku, String orderId, int responseCode);

        void onPurchasesRestored(String type, List<Purchase> list);

        void onPurchasesUpdated(List<Purchase> list);
    }

    /**
     * Only the constructor's connection uses this, so reconnections made later through
     * `runIfReady` neither report setup again nor re-query purchases.
     */
    private void handleConnected() {
        if (callback != null) {
            callback.onBillingClientSetupFinished();
        }
        StringDecoder.decode("", "");
        queryAllPurchasesAsync();
    }

    /**
     * Compares ids without regard to case and returns the first match; an empty cache or no match
     * gives null. An exception thrown in the loop, such as a null `sku` on a non-empty cache, is
     * recorded to Crashlytics and also ends as null.
     */
    private ProductDetails findProductDetails(String sku) {
        try {
            if (productDetailsCache.size() > 0) {
                for (ProductDetails productDetails : productDetailsCache) {
                    if (sku.equalsIgnoreCase(productDetails.getProductId())) {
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

    /**
     * Same search as `findProductDetails`, run on the SKU details cache, with the same
     * case-insensitive match and the same null results.
     */
    @Deprecated
    private SkuDetails findSkuDetails(String sku) {
        try {
            if (skuDetailsCache.size() > 0) {
                for (SkuDetails skuDetails : skuDetailsCache) {
                    if (sku.equalsIgnoreCase(skuDetails.getSku())) {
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

    /**
     * Chooses the offer used for both the offer token and the pricing phases. Null means there are
     * no subscription offers, which is the case for one-time products. With offers [A without id,
     * B with id, C with id] the loop returns B; with [A, D], both without id, it falls back to A.
     */
    private ProductDetails.SubscriptionOfferDetails selectOffer(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        // The list has been checked to be non-empty, so this branch means exactly one offer, which
        // is used whether or not it has an offer id.
        if (offers.size() <= 1) {
            return offers.get(0);
        }
        // Prefer the first offer that has an offer id
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (!TextUtils.isEmpty(offer.getOfferId())) {
                return offer;
            }
        }
        // Fall back to the first offer
        return offers.get(0);
    }

    /**
     * A purchase counts as valid only when its signature verifies and its order id is non-empty
     * and starts with a fixed prefix. Both callers add only purchases that pass to the lists they
     * report, so a purchase that fails either check is dropped without an error.
     */
    private boolean isValidPurchase(Purchase purchase) {
        if (!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            new StringBuilder().append(StringDecoder.decode("", "")).append(purchase)
                    .append(StringDecoder.decode("", ""));
            return false;
        }
        String purchaseState = purchase.getOrderId();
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

    /**
     * Response code 0 means the feature is supported. Any other code returns false after an
     * analytics event carrying the feature name, the code and the debug message. A null client
     * returns false with no event.
     */
    private boolean isFeatureSupported(@NonNull String feature) {
        if (billingClient != null) { // Extra protection
            BillingResult result = billingClient.isFeatureSupported(feature);

            if (result.getResponseCode() == 0) {
                return true;
            }

            // Map known feature types to the name that is reported
            String featureItem = feature;
            // The hash comparison is a quick pre-check, and `equals` confirms it, so another
            // string with the same hash is never renamed. Strings that match none of the branches
            // are reported under their own name.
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
                    .append(featureItem).append(StringDecoder.decode("", "")).append(result.getResponseCode())
                    .append(StringDecoder.decode("", "")).append(result.getDebugMessage());
            AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), featureItem,
                    StringDecoder.decode("", ""), String.valueOf(result.getResponseCode()),
                    StringDecoder.decode("", ""), result.getDebugMessage());
        }
        return false;
    }

    /***
     * Checks whether the ProductDetails based API can be used.
     * @return true if the feature is supported
     */
    private boolean isProductDetailsSupported() {
        // Its result picks the product-details path, rather than the SKU-details path, both for
        // launching a billing flow and for querying purchases.
        return isFeatureSupported(StringDecoder.decode("", ""));
    }

    /***
     * Checks whether the second purchases query can be run.
     * @return true if the feature is supported
     */
    private boolean isSecondQuerySupported() {
        // Decides in `queryAllPurchases` whether the second purchase query is sent or is reported
        // as failed.
        return isFeatureSupported(StringDecoder.decode("", ""));
    }

    /**
     * Exactly one of the two runnables runs, synchronously, on the calling thread; an unsupported
     * feature also sends the analytics event from `isFeatureSupported`.
     */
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
    private void consumePurchase(String token, ConsumeResponseListener listener) {
        // Consumption is asynchronous; the listener later receives the result and the token.
        ConsumeParams params =
                ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingClient.consumeAsync(params, listener);
    }

    /**
     * The `token` parameter here receives the order id that `consumePurchaseOnce` captured, and it
     * is passed to the callback's order id argument.
     */
    private void notifyPurchaseResult(String sku, String token, BillingResult result) {
        if (callback != null) {
            callback.onConsumeFinished(sku, token, result.getResponseCode());
        }
    }

    /**
     * Body of the consume listener built in `consumePurchaseOnce`. The token string `s` returned
     * by the library is not forwarded, and the callback is posted through `ThreadUtils` rather
     * than run on the library's callback thread.
     */
    private void handleAcknowledgeResult(String sku, String token, BillingResult result, String s) {
        ThreadUtils.post(() -> notifyPurchaseResult(sku, token, result));
    }

    /**
     * Picks the product-details or SKU-details API according to feature support, then builds the
     * flow parameters from cached details only. On a cache miss the error callback fires first,
     * then a details query starts, and the flow is not relaunched automatically when the query
     * completes.
     */
    private void launchBillingFlowInternal(ArrayList oldSkus, String sku, String type, Activity activity, String obfuscatedProfileId) {
        StringBuilder logBuilder = new StringBuilder()
                .append(StringDecoder.decode("", ""));
        logBuilder.append(oldSkus != null);
        // Launch the billing flow
        if (isProductDetailsSupported()) {
            ProductDetails productDetails = findProductDetails(sku);
            if (productDetails != null) {
                BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                // Subscriptions need an offer token, taken from `selectOffer`. One-time products
                // have no offers, so no token is set for them.
                ProductDetails.SubscriptionOfferDetails offer = selectOffer(productDetails);
                if (offer != null) {
                    builder.setOfferToken(offer.getOfferToken());
                }
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(builder.build());

                // The caller's `callbackId` is sent as the account identifier attached to the
                // purchase.
                BillingFlowParams billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setObfuscatedAccountId(obfuscatedProfileId)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Only the launch result is read here, and it goes to analytics; the purchase
                // itself arrives later through `onPurchasesUpdated`.
                BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
                new StringBuilder().append(StringDecoder.decode("", ""))
                        .append(result.getResponseCode() == 0);
                AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        String.valueOf(result.getResponseCode()));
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
                BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(obfuscatedProfileId)
                                .setSkuDetails(skuDetails)
                                .build();
                // Same launch path as the product-details branch, built on the older SKU details
                // object; the purchase result also arrives later through `onPurchasesUpdated`.
                BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
                new StringBuilder().append(StringDecoder.decode("", ""))
                        .append(result.getResponseCode() == 0);
                AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        String.valueOf(result.getResponseCode()));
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
    private void onPurchasesQueried(BillingResult result, List<Purchase> purchases) {
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(result.getResponseCode());
        // Success means response code 0 only. On any other code `notifyPurchasesRestored` ignores
        // the list and reports an empty one under this handler's type label.
        postPurchases(result.getResponseCode() == 0, StringDecoder.decode("", ""), purchases);
    }

    /***
     * Handle a result from querying of purchases and report it to the callback.
     * @param result Billing Result response code.
     * @param purchases List of purchases.
     */
    private void onSecondPurchasesQueried(BillingResult result, List<Purchase> purchases) {
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(result.getResponseCode());
        // Differs from `onPurchasesQueried` only in the type label passed on, which lets the
        // callback tell the two queries apart.
        postPurchases(result.getResponseCode() == 0, StringDecoder.decode("", ""), purchases);
    }

    /***
     * Handle a result from querying of purchases and report it to the callback.
     * @param result Billing Result response code.
     * @param purchases List of purchases.
     */
    private void onLegacyPurchasesQueried(BillingResult result, List<Purchase> purchases) {
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(result.getResponseCode());
        // Handles the first query sent through the older overload that takes a type string, and
        // reports it with its own label.
        postPurchases(result.getResponseCode() == 0, StringDecoder.decode("", ""), purchases);
    }

    /***
     * Handle a result from querying of purchases and report it to the callback.
     * @param result Billing Result response code.
     * @param purchases List of purchases.
     */
    private void onSecondLegacyPurchasesQueried(BillingResult result, List<Purchase> purchases) {
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(result.getResponseCode());
        // Handles the second query sent through the older overload, with its own label.
        postPurchases(result.getResponseCode() == 0, StringDecoder.decode("", ""), purchases);
    }

    /***
     * notifies invoker of purchases result
     *
     * @param purchases queried purchases, only the valid ones are reported
     */
    private void notifyPurchasesRestored(boolean success, List<Purchase> purchases, String purchaseType) {
        // The callback fires even on failure or a null list, and then receives an empty list, so a
        // failed query looks the same to it as having no purchases.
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
    private void handlePurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only code 0 with a non-null list reports purchases. Code 0 with a null list falls to the
        // last branch and reaches `onPurchaseError` with code 0 and a null list. Code 1 reaches
        // the same callback through its own branch.
        if (result.getResponseCode() == 0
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
        } else if (result.getResponseCode() == 1) {
            StringDecoder.decode("", "");
            if (callback != null) {
                callback.onPurchaseError(result.getResponseCode(), result.getDebugMessage(), purchases);
            }
        } else {
            new StringBuilder()
                    .append(StringDecoder.decode("", ""))
                    .append(result.getResponseCode()).append(StringDecoder.decode("", "")).append(result.getDebugMessage());
            if (callback != null) {
                callback.onPurchaseError(result.getResponseCode(), result.getDebugMessage(), purchases);
            }
        }
    }

    /***
     * Handle a result from querying of SkuDetails and report an updated list to the listener.
     * @param result Billing Result response code.
     * @param skuDetailsList List of skuDetails.
     */
    private void handleSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        // Failed or null responses leave the cache unchanged, but the listener still receives the
        // raw result and list, so it has to check the code itself.
        if (result.getResponseCode() == 0
                && skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (!skuDetailsCache.contains(skuDetails)) {
                    skuDetailsCache.add(skuDetails);
                }
            }
        }
        if (skuDetailsListener != null) {
            skuDetailsListener.onSkuDetailsResponse(result, skuDetailsList);
        }
    }

    /***
     * Handle a result from querying of ProductDetails and report an updated list to the listener.
     * @param result Billing Result response code.
     * @param productDetailsList List of product details.
     */
    private void handleProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
        // The list is annotated non-null by the library, so `isEmpty` is called without a null
        // check; an empty list just skips caching.
        if (result.getResponseCode() == 0
                && !productDetailsList.isEmpty()) {
            for (ProductDetails productDetails : productDetailsList) {
                if (!productDetailsCache.contains(productDetails)) {
                    productDetailsCache.add(productDetails);
                }
            }
        }
        if (purchaseListener != null) {
            purchaseListener.onProductDetailsResponse(result, productDetailsList);
        }
    }

    /***
     * Starts the query of SkuDetails and subscribes to the response
     */
    private void querySkuDetailsInternal(List<String> skuList, String itemType) {
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList)
                .setType(itemType);

        // The response comes back to `onSkuDetailsResponse` on this object, which posts it to
        // `handleSkuDetailsResponse`.
        billingClient.querySkuDetailsAsync(params.build(), this);
    }

    /***
     * Starts the query of ProductDetails and subscribes to the response
     */
    private void queryProductDetailsInternal(List<String> skuList, String itemType) {
        // One product entry per id, all with the same type, so a single query cannot mix product
        // types.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : skuList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(itemType)
                            .build()
            );
        }
        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // The response comes back to `onProductDetailsResponse`, which posts it to
        // `handleProductDetailsResponse`.
        billingClient.queryProductDetailsAsync(params, this);
    }

    /**
     * Sends two purchase queries, each with its own type label. Each produces one
     * `onPurchasesRestored` call, in whatever order the answers arrive. When the second feature is
     * unsupported, that label is reported as failed with an empty list. A null client returns with
     * no callback at all.
     */
    private void queryAllPurchases() {
        if (billingClient == null) {
            return;
        }
        if (isProductDetailsSupported()) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(StringDecoder.decode("", ""))
                            .build(),
                    this::onPurchasesQueried);

            if (isSecondQuerySupported()) {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(StringDecoder.decode("", ""))
                                .build(),
                        this::onSecondPurchasesQueried);
            } else {
                postPurchases(false, StringDecoder.decode("", ""), null);
            }
        } else {
            // Path used when the product-details feature is unsupported; it uses the overload that
            // takes the type string directly.
            billingClient.queryPurchasesAsync(StringDecoder.decode("", ""), this::onLegacyPurchasesQueried);

            if (isSecondQuerySupported()) {
                billingClient.queryPurchasesAsync(StringDecoder.decode("", ""), this::onSecondLegacyPurchasesQueried);
            } else {
                postPurchases(false, StringDecoder.decode("", ""), null);
            }
        }
    }

    /***
     * Reports the queried purchases of one type on the posting thread.
     */
    private void postPurchases(boolean success, String item, List<Purchase> purchases) {
        // `item` is passed through as the purchase type label; posting keeps the callback on the
        // `ThreadUtils` thread, like the other handlers.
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
        // Entry point for restoring purchases after construction; on a client that is not ready it
        // connects first.
        runIfReady(this::queryAllPurchases);
    }

    /**
     * Listener for the in-app message result of `launchPriceChangeFlow`; it only branches on codes
     * 0, 1 and the rest, and nothing reaches `BillingCallback`.
     */
    private static void logConsumeResult(InAppMessageResult result) {
        if (result.getResponseCode() == 0) {
            StringDecoder.decode("", "");
        } else if (result.getResponseCode() == 1) {
            StringDecoder.decode("", "");
        } else {
            new StringBuilder().append(StringDecoder.decode("", "")).append(result.getResponseCode());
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
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        // Library entry for purchase results; the work is posted, so `handlePurchasesUpdated` and
        // the callback run on the `ThreadUtils` thread.
        ThreadUtils.post(() -> handlePurchasesUpdated(result, purchases));
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        // Responses to every product details query arrive here, whoever started them.
        ThreadUtils.post(() -> handleProductDetailsResponse(billingResult, list));
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
        // Responses to every SKU details query arrive here; the list may be null.
        ThreadUtils.post(() -> handleSkuDetailsResponse(billingResult, list));
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // Acknowledge results never reach `BillingCallback`; only the debug message is read.
        new StringBuilder().append(StringDecoder.decode("", ""))
                .append(billingResult.getDebugMessage());
    }

    ///////////////////////////////////////// Misc.  ////////////////////////////////////

    private boolean verifyPurchaseSignature(String payload, String signature) {
        // An `IOException` from verification counts as an invalid signature and returns false, so
        // that purchase is filtered out.
        try {
            return SignatureVerifier.verifyPurchase(
                    PUBLIC_KEY, payload, signature);
        } catch (IOException e) {
            new StringBuilder()
                    .append(StringDecoder.decode("", "")).append(e);
            return false;
        }
    }

    /**
     * Turns a response code into text: library codes -3 to 8, code 12 and `ERROR_SKU_NOT_FOUND`
     * each have a fixed string. Any other code gets a fixed prefix followed by the number, so 9
     * yields the prefix plus "9".
     */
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
        // Every call starts a new connection attempt. `onBillingServiceDisconnected` is empty, so
        // after a disconnect the client reconnects only when a later `runIfReady` call finds it
        // not ready.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The setup result is posted, so `executeOnSuccess` runs on the `ThreadUtils`
                // thread, not on the library's callback thread.
                ThreadUtils.post(() -> onRetryResult(billingResult, executeOnSuccess));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }

            // Delayed second check: runs the runnable if the client became ready in the meantime
            // and sends an analytics event either way; no further retry follows.
            private void runIfConnected(Runnable executeAfter) {
                if ((billingClient != null) && billingClient.isReady()) {
                    // The BillingClient is ready.
                    if (executeAfter != null) {
                        executeAfter.run();
                    }
                    AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                } else {
                    AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            }

            private void onRetryResult(BillingResult result, Runnable executeAfter) {
                StringDecoder.decode("", "");
                new StringBuilder().append(StringDecoder.decode("", ""))
                        .append(result.getResponseCode());
                // Readiness is taken from `isReady` rather than from the result code, so a
                // successful code on a client that is still not ready goes to the failure branch.
                if ((billingClient != null) && billingClient.isReady()) {
                    // The BillingClient is ready.
                    if (executeAfter != null) {
                        executeAfter.run();
                    }
                } else {
                    // Check the connection again after a short delay
                    if (result.getResponseCode() == 5) {
                        ThreadUtils.postDelayed(() -> runIfConnected(executeAfter), 1000L);
                    }
                    AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            String.valueOf(billingClient != null && billingClient.isReady()),
                            StringDecoder.decode("", ""), String.valueOf(billingClient.getConnectionState()),
                            StringDecoder.decode("", ""), String.valueOf(result.getResponseCode()),
                            StringDecoder.decode("", ""), result.getDebugMessage()
                    );

                }
            }

        });
    }

    /**
     * Calls the client directly rather than through `runIfReady`, so the connection has to be
     * ready already; the result arrives at `onAcknowledgePurchaseResponse`.
     */
    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(params, this);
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
        // A plain purchase is the old-SKU variant with `oldSkus` set to null.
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
        // The launch is deferred until the client is ready; after a reconnection it runs on the
        // `ThreadUtils` thread, and `activity` is used then.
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
    public void queryProductDetailsAsync(final String itemType, final List<String> skuList, final ProductDetailsResponseListener listener) {
        // Stored before the query runs, so this listener also receives any earlier queries'
        // responses still pending, and the launch path reuses it later.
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
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Same replacement rule as `queryProductDetailsAsync`, applied to the SKU details
        // listener.
        this.skuDetailsListener = listener;
        runIfReady(
                () -> querySkuDetailsInternal(skuList, itemType)
        );
    }

    /**
     * Checks one feature after making sure the client is ready; if the connection never becomes
     * ready, neither runnable runs.
     */
    public void runIfSupported(Runnable support, Runnable noSupport) {
        runIfReady(() -> runIfFeatureSupported(support, noSupport));
    }

    /**
     * The connection is ended and the field cleared only when the client is ready; a client that
     * is not ready is left as it is.
     */
    public void endConnection() {
        StringDecoder.decode("", "");

        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Reads the phases of the offer that `selectOffer` chooses, the same offer whose token a
     * launch would use. It returns null for one-time products and for an offer with no phases.
     */
    public List<ProductDetails.PricingPhase> getOfferPricingPhases(ProductDetails productDetails) {
        ProductDetails.SubscriptionOfferDetails offer = selectOffer(productDetails);
        if (offer != null) {
            List<ProductDetails.PricingPhase> pricingPhases = offer.getPricingPhases().getPricingPhaseList();
            if (!pricingPhases.isEmpty()) {
                return pricingPhases;
            }
        }
        return null;
    }

    public void launchPriceChangeFlow(Activity activity) {
        // Gated on one feature check, with no `runIfReady`, so the client must already be
        // connected; the result goes to `logConsumeResult`.
        if (!isFeatureSupported(StringDecoder.decode("", ""))) {
            return;
        }
        InAppMessageParams params =
                InAppMessageParams.newBuilder()
                        .addInAppMessageCategoryToShow(2)
                        .build();
        billingClient.showInAppMessages(activity, params, BillingManager2::logConsumeResult);
    }

    /**
     * The token is recorded before the consume is attempted, so repeating a token is always
     * skipped, even if the first attempt failed or never ran. For example, calling twice with
     * token "t1" consumes once, and the second call returns at the `contains` check.
     */
    public void consumePurchaseOnce(String purchaseToken, String sku, String orderId) {
        if (processedPurchaseTokens == null) {
            processedPurchaseTokens = new HashSet<>();
        } else if (processedPurchaseTokens.contains(purchaseToken)) {
            StringDecoder.decode("", "");
            return;
        }

        processedPurchaseTokens.add(purchaseToken);
        ConsumeResponseListener listener =
                (billingResult, s) -> handleAcknowledgeResult(sku, orderId, billingResult, s);

        runIfReady(
                () -> consumePurchase(purchaseToken, listener)
        );
    }
}
