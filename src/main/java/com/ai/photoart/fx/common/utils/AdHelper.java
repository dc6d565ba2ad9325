/*
 * Registers banner and native ad slots on the shared AdManager builder, and decides on each call
 * whether to show an interstitial or rewarded ad or only to start loading one. Both show methods
 * return false at once for VIP users. When AppSettings.shouldShowAd is false they only start
 * loading through InterstitialAdManager or AdInterstitialManager and return false, so that a later
 * call can find an ad ready. initAdSlots does nothing until AdManager.builderInstance has been
 * set.
 */
package com.ai.photoart.fx.common.utils;

import android.app.Activity;
import android.content.Context;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StringPicker;
import com.ai.photoart.fx.settings.AppSettings;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.AdDisplayUtils;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.InterstitialAdManager;

public final class AdHelper {

    /**
     * Adds one banner slot and five native slots, each keyed by a string resource id. The first
     * argument is an empty string when shouldShowAd is false and a StringPicker label otherwise,
     * so both branches register the same six resources.
     */
    public static void initAdSlots(Context context) {
        if (AdManager.builderInstance != null) {
            if (!AppSettings.shouldShowAd(context)) {
                AdManager.builderInstance
                        .addBanner("", context.getString(R.string.slot_banner));

                AdManager.builderInstance
                        .addNative("", context.getString(R.string.slot_native_wall))
                        .addNative("", context.getString(R.string.slot_native_home))
                        .addNative("", context.getString(R.string.slot_native_intro))
                        .addNative("", context.getString(R.string.slot_native_page))
                        .addNative("", context.getString(R.string.slot_native_language));
            } else {
                AdManager.builderInstance
                        .addBanner(StringPicker.getPrimaryLabel(context), context.getString(R.string.slot_banner))
                        .addNative(StringPicker.getTenthOptionLabel(context), context.getString(R.string.slot_native_wall))
                        .addNative(StringPicker.getSixthOptionLabel(context), context.getString(R.string.slot_native_home))
                        .addNative(StringPicker.getSeventhOptionLabel(context), context.getString(R.string.slot_native_intro))
                        .addNative(StringPicker.getNinthOptionLabel(context), context.getString(R.string.slot_native_page))
                        .addNative(StringPicker.getEighthOptionLabel(context), context.getString(R.string.slot_native_language));
            }
        }
    }

    /**
     * Returns true only when AdDisplayUtils.showAd reports that it showed the ad; VIP users and
     * the ad-disabled setting both get false without any display attempt.
     */
    public static boolean showInterstitialAd(Activity activity, String scene) {
        if (AppSettings.hasVip(activity)) {
            return false;
        }
        if (!AppSettings.shouldShowAd(activity)) {
            // Loading runs in stages. InterstitialAdManager loads first, and only once it holds an
            // ad does AdInterstitialManager get loadAdWithRetry, so at most one of the two loads
            // is started per call.
            if (!InterstitialAdManager.getInstance().hasLoadedAd()) {
                InterstitialAdManager.getInstance().loadAd();
            } else if (!AdInterstitialManager.getInstance().isAdReady()) {
                AdInterstitialManager.getInstance().loadAdWithRetry();
            }
            return false;
        } else {
            // Before showing, a retrying load is started on AdInterstitialManager only when it
            // isn't ready and InterstitialAdManager already has an ad.
            if (!AdInterstitialManager.getInstance().isAdReady()) {
                if (InterstitialAdManager.getInstance().hasLoadedAd()) {
                    StringDecoder.decode("", "");
                    StringBuilder sb = new StringBuilder();
                    sb.append(scene).append(StringDecoder.decode("", ""));
                    AdInterstitialManager.getInstance().loadAdWithRetry();
                }
            }
            return AdDisplayUtils.showAd(activity, scene);
        }
    }

    /**
     * Same VIP and ad-disabled handling as showInterstitialAd, but the result comes from
     * showAdWhenReady rather than showAd.
     */
    public static boolean showRewardedAd(Activity activity, String scene) {
        if (AppSettings.hasVip(activity)) {
            return false;
        }
        if (!AppSettings.shouldShowAd(activity)) {
            if (!InterstitialAdManager.getInstance().hasLoadedAd()) {
                InterstitialAdManager.getInstance().loadAd();
            } else if (!AdInterstitialManager.getInstance().isAdReady()) {
                AdInterstitialManager.getInstance().loadAdWithRetry();
            }
            return false;
        }
        // When InterstitialAdManager reports itself available, the same staged preload as in
        // showInterstitialAd runs. Otherwise InterstitialAdManager is loaded only if neither
        // manager has an ad yet.
        if (InterstitialAdManager.getInstance().isAvailable()) {
            if (!AdInterstitialManager.getInstance().isAdReady()) {
                if (InterstitialAdManager.getInstance().hasLoadedAd()) {
                    StringDecoder.decode("", "");
                    StringBuilder sb = new StringBuilder();
                    sb.append(scene).append(StringDecoder.decode("", ""));
                    AdInterstitialManager.getInstance().loadAdWithRetry();
                }
            }
        } else if (!AdInterstitialManager.getInstance().isAdReady()) {
            if (!InterstitialAdManager.getInstance().hasLoadedAd()) {
                InterstitialAdManager.getInstance().loadAd();
            }
        }

        // Reached on every non-VIP, ad-enabled path, whatever preloading was started above.
        return AdDisplayUtils.showAdWhenReady(activity, scene);
    }
}
