/*
 * Acts as one shared object that opens the paywall screens, turns store product details into
 * display prices on ProductInfo objects, and passes purchase results from the BillingManager2
 * client back to the caller. connectAndQuery records the products, creates the client if needed,
 * and lets the client choose the ProductDetails query path or the older SkuDetails path. Both
 * paths fill the same ProductInfo fields and then run onSuccess. startPurchase stores the UTM,
 * order and callback in fields that onPurchasesUpdated or onPurchaseError read once and then
 * clear, so only the latest purchase is tracked. Static helpers turn BillingPeriod values into
 * localized labels, and the plan getters read the products from the last query.
 */
package com.ai.photoart.fx.billing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.IntroStyleModel;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.beans.ProductInfo;
import com.ai.photoart.fx.billing.beans.PurchaseInfo;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.ui.billing.BillingActivity;
import com.ai.photoart.fx.ui.billing.BillingCreditsActivity;
import com.ai.photoart.fx.ui.billing.BillingIntroActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.users.LoginParams;
import com.ai.photoart.fx.users.UserViewModel;
import com.ai.photoart.fx.utils.CommonUtils;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import eventbus.RxEventBus;

/**
 * Implements the BillingManager2 callback, so the client built in initBillingClient reports setup,
 * consume, restore, update and error events to this single instance.
 */
public class BillingManager implements BillingManager2.BillingCallback {

    private static final String LOG_TAG = StringDecoder.decode("", "");
    /**
     * Added to each base product id in the typed query to fetch a companion product; apply*Details
     * strips it off again and stores the companion's price as the base product's original price.
     */
    private static final String SUBSCRIPTION_SUFFIX = StringDecoder.decode("", "");

    /**
     * Created lazily by getInstance.
     */
    private static BillingManager instance = null;
    /**
     * Attribution for the purchase in flight; startPurchase sets it, and it is cleared after a
     * purchase update or error and by reinitBillingClient.
     */
    private BillingUtm billingUtm;

    public static void showIntroDialog(FragmentManager fm, @NonNull BillingUtm utm) {
    }

