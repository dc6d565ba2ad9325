/*
 * Uploads local files through server-issued signed URLs and returns their public URLs in the same
 * order as the input paths. For a batch, UploadApi is asked for one signed/public URL pair per
 * file. Each file is then sent to its signed URL, up to three at once, its public URL is
 * remembered in AppSettings under the local path, and the results are sorted back by index. The
 * cached path first looks up earlier URLs for each path, uploads only the rest, and merges both.
 * Failures reach callers as ErrorCodeBusinessException with UPLOAD_FAILED.
 */
package com.ai.photoart.fx.repository;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.network.RetryLoginTransformers;
import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.task.AiPhotoTaskHelper;
import com.ai.photoart.fx.utils.FileUtils;
import com.quametix.common.http.download.FileDownloader;

import fileutil.FileNameUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.network.api.UploadApi;
import app.api.model.FileInfo;
import app.api.model.SignedUrl;
import app.api.model.UploadPathRequest;
import app.api.model.UrlsResponse;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class FileUploadRepository {

    @NonNull
    private final UploadApi api;

    private static class InstanceHolder {
        private static final FileUploadRepository instance = new FileUploadRepository(RetrofitProvider.getInstance().getRetrofit());
    }

    public static FileUploadRepository getInstance() {
        return InstanceHolder.instance;
    }

    private FileUploadRepository(@NonNull Retrofit retrofit) {
        this.api = retrofit.create(UploadApi.class);
    }

    /**
     * A dedicated client, built on first use, with a 30 s connect timeout and 90 s read and write
     * timeouts. It is used only for the file transfers to signed URLs.
     */
    private static class HttpClientHolder {
        private static final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(90L, TimeUnit.SECONDS)
                .writeTimeout(90L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Uses the cache, and takes the single URL from the one-element result.
     */
    public Observable<String> uploadFile(@NonNull String filePath, @NonNull UploadFileType uploadFileType) {
        return uploadFilesWithCache(Collections.singletonList(filePath), uploadFileType, true)
                .map(list -> firstItem(list));
    }

    public Observable<List<String>> uploadFiles(@Nullable List<String> filePaths, @NonNull UploadFileType uploadFileType) {
        return uploadFilesWithCache(filePaths, uploadFileType, true);
    }

    /**
     * A null or empty input returns an empty list without any request. Example: for paths [a, b,
     * c] with only b cached, a and c are uploaded, giving [ua, uc], and the result is [ua, cached
     * b, uc]. If every path is cached, the upload step gets an empty list and returns at once.
     */
    public Observable<List<String>> uploadFilesWithCache(@Nullable List<String> filePaths,
                                                         @NonNull UploadFileType uploadFileType,
                                                         boolean useCache) {
        if (filePaths == null || filePaths.isEmpty()) {
            return Observable.just(new ArrayList<>());
        }
        if (!useCache) {
            return uploadFilesRemote(filePaths, uploadFileType);
        }
        List<UploadItem> uploadItems = new ArrayList<>();
        for (int i = 0; i < filePaths.size(); i++) {
            // Items start with empty signed and public URLs; collectUncached fills in the public
            // URL for cached paths.
            uploadItems.add(new UploadItem(i, filePaths.get(i), "", ""));
        }

        // fromCallable defers the cache lookups until subscription on the io scheduler.
        return Observable.fromCallable(() -> collectUncached(uploadItems))
                .flatMap(missingList -> uploadMissing(uploadFileType, uploadItems, missingList))
                .onErrorResumeNext(error -> {
                    return mapUploadError(error);
                })
                .subscribeOn(Schedulers.io());
    }

    private Observable<List<String>> uploadFilesRemote(@Nullable List<String> filePaths,
                                                       @NonNull UploadFileType uploadFileType) {
        if (filePaths == null || filePaths.isEmpty()) {
            return Observable.just(new ArrayList<>());
        }

        List<FileInfo> fileNames = new ArrayList<>();
        for (String path : filePaths) {
            File file = new File(path);
            // Each entry carries the file name, a value FileNameUtil derives from the path, and
            // the size in bytes.
            FileInfo fileInfo = new FileInfo(file.getName(),
                    FileNameUtil.resolve(path, StringDecoder.decode("", "")), file.length());
            fileNames.add(fileInfo);
        }

        // flatMap emits uploads as they finish, in any order, so toSortedList on the index
        // restores input order before the public URLs are extracted.
        return api.requestUploadSignUrls(new UploadPathRequest(uploadFileType.getPathType(), fileNames))
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .flatMap(urlsResponse -> handleUploadResponse(filePaths, urlsResponse))
                .toSortedList(Comparator.comparingInt(uploadItem -> getIndex(uploadItem)))
                .map(list -> extractPublicUrls(list))
                .toObservable()
                .onErrorResumeNext(error -> {
                    return mapUploadFailure(error);
                })
                .subscribeOn(Schedulers.io());
    }

    private Observable<List<String>> uploadMissing(@NonNull UploadFileType uploadFileType,
                                                   @NonNull List<UploadItem> uploadItems,
                                                   @NonNull List<UploadItem> missingList) throws Exception {
        // missingPaths follows missingList's order, which is what lets mergeUploadedUrls pair
        // uploadedUrls.get(i) with missingList.get(i).
        List<String> missingPaths = new ArrayList<>();
        for (UploadItem item : missingList) {
            missingPaths.add(item.localPath);
        }
        return uploadFilesRemote(missingPaths, uploadFileType)
                .map(publicUrls -> mergeUploadedUrls(uploadItems, missingList, publicUrls));
    }

    // Fills in cached public URLs and returns the items that still have to be uploaded.
    private List<UploadItem> collectUncached(@NonNull List<UploadItem> uploadItems) throws Exception {
        // Replacing by item.index works only because index equals the item's position in
        // uploadItems. The list is changed in place, and mergeUploadedUrls later reads those
        // changes.
        List<UploadItem> missingList = new ArrayList<>();
        for (UploadItem item : uploadItems) {
            String cachedUrl = resolveCachedUrl(item.localPath);
            if (!TextUtils.isEmpty(cachedUrl)) {
                uploadItems.set(item.index, new UploadItem(item.index, item.localPath,
                        item.signedUrl, cachedUrl));
            } else {
                missingList.add(item);
            }
        }
        return missingList;
    }

    private static List<String> mergeUploadedUrls(@NonNull List<UploadItem> uploadItems,
                                                  @NonNull List<UploadItem> missingList,
                                                  @NonNull List<String> uploadedUrls) throws Exception {
        // All public URLs are copied first, with empty strings for items not yet uploaded, and
        // then only the uploaded positions are overwritten.
        List<String> result = new ArrayList<>();
        for (UploadItem item : uploadItems) {
            result.add(item.publicUrl);
        }
        for (int i = 0; i < missingList.size(); i++) {
            result.set(missingList.get(i).index, uploadedUrls.get(i));
        }
        return result;
    }

    private static Observable<List<String>> mapUploadError(@NonNull Throwable error) throws Exception {
        return Observable.error(new ErrorCodeBusinessException(ErrorCode.UPLOAD_FAILED, StringDecoder.decode("", ""), error));
    }

    private static Observable<List<String>> mapUploadFailure(@NonNull Throwable error) throws Exception {
        return Observable.error(new ErrorCodeBusinessException(ErrorCode.UPLOAD_FAILED, StringDecoder.decode("", ""), error));
    }

    /**
     * The blocking upload runs at subscription. The URL is cached only after uploadFile returns
     * normally, so a thrown error leaves no cache entry and propagates.
     */
    private Observable<UploadItem> uploadSingle(@NonNull UploadItem item) throws Exception {
        return Observable.fromCallable(() -> {
            FileDownloader.uploadFile(getHttpClient(), item.localPath, item.signedUrl);
            cacheUploadedUrl(item.localPath, item.publicUrl);
            return item;
        }).subscribeOn(Schedulers.io());
    }

    private static String firstItem(@NonNull List<String> list) throws Exception {
        // Callers pass the result of a one-path upload, so the list holds exactly one element.
        return list.get(0);
    }

    private static OkHttpClient getHttpClient() {
        return HttpClientHolder.httpClient;
    }

    private Observable<UploadItem> handleUploadResponse(@NonNull List<String> filePaths,
                                                        @NonNull UrlsResponse urlsResponse) throws Exception {
        List<SignedUrl> urlList = urlsResponse.getUrlList();
        // A count mismatch between returned URLs and paths fails the whole batch before any file
        // is sent, since URLs are paired to paths by position.
        if (urlList.size() != filePaths.size()) {
            return Observable.error(new ErrorCodeBusinessException(ErrorCode.UPLOAD_FAILED, StringDecoder.decode("", "")));
        }
        List<UploadItem> uploadItems = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            uploadItems.add(new UploadItem(i, filePaths.get(i), urlList.get(i).getSignedLink(),
                    urlList.get(i).getPublicLink()));
        }

        // delayErrors true lets the other uploads finish before an error is reported, and the last
        // argument caps concurrent uploads at 3.
        return Observable.fromIterable(uploadItems)
                .flatMap(uploadItem -> uploadSingle(uploadItem), true, 3);
    }

    private static int getIndex(@NonNull UploadItem item) {
        return item.index;
    }

    private static List<String> extractPublicUrls(@NonNull List<UploadItem> items) throws Exception {
        List<String> result = new ArrayList<>();
        for (UploadItem item : items) {
            result.add(item.publicUrl);
        }
        return result;
    }

    @Nullable
    private String resolveCachedUrl(@NonNull String filePath) {
        // A stored value may be a full URL, returned as is, or a key passed to
        // AiPhotoTaskHelper.buildImageKey. A missing value or an empty result gives null, which
        // marks the file for upload.
        String cachedKey = AppSettings.getCachedImageId(App.context(), filePath);
        if (TextUtils.isEmpty(cachedKey)) {
            return null;
        }
        if (FileUtils.isValidUrl(cachedKey)) {
            return cachedKey;
        }
        String resolved = AiPhotoTaskHelper.buildImageKey(cachedKey);
        return TextUtils.isEmpty(resolved) ? null : resolved;
    }

    private void cacheUploadedUrl(@NonNull String filePath, @NonNull String publicUrl) {
        // Keyed by local path, so a later upload of the same path is answered from this cache.
        AppSettings.cacheImageId(App.context(), filePath, publicUrl);
    }

    /**
     * Immutable pairing of an input position with its local path and URLs; index is what restores
     * the caller's order.
     */
    private static class UploadItem {
        private final int index;

        @NonNull
        private final String localPath;

        @NonNull
        private final String signedUrl;

        @NonNull
        private final String publicUrl;

        public UploadItem(int index, @NonNull String localPath, @NonNull String signedUrl, @NonNull String publicUrl) {
            this.index = index;
            this.localPath = localPath;
            this.signedUrl = signedUrl;
            this.publicUrl = publicUrl;
        }
    }
}
