/*
 * Checks the debuggable flag in the running application's info. Style ids show only when that flag
 * is set and the tester switch in DebugUnlockManager is on.
 */
package com.ai.photoart.fx;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug-only display switches. Nothing here is on in a release (non-debuggable) build.
 */
public final class DebugConfig {

    private DebugConfig() {
    }

    /**
     * @return true when the app runs as a debuggable build
     */
    public static boolean isDebugEnabled() {
        Context context = App.context();
        // With no application context yet, debugging counts as off.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return true when style ids are to be printed on the style cards (debug builds, once unlocked)
     */
    public static boolean isStyleIdVisible(Context context) {
        return isDebugEnabled() && DebugUnlockManager.isUnlocked(context);
    }
}
