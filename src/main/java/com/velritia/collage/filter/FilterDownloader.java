/*
 * Fetches a filter group's zip into the filters folder, unpacks it into the group's folder and
 * registers the result with FilterManager. All outcomes, including a bad group found before any
 * request, reach the callback through the main-thread handler, never synchronously. The callback
 * gets the newly parsed group on success and the group it was given on failure.
 */
package com.velritia.collage.filter;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.App;
import com.quametix.common.http.download.FileDownloader;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Downloads a filter group's zip and unpacks its lookup images; the group then belongs to
 * FilterManager.
 */
public class FilterDownloader {

    public interface FilterDownloadCallback {
        void onDownloaded(FilterGroupInfo filterGroup);

        void onDownloadFailed(FilterGroupInfo errorGroup);
    }

    private static FilterDownloader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created single instance; synchronized so two threads cannot create two.
     */
    public static synchronized FilterDownloader getInstance() {
        if (instance == null) {
            instance = new FilterDownloader();
        }
        return instance;
    }

    public void download(FilterGroupInfo group, FilterDownloadCallback callback) {
        // FilterJsonParser leaves zipUrl empty when the config has no zip, so such groups fail at
        // once. Without config there is nothing to save as group.json.
        if (group.zipUrl == null || group.zipUrl.isEmpty() || group.config == null) {
            mainHandler.post(() -> callback.onDownloadFailed(group));
            return;
        }
        // The group folder is named by group id, and the zip lies next to it in the filters
        // folder. mkdirs also creates that filters folder, so the zip can be written there.
        File dir = new File(FilterManager.rootDir(App.context()), String.valueOf(group.groupId));
        File zip = new File(dir.getParentFile(), group.groupId + ".zip");
        dir.mkdirs();
        FileDownloader.download(group.zipUrl, zip.getAbsolutePath(), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mainHandler.post(() -> callback.onDownloadFailed(group));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // A non-success status is turned into an exception so it takes the same
                    // failure path as a broken zip or a failed save.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ZipUnpacker.unpack(zip, dir);
                    // Saving and parsing happen here with the unpacked folder, so the registered
                    // group's filters point at real lookup images.
                    FilterGroupInfo downloaded = FilterManager.getInstance().addDownloaded(group.config, dir);
                    mainHandler.post(() -> callback.onDownloaded(downloaded));
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onDownloadFailed(group));
                } finally {
                    // The zip is removed once this handler finishes, whether unpacking worked or
                    // not; only the unpacked files stay.
                    zip.delete();
                }
            }
        });
    }
}
