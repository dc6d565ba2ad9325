// Stand-in for the listener interface of Xiaomi's GetApps install-referrer library (not served), which AppsFlyer's
// classes name. Only the interface: with no GetApps client present, AppsFlyer skips that referrer, as on a device
// without it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
