/*
 * Fetches, one after another, the images of a pattern group's items that are not on disk yet. Each
 * goes into a file named by the item id under the group folder. download collects the pending
 * items and starts the chain. next fetches one file and, from the network callback, calls itself
 * for the following index, so files arrive strictly in order. The first failure ends the chain.
 * After the last file, the manager's copy of the group is pointed at the files, and every callback
 * is posted to the main thread.
 */
package com.velritia.collage.service.material;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.App;
import com.quametix.common.http.download.FileDownloader;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Downloads the images of a pattern group, one file per item, into the group's folder.
 */
public class MaterialDownloader {

    /**
     * Each method runs on the main thread; progress is the fraction of pending items finished,
     * from above 0 up to 1.
     */
    public interface DownloadCallback {
        void onDownloadProgress(float progress);

        void onDownloadSuccess(PatternGroupInfo groupInfo);

        void onDownloadFailed(PatternGroupInfo groupInfo);
    }

    private static MaterialDownloader instance;

    /**
     * Network callbacks arrive off the main thread, so every DownloadCallback call is posted
     * through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MaterialDownloader getInstance() {
        if (instance == null) {
            instance = new MaterialDownloader();
        }
        return instance;
    }

    /**
     * Items already downloaded are skipped, so a repeat call fetches only what is missing; with
     * nothing pending, next reports success at once without any progress call.
     */
    public void download(PatternGroupInfo group, DownloadCallback callback) {
        List<PatternInfo> pending = new ArrayList<>();
        for (PatternInfo info : group.getBgInfos()) {
            if (!info.isDownloaded()) {
                pending.add(info);
            }
        }
        File dir = MaterialManager.groupDir(App.context(), group.resId);
        // Creates the group folder before the chain starts so every item file in next has a parent
        // directory.
        dir.mkdirs();
        next(group, pending, 0, dir, callback);
    }

    private void next(PatternGroupInfo group, List<PatternInfo> pending, int index, File dir, DownloadCallback callback) {
        // An index past the end means every pending file has arrived.
        if (index >= pending.size()) {
            // the manager's own copy of the group (the one the editor lists) takes the files too
            for (PatternGroupInfo held : MaterialManager.getInstance().getGroupList()) {
                if (held.resId == group.resId) {
                    MaterialManager.getInstance().attachLocalFiles(held);
                }
            }
            mainHandler.post(() -> callback.onDownloadSuccess(group));
            return;
        }
        PatternInfo info = pending.get(index);
        // Naming the file by item id is what lets attachLocalFiles find it again after a restart.
        File file = new File(dir, String.valueOf(info.resId));
        FileDownloader.download(info.imageURL, file.getAbsolutePath(), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mainHandler.post(() -> callback.onDownloadFailed(group));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // A failed HTTP status and a missing file both end the chain here; files fetched
                // earlier stay on disk and their items keep their paths.
                if (!response.isSuccessful() || !file.isFile()) {
                    mainHandler.post(() -> callback.onDownloadFailed(group));
                    return;
                }
                info.imageFilePath = file.getAbsolutePath();
                // Example: with 4 pending items, finishing index 1 reports (1 + 1) / 4 = 0.5, and
                // the last one reports 1.0.
                float progress = (index + 1f) / pending.size();
                mainHandler.post(() -> callback.onDownloadProgress(progress));
                // The next fetch starts from this callback's thread, so the chain never runs two
                // requests at once.
                next(group, pending, index + 1, dir, callback);
            }
        });
    }
}
