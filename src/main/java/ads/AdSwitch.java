/*
 * Decides whether a screen may show ads. Native ads need two things: the app setting must allow
 * ads, and the ad manager must not be hiding them. Interstitials also need the remote config
 * switch.
 */
package ads;

import android.content.Context;

import com.ai.photoart.fx.settings.AppSettings;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.RemoteConfigManager;

/**
 * Whether a screen's ad slot may show an ad: never for users without ads (VIP), and interstitials only while
 * the remote config allows them. {@code slot} is the screen's slot number (1 = its own page, 2 = the next page's
 * preload); every slot follows the same switches.
 */
public final class AdSwitch {

    private AdSwitch() {
    }

    public static boolean isNativeEnabled(Context context, int slot) {
        return AppSettings.shouldShowAd(context) && !AdManager.shouldHideAds();
    }

    public static boolean isInterstitialEnabled(Context context, int slot) {
        // The native check runs first, so when ads are off the remote config is never consulted.
        return isNativeEnabled(context, slot) && RemoteConfigManager.getInstance().isInterstitialEnabled();
    }
}
