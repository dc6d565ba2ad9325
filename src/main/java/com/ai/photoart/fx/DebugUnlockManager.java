/*
 * Stores one boolean, unlocked, in its own private preferences file; unlock sets it and nothing
 * here resets it. isDebugMode and isEnabled only forward to DebugConfig's debuggable check and do
 * not read the unlock flag.
 */
package com.ai.photoart.fx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The hidden tester switch (tapping the settings entry five times): once unlocked, test
 * screens and debug details show. It changes no purchase, VIP or credit state.
 */
public final class DebugUnlockManager {

    private static final String PREFS = "debug_unlock";
    private static final String KEY_UNLOCKED = "unlocked";

    private DebugUnlockManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isDebugMode() {
        return DebugConfig.isDebugEnabled();
    }

    public static boolean isEnabled() {
        return isDebugMode();
    }

    public static boolean isUnlocked() {
        Context context = App.context();
        // This form uses App.context() and reads false until that context exists.
        return context != null && isUnlocked(context);
    }

    public static boolean isUnlocked(Context context) {
        return context != null && prefs(context).getBoolean(KEY_UNLOCKED, false);
    }

    public static void unlock(Context context) {
        // A null context makes unlock do nothing rather than throw.
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_UNLOCKED, true).apply();
        }
    }
}
