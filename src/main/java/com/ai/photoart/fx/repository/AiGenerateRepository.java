/*
 * Turns image, mask, video and status calls into ExtraApi requests and returns them as RxJava
 * Observables, through a single shared instance. Endpoint URLs and form-part names come from
 * StringDecoder.decode. The two business-type methods pick a URL by switching on BusinessTypes and
 * fail with NO_SUPPORT_BUSINESS for any other type. Each call that reaches the API attaches
 * AnalyticsManager common params, then goes through RetryLoginTransformers.retryAndLogin and then
 * passAll. The first flag is true for the JSON calls and false for the multipart ones.
 * reportStatus instead subscribes itself on the io scheduler and keeps no result.
 */
package com.ai.photoart.fx.repository;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.AnalyticsManager;

import app.api.model.ImageRef;
import app.api.model.TaskPollRequest;
import app.api.model.TaskResult;
import app.business.BusinessTypes;
import app.network.api.ExtraApi;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.network.RetryLoginTransformers;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import video.ExtendVideoRequest;
import video.VideoFramesRequest;

/**
 * Repository for AI generation APIs.
 */
public class AiGenerateRepository {

    /**
     * The JVM initializes this holder once, on the first getInstance call, so the Retrofit service
     * is created lazily without explicit locking.
     */
    private static class InstanceHolder {
        private static final AiGenerateRepository INSTANCE = new AiGenerateRepository(
                RetrofitProvider.getInstance().getRetrofit().create(ExtraApi.class)
        );

    }

    /**
     * Singleton instance.
     */
    public static AiGenerateRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Retrofit-generated ExtraApi proxy shared by all methods and assigned only in the
     * constructor.
     */
    @NonNull
    private final ExtraApi api;

    /**
     * Submits an uploaded image id to the endpoint of the business type.
     */
    public Observable<TaskResult> processImage(String businessType, String imageId) {
        String url;
        // Only UPSCALE and RESTORE take an already uploaded image id; any other resolved type goes
        // to default.
        switch (BusinessTypes.fromValue(businessType)){
            case UPSCALE: {
                url = StringDecoder.decode("", "");
            }
            break;
            case RESTORE: {
                url = StringDecoder.decode("", "");
            }
            break;
            default:{
                // With delayError set to true, the error is also held for 500 ms. Callers
                // therefore receive the unsupported-type failure asynchronously through onError,
                // and nothing is thrown.
                return Observable.<TaskResult>error(new ErrorCodeBusinessException(
                        ErrorCode.NO_SUPPORT_BUSINESS,
                        StringDecoder.decode("", "")
                )).delay(500, TimeUnit.MILLISECONDS, true);

            }
        }
        // The image id is wrapped in ImageRef as the body, and the endpoint URL is supplied per
        // call.
        return api.postWithUrl(url, new ImageRef(imageId), AnalyticsManager.getInstance().getCommonParams())
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .compose(RetryLoginTransformers.passAll());
    }

