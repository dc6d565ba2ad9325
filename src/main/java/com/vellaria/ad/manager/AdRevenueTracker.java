/*
 * Sends ad revenue to Facebook App Events through a lazily created singleton AppEventsLogger. The
 * logger can be built only once AdManager.appContext is set and the Facebook SDK is initialized.
 * So creation is attempted in the constructor and again on each logAdRevenue call until it
 * succeeds. Each call converts the micro-unit value to currency units and may log a purchase
 * (debug mode), a custom event (ads enabled), or both.
 */
package com.vellaria.ad.manager;

import android.os.Bundle;

import com.ai.photoart.fx.StringDecoder;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdValue;
import com.vellaria.ad.util.AppLog;

import java.math.BigDecimal;
import java.util.Currency;

public final class AdRevenueTracker {
    private static final String logTag = StringDecoder.decode("", "");

    private static AdRevenueTracker instance = null;

    private AppEventsLogger appEventsLogger;

    private AdRevenueTracker() {
        initLogger();
    }

    /**
     * Double-checked locking, so only the first caller builds the instance.
     */
    public static AdRevenueTracker getInstance() {
        if (instance == null) {
            synchronized (AdRevenueTracker.class) {
                if (instance == null) {
                    instance = new AdRevenueTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Leaves the logger null if either prerequisite is missing; isLoggerReady retries later.
     */
    private void initLogger() {
        if (AdManager.appContext == null) {
            return;
        }
        if (!FacebookSdk.isInitialized()) {
            return;
        }
        appEventsLogger = AppEventsLogger.newLogger(AdManager.appContext);
    }

    /**
     * Checks SDK initialization on every call, even when a logger already exists.
     */
    private boolean isLoggerReady() {
        if (!FacebookSdk.isInitialized()) {
            return false;
        }
        if (appEventsLogger == null) {
            initLogger();

            if (appEventsLogger == null) {
                return false;
            }
        }
        return true;
    }

    // 记录收益日志
    public void logAdRevenue(AdValue adValue, String provider) {

        // Failures are swallowed, including Currency.getInstance rejecting an unknown currency
        // code, so revenue logging never throws to the ad callback.
        try {
            if (!isLoggerReady()) {
                return;
            }

            // 记录 purchase 日志
            if (AdManager.isDebugMode()) {
                // Multiplying by 1d makes the division floating point: 1,500,000 micros gives 1.5
                // and 500 micros gives 0.0005 rather than 0.
                BigDecimal purchaseValue = BigDecimal.valueOf((1d) * adValue.getValueMicros() / 1_000_000);
                Currency currency = Currency.getInstance(adValue.getCurrencyCode());
                appEventsLogger.logPurchase(purchaseValue, currency);
            }

            // Checked independently of debug mode, so both the purchase and this event can be
            // logged for one value.
            if (AdManager.isAdsEnabled()) {
                // 记录 fb 事件日志
                Bundle params = new Bundle();
                params.putString(StringDecoder.decode("", ""), adValue.getCurrencyCode());
                params.putString(StringDecoder.decode("", ""), provider);
                double revenue = (1d) * adValue.getValueMicros() / 1_000_000;
                appEventsLogger.logEvent(StringDecoder.decode("", ""), revenue, params);

                AppLog.printDebugPair(logTag, StringDecoder.decode("", "") + provider + StringDecoder.decode("", "") + adValue);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
