/*
 * Routes the app's analytics events to Firebase Analytics, and purchase events to AppsFlyer and
 * the ad revenue trackers as well. Callers pass events as string arrays, maps or Pair objects.
 * logBundleEvent, logMapEvent or logPairsBundle turns each form into a Bundle, using
 * FirebaseTracker to type and chunk the values, and FirebaseTracker.logEvent sends it with the
 * application context. logOrderRevenue derives price, currency and country from a PurchaseInfo,
 * then calls logPurchase and the revenue trackers. No mutable state is shared; only constants and
 * compiled patterns.
 */
package com.ai.photoart.fx.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.billing.beans.ProductInfo;
import com.ai.photoart.fx.billing.beans.PurchaseInfo;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vellaria.ad.manager.AdEventTracker;
import com.vellaria.ad.manager.AdRevenueTracker;
import com.vellaria.ad.util.customuservalue.UserValueTracker;
import com.quametix.common.utils.DeviceUtils;
import com.quametix.common.utils.LogUtils;

import config.AppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AnalyticsUtils {

    private final static String logTag = StringDecoder.decode("", "");

    @Deprecated
    @NonNull
    private static Context getAppContext() {
        // Every sender below takes its Context from here, so callers can log events without
        // passing one in.
        return App.context();
    }

    /**
     * Wraps FirebaseAnalytics: converts values into Bundle entries and sends them.
     */
    private static class FirebaseTracker {
        /**
         * Max number of chunks a long string value is split into.
         */
        private static final int MAX_PARAM_COUNT = 25;
        private static final int MAX_NAME_LENGTH = 40;
        /**
         * Max length of a string value before it is split into chunks.
         */
        private static final int MAX_VALUE_LENGTH = 100;
        private static final int MAX_ORIGIN_LENGTH = 24;
        private static final int MAX_SHORT_VALUE_LENGTH = 36;
        /**
         * The max length allowed for a user ID.
         */
        private static final int MAX_USER_ID_LENGTH = 256;

        private static final int MAX_NAME_LENGTH_LIMIT = 40;
        private static final int MAX_PARAM_COUNT_LIMIT = 25;

        private static final Pattern validNamePattern =
                Pattern.compile(StringDecoder.decode("", ""));

        private static final Pattern reservedNamePattern =
                Pattern.compile(StringDecoder.decode("", ""));

        private static void logEvent(@NonNull Context context,
                                      @NonNull @Size(min = 1, max = MAX_NAME_LENGTH_LIMIT) String name,
                                      @NonNull Bundle params) {
            // Any exception from getting the instance or logging goes to CommonUtils.logException,
            // so a failed send does not reach the caller.
            try {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                mFirebaseAnalytics.logEvent(name, params);
            } catch (Exception e) {
                CommonUtils.logException(e);
            }
        }

        private static void logDebugEvent(@NonNull String name, @Nullable Bundle params) {
        }

        /**
         * Chooses the Bundle put method from the runtime type, so booleans and numbers keep their
         * type. A null or any other type goes through String.valueOf: a null becomes the text
         * "null" and is stored as a chunked string.
         */
        private static void putValue(@NonNull Bundle bundle, @NonNull String key, @Nullable Object value) {
            if (value instanceof String) {
                putStringChunked(bundle, key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else {
                String stringValue = String.valueOf(value);
                putStringChunked(bundle, key, stringValue);
            }
        }


        /**
         * Values longer than MAX_VALUE_LENGTH are split into chunks stored under
         * key, key1, key2 ...; at most MAX_PARAM_COUNT chunks are kept.
         */
        private static void putStringChunked(@NonNull Bundle bundle, @NonNull String key, @Nullable String value) {
            // A null value still gets an entry under key, so the parameter is present rather than
            // missing.
            if (value == null) {
                bundle.putString(key, StringDecoder.decode("", ""));
                return;
            }

            if (value.length() <= MAX_VALUE_LENGTH) {
                bundle.putString(key, value);
                return;
            }

            LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + value);

            int length = value.length();
            // Ceiling division: a 250-character value gives (250 + 99) / 100 = 3 chunks, stored as
            // key = characters 0–99, key1 = 100–199 and key2 = 200–249.
            int chunkCount = (length + MAX_VALUE_LENGTH - 1) / MAX_VALUE_LENGTH;

            // A 3000-character value would need 30 chunks; the cap keeps the first 25, that is the
            // first 2500 characters, and drops the rest.
            if (chunkCount > MAX_PARAM_COUNT) {
                LogUtils.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + value);
                chunkCount = MAX_PARAM_COUNT;
            }

            for (int i = 0; i < chunkCount; i++) {
                int start = i * MAX_VALUE_LENGTH;
                // The min keeps the last, shorter chunk inside the string, so substring cannot run
                // past its end.
                int end = Math.min(length, (i + 1) * MAX_VALUE_LENGTH);
                String chunk = value.substring(start, end);
                // The first chunk keeps the bare key, so a long value and a short one share the
                // same base parameter name.
                if (i == 0) {
                    bundle.putString(key, chunk);
                } else {
                    bundle.putString(key + i, chunk);
                }
            }
        }


        public static void setUserId(@NonNull Context context,
                                      @NonNull @Size(min = 1, max = MAX_USER_ID_LENGTH) String userId) {
            // Unlike logEvent this call has no try block, so an exception from FirebaseAnalytics
            // propagates to the caller.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setUserId(userId);
        }
    }

    private static class AppsFlyerTracker {
        private static void logAppsFlyerEvent(@NonNull Context context,
                                              @NonNull String eventName,
                                              @NonNull Map<String, Object> params) {
            try {
                // AppsFlyer reports the outcome through the listener after the call returns; a
                // success is not acted on.
                AppsFlyerLib.getInstance().logEvent(context, eventName, params, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int errorCode, @NonNull String errorDesc) {
                        // A failed AppsFlyer send is itself logged to Firebase as an event
                        // carrying the original event name, the error code and the description.
                        logStringEvent(StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""), eventName,
                                StringDecoder.decode("", ""), String.valueOf(errorCode),
                                StringDecoder.decode("", ""), errorDesc);
                    }
                });
            } catch (Exception e) {
                CommonUtils.logException(e);
            }
        }
    }

    // sdk log method

    public static void logPurchase(boolean isSub,
                                   boolean freeTrial,
                                   @Nullable String country,
                                   @Nullable String currency,
                                   float revenue,
                                   @Nullable String orderId,
                                   @Nullable String token,
                                   @Nullable String skuId,
                                   @Nullable String tag) {
        // The same map feeds both Firebase and AppsFlyer, so a key added here goes to both. On the
        // Firebase side a null string argument is sent as the text "null", through putValue.
        Map<String, Object> params = new HashMap<>();

        params.put(StringDecoder.decode("", ""), country);
        params.put(StringDecoder.decode("", ""), currency);
        params.put(StringDecoder.decode("", ""), revenue);

        // With freeTrial true, 收入 is 0 while the full revenue stays under its own key, so a trial
        // keeps its amount but records nothing earned.
        float 收入 = freeTrial ? 0.0f : revenue;

        params.put(StringDecoder.decode("", ""), 收入);
        params.put(StringDecoder.decode("", ""), orderId);
        params.put(StringDecoder.decode("", ""),
                isSub ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        params.put(StringDecoder.decode("", ""), token);
        params.put(StringDecoder.decode("", ""), skuId);
        params.put(StringDecoder.decode("", ""), tag);

        // isSub chooses the Firebase event name here and the AppsFlyer event name below.
        logMapEvent(isSub ? StringDecoder.decode("", "") : StringDecoder.decode("", ""), params);

        String eventName = isSub ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        AppsFlyerTracker.logAppsFlyerEvent(getAppContext(), eventName, params);
    }

    public static void logRootStatus(@NonNull String tag,
                                     int times,
                                     @NonNull String time,
                                     boolean rooted) {
        // Values keep their types on the Firebase side: times goes in as an int and rooted as a
        // boolean, through putValue.
        HashMap<String, Object> params = new HashMap<>();

        params.put(StringDecoder.decode("", ""), tag);
        params.put(StringDecoder.decode("", ""), times);
        params.put(StringDecoder.decode("", ""), time);
        params.put(StringDecoder.decode("", ""), rooted);

        logMapEvent(StringDecoder.decode("", ""), params);
    }

    public static void logUtmEvent(@NonNull String eventName,
                                   @Nullable BillingUtm billingUtm,
                                   @NonNull String... eventPairs) {
        HashMap<String, Object> params = new HashMap<>();
        if (null != billingUtm) {
            // The four BillingUtm fields all carry this prefix. Caller pairs are put afterwards,
            // so a caller key equal to a prefixed key overwrites the utm value.
            String utmPrefix = StringDecoder.decode("", "");

            params.put(utmPrefix + StringDecoder.decode("", ""), billingUtm.getTag());
            params.put(utmPrefix + StringDecoder.decode("", ""), billingUtm.getBusinessType());
            params.put(utmPrefix + StringDecoder.decode("", ""), billingUtm.getStyleId());
            params.put(utmPrefix + StringDecoder.decode("", ""), billingUtm.getScreenClass());
        }

        // Keys and values alternate. length / 2 rounds down, so an odd trailing key is ignored: 5
        // strings give 2 pairs. Pairs with an empty or null key are skipped.
        for (int i = 0; i < eventPairs.length / 2; i++) {
            int index = 2 * i;
            String key = eventPairs[index];
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = (eventPairs.length > index + 1) ? eventPairs[index + 1] : null;
            params.put(key, value);
        }

        logMapEvent(eventName, params);
    }

    public static void logSimpleEvent(@NonNull String eventName) {
        // Sends one fixed key/value pair rather than an event with no parameters.
        logBundleEvent(eventName, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public static void logEventValue(@NonNull String event, @NonNull String param, @Nullable Object value) {
        // value is flattened with String.valueOf, so a number or null arrives as text, unlike
        // logEventParams, where putValue keeps numeric types.
        logBundleEvent(event, param, String.valueOf(value));
    }

    public static void logEventParams(@NonNull String eventName, @NonNull Map<String, ?> event) {
        logMapEvent(eventName, event);
    }

    @Deprecated
    @SafeVarargs
    public static void logPairEvent(@NonNull String event,
                                    @NonNull Pair<String, String>... pairs) {
        logPairsBundle(event, pairs);
    }


    public static void logStringEvent(@NonNull String eventName, @NonNull String... eventPairs) {
        logBundleEvent(eventName, eventPairs);
    }

    /**
     * Every value is sent as a string and is split into chunks when longer than 100 characters.
     */
    private static void logBundleEvent(@NonNull String eventName, @NonNull String... eventPairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < eventPairs.length / 2; i++) {
            int index = 2 * i;
            String key = eventPairs[index];
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = (eventPairs.length > index + 1) ? eventPairs[index + 1] : null;
            FirebaseTracker.putStringChunked(bundle, key, value);
        }

        FirebaseTracker.logEvent(getAppContext(), eventName, bundle);
    }

    private static void logMapEvent(@NonNull String eventName, @NonNull Map<String, ?> params) {

        // Each entry keeps its type through putValue; entries with an empty or null key are
        // dropped.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            String key = e.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            FirebaseTracker.putValue(bundle, key, e.getValue());
        }

        FirebaseTracker.logEvent(getAppContext(), eventName, bundle);
    }

    @Deprecated
    @SafeVarargs
    private static void logPairsBundle(@NonNull String eventName, @NonNull Pair<String, String>... pairs) {
        Bundle bundle = new Bundle();
        for (Pair<String, String> pair : pairs) {
            String key = pair.first;
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Unlike the string-array path, a null pair value is passed straight on, and
            // putStringChunked still gives it an entry.
            String value = pair.second;
            FirebaseTracker.putStringChunked(bundle, key, value);
        }

        FirebaseTracker.logEvent(getAppContext(), eventName, bundle);
    }

    public static void logInstallRef(String reff) {
        // The referrer is sent as the value of a single fixed key; a null reff still gets an entry
        // through putStringChunked.
        logBundleEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), reff);
    }

    /**
     * 日志记录：purchase 购物，广告上收入的计算等
     */
    public static void logOrderRevenue(@NonNull PurchaseInfo productOrder,
                                       @NonNull BillingUtm utm) {
        // Two amounts come from the product: the float price goes to the ad revenue trackers, and
        // priceAmountMicros gives the revenue for logPurchase and the AdValue.
        ProductInfo productInfo = productOrder.getProductInfo();

        String orderId = productOrder.getOrderId();
        String purchaseToken = productOrder.getPurchaseToken();

        String skuId = productInfo.getProductSku();

        ProductBase productBase = productInfo.getProductBase();

        // A product with isTypeMatch true and no original price uses the current price; every
        // other case uses the origin price.
        float price = (productInfo.isTypeMatch() && !productInfo.hasOriginalPrice())
                ? productBase.getCurrentPrice() : productBase.getOriginPrice();

        long priceAmountMicros = productInfo.getPriceAmountMicros();
        String currencyCode = productInfo.getPriceCurrencyCode();

        // Country falls back from app config to the device to the default locale. The first
        // non-empty value wins and is upper-cased, so "us" from any source becomes "US".
        String country = AppConfig.getCountryCode();
        if (TextUtils.isEmpty(country)) {
            country = DeviceUtils.getCountryCode(getAppContext());
        }

        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }

        if (!TextUtils.isEmpty(country)) {
            country = country.toUpperCase();
        }

        // freeTrial is passed as false, so 收入 always equals revenue on this path. The revenue
        // converts micros: 4990000 / 1E06 = 4.99.
        logPurchase(
                productInfo.isTypeMatch(),        // isSub
                false,           // freeTrial
                country,        // country
                currencyCode,   // currencyCode
                (float) (priceAmountMicros / 1E06),   // revenue
                orderId,        // orderId
                purchaseToken,  // purchaseToken
                skuId, utm.getTag()         // skuId, tag
        );

        // 记录广告平台的收入
        AdEventTracker.logRevenue(null, price);

        // The AdValue carries the raw micros and the currency code, not the float price used by
        // the other trackers.
        AdRevenueTracker.getInstance()
                .logAdRevenue(AdValue.zza(0, currencyCode, priceAmountMicros), StringDecoder.decode("", ""));

        // 记录广告平台的购买收入
        UserValueTracker.reportRevenue(price, StringDecoder.decode("", ""));

        // The same key serves as the event name and as the last argument to trackEvent;
        // isTypeMatch chooses between two keys.
        String trackKey = productInfo.isTypeMatch() ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        UserValueTracker.trackEvent(trackKey, price, StringDecoder.decode("", ""), trackKey);
    }

    public static void setUserId(@NonNull String userId) {
        // Sets the Firebase user ID using the shared application context.
        FirebaseTracker.setUserId(getAppContext(), userId);
    }
}
