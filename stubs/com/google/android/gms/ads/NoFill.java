// Stand-in helper for Google Mobile Ads (not served here): every load ends in "no fill", reported on the main looper as the SDK does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static LoadAdError error() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN, null, null);
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Reports a failed load to a full-screen ad's load callback. */
    static void fail(AdLoadCallback<?> callback) {
        if (callback != null) {
            post(() -> callback.onAdFailedToLoad(error()));
        }
    }
}
