/*
 * Runs two face-swap flows: swapping a face into a stored custom template, or swapping a face
 * between two local pictures. Each public entry point sets swapType, cancels earlier requests,
 * logs an analytics event, uploads the pictures, asks a repository for a server task, and saves
 * that task through AiTaskRepository with a map from uploaded URL to local path. Results reach the
 * base class through postResult or handleError, keyed by the template record or the body path.
 * Both overridden post methods then mark a banner flag under the current swapType name, so
 * swapType must be set before any step reads it.
 */
package com.ai.photoart.fx.ui.custom.viewmodel;

import android.util.Pair;

import androidx.annotation.NonNull;

import app.api.model.TaskPollRequest;
import app.business.BusinessTypes;
import app.business.ModelDescriptor;
import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.repository.TemplateRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomSwapUploadViewModel extends BasePhotoViewModel<Object, String> {

    /**
     * Defaults to face swap, but each public method overwrites it before starting;
     * saveGeneratedTask and the banner flag read whichever value was set last.
     */
    @NonNull
    private ModelDescriptor swapType = BusinessTypes.FACE_SWAP;
    private final TemplateRepository uploadRepository = TemplateRepository.getInstance();

    /**
     * Runs after detection returns a poll request; the map holds one entry, the uploaded URL
     * bodyUrl to faceFilePath, and the template's own file path is saved as the task's source
     * file.
     */
    private String submitTemplateTask(String bodyUrl, String faceFilePath, CustomTemplateRecord template, TaskPollRequest pollRequest) throws Exception {
        LinkedHashMap<String, String> refUrl = new LinkedHashMap<>();
        refUrl.put(bodyUrl, faceFilePath);
        AiTaskRepository.getInstance().saveGeneratedTask(swapType.getModel(),swapType.getName(),
                null, template.getFilePath(), refUrl, System.currentTimeMillis(), pollRequest);

        // The used count is raised on the passed record before that same object is handed to the
        // repository's delete call.
        template.setUsedCount(template.getUsedCount() + 1);
        CustomTemplateRepository.getInstance().delete(template);
        return pollRequest.getTaskId();
    }

    /**
     * Queries detection with the uploaded URL and the template's stored detect task id, then maps
     * the returned poll request to a saved task and its id.
     */
    private io.reactivex.ObservableSource<String> detectThenSubmit(CustomTemplateRecord template, String faceFilePath, String bodyUrl) throws Exception {
        return uploadRepository.fetchDetectResult(bodyUrl, template.getDetectTaskId())
                .map(pollRequest -> this.submitTemplateTask(bodyUrl, faceFilePath, template, pollRequest));
    }

    private void onTemplateSuccess(CustomTemplateRecord template, String taskId) throws Exception {
        this.postResult(template, taskId);
    }

    private void onTemplateFailure(CustomTemplateRecord template, Throwable throwable) throws Exception {
        this.handleError(template, throwable);
    }

    /**
     * LinkedHashMap keeps insertion order, so the entries stay body first, then face; the body
     * path is saved as the task's source file.
     */
    private String submitFaceSwapTask(String bodyUrl, String bodyFilePath, String faceUrl, String faceFilePath, TaskPollRequest pollRequest) throws Exception {
        LinkedHashMap<String, String> refUrl = new LinkedHashMap<>();
        refUrl.put(bodyUrl, bodyFilePath);
        refUrl.put(faceUrl, faceFilePath);
        AiTaskRepository.getInstance().saveGeneratedTask(swapType.getModel(),
                swapType.getName(), null, bodyFilePath, refUrl, System.currentTimeMillis(), pollRequest);
        return pollRequest.getTaskId();
    }

    /**
     * Reads index 0 as the body URL and index 1 as the face URL, matching the body-then-face list
     * built in swapFaceWithImage; with fewer than two URLs, get throws inside the stream and the
     * error ends in notifySwapFailure.
     */
    private io.reactivex.ObservableSource<String> createSwapTask(String bodyFilePath, String faceFilePath, List<String> faceUrls) throws Exception {
        String bodyUrl = faceUrls.get(0);
        String faceUrl = faceUrls.get(1);
        return getRepository().swapFace(bodyUrl, faceUrl)
                .map(pollRequest -> this.submitFaceSwapTask(bodyUrl, bodyFilePath, faceUrl, faceFilePath, pollRequest));
    }

    private void notifySwapSuccess(String bodyFilePath, String taskId) throws Exception {
        this.postResult(bodyFilePath, taskId);
    }

    private void notifySwapFailure(String bodyFilePath, Throwable throwable) throws Exception {
        this.handleError(bodyFilePath, throwable);
    }

    @Override
    protected void postResult(@NonNull Object inputData, @NonNull String data) {
        super.postResult(inputData, data);
        // Success and error both set the same flag, so it is marked however the request ends.
        AppSettings.BusinessFlagPrefs.markBannerShown(App.context(), swapType.getName());
    }

    @Override
    protected void postError(@NonNull Object inputData, ErrorCode errorCode) {
        super.postError(inputData, errorCode);
        AppSettings.BusinessFlagPrefs.markBannerShown(App.context(), swapType.getName());
    }

    public void swapFaceWithTemplate(@NonNull String facePicturePath, @NonNull CustomTemplateRecord template) {
        swapType = BusinessTypes.TEMPLATE_SWAP;
        // Cancelling first keeps an older request from posting a result while swapType already
        // names the new flow.
        this.cancelRequests();

        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), swapType.getName()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // The uploaded URL is moved to the io scheduler before the detect call;
        // computationToMainTransformer is composed just before subscribing.
        this.setCallbackDisposable(this.uploadImage(facePicturePath)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(bodyUrl -> this.detectThenSubmit(template, facePicturePath, bodyUrl))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(
                        taskId -> this.onTemplateSuccess(template, taskId),
                        throwable -> this.onTemplateFailure(template, throwable)
                ));
    }

    public void swapFaceWithImage(@NonNull String facePicturePath, @NonNull String bodyPicturePath) {
        swapType = BusinessTypes.FACE_SWAP;
        this.cancelRequests();

        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), swapType.getName()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // The body path goes first in the list so createSwapTask finds its URL at index 0; this
        // chain has no observeOn before flatMap, so createSwapTask runs wherever uploadImages
        // emits.
        this.setCallbackDisposable(this.uploadImages(Arrays.asList(bodyPicturePath, facePicturePath))
                .flatMap(faceUrls -> this.createSwapTask(bodyPicturePath, facePicturePath, faceUrls))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(
                        taskId -> this.notifySwapSuccess(bodyPicturePath, taskId),
                        throwable -> this.notifySwapFailure(bodyPicturePath, throwable)
                ));
    }
}
