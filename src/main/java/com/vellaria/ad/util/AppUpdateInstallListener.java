/*
 * Reacts to install-state changes of the flexible update started by AppUpdateHelper2, working
 * through the helper's appUpdateManager field. A DOWNLOADED state triggers completeUpdate; a
 * FAILED, CANCELED or INSTALLED state logs the status, unregisters this listener and resets the
 * helper.
 */
package com.vellaria.ad.util;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.vellaria.ad.manager.AdEventTracker;

class AppUpdateInstallListener implements InstallStateUpdatedListener {

    final AppUpdateHelper2 helper;

    AppUpdateInstallListener(final AppUpdateHelper2 helper) {
        this.helper = helper;
    }

    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        int status = state.installStatus();
        // The null check covers a helper that another path has already reset while this listener
        // was still registered.
        if (helper.appUpdateManager != null && status == InstallStatus.DOWNLOADED) {
            helper.appUpdateManager.completeUpdate();
        }

        if (status == InstallStatus.FAILED || status == InstallStatus.CANCELED || status == InstallStatus.INSTALLED) {
            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), String.valueOf(status));
            // Unregistering must come before helper.reset, because reset nulls the manager this
            // call needs.
            if (helper.appUpdateManager != null) {
                helper.appUpdateManager.unregisterListener(this);
            }
            helper.reset();
        }
    }
}
