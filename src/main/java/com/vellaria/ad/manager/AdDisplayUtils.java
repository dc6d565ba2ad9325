/*
 * Chooses which of three interstitial sources to show, in a fixed priority order:
 * AdInterstitialManager's ready ad first, then an ad already loaded by InterstitialAdManager, then
 * InterstitialAdManager2 as a fallback. The fallback is gated by a per-activity ShowCounter. The
 * counter is incremented each time a show request finds neither higher-priority ad. It is reset
 * whenever any source is picked. Its isAtLeastThree check starts a fallback load and its
 * isAtLeastFour check allows a fallback show. When AdManager.personalizedAds is set, the fallback
 * path is skipped and the request fails.
 */
package com.vellaria.ad.manager;

import android.app.Activity;

import com.ai.photoart.fx.StringDecoder;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.ShowCounter;

/**
 * 广告显示工具类
 */
public final class AdDisplayUtils {

    // 是否有可展示的广告
    public static boolean isAdAvailable(Activity activity){
        // When InterstitialAdManager reports not available, its block is cleared and the answer is
        // false, even if some ad is ready. Otherwise the result follows the same priority order as
        // showAd, without changing the counter.
        if (!InterstitialAdManager.getInstance().isAvailable()) {
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            InterstitialAdManager.getInstance().clearBlock();
            return false;
        }
        // The fallback path only counts if the ShowCounter check passes and InterstitialAdManager2
        // has an ad; that manager's isReady is also false whenever personalizedAds is set.
        if (!AdInterstitialManager.getInstance().isAdReady()) {
            if (InterstitialAdManager.getInstance().hasLoadedAd()) {
                return true;
            }
            if (!ShowCounter.isAtLeastFour(activity)) {
                return false;
            }
            if (!InterstitialAdManager2.getInstance().isReady()) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Same priority check as isAdAvailable but without the availability gate, so it never clears
     * the block and has no side effects.
     */
    public static boolean canShowAdNow(Activity activity) {
        if (!AdInterstitialManager.getInstance().isAdReady()) {
            if (!InterstitialAdManager.getInstance().hasLoadedAd()) {
                if (ShowCounter.isAtLeastFour(activity) && InterstitialAdManager2.getInstance().isReady()) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Only InterstitialAdManager is preloaded here; the fallback manager loads only from the
     * counter steps in the show methods.
     */
    public static void prefetchAds() {
        InterstitialAdManager.getInstance().loadAd();
    }

    // 按优先级依次尝试展示插屏广告
    public static boolean showAd(Activity activity, String placement) {
        // The result stays true unless the fallback path is taken and fails; otherwise it is the
        // return value of whichever source's show call was used.
        boolean ret = true;
        if (!AdInterstitialManager.getInstance().isAdReady()) {
            if (!InterstitialAdManager.getInstance().hasLoadedAd()) {
                // 前置广告均不可用
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        placement + StringDecoder.decode("", ""));
                // Starts a load so a later request can find a loaded ad here instead of falling
                // back.
                InterstitialAdManager.getInstance().loadAd();
                // With personalizedAds set, the fallback is never tried, and the counter is
                // neither incremented nor reset.
                if (AdManager.personalizedAds) {
                    // 记录展示失败日志
                    AdEventTracker.logMessageEvent(placement, StringDecoder.decode("", ""));
                    ret = false;
                } else {
                    // Each request that finds neither higher-priority ad moves the counter on, so
                    // fallback loading and showing happen only after repeated misses.
                    ShowCounter.increment(activity);
                    if (ShowCounter.isAtLeastThree(activity)) {
                        InterstitialAdManager2.getInstance().loadAd();
                    }
                    boolean adShown = false;
                    if (ShowCounter.isAtLeastFour(activity) && InterstitialAdManager2.getInstance().isReady()) {
                        // The counter is reset before show is called, so it restarts even when the
                        // fallback show returns false.
                        ShowCounter.reset(activity);
                        adShown = InterstitialAdManager2.getInstance().show(activity, placement);
                    }
                    if (!adShown) {
                        // 展示不成功,记录展示失败日志
                        AdEventTracker.logMessageEvent(placement, StringDecoder.decode("", ""));
                        ret = false;
                    }
                }
            } else {
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        placement + StringDecoder.decode("", ""));
                // Picking the secondary source also resets the counter, so fallback counting
                // restarts after every real show.
                ShowCounter.reset(activity);
                ret = InterstitialAdManager.getInstance().showAd(activity, placement);
            }
        } else {
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    placement + StringDecoder.decode("", ""));
            ShowCounter.reset(activity);
            // The top-priority ad wins whenever it is ready, regardless of the counter.
            ret = AdInterstitialManager.getInstance().showAd(activity, placement);
        }

        return ret;
    }

    /**
     * Like showAd, but first gated on InterstitialAdManager.isAvailable. When that gate fails, the
     * request always returns false and logs a failure, even if an ad is ready. When it passes, the
     * same priority order applies, with an extra event logged before each show.
     */
    public static boolean showAdWhenReady(Activity activity, String placement) {
        boolean ret = true;
        if (!InterstitialAdManager.getInstance().isAvailable()) {
            // Clears the block on every gated-out call, matching isAdAvailable.
            InterstitialAdManager.getInstance().clearBlock();
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    placement + StringDecoder.decode("", ""));
            if (AdManager.personalizedAds) {
                // 记录展示失败日志
                AdEventTracker.logMessageEvent(placement, StringDecoder.decode("", ""));
                ret = false;
            } else if (!(AdInterstitialManager.getInstance().isAdReady() || InterstitialAdManager.getInstance().hasLoadedAd())) {
                ShowCounter.increment(activity);
                if (ShowCounter.isAtLeastThree(activity)) {
                    InterstitialAdManager2.getInstance().loadAd();
                }
                AdEventTracker.logMessageEvent(placement, StringDecoder.decode("", ""));
                ret = false;
            } else {
                // Some ad is ready but the gate blocked it, so the counter is left unchanged.
                AdEventTracker.logMessageEvent(placement, StringDecoder.decode("", ""));
                ret = false;
            }
        } else {
            if (AdInterstitialManager.getInstance().isAdReady()) {
                // Availability is queried again just before the extra event, so the event is
                // logged only if the manager still reports available at that moment.
                if (InterstitialAdManager.getInstance().isAvailable()) {
                    AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
                }
                ShowCounter.reset(activity);
                AppLog.printDebugPair(StringDecoder.decode("", ""),
                        placement + StringDecoder.decode("", ""));
                ret = AdInterstitialManager.getInstance().showAd(activity, placement);
            } else {
                if (InterstitialAdManager.getInstance().hasLoadedAd()) {
                    if (InterstitialAdManager.getInstance().isAvailable()) {
                        AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""));
                    }
                    ShowCounter.reset(activity);
                    AppLog.printDebugPair(StringDecoder.decode("", ""),
                            placement + StringDecoder.decode("", ""));
                    ret = InterstitialAdManager.getInstance().showAd(activity, placement);
                } else {
                    AppLog.printDebugPair(StringDecoder.decode("", ""),
                            placement + StringDecoder.decode("", ""));
                    // Same fallback sequence as in showAd: load the secondary source, count the
                    // miss, maybe load the fallback, then show it only if the counter and
                    // readiness allow.
                    InterstitialAdManager.getInstance().loadAd();
                    ShowCounter.increment(activity);
                    if (ShowCounter.isAtLeastThree(activity)) {
                        InterstitialAdManager2.getInstance().loadAd();
                    }
                    boolean adShown = false;
                    if (ShowCounter.isAtLeastFour(activity) && InterstitialAdManager2.getInstance().isReady()) {
                        if (InterstitialAdManager.getInstance().isAvailable()) {
                            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                                    StringDecoder.decode("", ""));
                        }
                        ShowCounter.reset(activity);
                        adShown = InterstitialAdManager2.getInstance().show(activity, placement);
                    }

                    if (!adShown) {
                        // 展示不成功,记录展示失败日志
                        AdEventTracker.logMessageEvent(placement, StringDecoder.decode("", ""));
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }
}
