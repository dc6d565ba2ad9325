/*
 * Turns a generation response into a local result file for subclass view models, and exposes
 * result, error and loading state through LiveData keyed by the request input. handleResponse
 * takes one of three routes: download a result URL, decode and save an inline base64 image, or
 * store a queued server task and watch its database record until it ends. The task route shares
 * taskDisposable and loadingLiveData with stopTaskWatch, so only one task is watched at a time and
 * loading turns false whenever a watch ends.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.repository.AiGenerateRepository;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.repository.FileUploadRepository;
import com.ai.photoart.fx.repository.PhotoGenerateApi;
import com.ai.photoart.fx.task.AiPhotoTaskHelper;
import com.ai.photoart.fx.task.TaskResultSyncer;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import app.api.model.TaskPollRequest;
import app.api.model.TaskResult;
import app.api.model.TaskStatusResult;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BasePhotoViewModel<I, O> extends ViewModel {

    /**
     * Uses the runtime subclass name, so log lines identify the concrete view model.
     */
    public final String tag = this.getClass().getSimpleName();

    /**
     * Subscription handed in by a subclass, replaced through setCallbackDisposable and disposed by
     * cancelRequests.
     */
    @Nullable
    private Disposable callbackDisposable;

    @Nullable
    private Disposable taskDisposable;

    /**
     * Every failure path in this class calls onFailure with null, so implementations cannot rely
     * on a cause.
     */
    public interface BusinessCallback {
        void onSuccess(String resultPath);

        void onFailure(Throwable e);
    }

    @NonNull
    private final MutableLiveData<Pair<I, O>> resultLiveData = new MutableLiveData<>();

    @NonNull
    private final MutableLiveData<Pair<I, ErrorCode>> errorLiveData = new MutableLiveData<>();

    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>(false);

    @NonNull
    private final PhotoGenerateApi repository = PhotoGenerateApi.getInstance();

    @NonNull
    private final AiGenerateRepository configRepository = AiGenerateRepository.getInstance();

    @NonNull
    private final AiTaskRepository taskRepository = AiTaskRepository.getInstance();

    @NonNull
    private final FileUploadRepository uploadRepository = FileUploadRepository.getInstance();

    protected BasePhotoViewModel() {
    }

    /**
     * Cancels whatever was running, including any task watch, before storing the new subscription,
     * so the previous request stops delivering into the same state.
     */
    protected void setCallbackDisposable(@Nullable Disposable disposable) {
        cancelRequests();
        this.callbackDisposable = disposable;
    }

    public Observable<String> uploadImage(@NonNull String input) {
        // Both upload helpers use the DEFAULT upload type; the list version passes a null list
        // straight to the repository.
        return this.uploadRepository.uploadFile(input, UploadFileType.DEFAULT);
    }

    public Observable<List<String>> uploadImages(@Nullable List<String> images) {
        return this.uploadRepository.uploadFiles(images, UploadFileType.DEFAULT);
    }

    public void cancelRequests() {
        stopTaskWatch();
        if (callbackDisposable != null && !callbackDisposable.isDisposed()) {
            callbackDisposable.dispose();
        }
    }

    public LiveData<Boolean> getLoading() {
        return loadingLiveData;
    }

    @NonNull
    public LiveData<Pair<I, ErrorCode>> getError() {
        return errorLiveData;
    }

    @NonNull
    public LiveData<Pair<I, O>> getResult() {
        return resultLiveData;
    }

    @NonNull
    protected PhotoGenerateApi getRepository() {
        return repository;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // stopTaskWatch already ran inside cancelRequests, so this second call only posts loading
        // false again.
        cancelRequests();
        stopTaskWatch();

        // After this view model's own watch is gone, restarts the shared syncer's polling with no
        // task id and a 1 and 10 second timing.
        TaskResultSyncer.getInstance().startWaitingPolling(null, 1, 10, TimeUnit.SECONDS);
    }

    @NonNull
    public AiGenerateRepository getConfigRepository() {
        return configRepository;
    }

    /**
     * Priority is URL first, then inline base64, then a queued task; for example, a response with
     * both a URL and an image only downloads the URL. The URL and base64 routes run off the
     * calling thread, while a response lacking a task id or poll URL fails at once on the caller's
     * thread.
     */
    protected void handleResponse(@NonNull TaskResult response, @NonNull PhotoStyle photoStyle, @NonNull LinkedHashMap<String, String> paramsImagePathMap, @NonNull BusinessCallback callback) {
        final String url = response.getUrl();
        final String imageBase64 = response.getImage();
        if (!TextUtils.isEmpty(url)) {
            ThreadUtils.runOnBackground(() -> resolveLocalResult(url, photoStyle, callback));
        } else if (!TextUtils.isEmpty(imageBase64)) {
            ThreadUtils.runOnBackground(() -> saveBitmapAndDeliver(imageBase64, callback));
        } else {
            final String taskId = response.getTaskId();
            final String pollUrl = response.getUrlPath();
            final String taskType = response.getTaskType();
            final int waitInterval = response.getWaitInterval();
            if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(pollUrl)) {
                callback.onFailure(null);
            } else {
                ThreadUtils.runOnBackground(() -> submitStyleTask(photoStyle, paramsImagePathMap, taskId, pollUrl, taskType, waitInterval, callback));
            }
        }
    }

    /**
     * Downloads into storage chosen by the style's business type; a null path means the download
     * failed, and either callback runs on the background thread.
     */
    private static void resolveLocalResult(String url, PhotoStyle photoStyle, BusinessCallback callback) {
        final String path = TaskResultSyncer.downloadFile(url, photoStyle.getBusinessType());
        if (path != null) {
            callback.onSuccess(path);
        } else {
            callback.onFailure(null);
        }
    }

    private void saveBitmapAndDeliver(String imageBase64, BusinessCallback callback) {
        // check base64 type
        ImageMimeType mimeType = BitmapUtils.getBase64MimeType(imageBase64);
        LogUtils.info(getClass().getSimpleName(), StringDecoder.decode("", "") + mimeType);

        // decode bitmap
        final Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(imageBase64);
        // A failed decode reports failure on the background thread, unlike the saved-file path,
        // which reports on the main thread.
        if (null == bitmap) {
            callback.onFailure(null);
            return;
        }
        // Logs the base64 length and the decoded width and height as one analytics event.
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                String.valueOf(imageBase64.length()),
                StringDecoder.decode("", ""),
                bitmap.getWidth() + StringDecoder.decode("", "") + bitmap.getHeight()
        );

        // save bitmap
        final File file = MediaFileUtils.saveBitmapToSubDir(bitmap, mimeType);

        // callback
        ThreadUtils.runOnMainThread(() -> deliverFileResult(file, callback));
    }

    /**
     * Runs on the main thread; a file that does not exist after the save counts as failure.
     */
    private static void deliverFileResult(File file, BusinessCallback callback) {
        if (!file.exists()) {
            callback.onFailure(null);
        } else {
            callback.onSuccess(file.getAbsolutePath());
        }
    }

    private void submitStyleTask(PhotoStyle photoStyle, LinkedHashMap<String, String> paramsImagePathMap, String taskId, String pollUrl, String taskType, int waitInterval, BusinessCallback callback) {
        // The record is stored before watching because watchTask fails the callback as soon as the
        // lookup finds no task. It keeps the style ids, preview picture, input image map and
        // creation time, plus the poll request the syncer needs.
        AiTaskRepository.getInstance().saveGeneratedTask(
                photoStyle.getCategoryId(),
                photoStyle.getBusinessType(),
                photoStyle.getStyleId(),
                photoStyle.getPreviewListPic(),
                paramsImagePathMap,
                System.currentTimeMillis(),
                new TaskPollRequest(taskId, pollUrl, taskType, waitInterval));

        watchTask(taskId, photoStyle.getCategoryId(), callback);
    }

    /**
     * Business exceptions keep their own error code; anything else, null included, becomes
     * UNKNOWN.
     */
    public void handleError(I input, Throwable throwable) {
        if (throwable instanceof ErrorCodeBusinessException) {
            postError(input, ((ErrorCodeBusinessException) throwable).getErrorCode());
        } else {
            postError(input, ErrorCode.UNKNOWN);
        }
        LogUtils.info(tag, StringDecoder.decode("", "") + throwable);
    }

    protected void postError(I input, ErrorCode errorCode) {
        errorLiveData.postValue(new Pair<>(input, errorCode));
    }

    protected void postResult(I input, O result) {
        resultLiveData.postValue(new Pair<>(input, result));
    }

    private void watchTask(String taskId, MaterialCategory categoryId, @NonNull BusinessCallback callback) {
        // Disposes any earlier watch, so only the newest task drives the callback.
        stopTaskWatch();

        // Each emission of the task lookup is handled on the main thread; an absent record ends
        // the watch with failure.
        taskDisposable = this.taskRepository.findTask(taskId).observeOn(AndroidSchedulers.mainThread()).subscribe(taskOp -> {
            if (!taskOp.isPresent()) {
                callback.onFailure(null);
                stopTaskWatch();
                return;
            }

            final AiPhotoTask task = taskOp.get();
            final int taskStatusCode = AiPhotoTaskHelper.getStatusCode(task);
            switch (taskStatusCode) {
                // Codes 100 and 101 leave the watch running until the next emission.
                case 100:
                case 101:
                    // waiting
                    break;

                // Marks the task as asked with time 0 and restarts syncer polling for this id at a
                // 1 and 5 second timing, instead of the 5 and 5 used when the watch began.
                case 102:
                    // annotate start polling
                    taskRepository.saveAskedTask(taskId, 0L, new TaskStatusResult(null, StringDecoder.decode("", ""), null));
                    // start poll
                    TaskResultSyncer.getInstance().startWaitingPolling(taskId, 1L, 5L, TimeUnit.SECONDS);
                    break;

                // 103 is the only code that delivers a result path; it and every unlisted code end
                // the watch.
                case 103:
                    callback.onSuccess(task.getResultPath());
                    stopTaskWatch();
                    break;

                default:
                    callback.onFailure(null);
                    stopTaskWatch();
                    break;
            }

        }, throwable -> {
            // A stream error is handled like an unlisted status: failure, then stop.
            callback.onFailure(null);
            stopTaskWatch();
        });

        // Syncer polling and the loading flag start only after the subscription exists.
        TaskResultSyncer.getInstance().startWaitingPolling(taskId, 5L, 5L, TimeUnit.SECONDS);
        loadingLiveData.postValue(true);
    }

    /**
     * Can be called repeatedly; each call posts loading false even when nothing was being watched.
     */
    private void stopTaskWatch() {
        if (taskDisposable != null && !taskDisposable.isDisposed()) {
            taskDisposable.dispose();
        }
        taskDisposable = null;
        loadingLiveData.postValue(false);
    }
}
