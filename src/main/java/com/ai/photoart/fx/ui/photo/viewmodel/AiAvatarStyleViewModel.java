/*
 * Runs an avatar-generation request for a chosen photo and style, and reports the outcome through
 * two LiveData streams: one for results and one for errors, each paired with the input parameters.
 * generateAvatar validates the input. It then gets an image id from a per-path cache or by
 * uploading the encoded photo, and chains the generate call, applying the scheduler transformer.
 * The response handler decodes the returned image, saves it to a file and posts its path; each
 * failure path posts an error instead. Only the latest generation stays subscribed, because a new
 * call or clearing the ViewModel disposes the previous one.
 */
package com.ai.photoart.fx.ui.photo.viewmodel;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.beans.AiAvatarParamsOrigin;
import com.ai.photoart.fx.beans.AiAvatarParamsResult;
import com.ai.photoart.fx.beans.AiAvatarResponse;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.UploadImageResponse;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.ApiRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.utils.ImageEncoder;
import com.quametix.common.http.beans.BaseResponse;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;

import analytics.AnalyticsTracker;
import app.rx.SchedulerTransformers;
import io.reactivex.functions.Function;

public class AiAvatarStyleViewModel extends ViewModel {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Holds only the latest generation subscription; it is replaced on each generateAvatar call
     * after the previous one is disposed.
     */
    private Disposable generateDisposable;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ApiRepository repository;
    private final MutableLiveData<Pair<AiAvatarParamsOrigin, AiAvatarParamsResult>> resultLiveData = new MutableLiveData<>();
    private final MutableLiveData<Pair<AiAvatarParamsOrigin, ErrorCode>> errorLiveData = new MutableLiveData<>();
    /**
     * Maps a local photo path to the id the server returned on upload, so generating again for the
     * same photo skips the upload. Entries last as long as the ViewModel and are never removed.
     */
    private final HashMap<String, String> imageIdCache = new HashMap<>();


    public AiAvatarStyleViewModel() {
        repository = ApiRepository.getInstance();
    }

    /**
     * Disposing stops the pending callbacks, so a superseded request can no longer post a result
     * or an error, or stop the analytics tracker.
     */
    public void disposeRequest() {
        if (generateDisposable != null && !generateDisposable.isDisposed()) {
            generateDisposable.dispose();
        }
    }

    /**
     * Returns null when this path has not been uploaded successfully during this ViewModel's life.
     */
    @Nullable
    public String getCachedImageId(String path) {
        return imageIdCache.get(path);
    }

    private void cacheImageId(String path, String imageId) {
        imageIdCache.put(path, imageId);
    }

    public MutableLiveData<Pair<AiAvatarParamsOrigin, ErrorCode>> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<Pair<AiAvatarParamsOrigin, AiAvatarParamsResult>> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Each call that is not cancelled ends in exactly one postError or one postResult, so
     * observers get one notification per request.
     */
    public void generateAvatar(AiAvatarParamsOrigin paramsOrigin, String publicTaskUuid) {
        if (paramsOrigin == null
            || TextUtils.isEmpty(paramsOrigin.getPhotoPath())
            || paramsOrigin.getStyle() == null
            || TextUtils.isEmpty(paramsOrigin.getStyle().getStyleType())
            || TextUtils.isEmpty(paramsOrigin.getGender())
            || TextUtils.isEmpty(paramsOrigin.getSkinTone())
        ) {
            // Validation failures use the local code -1, the same code used for every failure that
            // has no server code. They return before disposeRequest, so an earlier in-flight
            // request keeps running.
            postError(paramsOrigin, -1);
            return;
        }
        LogUtils.debug(TAG, StringDecoder.decode("", "") + paramsOrigin.getGender());
        LogUtils.debug(TAG, StringDecoder.decode("", "") + paramsOrigin.getSkinTone());
        LogUtils.debug(TAG, StringDecoder.decode("", "") + paramsOrigin.getStyle().getStyleType());
        // Cancel the previous request before starting a new one, so its late response cannot
        // overwrite this one's result.
        disposeRequest();
        String photoPath = paramsOrigin.getPhotoPath();

        // reuse the image id of an already uploaded photo
        Observable<String> uploadImageSingle;
        String cachedImageId = getCachedImageId(photoPath);
        // isEmpty rather than a null check means a cached null or empty id also falls through to a
        // fresh upload.
        if (!TextUtils.isEmpty(cachedImageId)) {
            uploadImageSingle = Observable.just(cachedImageId);
        } else {
            // defer postpones encoding and uploading until the chain is subscribed, inside the
            // scheduler setup applied below, rather than while the chain is being built.
            uploadImageSingle = Observable.defer(() -> repository.uploadImage(ImageEncoder.encode(paramsOrigin.getPhotoPath()))).map(baseResponse -> onUploadResponse(paramsOrigin, baseResponse));
        }

        // The generate call starts only after an image id is emitted; an exception during upload
        // skips it and goes straight to onGenerateError.
        generateDisposable = uploadImageSingle.flatMap((Function<String, ObservableSource<BaseResponse<AiAvatarResponse>>>) imageId ->
                        createGenerateRequest(paramsOrigin, publicTaskUuid, imageId)
                )
                .compose(SchedulerTransformers.ioToMainTransformer())
                .subscribe(baseResponse -> onGenerateResponse(paramsOrigin, baseResponse), throwable -> onGenerateError(paramsOrigin, throwable));

    }

