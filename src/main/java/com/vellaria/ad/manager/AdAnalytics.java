/*
 * Provides one shared instance, created on the first getInstance call, that accepts event and
 * revenue calls and holds a listener able to report a network name and id.
 */
package com.vellaria.ad.manager;

import com.ai.photoart.fx.StringDecoder;

import java.util.Map;

public class AdAnalytics {

    private final static String logPrefix = StringDecoder.decode("", "");
    private final static String prefix = StringDecoder.decode("", "");
    private final static String separator = StringDecoder.decode("", "");
    /**
     * Null until the first getInstance call creates it.
     */
    private static AdAnalytics instance = null;
    private AdAnalyticsListener listener;

    /**
     * Both methods default to null, so an implementer overrides only what it can supply.
     */
    public interface AdAnalyticsListener {
        default String getNetworkName() {
            return null;
        }
        default String getNetworkId() {
            return null;
        }
    }

    private AdAnalytics() {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static AdAnalytics getInstance() {
        if (instance == null) {
            synchronized (AdAnalytics.class) {
                if (instance == null) {
                    instance = new AdAnalytics();
                }
            }
        }
        return instance;
    }

    public void trackEvent(Map<String, String> properties) {

    }

    public void trackRevenue(double revenue, String currency, Map<String, String> properties) {

    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setListener(AdAnalyticsListener listener) {
        this.listener = listener;
    }
}
