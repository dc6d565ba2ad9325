// Stand-in for Facebook's AppLinkData (facebook-applinks is not served): reads an App Link from the launching intent,
// and there is never a deferred link (no Facebook service here).
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    public static final String ARGUMENTS_APPLINK_DATA_KEY = "al_applink_data";
    private static final String TARGET_URL_KEY = "target_url";

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;
    private final Bundle argumentBundle;

    private AppLinkData(Uri targetUri, Bundle argumentBundle) {
        this.targetUri = targetUri;
        this.argumentBundle = argumentBundle;
    }

    public static AppLinkData createFromActivity(Activity activity) {
        if (activity == null) {
            return null;
        }
        Intent intent = activity.getIntent();
        Bundle data = intent == null ? null : intent.getBundleExtra(ARGUMENTS_APPLINK_DATA_KEY);
        if (data == null) {
            return null;
        }
        String target = data.getString(TARGET_URL_KEY);
        return new AppLinkData(target == null ? null : Uri.parse(target), data);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        fetchDeferredAppLinkData(context, null, completionHandler);
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler completionHandler) {
        // A null handler is skipped here and the answer arrives on the main thread; the Facebook
        // SDK requires a handler and answers from a background thread.
        if (completionHandler != null) {
            new Handler(Looper.getMainLooper()).post(() -> completionHandler.onDeferredAppLinkDataFetched(null));
        }
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }
}