    /**
     * A failed or empty upload response yields an empty id instead of an error, and nothing is
     * cached; only a successful response is stored under the photo path.
     */
    private String onUploadResponse(@NonNull AiAvatarParamsOrigin origin, BaseResponse<UploadImageResponse> baseResponse) throws Exception {
        if (baseResponse == null || !baseResponse.isSuccess() || baseResponse.getData() == null) {
            LogUtils.debug(TAG, StringDecoder.decode("", ""));
            return "";
        } else {
            String imageId = baseResponse.getData().getImage_id();
            LogUtils.debug(TAG, StringDecoder.decode("", "") + imageId);
            cacheImageId(origin.getPhotoPath(), imageId);
            return imageId;
        }
    }

    private ObservableSource<BaseResponse<AiAvatarResponse>> createGenerateRequest(@NonNull AiAvatarParamsOrigin paramsOrigin
            , String publicTaskUuid, String imageId) throws Exception {
        return repository.generate(paramsOrigin.getGender(), paramsOrigin.getSkinTone(), paramsOrigin.getStyle().getStyleType(), publicTaskUuid, imageId);
    }

    /**
     * Checks run in order: missing response, server failure with its code, missing data, missing
     * or undecodable image, failed save. Each posts an error and stops. Only when all pass is the
     * saved file's absolute path posted along with the response's extra data.
     */
    private void onGenerateResponse(@NonNull AiAvatarParamsOrigin paramsOrigin, BaseResponse<AiAvatarResponse> baseResponse) throws Exception {
        // Stopped first so the tracker is ended on every response, failures included.
        AnalyticsTracker.getInstance().stop();
        if (baseResponse == null) {
            // request failed
            postError(paramsOrigin, -1);
            LogUtils.debug(TAG, StringDecoder.decode("", ""));
            return;
        }

        if (!baseResponse.isSuccess()) {
            // request failed
            postError(paramsOrigin, baseResponse.getCode());
            LogUtils.debug(TAG, StringDecoder.decode("", "") + baseResponse.getCode());
        } else {
            if (baseResponse.getData() == null) {
                postError(paramsOrigin, -1);
                return;
            }
            // request success
            AppSettings.getInstance().saveHistory(App.context(), paramsOrigin.getPhotoPath());

            String base64Data = baseResponse.getData().getImage();
            if (!TextUtils.isEmpty(base64Data)) {
                // The MIME type is detected from the base64 payload itself and handed to
                // saveBitmap together with the decoded bitmap.
                ImageMimeType mimeType = BitmapUtils.getMimeType(base64Data);
                LogUtils.debug(TAG, StringDecoder.decode("", "") + mimeType);

                Bitmap bitmap = BitmapUtils.decodeImage(base64Data);
                if (bitmap == null) {
                    postError(paramsOrigin, -1);
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                File imageFile = ImageFileUtils.saveBitmap(bitmap, mimeType);
                if (imageFile == null) {
                    postError(paramsOrigin, -1);
                    return;
                }

                postResult(paramsOrigin, new AiAvatarParamsResult(paramsOrigin, imageFile.getAbsolutePath(), baseResponse.getData().getExtra_data()));
            } else {
                postError(paramsOrigin, -1);
                LogUtils.debug(TAG, StringDecoder.decode("", "") + baseResponse.getCode());
            }
        }
    }

    /**
     * Any exception in the chain, whether from encoding, upload or the generate call, lands here
     * and is reported as the local code -1.
     */
    private void onGenerateError(@NonNull AiAvatarParamsOrigin paramsOrigin, Throwable throwable) throws Exception {
        AnalyticsTracker.getInstance().stop();
        postError(paramsOrigin, -1);
        LogUtils.debug(TAG, StringDecoder.decode("", "") + throwable);
    }

    /**
     * postValue lets this run from any thread; if several values are posted before the main thread
     * handles them, observers see only the last one.
     */
    private void postError(AiAvatarParamsOrigin paramsOrigin, int code) {
        errorLiveData.postValue(new Pair<>(paramsOrigin, ErrorCode.wrap(code)));
        // The usage counter grows on every outcome, success or error, including input validation
        // failures.
        AppSettings.UsageCounter.incrementSecondCount(App.context());
    }

    private void postResult(@NonNull AiAvatarParamsOrigin paramsOrigin, AiAvatarParamsResult result) {
        resultLiveData.postValue(new Pair<>(paramsOrigin, result));
        AppSettings.UsageCounter.incrementSecondCount(App.context());
    }

    /**
     * disposeRequest is still needed here because generateDisposable is kept apart from the
     * composite.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.dispose();
        disposeRequest();
    }


}
