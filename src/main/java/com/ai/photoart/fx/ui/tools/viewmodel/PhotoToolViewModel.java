/*
 * Runs the photo tool jobs and reports each outcome, keyed by business type, through the base view
 * model's result and error posts. convert compresses or converts a local image after a one-second
 * timer. startTask picks a request chain by business type, uploads the source where the chain
 * needs it, and passes the task result to handleResponse with a PhotoResultCallback. Each
 * startTask call creates its own map from uploaded id to original path, which the chain fills as
 * uploads finish and which is read when the response arrives. Every result or error posted here
 * also marks the business's banner flag in app settings.
 */
package com.ai.photoart.fx.ui.tools.viewmodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import app.api.model.TaskResult;
import app.business.BusinessTypes;
import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.beans.ConvertCompressConfig;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.HdUpscaleConfig;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.beans.RemoveObjectConfig;
import com.ai.photoart.fx.beans.ToolConfig;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;
import com.ai.photoart.fx.utils.FileUtils;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public class PhotoToolViewModel extends BasePhotoViewModel<String, PhotoToolParamsResult> {

    /**
     * Decodes the full image behind the content URI into a bitmap and writes it to the cache in
     * the target type at the given quality. The Long parameter receives the timer tick from
     * convert.
     */
    private static File compressImageToFile(Uri originUri,
                                            ImageMimeType targetMimeType,
                                            int compressQuality,
                                            Long aLong) throws Exception {
        Bitmap originBitmap = BitmapFactory.decodeStream(App.context().getContentResolver().openInputStream(originUri));
        return MediaFileUtils.saveBitmapToCacheWithQuality(originBitmap, targetMimeType, compressQuality);
    }

    /**
     * Validates the config before anything is scheduled. A config that is not a
     * ConvertCompressConfig, or one without a source URI or target type, posts INVALID_INPUT under
     * the convert-compress type and returns. The quality is passed through as given.
     */
    public void convert(ToolConfig config) {
        StringDecoder.decode("", "");
        System.currentTimeMillis();
        if (!(config instanceof ConvertCompressConfig)) {
            postError(BusinessTypes.CONVERT_COMPRESS.getName(), ErrorCode.INVALID_INPUT);
            return;
        }
        ConvertCompressConfig convertConfig = (ConvertCompressConfig) config;
        Uri originUri = convertConfig.getOriginPhotoUri();
        ImageMimeType targetMimeType = convertConfig.getTargetMimeType();
        int compressQuality = convertConfig.getCompressQuality();
        if (originUri == null || targetMimeType == null) {
            postError(BusinessTypes.CONVERT_COMPRESS.getName(), ErrorCode.INVALID_INPUT);
            return;
        }
        LogUtils.info(tag, StringDecoder.decode("", ""));
        // The work starts after a 1000 ms timer. Compression runs inside map, so an exception from
        // decoding or saving reaches handleConvertError instead of being thrown here.
        setCallbackDisposable(Observable
                .timer(1000, TimeUnit.MILLISECONDS)
                .map(aLong -> compressImageToFile(originUri, targetMimeType, compressQuality, aLong))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(file -> handleConvertedFile(convertConfig, targetMimeType, file), throwable -> handleConvertError(convertConfig, targetMimeType, throwable)));
    }

    /**
     * An invalid output file counts as a failure and posts UNKNOWN. In both branches reportStatus
     * gets the success flag and whether the format changed: converting to the type the original
     * already had passes false, and any other type passes true.
     */
    private void handleConvertedFile(ConvertCompressConfig convertConfig, ImageMimeType targetMimeType, File file) throws Exception {
        if (FileUtils.isValidFile(file)) {
            String filePath = file.getAbsolutePath();
            LogUtils.info(tag, StringDecoder.decode("", "") + filePath);
            PhotoToolParamsResult result = new PhotoToolParamsResult(BusinessTypes.CONVERT_COMPRESS.getName(), filePath);
            postResult(BusinessTypes.CONVERT_COMPRESS.getName(), result);
            getConfigRepository().reportStatus(true, convertConfig.getOriginMimeType() != targetMimeType);
        } else {
            postError(BusinessTypes.CONVERT_COMPRESS.getName(), ErrorCode.UNKNOWN);
            LogUtils.info(tag, StringDecoder.decode("", ""));
            getConfigRepository().reportStatus(false, convertConfig.getOriginMimeType() != targetMimeType);
        }
    }

    /**
     * Errors from the compression chain go through the shared handleError and are also reported as
     * a failed conversion, with the same format-changed flag.
     */
    private void handleConvertError(ConvertCompressConfig convertConfig, ImageMimeType targetMimeType, Throwable throwable) throws Exception {
        handleError(BusinessTypes.CONVERT_COMPRESS.getName(), throwable);
        LogUtils.info(tag, StringDecoder.decode("", "") + throwable);
        getConfigRepository().reportStatus(false, convertConfig.getOriginMimeType() != targetMimeType);
    }

    /**
     * Builds one TaskResult observable for the business type and subscribes to it, and every
     * branch ends in startStyleGeneration or onGenerateError. originPath is used as a local file
     * path by every branch except UPSCALE, which reads the source URI from an HdUpscaleConfig.
     */
    public void startTask(String businessType, String originPath, ToolConfig config) {
        LogUtils.info(tag, StringDecoder.decode("", ""));
        // 发送请求
        LinkedHashMap<String, String> uploadedImages = new LinkedHashMap<>();

        // Types without a branch keep this failing observable, so they end in onGenerateError.
        Observable<TaskResult> observable = Observable.error(new Exception(StringDecoder.decode("", "")));
        BusinessTypes businessEnum = BusinessTypes.fromKey(businessType);
        switch (businessEnum) {
            case REMOVE_BACKGROUND:
            case ENHANCE:
            case AI_VIDEO:{
                // These types send the local file straight to processImageFile, with no separate
                // upload step, and leave the uploaded-images map empty.
                observable = getConfigRepository().processImageFile(businessType, new File(originPath));
                break;
            }
            case UPSCALE: {
                // fromCallable defers the copy until subscription and runs it on the io scheduler.
                // The copy is then uploaded and processed by generateFromFile.
                observable = Observable.fromCallable(() -> loadHdUpscaleFile(config))
                        .subscribeOn(Schedulers.io())
                        .flatMap(file -> generateFromFile(businessType, file));
                break;
            }
            case IMG2IMG:
            case ANIME_FACE: {
                // uploadImage emits the compressed path, which generateFromUri records against
                // originPath before it requests processing.
                observable = uploadImage(originPath)
                        .flatMap(compressPath -> generateFromUri(uploadedImages, originPath, businessType, compressPath));
                break;
            }
            case FACE_SWAP: {
                // The bean starts without an image id. The two doOnNext steps record the id in the
                // map and on the bean before createFacialTask reads the bean list.
                PhotoBean photoBean = new PhotoBean(originPath, 0);
                observable = uploadImage(originPath)
                        .doOnNext(imageId -> uploadedImages.put(imageId, originPath))
                        .doOnNext(photoBean::setImageId)
                        .flatMap(imageId -> getRepository().createFacialTask(businessType, null, Collections.singletonList(photoBean)));
                break;
            }
            case REMOVE_OBJECT: {
                // Expects a RemoveObjectConfig that carries the mask path; the source and the mask
                // are sent together to inpaintImage, and the map stays empty.
                RemoveObjectConfig removeObjectConfig = (RemoveObjectConfig)config;
                observable = getConfigRepository().inpaintImage(new File(originPath), new File(removeObjectConfig.getMaskPath()));
                break;
            }
            default:{
                break;
            }
        }

        // The start event is logged on every call, including types that fall through to the
        // failing default.
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), businessType),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // Both handlers receive the business type, so results and errors are posted under it.
        setCallbackDisposable(observable
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(taskResult -> startStyleGeneration(businessType, uploadedImages, taskResult),
                        throwable -> onGenerateError(businessType, throwable)));
    }

    /**
     * Expects an HdUpscaleConfig. Because this runs inside fromCallable, a failed cast becomes an
     * error of the UPSCALE chain and reaches onGenerateError.
     */
    private static File loadHdUpscaleFile(ToolConfig config) throws Exception {
        HdUpscaleConfig upscaleConfig = (HdUpscaleConfig) config;
        return MediaFileUtils.copyUriToCacheDefault(App.context(), upscaleConfig.getOriginPhotoUri());
    }

    /**
     * Uploads the cached copy, then asks processImage to run the business on the returned image
     * id. No entry is added to the uploaded-images map.
     */
    private ObservableSource<TaskResult> generateFromFile(String businessType, File file) throws Exception {
        return uploadImage(file.getAbsolutePath()).flatMap(imageId -> getConfigRepository().processImage(businessType, imageId));
    }

    private ObservableSource<TaskResult> generateFromUri(LinkedHashMap<String, String> uploadedImages, String originPath, String businessType, String compressPath) throws Exception {
        // The entry is in the map before processImage is requested, so it is already there when
        // startStyleGeneration passes the map on.
        uploadedImages.put(compressPath, originPath);
        return getConfigRepository().processImage(businessType, compressPath);
    }

    /**
     * Builds a PhotoStyle that carries only the business type and lets handleResponse finish the
     * task, which reports back through a PhotoResultCallback bound to this view model.
     */
    private void startStyleGeneration(String businessType, LinkedHashMap<String, String> uploadedImages, TaskResult taskResult) throws Exception {
        PhotoStyle style = new PhotoStyle();
        style.setBusinessType(businessType);
        handleResponse(taskResult, style, uploadedImages, new PhotoResultCallback(this, businessType));
    }

    private void onGenerateError(String businessType, Throwable throwable) throws Exception {
        handleError(businessType, throwable);
    }

    @Override
    protected void postError(String businessType, ErrorCode errorCode) {
        super.postError(businessType, errorCode);
        AppSettings.BusinessFlagPrefs.markBannerShown(App.context(), businessType);
    }

    @Override
    protected void postResult(String businessType, PhotoToolParamsResult result) {
        super.postResult(businessType, result);
        AppSettings.BusinessFlagPrefs.markBannerShown(App.context(), businessType);
    }
}
