/*
 * Turns incoming deep links into at most one pending style recommendation that other screens can
 * fetch and then mark as used. Links come from an activity's intent data, from Facebook app-link
 * data, or as raw strings. Each entry point labels the link with a source and a deferred or direct
 * type, then passes it to processLink. processLink saves any referral code and builds a
 * recommendation only when the link names a known category and a style id; every link is also
 * logged as an analytics event. Later success, empty or error reports reuse the saved link fields
 * and the recommendation.
 */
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
import androidx.annotation.Nullable;

public class DeepLinkHandler {
    private static DeepLinkHandler instance;
    private final String logTag = StringDecoder.decode("", "");

    /**
     * Link, source and type of the link that built styleRecommend. They stay null when no link has
     * built one, so reports then carry null values.
     */
    @Nullable
    private String pendingLinkValue = null;
    @Nullable
    private String pendingLinkSource = null;
    @Nullable
    private String pendingLinkType = null;
    @Nullable
    private PhotoStyleRecommend styleRecommend = null;
    /**
     * Set by markConsumed and never cleared in this class. It hides the recommendation from
     * getStyleRecommend without deleting it.
     */
    private boolean consumed = false;

    /**
     * Both sources are checked on each call, intent data first and then app-link data, each as a
     * non-deferred link. processLink keeps the first recommendation, so an intent link that builds
     * one wins over an app-link target.
     */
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

    /**
     * Lazily creates the single shared handler. The second null check inside the lock stops two
     * threads that both passed the first check from each building an instance.
     */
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

    private void processLink(@Nullable String link, @Nullable String source, @Nullable String type) {
        LogUtils.verbose(logTag, StringDecoder.decode("", "") + source + StringDecoder.decode("", "") + type + StringDecoder.decode("", "") + link);

        // Once a recommendation exists, later links are only logged, so the first link naming a
        // valid category and style wins for the life of this instance.
        if (styleRecommend != null) {
            logLinkEvent(link, source, type, StringDecoder.decode("", ""));
            return;
        }

        // A null link is parsed as an empty string, so the query lookups below return null instead
        // of throwing.
        Uri uri = Uri.parse(link == null ? "" : link);
        String newCode = uri.getQueryParameter(StringDecoder.decode("", ""));
        if (!TextUtils.isEmpty(newCode)) {
            // The event is logged before the config is updated, so it records both the new code
            // and the one it replaces.
            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), newCode), new Pair<>(StringDecoder.decode("", ""), AppConfig.getReferralCode()));
            AppSettings.ReferralCodePrefs.setCode(App.context(), newCode);
            AppConfig.setReferralCode(newCode);
        }

        String pendingCategoryId = uri.getQueryParameter(AppSettings.key(StringDecoder.decode("", ""), "category_id"));
        String pendingStyleId = uri.getQueryParameter(AppSettings.key(StringDecoder.decode("", ""), "style_id"));
        String pendingBusinessType = uri.getQueryParameter(AppSettings.key(StringDecoder.decode("", ""), "business_type"));
        MaterialCategory pendingCategory = MaterialCategory.NONE;
        if (pendingCategoryId != null) {
            // A non-numeric id such as "abc" makes parseInt throw. The catch leaves the category
            // at NONE, so the link is only logged.
            try {
                pendingCategory = MaterialCategory.fromId(Integer.parseInt(pendingCategoryId));
            } catch (Exception ignore) {
            }
        }

        // A recommendation needs both a category other than NONE and a non-empty style id. The
        // business type may be missing and is passed on as it is.
        if (pendingCategory == MaterialCategory.NONE || TextUtils.isEmpty(pendingStyleId)) {
            logLinkEvent(link, source, type, StringDecoder.decode("", ""));
        } else {
            pendingLinkValue = link;
            pendingLinkSource = source;
            pendingLinkType = type;

            styleRecommend = StyleClickHandler.createFeaturedRecommend(pendingCategory, pendingBusinessType, pendingStyleId);
            logLinkEvent(link, source, type, StringDecoder.decode("", ""));
        }
    }

    private void logLinkEvent(@Nullable String pendingLinkValue, @Nullable String pendingLinkSource, @Nullable String pendingLinkType, @Nullable String extra) {
        LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + pendingLinkValue + StringDecoder.decode("", "") + pendingLinkSource + StringDecoder.decode("", "") + pendingLinkType + StringDecoder.decode("", "") + extra);
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), pendingLinkSource), new Pair<>(StringDecoder.decode("", ""), pendingLinkValue), new Pair<>(StringDecoder.decode("", ""), pendingLinkType), new Pair<>(StringDecoder.decode("", ""), extra));
    }

    /**
     * Builds one analytics event, named by the caller, from the saved link fields. When a
     * recommendation exists it adds that recommendation's business type and style id; otherwise
     * those two values are null.
     */
    private void reportStatus(@NonNull String eventName, @Nullable String message) {
        String linkValue = pendingLinkValue;
        String linkSource = pendingLinkSource;
        String linkType = pendingLinkType;

        String businessType = null;
        String styleId = null;
        if (styleRecommend != null) {
            businessType = styleRecommend.getBusinessType();
            styleId = styleRecommend.getStyleId();
        }

        LogUtils.verbose(eventName, StringDecoder.decode("", "") + linkValue + StringDecoder.decode("", "") + linkSource + StringDecoder.decode("", "") + linkType + StringDecoder.decode("", "") + null + StringDecoder.decode("", "") + businessType + StringDecoder.decode("", "") + styleId + StringDecoder.decode("", "") + message);
        AnalyticsUtils.logPairEvent(eventName, new Pair<>(StringDecoder.decode("", ""), linkValue), new Pair<>(StringDecoder.decode("", ""), linkSource), new Pair<>(StringDecoder.decode("", ""), linkType), new Pair<>(StringDecoder.decode("", ""), businessType), new Pair<>(StringDecoder.decode("", ""), styleId), new Pair<>(StringDecoder.decode("", ""), message));
    }


    public void markConsumed() {
        consumed = true;
    }

    @Nullable
    public PhotoStyleRecommend getStyleRecommend() {
        // After markConsumed this returns null even though styleRecommend is still set, so
        // processLink still ignores newer links.
        return consumed ? null : styleRecommend;
    }

    /**
     * The three entry points differ only in the source label they pass on. The deferred flag picks
     * which of two type labels is recorded.
     */
    public void handleDeeplinkString(String deeplinkValue, boolean deferred) {
        processLink(deeplinkValue, StringDecoder.decode("", ""), deferred ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
    }

    public void handleDeeplink(@NonNull Uri uri, boolean deferred) {
        processLink(uri.toString(), StringDecoder.decode("", ""), deferred ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
    }

    public void handleAppLinkDeeplink(@NonNull Uri uri, boolean deferred) {
        processLink(uri.toString(), StringDecoder.decode("", ""), deferred ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
    }

    public void reportSuccess(@Nullable String message) {
        reportStatus(StringDecoder.decode("", ""), message);
    }

    public void reportEmpty() {
        reportStatus(StringDecoder.decode("", ""), null);
    }

    public void reportError(@Nullable String message) {
        reportStatus(StringDecoder.decode("", ""), message);
    }
}
