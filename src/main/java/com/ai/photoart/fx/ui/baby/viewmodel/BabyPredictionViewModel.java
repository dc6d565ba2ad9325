/*
 * Turns two local face image paths and a gender into a generated baby image saved as a local file.
 * generate uploads each image, or reuses an id cached in imageIds, zips the two ids, and sends the
 * generation request with skin tones taken from stored facial features. The response becomes a
 * file either by downloading its URL through ResultDownloadCallback or by decoding an inline
 * base64 image. Each outcome posts a (gender, path) pair to resultLiveData or a (gender,
 * ErrorCode) pair to errorLiveData. Only one chain is kept in disposable, and a new generate or
 * onCleared disposes it.
 */
package com.ai.photoart.fx.ui.baby.viewmodel;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.PhotoStyleResponse;
import com.ai.photoart.fx.beans.UploadImageResponse;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.repository.ApiRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.utils.ImageEncoder;
import com.quametix.common.http.beans.BaseResponse;
import com.quametix.common.http.download.FileDownloader;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.rx.SchedulerTransformers;

public class BabyPredictionViewModel extends ViewModel {

    private final static String TAG = StringDecoder.decode("", "");

    /**
     * Holds the running request chain so cancelRequest and the next generate can dispose it.
     */
    private Disposable disposable;

    private final MutableLiveData<Pair<String, String>> resultLiveData = new MutableLiveData<>();

    private final MutableLiveData<Pair<String, ErrorCode>> errorLiveData = new MutableLiveData<>();

    // uploaded image id per local image path
    private final HashMap<String, String> imageIds = new HashMap<>();

    private final ApiRepository repository;

    public BabyPredictionViewModel() {
        this.repository = ApiRepository.getInstance();
    }

    /**
     * imageInfo comes from zip in generate: first is the id for motherPath, second the id for
     * fatherPath. Each skin tone falls back to a constant when no facial feature is stored or its
     * tone is empty. Gender is matched against one constant, so any other value, including an
     * unexpected one, maps to the second code.
     */
    private ObservableSource<BaseResponse<PhotoStyleResponse>> createGenerateRequest(String motherPath, String fatherPath, String gender, Pair<String, String> imageInfo) throws Exception {
        String monthImageId = imageInfo.first;
        String fatherImageId = imageInfo.second;

        FacialFeature motherFacial = AppSettings.findFacialFeature(App.context(), motherPath);
        String monthSkinTone;
        if (motherFacial != null && !TextUtils.isEmpty(motherFacial.getSkinTone())) {
            monthSkinTone = motherFacial.getSkinTone();
        } else {
            monthSkinTone = StringDecoder.decode("", "");
        }

        FacialFeature fatherFacial = AppSettings.findFacialFeature(App.context(), fatherPath);
        String fatherSkinTone;
        if (fatherFacial != null && !TextUtils.isEmpty(fatherFacial.getSkinTone())) {
            fatherSkinTone = fatherFacial.getSkinTone();
        } else {
            fatherSkinTone = StringDecoder.decode("", "");
        }

        String genderCode = StringDecoder.decode("", "").equals(gender) ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        return repository.generateBaby(monthImageId, fatherImageId, monthSkinTone, fatherSkinTone, genderCode);
    }

    /**
     * Checks run in order: a null response, an unsuccessful response (posting its code), then
     * missing data; -1 is used whenever there is no server code. A URL takes priority over base64
     * when both are present.
     */
    private void handleGenerateResponse(String gender, BaseResponse<PhotoStyleResponse> response) throws Exception {
        if (response == null) {
            postError(gender, -1);

            LogUtils.debug(TAG, StringDecoder.decode("", ""));
            return;
        }
        if (!response.isSuccess()) {
            postError(gender, response.getCode());

            LogUtils.debug(TAG, StringDecoder.decode("", "") + response.getCode());
            return;
        }

        if (response.getData() == null) {
            postError(gender, -1);
            return;
        }

        String dataBase64 = response.getData().getImage();
        String resultUrl = response.getData().getImage_url();

        if (!TextUtils.isEmpty(resultUrl)) {
            // keep the url's file extension when it is a known one
            String suffix = StringDecoder.decode("", "");
            Uri uri = Uri.parse(resultUrl);
            final String path = uri.getPath();
            if (path != null) {
                List<String> suffixes = Arrays.asList(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                );
                for (String s : suffixes) {
                    if (path.endsWith(s)) {
                        suffix = s;
                        break;
                    }
                }
            }

            // The file name is the current time in milliseconds plus the chosen suffix, written in
            // the shared output directory.
            String resultPath = ImageFileUtils.getOutputDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + suffix;
            // The download finishes later, so this method returns before the file exists;
            // ResultDownloadCallback posts the result or error.
            FileDownloader.download(resultUrl, resultPath, new ResultDownloadCallback(this, gender, resultPath));
        } else if (!TextUtils.isEmpty(dataBase64)) {
            // The mime type detected from the base64 text is passed to saveBitmap together with
            // the decoded bitmap.
            ImageMimeType mimeType = BitmapUtils.getMimeType(dataBase64);
            LogUtils.debug(TAG, StringDecoder.decode("", "") + mimeType);

            Bitmap bitmap = BitmapUtils.decodeBase64(dataBase64);
            if (bitmap == null) {
                postError(gender, -1);
            } else {
                File resultFile = ImageFileUtils.saveBitmap(bitmap, mimeType);
                if (resultFile == null) {
                    postError(gender, -1);
                } else {
                    postResult(gender, resultFile.getAbsolutePath());
                }
            }
        } else {
            postError(gender, -1);

            LogUtils.debug(TAG, StringDecoder.decode("", "") + response.getCode());
        }
    }

