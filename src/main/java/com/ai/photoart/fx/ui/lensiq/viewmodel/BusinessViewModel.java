/*
 * Drives a two-stage identification job. Local images are uploaded, and the returned URLs are
 * submitted with a business type and a language. The JSON reply is then turned into an
 * IdentificationRecord and published through a LiveData. A second LiveData carries a simulated
 * progress value: a 100 ms interval timer eases it from 0 toward 0.3 while uploading, then from
 * the current value toward 1 while the submission runs, so the bar moves without real progress
 * events. At most one request and one timer are live at a time, every completion or failure stops
 * the timer, and clearing the model disposes both.
 */
package com.ai.photoart.fx.ui.lensiq.viewmodel;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.beans.IdentificationRecord;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.repository.FileUploadRepository;
import com.ai.photoart.fx.repository.ImageRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.api.model.PlayRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessViewModel extends ViewModel {

    /**
     * Receives null on failure or an unusable reply, a no-argument IdentificationRecord when the
     * reply body carries the decoded marker value, and a filled record otherwise. Observers tell
     * the three outcomes apart by that shape.
     */
    private final MutableLiveData<IdentificationRecord> recordLiveData = new MutableLiveData<>();
    /**
     * Holds the progress interpolated between the running timer's start and upper bounds. Because
     * the easing curve is asymptotic, it only approaches the upper bound.
     */
    private final MutableLiveData<Float> progressLiveData = new MutableLiveData<>();

    @NonNull
    private final ImageRepository imageRepository = ImageRepository.getInstance();

    @NonNull
    private final FileUploadRepository fileUploadRepository = FileUploadRepository.getInstance();

    /**
     * Kept so that cancelRequest can stop the job, and so that a new submit replaces the old job
     * rather than running beside it.
     */
    private Disposable requestDisposable;
    /**
     * Kept so that a new startProgressTimer call replaces the running timer instead of stacking a
     * second one.
     */
    private Disposable timerDisposable;

    @Override
    protected void onCleared() {
        super.onCleared();

        // Both are disposed so that no callback writes to the LiveData after the model is gone.
        cancelRequest();
        cancelTimer();
    }

    /**
     * Starts a job, first cancelling any earlier one so that only the latest submission can
     * publish a record. The upload emits the uploaded URLs, and flatMap hands them with the
     * business type and lang to submitRequest. The result is delivered on the main thread to
     * handleResponse or handleError. An exception thrown inside handleResponse, such as a JSON
     * parse failure, is passed by RxJava's lambda observer to the error consumer, so it also ends
     * in handleError.
     */
    public void submit(@NonNull final String businessType,
                       @NonNull final List<String> imageList,
                       @NonNull final String lang) {
        cancelRequest();

        requestDisposable = fileUploadRepository.uploadFiles(imageList, UploadFileType.BUSINESS)
                .doOnSubscribe(disposable -> onRequestStart(imageList, disposable))
                .flatMap(uploadedUrls -> submitRequest(imageList, businessType, lang, uploadedUrls))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(
                        playRecord -> handleResponse(businessType, imageList, lang, playRecord),
                        throwable -> handleError(businessType, imageList, throwable)
                );
    }

    private void onRequestStart(@NonNull final List<String> localImageList,
                                @NonNull final Disposable disposable) throws Exception {
        // Upload phase runs from 0 to 0.3, timed by image count. For example, 3 images give 6000
        // ms, by which point the curve has covered about 86% of the range, roughly 0.26.
        startProgressTimer(0, 0.3f, localImageList.size() * 2000L);
    }

    private ObservableSource<PlayRecord> submitRequest(@NonNull final List<String> localImageList,
                                                   @NonNull final String businessType,
                                                   @NonNull final String target,
                                                   @NonNull final List uploadedUrls) throws Exception {
        // The submission phase starts from wherever the upload timer left the bar, so the bar does
        // not jump back; a null value before the first tick falls back to 0. For example, 2 images
        // give 2*5000+10000 = 20000 ms toward 1.
        Float currentProgress = progressLiveData.getValue();
        startProgressTimer(currentProgress != null ? currentProgress : 0, 1f, localImageList.size() * 5000L + 10000);

        // The uploaded URL list is passed to the repository as received, with the business type,
        // and with lang as the target.
        return imageRepository.submitImages(businessType, uploadedUrls, target);
    }

    private void handleResponse(@NonNull final String businessType,
                                @NonNull final List<String> localImageList,
                                @NonNull final String target,
                                @Nullable final PlayRecord playRecord) throws Exception {
        // A missing record, play type id or result counts as a failure. Null is published, the
        // timer stops, and a failure event is logged with the image count.
        if (playRecord == null
                || TextUtils.isEmpty(playRecord.getPlayTypeId())
                || TextUtils.isEmpty(playRecord.getResult())) {
            recordLiveData.setValue(null);
            cancelTimer();
            AnalyticsUtils.logStringEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    businessType,
                    StringDecoder.decode("", ""),
                    String.valueOf(localImageList.size()),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            );
            return;
        }

        String jsonString = playRecord.getResult();
        JSONObject resultObject;
        // The result may be a JSON object or a JSON array; when object parsing fails, it is
        // reparsed as an array and its first element is used. If it is neither, or the array is
        // empty, the JSONException escapes and the flow ends in handleError.
        try {
            resultObject = new JSONObject(jsonString);
        } catch (JSONException ex) {
            JSONArray array = new JSONArray(jsonString);
            resultObject = array.getJSONObject(0);
        }

        // When the decoded body object holds the decoded marker value in its decoded field, an
        // empty IdentificationRecord is published instead of a parsed one.
        JSONObject bodyObject = resultObject.optJSONObject(StringDecoder.decode("", ""));
        if (bodyObject != null && StringDecoder.decode("", "").equals(bodyObject.optString(StringDecoder.decode("", "")))) {
            recordLiveData.setValue(new IdentificationRecord());
            cancelTimer();
            AnalyticsUtils.logStringEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    businessType,
                    StringDecoder.decode("", ""),
                    String.valueOf(localImageList.size())
            );
            return;
        }

        // Both stay null when the data object is absent. optString gives an empty string for a
        // missing title. recommend is null when the array is absent, but an empty list when the
        // array is present and empty.
        String title = null;
        List<String> recommend = null;
        JSONObject dataObject = resultObject.optJSONObject(StringDecoder.decode("", ""));
        if (dataObject != null) {
            title = dataObject.optString(StringDecoder.decode("", ""));
            JSONArray recommendArray = dataObject.optJSONArray(StringDecoder.decode("", ""));
            if (recommendArray != null) {
                recommend = new ArrayList<>();
                for (int i = 0; i < recommendArray.length(); i++) {
                    // Non-string elements are stored in their text form.
                    recommend.add(recommendArray.optString(i));
                }
            }
        }

        // One timestamp serves as both the string id and the time field, so the two always match.
        // lang is stored as the target, and the whole parsed result object is kept as text next to
        // the local image paths.
        long currentTimeMillis = System.currentTimeMillis();
        IdentificationRecord record = new IdentificationRecord(
                String.valueOf(currentTimeMillis),
                target,
                playRecord.getPlayTypeId(),
                title, recommend,
                resultObject.toString(),
                localImageList,
                currentTimeMillis
        );
        recordLiveData.setValue(record);
        // The timer is stopped without setting progress to 1, so the last published progress is
        // wherever the curve had reached.
        cancelTimer();

        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                businessType,
                StringDecoder.decode("", ""),
                String.valueOf(localImageList.size())
        );
    }

    private void handleError(@NonNull final String businessType,
                             @NonNull final List<String> localImageList,
                             @NonNull final Throwable throwable) throws Exception {
        // Every upload, submit or parse failure lands here. Null marks the failure for observers,
        // and the logged event carries the throwable's message, which may be null.
        recordLiveData.setValue(null);
        cancelTimer();

        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                businessType,
                StringDecoder.decode("", ""),
                String.valueOf(localImageList.size()),
                StringDecoder.decode("", ""),
                throwable.getMessage()
        );
    }

    /**
     * Repeated calls do nothing further because the handle is cleared after disposal; cancelTimer
     * follows the same pattern.
     */
    public void cancelRequest() {
        if (requestDisposable != null) {
            if (!requestDisposable.isDisposed()) {
                requestDisposable.dispose();
            }
            requestDisposable = null;
        }
    }

    public void cancelTimer() {
        if (timerDisposable != null) {
            if (!timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            timerDisposable = null;
        }
    }

    public LiveData<IdentificationRecord> getRecord() {
        return recordLiveData;
    }

    public LiveData<Float> getProgress() {
        return progressLiveData;
    }

    /**
     * Replaces any running timer. Each 100 ms tick n is mapped by computeProgress to a fraction
     * between 0 and 1, which updateProgress scales into the start-to-upper range. The interval
     * keeps ticking until cancelTimer runs, so each finishing path must stop it.
     */
    public void startProgressTimer(final float start, final float upper, final long duration) {
        cancelTimer();

        timerDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .map(time -> computeProgress(100L, duration, 2f, time))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(progress -> updateProgress(start, upper, progress));
    }

    // Exponential ease-out: approaches 1 as the elapsed ticks grow.
    private static Float computeProgress(final long duration,
                                           final long expectedTime,
                                           final float mVariation,
                                           final Long time) throws Exception {
        // The exponent is n*100/(expectedTime/mVariation). With mVariation 2, expectedTime 2000
        // and tick 10, it is 10*100/1000 = 1, giving 1 - e^-1 ≈ 0.63. At n = expectedTime/100 it
        // is 2, giving about 0.86. The first tick (n = 0) yields 0.
        return 1 - (float) Math.exp(- time * duration / (expectedTime / mVariation));
    }

    private void updateProgress(final float from,
                                final float to,
                                final Float progress) throws Exception {
        // Linear map of the fraction into the range. For example, from 0.26 to 1 with a fraction
        // of 0.5 gives 0.63.
        progressLiveData.setValue(from + (to - from) * progress);
    }
}
