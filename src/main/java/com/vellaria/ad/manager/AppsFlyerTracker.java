/*
 * Sends named events with caller-supplied values to AppsFlyer through one lazily created instance,
 * using AdManager.appContext as the context. The two convenience methods pass fixed event names to
 * logEvent, which does the sending.
 */
package com.vellaria.ad.manager;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public final class AppsFlyerTracker {

    private static AppsFlyerTracker instance = null;
    private static final String EVENT_PRIMARY = StringDecoder.decode("", "");
    private static final String EVENT_SECONDARY = StringDecoder.decode("", "");
    private static final String EVENT_TERTIARY = StringDecoder.decode("", "");

    private AppsFlyerTracker() {
    }

    public static AppsFlyerTracker getInstance() {
        if (instance == null) {
            synchronized (AppsFlyerTracker.class) {
                if (instance == null) {
                    instance = new AppsFlyerTracker();
                }
            }
        }
        return instance;
    }

    public void logPrimaryEvent(Map<String, Object> map) {
        // Sends the map under EVENT_TERTIARY.
        logEvent(EVENT_TERTIARY, map);
    }

    public void logSecondaryEvent(Map<String, Object> map) {
        logEvent(EVENT_SECONDARY, map);
    }

    /**
     * Exceptions from the SDK call are printed and not rethrown; success or error is reported
     * later to the request listener.
     */
    public void logEvent(String eventName, Map<String, Object> map) {
        try {
            AppsFlyerLib.getInstance().logEvent(AdManager.appContext, eventName, map, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    StringDecoder.decode("", "");
                    new StringBuilder().append(eventName).append(StringDecoder.decode("", ""));
                }

                @Override
                public void onError(int i, @NonNull String s) {
                    StringDecoder.decode("", "");
                    new StringBuilder().append(eventName)
                            .append(StringDecoder.decode("", ""))
                            .append(i).append(StringDecoder.decode("", "")).append(s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
