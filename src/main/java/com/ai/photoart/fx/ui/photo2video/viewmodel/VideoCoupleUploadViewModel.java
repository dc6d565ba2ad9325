/*
 * Uploads one local image for a photo style, registers the resulting generation task, and posts
 * the task id back to observers of the base view model. startCoupleUpload logs an analytics event
 * and then chains three steps: the inherited uploadImage, which emits an input key; the
 * repository's createSingleImageTask; and submitUploadTask, which stores the returned poll request
 * through AiTaskRepository and maps it to its task id. Before subscribing, the chain goes through
 * SchedulerTransformers.computationToMainTransformer. Success goes to postResult and any failure
 * goes to handleError, both keyed by the same style, and the subscription is handed to
 * setCallbackDisposable.
 */
package com.ai.photoart.fx.ui.photo2video.viewmodel;

import android.util.Pair;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;
import com.ai.photoart.fx.ui.photo2video.view.PhotoToVideoUploadView;

import java.util.LinkedHashMap;

import app.api.model.TaskPollRequest;

import androidx.annotation.NonNull;

public class VideoCoupleUploadViewModel extends BasePhotoViewModel<PhotoStyle, String> {
    /**
     * Saves the task locally before its id is returned. The map holds exactly one entry, the
     * upload key mapped to the local image path. The current wall-clock time is passed as the
     * creation time. An exception thrown while saving travels down the stream as an error and ends
     * in onUploadError.
     */
    private static String submitUploadTask(String inputKey, String absolutePath, PhotoStyle photoStyle, TaskPollRequest taskPollRequest) throws Exception {
        LinkedHashMap<String, String> inputImages = new LinkedHashMap<>();
        inputImages.put(inputKey, absolutePath);
        AiTaskRepository.getInstance().saveGeneratedTask(photoStyle.getCategoryId(),
                photoStyle.getBusinessType(),
                photoStyle.getStyleId(),
                photoStyle.getPreviewListPic(),
                inputImages,
                System.currentTimeMillis(),
                taskPollRequest);
        return taskPollRequest.getTaskId();
    }


    /**
     * Builds the second stage of the chain. It asks the repository to create a task from the
     * style's business type and style id, the upload key, and image info read from the local file
     * path. Each emitted poll request is then mapped through submitUploadTask, so the stream emits
     * task ids instead of requests.
     */
    private io.reactivex.ObservableSource<String> createUploadObservable(
            PhotoStyle photoStyle,
            String absolutePath,
            String inputKey) throws Exception {
        return getRepository().createSingleImageTask(
                        photoStyle.getBusinessType(),
                        photoStyle.getStyleId(),
                        inputKey,
                        PhotoToVideoUploadView.getImageInfo(absolutePath)
                )
                .map(t -> submitUploadTask(
                        inputKey,
                        absolutePath,
                        photoStyle,
                        t
                ));
    }

    private void onUploadSuccess(PhotoStyle photoStyle, String taskId) throws Exception {
        postResult(photoStyle, taskId);
    }

    private void onUploadError(PhotoStyle photoStyle, Throwable throwable) throws Exception {
        handleError(photoStyle, throwable);
    }

    public void startCoupleUpload(@NonNull PhotoStyle photoStyle, @NonNull String absolutePath) {
        AnalyticsUtils.logPairEvent(
                StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), photoStyle.getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), photoStyle.getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        );

        // The order is fixed because createSingleImageTask needs the key that uploadImage emits,
        // and flatMap starts one task creation for each emitted key. The analytics event above is
        // logged before this chain starts, so it is recorded even when the upload later fails.
        setCallbackDisposable(uploadImage(absolutePath)
                .flatMap(inputKey -> createUploadObservable(photoStyle, absolutePath, inputKey))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(
                        taskId -> onUploadSuccess(photoStyle, taskId),
                        throwable -> onUploadError(photoStyle, throwable)
                ));
    }

}
