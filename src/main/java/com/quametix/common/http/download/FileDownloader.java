/*
 * Static helpers over OkHttp. They download a URL to a file, asynchronously with a callback or on
 * the calling thread, or with a caller's client, timeout and URL-derived extension. They also PUT
 * a local file to a URL. All downloads stream the body through writeBody, which creates missing
 * parent folders.
 */
package com.quametix.common.http.download;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads files to local paths and uploads files to signed URLs over OkHttp.
 */
public class FileDownloader {
    /**
     * The shared client for the download methods that take no client. The other two methods use
     * the client they are given.
     */
    private static final OkHttpClient defaultClient = new OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(90L, TimeUnit.SECONDS)
            .build();

    private FileDownloader() {
    }

    /**
     * Downloads in the background; the callback hears of it once the file is written.
     */
    public static void download(String url, String path, Callback callback) {
        enqueueDownload(url, path, callback);
    }

    public static void enqueueDownload(String url, String path, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        // The callback runs on OkHttp's worker thread, not the main thread.
        defaultClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // On an unsuccessful status, nothing is written and the callback still gets
                // onResponse, so it must check the status itself.
                if (response.isSuccessful()) {
                    try {
                        writeBody(response.body(), new File(path));
                    } catch (IOException e) {
                        // A write error is reported as a failure and onResponse is not called.
                        callback.onFailure(call, e);
                        return;
                    }
                }
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * Downloads on the calling thread; true when the file was written.
     */
    public static boolean download(String url, String path) {
        try {
            // Blocks, so it must not run on the main thread.
            Response response = defaultClient.newCall(new Request.Builder().url(url).build()).execute();
            try (response) {
                if (!response.isSuccessful()) {
                    return false;
                }
                writeBody(response.body(), new File(path));
                return true;
            }
        } catch (Exception e) {
            // A network error, a bad status, a write error and an invalid URL all give false.
            return false;
        }
    }

    /**
     * Downloads on the calling thread with the given client and call timeout; the file keeps the URL's extension
     * (the result screens tell a video from a picture by it).
     */
    @NonNull
    public static File downloadWithClient(@NonNull OkHttpClient client, String url, String dirPath, String fileName,
                                          long timeoutSeconds) throws DownloadException {
        // Example: a URL whose path ends in clip.mp4 gives mp4, so the file is fileName.mp4. With
        // no extension, the name stays fileName.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        File dest = new File(dirPath, extension.isEmpty() ? fileName : fileName + "." + extension);
        Call call;
        try {
            // newBuilder shares the given client's setup. The call timeout bounds the whole call,
            // reading the body included.
            call = client.newBuilder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build()
                    .newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            // An invalid URL or timeout is raised as IllegalArgumentException and wrapped as a
            // DownloadException.
            throw DownloadException.fromThrowable(DownloadException.FORMAT_ONE, e);
        }
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status fails with the HTTP code as its detail.
                throw DownloadException.create(DownloadException.FORMAT_TWO, String.valueOf(response.code()));
            }
            writeBody(response.body(), dest);
            return dest;
        } catch (IOException e) {
            throw DownloadException.fromThrowable(DownloadException.FORMAT_THREE, e);
        }
    }

    /**
     * PUTs the file to a signed upload URL; throws when the server does not take it.
     */
    public static void uploadFile(@NonNull OkHttpClient client, String localPath, String signedUrl) throws IOException {
        File file = new File(localPath);
        // The content type is guessed from the file name, with a generic binary type when no match
        // is found.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = RequestBody.create(file, MediaType.parse(type != null ? type : "application/octet-stream"));
        Request request = new Request.Builder().url(signedUrl).put(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx reply becomes an IOException carrying the status code.
                throw new IOException("upload failed: HTTP " + response.code());
            }
        }
    }

    private static void writeBody(ResponseBody body, File dest) throws IOException {
        // A missing body counts as a write failure for the callers.
        if (body == null) {
            throw new IOException("empty body");
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Writes over any existing file at dest.
        try (BufferedSink sink = Okio.buffer(Okio.sink(dest))) {
            sink.writeAll(body.source());
        }
    }
}