    /**
     * Any error raised in the upload or generation chain becomes code -1 for the gender of this
     * request.
     */
    private void handleGenerateError(String gender, Throwable error) throws Exception {
        postError(gender, -1);
        LogUtils.debug(TAG, StringDecoder.decode("", "") + error);
    }

    /**
     * On failure this returns an empty id instead of throwing, so zip still completes and the
     * generation request is sent with that empty id. Only the success branch caches, so a later
     * generate with the same path can skip the upload.
     */
    private String handleUploadResponse(String path, BaseResponse<UploadImageResponse> response) throws Exception {
        String id = "";

        if (response != null && response.isSuccess() && response.getData() != null) {
            id = response.getData().getImage_id();

            LogUtils.debug(TAG, StringDecoder.decode("", "") + id);
            cacheImageId(path, id);
        } else {
            LogUtils.debug(TAG, StringDecoder.decode("", ""));
        }
        return id;
    }

    /**
     * postValue can be called from any thread, which lets ResultDownloadCallback report from the
     * download thread. Both postError and postResult increment the same usage counter, so every
     * finished attempt counts once.
     */
    final void postError(String gender, int code) {
        errorLiveData.postValue(new Pair<>(gender, ErrorCode.wrap(code)));
        AppSettings.UsageCounter.incrementFirstCount(App.context());
    }

    final void postResult(String gender, String path) {
        resultLiveData.postValue(new Pair<>(gender, path));
        AppSettings.UsageCounter.incrementFirstCount(App.context());
    }

    private void cacheImageId(String path, String id) {
        imageIds.put(path, id);
    }

    /**
     * defer delays encoding and upload until the chain is subscribed, instead of running them
     * while generate builds the chain.
     */
    private Observable<String> prepareImageId(String path) {
        String imageId = getCachedImageId(path);
        Observable<String> source;
        if (!TextUtils.isEmpty(imageId)) {
            source = Observable.just(imageId);
        } else {
            source = Observable.defer(() -> repository.uploadImage(ImageEncoder.encode(path)))
                    .map(response -> this.handleUploadResponse(path, response));
        }
        return source;
    }

    /**
     * Disposing drops the pending callbacks, but a FileDownloader download that has already
     * started is not tied to this disposable.
     */
    public void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public String getCachedImageId(String path) {
        return imageIds.get(path);
    }

    public MutableLiveData<Pair<String, ErrorCode>> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<Pair<String, String>> getResultLiveData() {
        return resultLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelRequest();
    }

    /**
     * Empty input posts an error without any request. Cancelling first means only the newest
     * request is handled, so switching gender abandons a request still running for the other
     * gender.
     */
    public void generate(String monthPath, String fatherPath, String gender) {
        if (TextUtils.isEmpty(monthPath) || TextUtils.isEmpty(fatherPath) || TextUtils.isEmpty(gender)) {
            postError(gender, -1);
            return;
        }
        cancelRequest();

        // zip waits until both ids exist, then flatMap issues the generation request, and the
        // results are observed on the main thread.
        disposable = Observable.zip(prepareImageId(monthPath), prepareImageId(fatherPath), Pair::new)
                .flatMap(imageInfo -> this.createGenerateRequest(monthPath, fatherPath, gender, imageInfo))
                .compose(SchedulerTransformers.ioToMainTransformer())
                .subscribe(
                        response -> this.handleGenerateResponse(gender, response),
                        error -> this.handleGenerateError(gender, error)
                );
    }
}
