/*
 * Drives a flexible in-app update through the Play Core library for one attached activity at a
 * time. attach registers a result launcher on the activity, creates the update manager and
 * requests update info, which arrives later in onUpdateInfo. onUpdateInfo may register an install
 * listener and then calls tryStartUpdate, which runs its body at most once per attach and is held
 * back while paused, with resume retrying it. reset drops the activity, manager, info and
 * launcher, and is reached from the result handler, from the install listener and from
 * tryStartUpdate itself.
 */
package com.vellaria.ad.util;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.vellaria.ad.manager.AdEventTracker;

public class AppUpdateHelper2 {

    /**
     * Single shared helper, created lazily by getInstance; its other fields describe whichever
     * activity was attached last.
     */
    private static AppUpdateHelper2 instance;
    /**
     * Package-private so AppUpdateInstallListener can complete the update and unregister itself;
     * it is null before attach and after reset, and both classes check for that.
     */
    AppUpdateManager appUpdateManager;

    private ActivityResultLauncher<IntentSenderRequest> updateLauncher;

    private AppCompatActivity activity;

    private AppUpdateInfo updateInfo;

    /**
     * Set as soon as the guard in tryStartUpdate passes, so later calls from resume or
     * onUpdateInfo do nothing until the next attach clears it.
     */
    private boolean updateFlowStarted = false;

    /**
     * While true, tryStartUpdate returns early; pause sets it and resume clears it and retries.
     */
    private boolean paused;


    /**
     * Creates the instance on the first call under a class lock and returns that same object on
     * every later call.
     */
    public static AppUpdateHelper2 getInstance() {
        if (instance == null) {
            synchronized (AppUpdateHelper2.class) {
                if (instance == null) {
                    instance = new AppUpdateHelper2();
                }
            }
        }
        return instance;
    }

    AppUpdateHelper2() {

    }

    /**
     * Receives the outcome of the dialog launched by startUpdateFlowForResult. Acceptance only
     * logs an event and leaves the download to the install listener; cancellation logs and resets,
     * and any other code logs itself as the event parameter and resets.
     */
    private void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            AdEventTracker.logEventName(StringDecoder.decode("", ""));
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            AdEventTracker.logEventName(StringDecoder.decode("", ""));
            reset();
        } else {
            AdEventTracker.logEventWithParam( StringDecoder.decode("", ""), StringDecoder.decode("", ""), String.valueOf(result.getResultCode()));
            reset();
        }
    }

    /**
     * Success callback of getAppUpdateInfo. It stores the info first because tryStartUpdate reads
     * it, and registers an install listener only for an available or already running update, so
     * that a later DOWNLOADED state can trigger completeUpdate.
     */
    private void onUpdateInfo(AppUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        int availability = updateInfo.updateAvailability();
        if (appUpdateManager != null && (availability == UpdateAvailability.UPDATE_AVAILABLE
                || availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)) {
            appUpdateManager.registerListener(new AppUpdateInstallListener(this));
        }
        tryStartUpdate();
    }

    /**
     * Releases everything tied to the attached activity; unregistering the launcher stops further
     * results reaching this instance. updateFlowStarted and paused keep their values.
     */
    final void reset() {
        if (updateLauncher != null) {
            updateLauncher.unregister();
            updateLauncher = null;
        }
        activity = null;
        appUpdateManager = null;
        updateInfo = null;
    }

    /**
     * Chooses by availability: UPDATE_AVAILABLE launches the flexible dialog, an in-progress
     * update that is already downloaded gets completed, and any other value resets.
     */
    private void tryStartUpdate() {
        // A missing piece defers the attempt; for example, a resume before the info arrives
        // returns here, and onUpdateInfo calls again once the info is in.
        if (updateFlowStarted || paused || updateInfo == null || appUpdateManager == null) {
            return;
        }
        // Set before any branch runs, so a skipped or failed launch is not retried for this
        // attach.
        updateFlowStarted = true;
        int availability = updateInfo.updateAvailability();
        if (availability == UpdateAvailability.UPDATE_AVAILABLE) {
            // activity is assigned together with appUpdateManager in attach and cleared with it in
            // reset, so it is non-null once the guard above has passed.
            if (!activity.isFinishing() && !activity.isDestroyed() && updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                if (updateLauncher != null) {
                    try {
                        if (appUpdateManager.startUpdateFlowForResult(
                                updateInfo,
                                updateLauncher,
                                AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build())) {
                            // Logged only when the call reports that the flow actually started.
                            AdEventTracker.logEventName(StringDecoder.decode("", ""));
                        }
                    } catch (Exception e) {
                        updateLauncher.unregister();
                    }
                }
            }
        } else if (availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // Downloaded but not yet installed: complete the update.
                appUpdateManager.completeUpdate();
            }
        } else {
            // Nothing can be done for this availability, so the activity and manager are released.
            reset();
        }
    }

    /**
     * Starts a fresh check for the given activity. registerForActivityResult must be called before
     * the activity reaches the started state, so attach belongs early in its lifecycle, such as in
     * onCreate.
     */
    public void attach(AppCompatActivity activity) {
        updateFlowStarted = false;
        this.activity = activity;
        updateLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                this::onActivityResult);
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::onUpdateInfo);
    }

    public void pause() {
        paused = true;
    }

    /**
     * Clears the pause flag and retries, which covers update info that arrived while the helper
     * was paused.
     */
    public void resume() {
        paused = false;
        tryStartUpdate();
    }

}
