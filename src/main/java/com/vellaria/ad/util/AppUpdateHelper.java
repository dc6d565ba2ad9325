/*
 * Runs a Google Play flexible in-app update through a lazily created singleton. checkForUpdate
 * creates the AppUpdateManager and caches the AppUpdateInfo when the asynchronous query succeeds.
 * startUpdate consumes that cached info to launch the flow and registers installStateListener. The
 * listener applies the update once it is downloaded and resets all state on install, failure or
 * cancellation. A caller must let checkForUpdate's result arrive before startUpdate or
 * getAvailableVersionCode can succeed.
 */
package com.vellaria.ad.util;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateHelper {

    private static final String TAG = StringDecoder.decode("", "");
    private static AppUpdateHelper instance = null;
    private AppUpdateInfo appUpdateInfo;
    private AppUpdateManager appUpdateManager;
    private boolean updating;

    /**
     * The outer null test skips locking once the instance exists; the inner test stops two threads
     * that both saw null from creating two instances.
     */
    public static AppUpdateHelper getInstance() {
        if (instance == null) {
            synchronized (AppUpdateHelper.class) {
                if (instance == null) {
                    instance = new AppUpdateHelper();
                }
            }
        }
        return instance;
    }

    //监听更新阶段
    private final InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(@NonNull InstallState state) {
            // Ignores callbacks that arrive after clearUpdateManager has dropped the manager.
            if(appUpdateManager == null) return;
            int installStatus = state.installStatus();
            switch (installStatus) {
                // A downloaded flexible update is only applied when completeUpdate is called,
                // which installs it and restarts the app.
                case InstallStatus.DOWNLOADED :
                    //更新完成,重启APP
                    appUpdateManager.completeUpdate();
                    break;
                case InstallStatus.INSTALLED :
                    clearUpdateManager();
                    break;
                // A failed or cancelled flow resets the same state as a finished one, so a later
                // checkForUpdate and startUpdate can start over.
                case InstallStatus.FAILED :
                case InstallStatus.CANCELED :
                    clearUpdateManager();
                    break;
                default:
                    break;
            }
        }
    };

    //保存对更新的引用，以更新新版本信息
    private void setUpdateInfo(AppUpdateInfo updateInfo) {
        appUpdateInfo = updateInfo;
    }

    /**
     * Unregisters before the reference is nulled, because after that the listener could no longer
     * be removed from this manager.
     */
    private void clearUpdateManager() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        appUpdateManager = null;
        appUpdateInfo = null;
        updating = false;
    }

    /**
     * @return true while an update flow started by {@link #startUpdate} has not ended
     */
    public boolean isUpdating() {
        return updating;
    }

    public void checkForUpdate(Context context) {
        // The manager is created once and reused until clearUpdateManager drops it.
        if(appUpdateManager == null) appUpdateManager = AppUpdateManagerFactory.create(context);

        // 查看更新是否可用
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            setUpdateInfo(info);
        });
    }

    public int getAvailableVersionCode() {
        // Returns -1 when no info is cached, for example before the query has succeeded or after
        // startUpdate has consumed the info.
        return appUpdateInfo != null ? appUpdateInfo.availableVersionCode() : -1;
    }

    /**
     * update to Play
     * @param activityResultLauncher: 更新流程的结果启动器
     * @return true:更新开始
     */
    public boolean startUpdate(ActivityResultLauncher<IntentSenderRequest> activityResultLauncher) {
        if (appUpdateManager != null && appUpdateInfo != null
                && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            AppUpdateOptions options = AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build();
            if(appUpdateInfo.isUpdateTypeAllowed(options)) {
                appUpdateManager.registerListener(installStateListener);//注册更新监听器
                // The cached info is cleared before the launch, so each fetched info can start at
                // most one flow and a retry needs a fresh checkForUpdate.
                AppUpdateInfo info = appUpdateInfo;
                appUpdateInfo = null;
                try {
                    updating = appUpdateManager.startUpdateFlowForResult(info, activityResultLauncher, options);
                    return updating;
                } catch (Exception e) {
                    e.printStackTrace();
                    // When launching throws, the listener is removed again and the method falls
                    // through to return false.
                    appUpdateManager.unregisterListener(installStateListener);
                }
            }
        }
        return false;
    }

    public boolean completeInstalledUpdate() {
        // Handles an update that was already downloaded when the info was fetched; registering the
        // listener first lets the INSTALLED state reset this helper.
        if(appUpdateManager != null && appUpdateInfo != null
                && appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            appUpdateManager.registerListener(installStateListener);
            appUpdateManager.completeUpdate();//更新完成,重启APP
            appUpdateInfo = null;
            return true;
        }
        return false;
    }
}
