/*
 * Reads the remote config singleton on every call, so the answer follows whatever version value it
 * holds at that moment, compared by plain int equality.
 */
package config;

import android.content.Context;

import com.ai.photoart.fx.repository.RemoteConfigManager;

/**
 * The remote-config switch for the pop-up layout variant.
 */
public final class StyleConfig {

    private StyleConfig() {
    }

    /**
     * @return true when the remote config's layout version is the given one
     */
    public static boolean isStyle(Context context, int style) {
        return RemoteConfigManager.getInstance().getVersionValue() == style;
    }
}
