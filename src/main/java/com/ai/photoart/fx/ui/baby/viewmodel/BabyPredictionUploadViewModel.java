/*
 * Turns two parent photos and a chosen gender into a queued baby-prediction task. The flow is one
 * chain: it checks the inputs, logs an analytics event, uploads both images, and creates the task
 * from the returned URLs plus any stored skin tones. It then records the task locally with each
 * URL paired to its local path, and posts either the task id or the error against the same
 * PhotoStyle. The upload list order (mother, then father) must match the order requestPrediction
 * reads the URLs back.
 */
package com.ai.photoart.fx.ui.baby.viewmodel;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import app.api.model.TaskPollRequest;

public class BabyPredictionUploadViewModel extends BasePhotoViewModel<PhotoStyle, String> {

    /**
     * Records the created task in AiTaskRepository with a timestamp taken at call time, then hands
     * back the task id for the success callback. The LinkedHashMap keeps the first/second order of
     * the images. If both URLs are equal, the second put overwrites the first, so the map holds
     * one entry carrying the second path.
     */
    private static String submitGeneration(@NonNull String firstImgUrl, @NonNull String firstImgPath,
                                           @NonNull String secondImgUrl, @NonNull String secondImgPath,
                                           @NonNull PhotoStyle photoStyle, TaskPollRequest result) throws Exception {
        LinkedHashMap<String, String> imgMap = new LinkedHashMap<>();
        imgMap.put(firstImgUrl, firstImgPath);
        imgMap.put(secondImgUrl, secondImgPath);
        AiTaskRepository.getInstance().saveGeneratedTask(photoStyle.getCategoryId(), photoStyle.getBusinessType(), photoStyle.getStyleId(), photoStyle.getPreviewListPic(), imgMap, System.currentTimeMillis(), result);
        return result.getTaskId();
    }

    /**
     * Runs inside flatMap once the upload has produced URLs. It reads index 0 and 1, so imgUrls
     * must hold at least two entries in the same order as the uploaded paths. Each skin tone
     * starts at a decoded default and is replaced only when a FacialFeature is stored for that
     * path and its skin tone is non-empty. Passing only one face's feature therefore leaves the
     * other at the default.
     */
    private io.reactivex.ObservableSource<String> requestPrediction(@NonNull String firstImgPath,
                                                @NonNull String secondImgPath,
                                                @NonNull PhotoStyle photoStyle,
                                                @NonNull String gender,
                                                @NonNull List<String> imgUrls) throws Exception {
        String firstImgUrl, secondImgUrl;
        String firstSkinTone = StringDecoder.decode("", ""), secondSkinTone = StringDecoder.decode("", "");
        firstImgUrl = imgUrls.get(0);
        secondImgUrl = imgUrls.get(1);
        FacialFeature firstFacialFeatures = AppSettings.findFacialFeature(App.context(), firstImgPath);
        if (firstFacialFeatures != null && !TextUtils.isEmpty(firstFacialFeatures.getSkinTone())) {
            firstSkinTone = firstFacialFeatures.getSkinTone();
        }
        FacialFeature secondFacialFeatures = AppSettings.findFacialFeature(App.context(), secondImgPath);
        if (secondFacialFeatures != null && !TextUtils.isEmpty(secondFacialFeatures.getSkinTone())) {
            secondSkinTone = secondFacialFeatures.getSkinTone();
        }

        // Each task result the repository emits is mapped to its task id, and saveGeneratedTask
        // runs as a side effect. An exception there travels down the stream to onUploadError.
        return getRepository().createGirlBoyTask(photoStyle.getBusinessType(),
                        firstImgUrl,
                        secondImgUrl,
                        firstSkinTone,
                        secondSkinTone,
                        gender)
                .map(result -> submitGeneration(firstImgUrl, firstImgPath, secondImgUrl, secondImgPath, photoStyle, result));
    }

    private void onUploadSuccess(@NonNull PhotoStyle photoStyle, String s) throws Exception {
        postResult(photoStyle, s);
    }

    private void onUploadError(@NonNull PhotoStyle photoStyle, @NonNull Throwable throwable) throws Exception {
        handleError(photoStyle, throwable);
    }

    public void predictBabyFromParents(@NonNull PhotoStyle photoStyle,
                                       @NonNull String motherImagePath,
                                       @NonNull String fatherImagePath,
                                       @NonNull String gender) {
        // Guards against empty strings, which @NonNull does not prevent. It posts INVALID_INPUT
        // and returns before any analytics or upload work starts.
        if (TextUtils.isEmpty(motherImagePath) || TextUtils.isEmpty(fatherImagePath) || TextUtils.isEmpty(gender)) {
            postError(photoStyle, ErrorCode.INVALID_INPUT);
            return;
        }

        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), photoStyle.getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), photoStyle.getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // The subscription goes to setCallbackDisposable. Both callbacks carry photoStyle so the
        // posted result or error can be matched to the style that started it.
        setCallbackDisposable(uploadImages(Arrays.asList(motherImagePath, fatherImagePath)).flatMap(imgUrls ->
                        requestPrediction(motherImagePath, fatherImagePath, photoStyle, gender, imgUrls))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(s -> onUploadSuccess(photoStyle, s),
                        throwable -> onUploadError(photoStyle, throwable)));
    }
}
