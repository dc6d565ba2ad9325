// Stand-in helper for Google Mobile Ads (not served here): the shared "no fill" answer of the full-screen ad loads.
package com.google.android.gms.ads;

public final class AdLoadCallbacks {
    private AdLoadCallbacks() {
    }

    public static void noFill(AdLoadCallback<?> callback) {
        NoFill.fail(callback);
    }
}
