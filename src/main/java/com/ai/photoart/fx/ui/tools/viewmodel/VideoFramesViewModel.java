/*
 * Starts a transition video between a first frame and an end frame. Frames given as remote URLs
 * are used as they are, and local frames are uploaded together in one uploadImages call.
 * createFramesRequest then fills the empty slots with the uploaded paths before it calls
 * generateTransitionVideo. The returned poll request is saved as a generated task and its id is
 * posted under the business descriptor, and failures are sent to handleError.
 */
package com.ai.photoart.fx.ui.tools.viewmodel;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.model.TaskPollRequest;
import app.business.ModelDescriptor;
import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;
import com.ai.photoart.fx.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoFramesViewModel extends BasePhotoViewModel<ModelDescriptor, String> {

    private static final String TAG = StringDecoder.decode("", "");

    public void generateFrames(@NonNull ModelDescriptor business,
                               @NonNull String firstFramePath,
                               @NonNull String endFramePath,
                               @Nullable String prompt,
                               @NonNull OutputConfig outputConfig) {
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), business.getName()),
                new Pair<>(StringDecoder.decode("", ""), TAG));
        // Slot 0 is the first frame and slot 1 is the end frame. A null slot marks a local frame
        // that waits for upload, and base64Paths keeps those local paths in slot order. For
        // example, a local first frame and a remote end frame give imagePaths [null, url] and
        // base64Paths [first].
        List<String> aiConvertData = Arrays.asList(firstFramePath, endFramePath);
        String[] imagePaths = new String[2];
        ArrayList<String> base64Paths = new ArrayList<>();
        for (int index = 0; index < aiConvertData.size(); index++) {
            String framePath = aiConvertData.get(index);
            if (FileUtils.isRemoteUrl(framePath)) {
                imagePaths[index] = framePath;
            } else {
                base64Paths.add(framePath);
            }
        }

        setCallbackDisposable(uploadImages(base64Paths)
                .flatMap(uploadedPaths -> createFramesRequest(imagePaths, base64Paths, prompt, outputConfig, business, uploadedPaths))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(taskId -> onFramesResult(business, taskId),
                        throwable -> onFramesError(business, throwable)));
    }

    /**
     * Walks the slots in order and gives each null slot the next uploaded path, pairing it in the
     * map with the next local path. Both lists are consumed from the front, so this relies on
     * uploadedPaths matching base64Paths in order and count. In the example above, uploadedPaths
     * [u1] turns slot 0 into u1 and the map into {u1: first}. When both frames are remote, no slot
     * is null and the map stays empty.
     */
    private io.reactivex.ObservableSource<String> createFramesRequest(String[] imagePaths, ArrayList<String> base64Paths, String prompt, OutputConfig outputConfig, ModelDescriptor business, List<String> uploadedPaths) throws Exception {
        LinkedHashMap<String, String> uploadedImages = new LinkedHashMap<>();
        // 替换 imagePaths 中的空值
        for (int j = 0; j < imagePaths.length; j++) {
            String path = imagePaths[j];
            if (path == null) {
                String compressPath = uploadedPaths.remove(0);
                String originalImage = base64Paths.remove(0);
                uploadedImages.put(compressPath, originalImage);
                imagePaths[j] = compressPath;
            }
        }
        return getConfigRepository()
                .generateTransitionVideo(imagePaths[0], imagePaths[1], prompt, outputConfig)
                .map(taskPollRequest -> fetchFramesResult(business, uploadedImages, taskPollRequest));
    }

    /**
     * Runs inside map, so the task record is saved before the id reaches onFramesResult. A failure
     * while saving goes to onFramesError instead.
     */
    private static String fetchFramesResult(ModelDescriptor business, LinkedHashMap<String, String> uploadedImages, TaskPollRequest taskPollRequest) throws Exception {
        AiTaskRepository.getInstance().saveGeneratedTask(business.getModel(),
                business.getName(),
                null,
                null,
                uploadedImages,
                System.currentTimeMillis(),
                taskPollRequest);
        return taskPollRequest.getTaskId();
    }

    private void onFramesResult(ModelDescriptor business, String taskId) throws Exception {
        postResult(business, taskId);
    }

    private void onFramesError(ModelDescriptor business, Throwable throwable) throws Exception {
        handleError(business, throwable);
    }
}
