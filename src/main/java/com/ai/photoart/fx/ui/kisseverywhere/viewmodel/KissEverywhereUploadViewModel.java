/*
 * Starts a two-person kiss generation: both photos are uploaded, a multi-style task is created
 * from the returned image ids, the task is saved locally, and its id is handed to the base view
 * model's result. A failure at any step goes to handleError instead. The subscription is handed to
 * the base class through setCallbackDisposable.
 */
package com.ai.photoart.fx.ui.kisseverywhere.viewmodel;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class KissEverywhereUploadViewModel extends BasePhotoViewModel<PhotoStyle, String> {

    // 生成成功回调
    private void onUploadSuccess(PhotoStyle photoStyle, String taskId) throws Exception {
        postResult(photoStyle, taskId);
    }

    // 生成失败回调
    private void onUploadError(PhotoStyle photoStyle, Throwable throwable) throws Exception {
        handleError(photoStyle, throwable);
    }

    // 生成图片数据准备完毕
    private io.reactivex.ObservableSource<String> buildUploadRequest(PhotoStyle photoStyle,
                                          String maleClothStyle, String femaleClothStyle,
                                          OutputConfig outputConfig,
                                          String maleImagePath,
                                          String femaleImagePath,
                                          List<String> imageIds) throws Exception {
        // Relies on uploadImages returning ids in the order of the paths it was given, male first
        // and female second, as startKissGeneration passes them.
        String maleImageId = imageIds.get(0);
        String femaleImageId = imageIds.get(1);
        return getRepository().createMultiStyleTask(photoStyle.getBusinessType(),
                        photoStyle.getStyleId(),
                        maleImageId,
                        femaleImageId,
                        maleClothStyle,
                        femaleClothStyle,
                        outputConfig)
                .map(pollRequest -> {
                    // Maps each uploaded id back to its local path; LinkedHashMap keeps the male
                    // entry before the female one in the saved record.
                    LinkedHashMap<String, String> uploadContent = new LinkedHashMap<>();
                    uploadContent.put(maleImageId, maleImagePath);
                    uploadContent.put(femaleImageId, femaleImagePath);
                    // The record is saved before the task id is emitted, stamped with the current
                    // time and carrying the poll request returned by createMultiStyleTask.
                    AiTaskRepository.getInstance().saveGeneratedTask(photoStyle.getCategoryId(),
                            photoStyle.getBusinessType(),
                            photoStyle.getStyleId(),
                            photoStyle.getPreviewListPic(),
                            uploadContent,
                            System.currentTimeMillis(),
                            pollRequest);
                    return pollRequest.getTaskId();
                });
    }

    // 发起新AI生成
    public void startKissGeneration(@NonNull PhotoStyle photoStyle,
                                     @NonNull String maleImagePath, @NonNull String femaleImagePath,
                                     @Nullable String maleClothStyle, @Nullable String femaleClothStyle,
                                     @NonNull OutputConfig outputConfig) {
        // Logs an analytics event tagged with the style's business type and style id before any
        // upload starts.
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), photoStyle.getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), photoStyle.getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // Upload and task creation run as one chain; the transformer switches threads before
        // subscribe, so onUploadSuccess gets the task id, or onUploadError gets the first error
        // from either step.
        setCallbackDisposable(uploadImages(Arrays.asList(maleImagePath, femaleImagePath))
                .flatMap(imageIds -> buildUploadRequest(photoStyle, maleClothStyle, femaleClothStyle, outputConfig, maleImagePath, femaleImagePath, imageIds))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(taskId -> onUploadSuccess(photoStyle, taskId), throwable -> onUploadError(photoStyle, throwable)));
    }


}
