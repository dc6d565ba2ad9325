/*
 * Turns a chosen couple style and two local image paths into a saved generation task.
 * startCoupleGeneration logs an analytics event, uploads both images, asks the repository to
 * create a couple task from the two returned URLs, stores that task locally with its source map,
 * and then delivers the task id or the error through the base view model. Male-then-female order
 * is kept from the input list through the uploaded URLs to the saved map, and the subscription is
 * handed to the base class through setCallbackDisposable.
 */
package com.ai.photoart.fx.ui.couple.viewmodel;

import android.util.Pair;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import io.reactivex.ObservableSource;

import app.api.model.TaskPollRequest;

import androidx.annotation.NonNull;

public class AiCoupleUploadViewModel extends BasePhotoViewModel<PhotoStyle, String> {

    /**
     * Runs inside map once the task is created: stores the task with a map from each uploaded URL
     * to its local path, stamped with the current time, and returns the id held by the request.
     * The LinkedHashMap keeps the male entry first; if both URLs are equal, the female put
     * replaces the male entry and only one remains.
     */
    private static String submitCoupleUpload(String maleUrl, String malePath,
                                             String femaleUrl, String femalePath,
                                             PhotoStyle style, TaskPollRequest request) throws Exception {
        LinkedHashMap<String, String> srcMap = new LinkedHashMap<>();
        srcMap.put(maleUrl, malePath);
        srcMap.put(femaleUrl, femalePath);
        AiTaskRepository.getInstance().saveGeneratedTask(
                style.getCategoryId(),
                style.getBusinessType(),
                style.getStyleId(),
                style.getPreviewListPic(), srcMap, System.currentTimeMillis(), request);
        return request.getTaskId();
    }

    private ObservableSource<String> uploadImages(PhotoStyle photoStyle, String malePath, String femalePath,
                              List<String> uploadedList) throws Exception {
        // Index 0 is male and 1 is female because toUploadList is built in that order; the list
        // needs at least two entries.
        String maleUrl = uploadedList.get(0);
        String femaleUrl = uploadedList.get(1);
        return getRepository().createCoupleTask(
                        photoStyle.getBusinessType(),
                        photoStyle.getStyleId(),
                        maleUrl,
                        femaleUrl)
                .map(s -> submitCoupleUpload(maleUrl, malePath, femaleUrl, femalePath, photoStyle, s));
    }

    private void onMaleUploaded(PhotoStyle photoStyle, String taskId) throws Exception {
        // Receives the task id produced by the whole chain, not just the male upload, and passes
        // it to postResult for this style.
        postResult(photoStyle, taskId);
    }

    private void onUploadError(PhotoStyle photoStyle, Throwable error) throws Exception {
        handleError(photoStyle, error);
    }

    public void startCoupleGeneration(@NonNull PhotoStyle photoStyle,
                                      @NonNull String maleImagePath,
                                      @NonNull String femaleImagePath) {
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), photoStyle.getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), photoStyle.getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        );
        // Order matters: the four-argument uploadImages reads the uploaded URLs by position.
        final List<String> toUploadList = Arrays.asList(maleImagePath, femaleImagePath);
        // The one-argument uploadImages of the base class uploads the files first, then flatMap
        // creates and saves the task; a failure at any step skips the rest and reaches
        // onUploadError.
        setCallbackDisposable(uploadImages(toUploadList)
                .flatMap(u -> uploadImages(photoStyle, maleImagePath, femaleImagePath, u))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(u -> onMaleUploaded(photoStyle, u), e -> onUploadError(photoStyle, e)));
    }
}
