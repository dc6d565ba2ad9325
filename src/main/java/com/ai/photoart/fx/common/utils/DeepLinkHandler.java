package com.ai.photoart.fx.common.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.facebook.applinks.AppLinkData;
import com.quametix.common.utils.LogUtils;
import config.AppConfig;
import annotations.NullableMark;

public class DeepLinkHandler {
    private static DeepLinkHandler instance;
    private final String logTag = StringDecoder.decrypt("", "");

    @NullableMark
    private String pendingLinkValue = null;
    @NullableMark
    private String pendingLinkSource = null;
    @NullableMark
    private String pendingLinkType = null;
    @NullableMark
    private PhotoStyleRecommend styleRecommend = null;
    private boolean consumed = false;

    public static void handleActivityIntent(Activity activity) {
        Uri mainIntentUri = activity.getIntent().getData();
        if (mainIntentUri != null) {
            getInstance().handleDeeplink(mainIntentUri, false);
        }
        AppLinkData appLinkData = AppLinkData.createFromActivity(activity);
        if (appLinkData != null && appLinkData.getTargetUri() != null) {
            getInstance().handleAppLinkDeeplink(appLinkData.getTargetUri(), false);
        }
    }

    public static DeepLinkHandler getInstance() {
        if (instance == null) {
            synchronized (DeepLinkHandler.class) {
                if (instance == null) {
                    instance = new DeepLinkHandler();
                }
            }
        }
        return instance;
    }

    private void processLink(@NullableMark String link, @NullableMark String source, @NullableMark String type) {
        LogUtils.verbose(logTag, StringDecoder.decrypt("", "") + source + StringDecoder.decrypt("", "") + type + StringDecoder.decrypt("", "") + link);

        if (styleRecommend != null) {
            logLinkEvent(link, source, type, StringDecoder.decrypt("", ""));
            return;
        }

        Uri uri = Uri.parse(link == null ? "" : link);
        String newCode = uri.getQueryParameter(StringDecoder.decrypt("", ""));
        if (!TextUtils.isEmpty(newCode)) {
            AnalyticsUtils.logPairEvent(StringDecoder.decrypt("", ""), new Pair<>(StringDecoder.decrypt("", ""), newCode), new Pair<>(StringDecoder.decrypt("", ""), AppConfig.getReferralCode()));
            AppSettings.ReferralCodePrefs.setCode(App.context(), newCode);
            AppConfig.setReferralCode(newCode);
        }

        String pendingCategoryId = uri.getQueryParameter(StringDecoder.decrypt("", ""));
        String pendingStyleId = uri.getQueryParameter(StringDecoder.decrypt("", ""));
        String pendingBusinessType = uri.getQueryParameter(StringDecoder.decrypt("", ""));
        MaterialCategory pendingCategory = MaterialCategory.NONE;
        if (pendingCategoryId != null) {
            try {
                pendingCategory = MaterialCategory.fromId(Integer.parseInt(pendingCategoryId));
            } catch (Exception ignore) {
            }
        }

        if (pendingCategory == MaterialCategory.NONE || TextUtils.isEmpty(pendingStyleId)) {
            logLinkEvent(link, source, type, StringDecoder.decrypt("", ""));
        } else {
            pendingLinkValue = link;
            pendingLinkSource = source;
            pendingLinkType = type;

            styleRecommend = StyleClickHandler.createFeaturedRecommend(pendingCategory, pendingStyleId, pendingBusinessType);
            logLinkEvent(link, source, type, StringDecoder.decrypt("", ""));
        }
    }

    private void logLinkEvent(@NullableMark String pendingLinkValue, @NullableMark String pendingLinkSource, @NullableMark String pendingLinkType, @NullableMark String extra) {
        LogUtils.verbose(StringDecoder.decrypt("", ""), StringDecoder.decrypt("", "") + pendingLinkValue + StringDecoder.decrypt("", "") + pendingLinkSource + StringDecoder.decrypt("", "") + pendingLinkType + StringDecoder.decrypt("", "") + extra);
        AnalyticsUtils.logPairEvent(StringDecoder.decrypt("", ""), new Pair<>(StringDecoder.decrypt("", ""), pendingLinkSource), new Pair<>(StringDecoder.decrypt("", ""), pendingLinkValue), new Pair<>(StringDecoder.decrypt("", ""), pendingLinkType), new Pair<>(StringDecoder.decrypt("", ""), extra));
    }

    private void reportStatus(@NonNull String eventName, @NullableMark String message) {
        String linkValue = pendingLinkValue;
        String linkSource = pendingLinkSource;
        String linkType = pendingLinkType;

        String businessType = null;
        String styleId = null;
        if (styleRecommend != null) {
            businessType = styleRecommend.getBusinessType();
            styleId = styleRecommend.getStyleId();
        }

        LogUtils.verbose(eventName, StringDecoder.decrypt("", "") + linkValue + StringDecoder.decrypt("", "") + linkSource + StringDecoder.decrypt("", "") + linkType + StringDecoder.decrypt("", "") + null + StringDecoder.decrypt("", "") + businessType + StringDecoder.decrypt("", "") + styleId + StringDecoder.decrypt("", "") + message);
        AnalyticsUtils.logPairEvent(eventName, new Pair<>(StringDecoder.decrypt("", ""), linkValue), new Pair<>(StringDecoder.decrypt("", ""), linkSource), new Pair<>(StringDecoder.decrypt("", ""), linkType), new Pair<>(StringDecoder.decrypt("", ""), businessType), new Pair<>(StringDecoder.decrypt("", ""), styleId), new Pair<>(StringDecoder.decrypt("", ""), message));
    }


    public void markConsumed() {
        consumed = true;
    }

    @NullableMark
    public PhotoStyleRecommend getStyleRecommend() {
        return consumed ? null : styleRecommend;
    }

    public void handleDeeplinkString(String deeplinkValue, boolean deferred) {
        processLink(deeplinkValue, StringDecoder.decrypt("", ""), deferred ? StringDecoder.decrypt("", "") : StringDecoder.decrypt("", ""));
    }

    public void handleDeeplink(@NonNull Uri uri, boolean deferred) {
        processLink(uri.toString(), StringDecoder.decrypt("", ""), deferred ? StringDecoder.decrypt("", "") : StringDecoder.decrypt("", ""));
    }

    public void handleAppLinkDeeplink(@NonNull Uri uri, boolean deferred) {
        processLink(uri.toString(), StringDecoder.decrypt("", ""), deferred ? StringDecoder.decrypt("", "") : StringDecoder.decrypt("", ""));
    }

    public void reportSuccess(@NullableMark String message) {
        reportStatus(StringDecoder.decrypt("", ""), message);
    }

    public void reportEmpty() {
        reportStatus(StringDecoder.decrypt("", ""), null);
    }

    public void reportError(@NullableMark String message) {
        reportStatus(StringDecoder.decrypt("", ""), message);
    }
}