    /**
     * Uploads an image file together with its mask.
     */
    public Observable<TaskResult> inpaintImage(File imageFile, File maskFile){
        // Each part uses the file's own name as its filename and the file contents as its body;
        // the media type comes from parsing a decoded string, and MediaType.parse yields null for
        // text it cannot parse.
        MultipartBody.Part image = MultipartBody.Part.createFormData(
                StringDecoder.decode("", ""),
                imageFile.getName(),
                RequestBody.create(MediaType.parse(StringDecoder.decode("", "")), imageFile)
        );
        MultipartBody.Part mask = MultipartBody.Part.createFormData(
                StringDecoder.decode("", ""),
                maskFile.getName(),
                RequestBody.create(MediaType.parse(StringDecoder.decode("", "")), maskFile)
        );
        // Passes false as the first retryAndLogin flag, unlike the JSON-body calls in this class.
        return api.removeObjects(image, mask, AnalyticsManager.getInstance().getCommonParams())
                .compose(RetryLoginTransformers.retryAndLogin(false, true))
                .compose(RetryLoginTransformers.passAll());
    }
    /**
     * Uploads an image file to the endpoint of the business type.
     */
    public Observable<TaskResult> processImageFile(String businessType, File imageFile){
        String url;
        // ENHANCE, COLORIZE, REMOVE_BACKGROUND and CARTOON each get their own URL. The file part
        // is built only after a URL is chosen, so an unsupported type never wraps the file.
        switch (BusinessTypes.fromValue(businessType)){
            case ENHANCE: {
                url = StringDecoder.decode("", "");
            }
            break;
            case COLORIZE: {
                url = StringDecoder.decode("", "");
            }
            break;
            case REMOVE_BACKGROUND: {
                url = StringDecoder.decode("", "");

            }
            break;
            case CARTOON: {
                url = StringDecoder.decode("", "");

            }
            break;
            default:{
                return Observable.<TaskResult>error(new ErrorCodeBusinessException(
                        ErrorCode.NO_SUPPORT_BUSINESS,
                        StringDecoder.decode("", "")
                )).delay(500, TimeUnit.MILLISECONDS, true);
            }
        }
        MultipartBody.Part image = MultipartBody.Part.createFormData(
                StringDecoder.decode("", ""),
                imageFile.getName(),
                RequestBody.create(MediaType.parse(StringDecoder.decode("", "")), imageFile)
        );
        return api.removeObjectsFromUrl(url, image, AnalyticsManager.getInstance().getCommonParams())
                .compose(RetryLoginTransformers.retryAndLogin(false, true))
                .compose(RetryLoginTransformers.passAll());

    }

    /**
     * Requests video generation from a video URL and a prompt.
     */
    public Observable<TaskPollRequest> generateVideo(@NonNull String url, @NonNull String prompt, @NonNull OutputConfig config) {
        // Aspect ratio, resolution and duration are copied out of OutputConfig into the request
        // when the call is made.
        ExtendVideoRequest param = new ExtendVideoRequest(
                url,
                prompt,
                config.getAspectRatio(),
                config.getResolution(),
                config.getDuration()
        );
        return api.extendChatVideo(param, AnalyticsManager.getInstance().getCommonParams())
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .compose(RetryLoginTransformers.passAll());
    }

    /**
     * Generates transition video between start/end frames.
     */
    public Observable<TaskPollRequest> generateTransitionVideo(@NonNull String startImageId, @NonNull String endImageId, @Nullable String prompt, @NonNull OutputConfig config) {
        // prompt may be null here, unlike in generateVideo, and is passed through as is.
        VideoFramesRequest param = new VideoFramesRequest(
                startImageId,
                endImageId,
                prompt,
                config.getAspectRatio(),
                config.getResolution(),
                config.getDuration()
        );
        // Returns a TaskPollRequest, the same type AiTaskRepository.saveGeneratedTask stores as a
        // generated task.
        return api.chatVideoFrames(param, AnalyticsManager.getInstance().getCommonParams())
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .compose(RetryLoginTransformers.passAll());
    }

    /**
     * Reports the two status flags to the server without waiting for the result.
     */
    @SuppressLint("CheckResult")
    public void reportStatus(boolean isSuccess, boolean isUpdateFormat) {
        // Each flag chooses which argument pair is decoded for its value, so the body always holds
        // exactly two entries.
        Map<String, Object> body = new HashMap<>();
        body.put(StringDecoder.decode("", ""), StringDecoder.decode(
                isSuccess ? "" : "",
                isSuccess ? "" : ""
        ));
        body.put(StringDecoder.decode("", ""), StringDecoder.decode(
                isUpdateFormat ? "" : "",
                isUpdateFormat ? "" : ""
        ));
        // Uses retryAndLoginOptional with no passAll. subscribeOn(Schedulers.io) runs the request
        // off the calling thread, and the returned Disposable is dropped, hence the CheckResult
        // suppression.
        api.convertCompress(body, AnalyticsManager.getInstance().getCommonParams())
                .compose(RetryLoginTransformers.retryAndLoginOptional(false, true))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Private, so InstanceHolder is the only place an instance is made.
     */
    private AiGenerateRepository(@NonNull ExtraApi api) {
        this.api = api;
    }
}
