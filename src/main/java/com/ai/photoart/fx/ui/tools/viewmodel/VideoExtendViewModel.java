/*
 * Starts a video-extension job. The video is uploaded, a generation request is made with the
 * prompt and output config, and the returned poll request is saved as a generated task. The task
 * id is then posted as the result under the business descriptor, and any failure along the chain
 * goes to handleError.
 */
package com.ai.photoart.fx.ui.tools.viewmodel;

import android.util.Pair;

import androidx.annotation.NonNull;

import app.api.model.TaskPollRequest;
import app.business.ModelDescriptor;
import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;

import java.util.LinkedHashMap;

public class VideoExtendViewModel extends BasePhotoViewModel<ModelDescriptor, String> {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Logs the start event, then subscribes once. The upload yields compressPath, which is both
     * sent to generateVideo and stored with the original videoPath.
     */
    public void extendVideo(@NonNull ModelDescriptor business,
                            @NonNull String videoPath,
                            @NonNull String prompt,
                            @NonNull OutputConfig outputConfig) {

        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), business.getName()),
                new Pair<>(StringDecoder.decode("", ""), TAG));
        setCallbackDisposable(uploadImage(videoPath)
                .flatMap(compressPath -> createExtendRequest(prompt, outputConfig, videoPath, business, compressPath))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(taskId -> onExtendResult(business, taskId),
                        throwable -> onExtendError(business, throwable)));
    }

    private io.reactivex.ObservableSource<String> createExtendRequest(
            String prompt,
            OutputConfig outputConfig,
            String videoPath,
            ModelDescriptor business,
            String compressPath) throws Exception {
        return getConfigRepository()
                .generateVideo(compressPath, prompt, outputConfig)
                .map(taskPollRequest -> fetchExtendedVideo(compressPath, videoPath, business, taskPollRequest));
    }

    /**
     * Saves the task record before the id is returned, under the descriptor's model and name. The
     * upload-to-original map holds a single compressPath to videoPath entry, and the current time
     * is stored with it. Because this runs inside map, a failure while saving fails the chain and
     * reaches onExtendError instead of onExtendResult.
     */
    private static String fetchExtendedVideo(String compressPath,
                                             String videoPath,
                                             ModelDescriptor business,
                                             TaskPollRequest taskPollRequest) throws Exception {
        LinkedHashMap<String, String> uploadedImages = new LinkedHashMap<>();
        uploadedImages.put(compressPath, videoPath);
        AiTaskRepository.getInstance().saveGeneratedTask(business.getModel(),
                business.getName(),
                null,
                null,
                uploadedImages,
                System.currentTimeMillis(),
                taskPollRequest);
        return taskPollRequest.getTaskId();
    }

    private void onExtendResult(ModelDescriptor business, String taskId) throws Exception {
        postResult(business, taskId);
    }

    private void onExtendError(ModelDescriptor business, Throwable throwable) throws Exception {
        handleError(business, throwable);
    }
}