    /**
     * Picks the intro page in this order: an exact business type plus style id match, then the
     * first entry of the same business type, then the first entry whose category equals the
     * business's category from StyleRepository, else page 0. Example: entries of types [A, B, B]
     * and a utm of type B with no style id give fitIndex 1. With an empty business type the search
     * is skipped and page 0 opens.
     */
    public static void openIntroActivity(Context context, @NonNull BillingUtm utm) {
        ArrayList<IntroStyleModel> introStyleModels;
        int targetIndex = -1;
        if (!TextUtils.isEmpty(utm.getBusinessType())) {
            introStyleModels = IntroCatalog.createVideoStylesUnfiltered(context);

            int fitIndex = -1;
            for (int index = 0; index < introStyleModels.size(); index++) {
                IntroStyleModel introStyleModel = introStyleModels.get(index);
                if (!Objects.equals(introStyleModel.getBusinessType(), utm.getBusinessType())) {
                    // 不同的业务类型，跳过
                    continue;
                }

                // 完全匹配业务类型 + 风格 ID，直接定位
                if (!TextUtils.isEmpty(utm.getStyleId())
                        && Objects.equals(introStyleModel.getStyleId(), utm.getStyleId())) {
                    targetIndex = index;
                    fitIndex = index;
                    break;
                }

                // Only the first entry of the same type is kept as the fallback; later same-type
                // entries leave it unchanged.
                if (fitIndex == -1) {
                    fitIndex = index;
                }
            }
            // 没有完全匹配时，使用第一个同业务类型的位置
            targetIndex = fitIndex;
            // The category fallback runs only when no entry has the business type, and only for a
            // business that has a category other than NO_CATEGORY.
            if (targetIndex == -1) {
                PhotoStyleBusiness photoStyleBusiness = StyleRepository.getInstance().findBusiness(utm.getBusinessType());
                if (photoStyleBusiness != null && photoStyleBusiness.getCategoryId() != MaterialCategory.NO_CATEGORY) {
                    for (int index = 0; index < introStyleModels.size(); index++) {
                        IntroStyleModel introStyleModel = introStyleModels.get(index);
                        if (introStyleModel.getCategoryId() == photoStyleBusiness.getCategoryId()) {
                            targetIndex = index;
                            break;
                        }
                    }
                }
            }
        }


        // Both branches open the intro screen and log an event; they differ only in the start
        // index and the logged values.
        if (targetIndex != -1) {
            BillingIntroActivity.start(context, utm, targetIndex);
            AnalyticsUtils.logUtmEvent(StringDecoder.decode("", ""), utm, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else {
            BillingIntroActivity.start(context, utm, 0);
            AnalyticsUtils.logUtmEvent(StringDecoder.decode("", ""), utm, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    public static void openCreditsActivity(Context context, @NonNull BillingUtm utm) {
        BillingCreditsActivity.start(context, utm);
        AnalyticsUtils.logUtmEvent(StringDecoder.decode("", ""), utm, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public static void openPurchase(Context context, @NonNull BillingUtm utm) {
        BillingActivity.launch(context, utm);
    }

    /**
     * Opens the same credits screen as openCreditsActivity, which also logs the event.
     */
    public static void openCreditPurchase(Context context, @NonNull BillingUtm utm) {
        openCreditsActivity(context, utm);
    }

    /**
     * Created by initBillingClient or reinitBillingClient and set back to null by endConnection;
     * startPurchase creates it before use.
     */
    private BillingManager2 billingClient;
    /**
     * Order and completion callback of the purchase in flight; the error and update callbacks run
     * the callback at most once and then clear both.
     */
    private PurchaseInfo productOrder;
    private Runnable purchaseCallback;

    /**
     * Linear search by sku that returns the first match or null; because Objects.equals is used, a
     * null skuId matches a product whose sku is null.
     */
    private ProductInfo findProduct(ArrayList<ProductInfo> products,
                                    String skuId) {
        for (ProductInfo productInfo : products) {
            if (Objects.equals(skuId, productInfo.getProductSku())) {
                return productInfo;
            }
        }
        return null;
    }

    /**
     * A period whose toTotalMonths is above zero gets the month unit and any other gets the week
     * unit, so a three-day period is still given the week unit.
     */
    public static String getPeriodUnit(@NonNull Resources rs, @NonNull BillingPeriod period) {
        boolean subscription = period.toTotalMonths() > 0;
        return subscription ? rs.getString(R.string.month) : rs.getString(R.string.week);
    }

    public static String getPeriodDescription(@NonNull Resources rs, @NonNull BillingPeriod period) {
        return getPeriodDescriptionWithNum(rs, period, false);
    }

    /**
     * Checks years, then months, then days, so only the largest non-zero unit is shown. A count of
     * one gives the bare word unless withNum is set. Example: 14 days gives the week plural with
     * 2, while 10 days is not a multiple of 7 and falls through to the day plural with 10. A
     * period with every field zero ends in the day plural with 0.
     */
    public static String getPeriodDescriptionWithNum(@NonNull Resources rs, @NonNull BillingPeriod period, boolean withNum) {
        String desc;
        int pYears = period.getYears();
        int pMonths = period.getMonths();
        int pDays = period.getDays();
        if (pYears == 1 && !withNum) {
            desc = rs.getString(R.string.year);
        } else if (pYears >= 1) {
            desc = rs.getQuantityString(R.plurals.sth_year, pYears, String.valueOf(pYears));
        } else if (pMonths == 1 && !withNum) {
            desc = rs.getString(R.string.month);
        } else if (pMonths >= 1) {
            desc = rs.getQuantityString(R.plurals.sth_month, pMonths, String.valueOf(pMonths));
        } else if (pDays == 7 && !withNum) {
            desc = rs.getString(R.string.week);
        } else if (pDays >= 7 && pDays % 7 == 0) {
            desc = rs.getQuantityString(R.plurals.sth_week, pDays / 7, String.valueOf(pDays / 7));
        } else if (pDays == 1 && !withNum) {
            desc = rs.getString(R.string.day);
        } else {
            desc = rs.getQuantityString(R.plurals.sth_day, pDays, String.valueOf(pDays));
        }
        return desc;
    }

    /**
     * Tests one field at a time, so exactly one year, one month, seven days or one day get the
     * adverb label even if other fields are set; any other period uses the plural description. The
     * result is title-cased.
     */
    public static String getPeriodLabel(@NonNull Resources rs, @NonNull BillingPeriod period) {
        String periodLabel;
        if (period.getYears() == 1) {
            periodLabel = rs.getString(R.string.yearly);
        } else if (period.getMonths() == 1) {
            periodLabel = rs.getString(R.string.monthly);
        } else if (period.getDays() == 7) {
            periodLabel = rs.getString(R.string.weekly);
        } else if (period.getDays() == 1) {
            periodLabel = rs.getString(R.string.daily);
        } else {
            periodLabel = getPeriodDescription(rs, period);
        }
        return CommonUtils.toTitleCase(periodLabel);
    }
    /**
     * Unlike getPeriodDescriptionWithNum, the count is always shown. Example: 14 days gives the
     * week trial text with 2, and 10 days gives the day trial text with 10.
     */
    public static String getTrialText(@NonNull Resources rs, @NonNull BillingPeriod period) {
        String desc;
        int pYears = period.getYears();
        int pMonths = period.getMonths();
        int pDays = period.getDays();



        if (pYears >= 1) {
            desc = rs.getString(R.string.sth_year_trial, String.valueOf(pYears));
        } else if (pMonths >= 1) {
            desc = rs.getString(R.string.sth_month_trial, String.valueOf(pMonths));
        } else if (pDays >= 7 && pDays % 7 == 0) {
            desc = rs.getString(R.string.sth_week_trial, String.valueOf(pDays / 7));
        } else {
            desc = rs.getString(R.string.sth_day_trial, String.valueOf(pDays));
        }
        return CommonUtils.toTitleCase(desc);
    }
    /**
     * Double-checked locking on the class object, so concurrent first calls lock and only one
     * instance is stored.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies prices from the legacy SkuDetails response onto the matching ProductInfo objects.
     * onSuccess runs at the end whether the request failed or succeeded.
     */
    private void applySkuDetails(ArrayList<ProductInfo> products,
                                 String skuType,
                                 Runnable onSuccess,
                                 BillingResult billingResult,
                                 List<SkuDetails> skuDetailsList) {

        // A null or empty list, or a non-zero response code, is logged with the code and debug
        // message, and no product changes.
        if (skuDetailsList == null || skuDetailsList.isEmpty() || billingResult.getResponseCode() != 0) {
            //request fail
            AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    String.valueOf(billingResult.getResponseCode()),
                    StringDecoder.decode("", ""),
                    billingResult.getDebugMessage());
        } else {
            for (SkuDetails skuDetails : skuDetailsList) {
                String productId = skuDetails.getSku();
                ProductInfo productInfo = findProduct(products, productId);
                if (productInfo != null) {
                    // For the typed query, a free trial comes first: price becomes the free text
                    // with amount 0, billing period becomes the trial period, and the regular
                    // price and subscription period move to the original fields.
                    if (StringDecoder.decode("", "").equals(skuType)) {
                        String subsPeriod = skuDetails.getSubscriptionPeriod();
                        String introFreePrice = skuDetails.getIntroductoryPrice();
                        long introFreePriceAmountMicros = skuDetails.getIntroductoryPriceAmountMicros();
                        if (!TextUtils.isEmpty(skuDetails.getFreeTrialPeriod())) {
                            productInfo.setPrice(App.context().getString(R.string.billing_free));
                            productInfo.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                            productInfo.setPriceAmountMicros(0);
                            productInfo.setBillingPeriod(skuDetails.getFreeTrialPeriod());
                            productInfo.setOriginalPrice(skuDetails.getOriginalPrice());
                            productInfo.setOriginalPriceAmountMicros(skuDetails.getOriginalPriceAmountMicros());
                            productInfo.setOriginalBillingPeriod(subsPeriod);
                        } else if (!TextUtils.isEmpty(introFreePrice)
                                && introFreePriceAmountMicros > 0) {
                            productInfo.setPrice(introFreePrice);
                            productInfo.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                            productInfo.setPriceAmountMicros(introFreePriceAmountMicros);
                            productInfo.setBillingPeriod(skuDetails.getIntroductoryPricePeriod());
                            productInfo.setOriginalPrice(skuDetails.getOriginalPrice());
                            productInfo.setOriginalPriceAmountMicros(skuDetails.getOriginalPriceAmountMicros());
                            productInfo.setOriginalBillingPeriod(subsPeriod);
                        } else {

                            productInfo.setPrice(skuDetails.getPrice());
                            productInfo.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                            productInfo.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
                            productInfo.setBillingPeriod(subsPeriod);
                        }
                    } else {
                        productInfo.setPrice(skuDetails.getPrice());
                        productInfo.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                        productInfo.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
                    }
                } else if (StringDecoder.decode("", "").equals(skuType) && productId.endsWith(SUBSCRIPTION_SUFFIX)) {
                    String fatherProduct = productId.substring(0, productId.length() - SUBSCRIPTION_SUFFIX.length());
                    productInfo = findProduct(products, fatherProduct);
                    if (productInfo != null) {
                        productInfo.setOriginalPrice(skuDetails.getPrice());
                        productInfo.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                        productInfo.setOriginalPriceAmountMicros(skuDetails.getPriceAmountMicros());
                    }
                }
            }
        }
        onSuccess.run();
    }

    /**
     * Same mapping as applySkuDetails for the newer ProductDetails response, and onSuccess again
     * runs in every case.
     */
    private void applyProductDetails(ArrayList<ProductInfo> products,
                                     String skuType,
                                     Runnable onSuccess,
                                     BillingResult billingResult,
                                     List<ProductDetails> productDetailsList) {

        if (productDetailsList.isEmpty() || billingResult.getResponseCode() != 0) {
            //request fail
            AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    String.valueOf(billingResult.getResponseCode()),
                    StringDecoder.decode("", ""),
                    billingResult.getDebugMessage());
        } else {
            for (ProductDetails productDetails : productDetailsList) {
                String productId = productDetails.getProductId();
                ProductInfo productInfo = findProduct(products, productId);
                if (productInfo != null) {
                    if (StringDecoder.decode("", "").equals(skuType)) {
                        // The first pricing phase of the offer chosen by BillingManager2 is what
                        // the user pays now. When there are two or more phases, the last one gives
                        // the original price and period. Example: a trial phase followed by a
                        // recurring phase sets price and billing period from the trial, and the
                        // original fields from the recurring phase.
                        List<ProductDetails.PricingPhase> pricingPhases = billingClient.getOfferPricingPhases(productDetails);
                        if (pricingPhases != null && !pricingPhases.isEmpty()) {
                            ProductDetails.PricingPhase currentPricingPhase = pricingPhases.get(0);
                            productInfo.setPrice(currentPricingPhase.getFormattedPrice());
                            productInfo.setPriceCurrencyCode(currentPricingPhase.getPriceCurrencyCode());
                            productInfo.setPriceAmountMicros(currentPricingPhase.getPriceAmountMicros());
                            productInfo.setBillingPeriod(currentPricingPhase.getBillingPeriod());

                            if (pricingPhases.size() > 1) {
                                ProductDetails.PricingPhase latestPricingPhase = pricingPhases.get(pricingPhases.size() - 1);
                                productInfo.setOriginalPrice(latestPricingPhase.getFormattedPrice());
                                productInfo.setOriginalPriceAmountMicros(latestPricingPhase.getPriceAmountMicros());
                                productInfo.setOriginalBillingPeriod(latestPricingPhase.getBillingPeriod());
                            }

                        }
                    } else {
                        // A product without one-time offer details is left unchanged.
                        ProductDetails.OneTimePurchaseOfferDetails eachProduct = productDetails.getOneTimePurchaseOfferDetails();
                        if (eachProduct != null) {

                            productInfo.setPrice(eachProduct.getFormattedPrice());
                            productInfo.setPriceCurrencyCode(eachProduct.getPriceCurrencyCode());
                            productInfo.setPriceAmountMicros(eachProduct.getPriceAmountMicros());
                        }
                    }
                } else if (StringDecoder.decode("", "").equals(skuType) && productId.endsWith(SUBSCRIPTION_SUFFIX)) {
                    String fatherProduct = productId.substring(0, productId.length() - SUBSCRIPTION_SUFFIX.length());
                    productInfo = findProduct(products, fatherProduct);
                    if (productInfo != null) {
                        // The companion's one-time offer price becomes the base product's original
                        // price; its currency is not copied in this path.
                        ProductDetails.OneTimePurchaseOfferDetails eachProduct = productDetails.getOneTimePurchaseOfferDetails();
                        if (eachProduct != null) {
                            productInfo.setOriginalPrice(eachProduct.getFormattedPrice());
                            productInfo.setOriginalPriceAmountMicros(eachProduct.getPriceAmountMicros());
                        }
                    }
                }
            }
        }
        onSuccess.run();
    }

    private void queryProductDetailsFlow(String skuType, ArrayList<ProductInfo> products,
                                         Runnable onSuccess) {
        queryProductDetails(skuType, products, onSuccess);
    }

    private void querySkuDetailsFlow(String skuType, ArrayList<ProductInfo> products,
                                     Runnable onSuccess) {
        querySkuDetails(skuType, products, onSuccess);
    }

    /**
     * Builds the requested id list. Example: products [a, b] in the typed query request a, a plus
     * suffix, b, b plus suffix; for other types only a and b. Results arrive later in skuListener.
     */
    @Deprecated
    private void querySkuDetails(String skuType, ArrayList<ProductInfo> products,
                                 Runnable onSuccess) {
        final SkuDetailsResponseListener skuListener = ((billingResult, skuDetailsList) ->
                applySkuDetails(products, skuType, onSuccess, billingResult, skuDetailsList)
        );

        ArrayList<String> productIds = new ArrayList<>();
        for (ProductInfo product : products) {
            String productSku = product.getProductSku();
            productIds.add(productSku);
            if (StringDecoder.decode("", "").equals(skuType)) {
                productIds.add(productSku + SUBSCRIPTION_SUFFIX);
            }
        }

        billingClient.querySkuDetailsAsync(skuType, productIds, skuListener);
    }

    private void queryProductDetails(String skuType, ArrayList<ProductInfo> products,
                                     Runnable onSuccess) {
        final ProductDetailsResponseListener productListener = ((billingResult, productDetailsList) ->
                applyProductDetails(products, skuType, onSuccess, billingResult, productDetailsList)
        );

        // Same id list as querySkuDetails, so companion products come back in the same response as
        // their base products.
        ArrayList<String> productIds = new ArrayList<>();
        for (ProductInfo product : products) {
            String productSku = product.getProductSku();
            productIds.add(productSku);
            if (StringDecoder.decode("", "").equals(skuType)) {
                productIds.add(productSku + SUBSCRIPTION_SUFFIX);
            }
        }

        billingClient.queryProductDetailsAsync(skuType, productIds, productListener);

    }


    /**
     * 连接完成后，查询商品信息
     *
     * @param onSuccess 查询结束后回调
     */
    public void connectAndQuery(Context context, String skuType, ArrayList<ProductInfo> products,
                                Runnable onSuccess) {
        // Products are registered before the query so the plan getters can find them. Putting a
        // sku again replaces the older object but keeps its first position in the LinkedHashMap.
        for (ProductInfo product : products) {
            queriedProducts.put(product.getProductSku(), product);
        }
        initBillingClient(context);
        if (billingClient != null) {
            // BillingManager2.runIfSupported picks the first runnable, for the ProductDetails API,
            // or the second, for the SkuDetails API; both end by running onSuccess.
            billingClient.runIfSupported(
                    () -> {
                        //Product Details
                        queryProductDetailsFlow(skuType, products, onSuccess);
                    },
                    () -> {
                        //Sku Details
                        querySkuDetailsFlow(skuType, products, onSuccess);
                    });
        }
    }

    /**
     * With an existing client it only queries purchases again; without one it only creates the
     * client.
     */
    public void reconnect(Context context) {
        if (billingClient != null) {
            billingClient.queryAllPurchasesAsync();
        } else {
            initBillingClient(context);
        }
    }

    @Override
    public void onPurchaseError(int responseCode, String errorMsg,List<Purchase> purchases) {
        new StringBuilder().append(StringDecoder.decode("", "")).append(errorMsg);
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                BillingManager2.description(responseCode),
                StringDecoder.decode("", ""), String.valueOf(responseCode),
                StringDecoder.decode("", ""), errorMsg);
        // Errors with no pending callback are only logged. Otherwise the code is stored on the
        // order, the callback runs, and all purchase state is cleared so a later event cannot run
        // it again.
        if (purchaseCallback != null) {

            if (productOrder != null) {
                productOrder.setErrorCode(responseCode);
                AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        productOrder.getCallbackId(),
                        StringDecoder.decode("", ""), productOrder.getProductInfo().getProductSku(),
                        StringDecoder.decode("", ""), String.valueOf(responseCode),
                        StringDecoder.decode("", ""), errorMsg);
            }

            purchaseCallback.run();
            purchaseCallback = null;
            productOrder = null;
            billingUtm = null;
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        StringDecoder.decode("", "");
    }

    @Override
    public void onConsumeFinished(String skuType, String purchaseToken, int responseCode) {
        new StringBuilder().append(StringDecoder.decode("", "")).append(skuType);
    }

    @Override
    public void onPurchasesRestored(String skuType, List<Purchase> purchases) {
        // Only the typed restore is handled; other types return without posting.
        if (!StringDecoder.decode("", "").equals(skuType)) {
            return;
        }
        String originalOrderId = null;
        String subsToken = null;
        String subsProductId = null;
        // 取第一个已确认且状态为已购买（1）的订阅
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase.isAcknowledged() && purchase.getPurchaseState() == 1) {
                    originalOrderId = purchase.getOrderId();
                    subsToken = purchase.getPurchaseToken();
                    List<String> productlist = purchase.getProducts();
                    if (!productlist.isEmpty()) {
                        subsProductId = productlist.get(0);
                    }
                    break;
                }
            }
        }

        RxEventBus.getInstance().post(new LoginParams(originalOrderId, subsToken, subsProductId));
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        StringDecoder.decode("", "");
        // 回填当前订单对应的购买信息
        if (purchaseCallback != null) {
            // The first purchase that contains the ordered sku fills the order. If none matches,
            // the callback still runs with the order fields unchanged.
            if (productOrder != null && purchases != null) {
                String productSku = productOrder.getProductInfo().getProductSku();
                for (Purchase purchase : purchases) {
                    if (!purchase.getProducts().contains(productSku)) {
                        continue;
                    }

                    productOrder.setOrderId(purchase.getOrderId());
                    productOrder.setPackageName(purchase.getPackageName());
                    productOrder.setPurchaseTime(purchase.getPurchaseTime());
                    productOrder.setPurchaseState(purchase.getPurchaseState());
                    productOrder.setPurchaseToken(purchase.getPurchaseToken());
                    productOrder.setQuantity(purchase.getQuantity());
                    productOrder.setAutoRenewing(purchase.isAutoRenewing());
                    productOrder.setAcknowledged(purchase.isAcknowledged());

                    AnalyticsUtils.logUtmEvent(StringDecoder.decode("", ""),
                            billingUtm,
                            StringDecoder.decode("", ""), productOrder.getCallbackId(),
                            StringDecoder.decode("", ""), productOrder.getProductInfo().getProductSku(),
                            StringDecoder.decode("", ""), productOrder.getOrderId(),
                            StringDecoder.decode("", ""), String.valueOf(productOrder.getPurchaseState()));
                    break;
                }
            }

            // The callback runs before the fields are cleared, so productOrder still holds the
            // copied purchase details while it runs.
            purchaseCallback.run();
            purchaseCallback = null;
            productOrder = null;
            billingUtm = null;
        }
    }

    /**
     * Creates the client only once, with this object as its callback; later calls keep the
     * existing client.
     */
    public void initBillingClient(Context context) {
        if (billingClient == null) {
            billingClient = new BillingManager2(context, this);
        }
    }

    /**
     * After this the next initBillingClient, reinitBillingClient or startPurchase builds a new
     * client.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }

    }

    /**
     * Same as initBillingClient, but it also drops any stored UTM.
     */
    public void reinitBillingClient(Context context) {
        if (billingClient == null) {
            billingClient = new BillingManager2(context, this);
        }
        this.billingUtm = null;
    }

    /**
     * The purchase context is stored before the launch because results arrive later through
     * onPurchasesUpdated or onPurchaseError. A second call before a result replaces the stored
     * callback and order.
     */
    public void startPurchase(Activity activity,
                              BillingUtm billingUtm,
                              PurchaseInfo productOrder,
                              Runnable purchaseCallback) {
        initBillingClient(activity);
        this.billingUtm = billingUtm;
        this.productOrder = productOrder;
        this.purchaseCallback = purchaseCallback;
        String productId = productOrder.getProductInfo().getProductSku();
        // The product's type label is passed to the store as the sku type of the launch.
        String skuType = productOrder.getProductInfo().getTypeLabel();
        String callbackId = productOrder.getCallbackId();

        billingClient.launchBillingFlow(productId, skuType, callbackId, activity);
        AnalyticsUtils.logUtmEvent(StringDecoder.decode("", ""),
                billingUtm,
                StringDecoder.decode("", ""),
                callbackId,
                StringDecoder.decode("", ""), productId);
    }

    // ==== Plans of the older paywall screens (BillingFragment, BillingCreditsFragment, OneTimePurchaseDialog) ====
    // Those screens name fixed plans. Here a plan is one of the products last queried from the store (connectAndQuery):
    // the monthly / yearly plan is the subscription renewing every 1 / 12 months, the first / second pack the one-time
    // products in the backend's order. An offer price is the product's first-period price, the plain one its regular
    // price. Until products are queried the prices are blank and a purchase does nothing; a purchase goes the usual
    // way (backend order, store, verification) through UserViewModel.
    private final LinkedHashMap<String, ProductInfo> queriedProducts = new LinkedHashMap<>();

    /**
     * Uses the original billing period when one is set, because a trial or intro offer replaces
     * billingPeriod. Returns the first product in insertion order whose period has that many total
     * months. Example: a product with a 3-day trial and an original one-month period matches
     * months 1.
     */
    @Nullable
    private ProductInfo findSubscription(int months) {
        for (ProductInfo product : queriedProducts.values()) {
            String period = product.getOriginalBillingPeriod() != null ? product.getOriginalBillingPeriod() : product.getBillingPeriod();
            if (period != null && BillingPeriod.parse(period).toTotalMonths() == months) {
                return product;
            }
        }
        return null;
    }

    /**
     * Packs are products that have a price but no billing period. index counts them in insertion
     * order, and an index past the end gives null.
     */
    @Nullable
    private ProductInfo findPack(int index) {
        ArrayList<ProductInfo> packs = new ArrayList<>();
        for (ProductInfo product : queriedProducts.values()) {
            if (product.getBillingPeriod() == null && product.getPrice() != null) {
                packs.add(product);
            }
        }
        return index < packs.size() ? packs.get(index) : null;
    }

    /**
     * A missing product or an unpriced product shows as blank.
     */
    private static String offerPrice(@Nullable ProductInfo product) {
        return product == null || product.getPrice() == null ? "" : product.getPrice();
    }

    /**
     * Returns the original price when the product has one, otherwise the offer price, so a product
     * without an offer shows the same price in both getters.
     */
    private static String regularPrice(@Nullable ProductInfo product) {
        return product != null && product.hasOriginalPrice() ? product.getOriginalPrice() : offerPrice(product);
    }

    // The current price, then the regular one when the product is on offer
    private static List<String> prices(@Nullable ProductInfo product) {
        ArrayList<String> prices = new ArrayList<>();
        prices.add(offerPrice(product));
        if (product != null && product.hasOriginalPrice()) {
            prices.add(product.getOriginalPrice());
        }
        return prices;
    }

    /**
     * Does nothing for a null plan or for a host that is not a FragmentActivity. Otherwise it
     * passes the product to the activity-scoped UserViewModel with a UTM obtained from the source.
     */
    private static void purchasePlan(Activity activity, @Nullable ProductInfo plan, String utmSource) {
        if (plan != null && activity instanceof FragmentActivity) {
            FragmentActivity host = (FragmentActivity) activity;
            new ViewModelProvider(host).get(UserViewModel.class)
                    .purchase(host, host.getSupportFragmentManager(), plan, BillingUtm.obtain(host, utmSource));
        }
    }

    public List<String> getMonthlyPrices() {
        return prices(findSubscription(1));
    }

    public List<String> getYearlyPrices() {
        return prices(findSubscription(12));
    }

    public String getMonthlyOfferPrice() {
        return offerPrice(findSubscription(1));
    }

    public String getMonthlyPrice() {
        return regularPrice(findSubscription(1));
    }

    public String getYearlyOfferPrice() {
        return offerPrice(findSubscription(12));
    }

    public String getYearlyPrice() {
        return regularPrice(findSubscription(12));
    }

    public String getFirstPackOfferPrice() {
        return offerPrice(findPack(0));
    }

    public String getFirstPackPrice() {
        return regularPrice(findPack(0));
    }

    public String getSecondPackOfferPrice() {
        return offerPrice(findPack(1));
    }

    public String getSecondPackPrice() {
        return regularPrice(findPack(1));
    }

    public void subscribeMonthly(Activity activity, String utmSource) {
        purchasePlan(activity, findSubscription(1), utmSource);
    }

    public void subscribeYearly(Activity activity, String utmSource) {
        purchasePlan(activity, findSubscription(12), utmSource);
    }

    public void purchaseFirstPack(Activity activity, String utmSource) {
        purchasePlan(activity, findPack(0), utmSource);
    }

    public void purchaseSecondPack(Activity activity, String utmSource) {
        purchasePlan(activity, findPack(1), utmSource);
    }
}
