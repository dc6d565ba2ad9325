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

import io.reactivex.b0_2;
import io.reactivex.g0_2;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public class PhotoToolViewModel extends BasePhotoViewModel<String, PhotoToolParamsResult> {

    private static File compressImageToFile(Uri originUri,
                                            ImageMimeType targetMimeType,
                                            int compressQuality,
                                            Long aLong) throws Exception {
        Bitmap originBitmap = BitmapFactory.decodeStream(App.context().getContentResolver().openInputStream(originUri));
        return MediaFileUtils.saveBitmapToCacheWithQuality(originBitmap, targetMimeType, compressQuality);
    }

    public void convert(ToolConfig config) {
        StringDecoder.decode("", "");
        System.currentTimeMillis();
        if (!(config instanceof ConvertCompressConfig)) {
            onFailure(BusinessTypes.CONVERT_COMPRESS.getName(), ErrorCode.INVALID_INPUT);
            return;
        }
        ConvertCompressConfig convertConfig = (ConvertCompressConfig) config;
        Uri originUri = convertConfig.getOriginPhotoUri();
        ImageMimeType targetMimeType = convertConfig.getTargetMimeType();
        int compressQuality = convertConfig.getCompressQuality();
        if (originUri == null || targetMimeType == null) {
            onFailure(BusinessTypes.CONVERT_COMPRESS.getName(), ErrorCode.INVALID_INPUT);
            return;
        }
        LogUtils.info(TAG, StringDecoder.decode("", ""));
        showLoading();
        addDisposable(b0_2
                .timer(1000, TimeUnit.MILLISECONDS)
                .map(aLong -> compressImageToFile(originUri, targetMimeType, compressQuality, aLong))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(file -> handleConvertedFile(convertConfig, targetMimeType, file), throwable -> handleConvertError(convertConfig, targetMimeType, throwable)));
    }

    private void handleConvertedFile(ConvertCompressConfig convertConfig, ImageMimeType targetMimeType, File file) throws Exception {
        if (FileUtils.isValidFile(file)) {
            String filePath = file.getAbsolutePath();
            LogUtils.info(TAG, StringDecoder.decode("", "") + filePath);
            PhotoToolParamsResult result = new PhotoToolParamsResult(BusinessTypes.CONVERT_COMPRESS.getName(), filePath);
            onResult(BusinessTypes.CONVERT_COMPRESS.getName(), result);
            getRepository().notifyResult(true, convertConfig.getOriginMimeType() != targetMimeType);
        } else {
            onFailure(BusinessTypes.CONVERT_COMPRESS.getName(), ErrorCode.UNKNOWN);
            LogUtils.info(TAG, StringDecoder.decode("", ""));
            getRepository().notifyResult(false, convertConfig.getOriginMimeType() != targetMimeType);
        }
    }

    private void handleConvertError(ConvertCompressConfig convertConfig, ImageMimeType targetMimeType, Throwable throwable) throws Exception {
        onError(BusinessTypes.CONVERT_COMPRESS.getName(), throwable);
        LogUtils.info(TAG, StringDecoder.decode("", "") + throwable);
        getRepository().notifyResult(false, convertConfig.getOriginMimeType() != targetMimeType);
    }

    public void startTask(String businessType, String originPath, ToolConfig config) {
        LogUtils.info(TAG, StringDecoder.decode("", ""));
        // 发送请求
        LinkedHashMap<String, String> uploadedImages = new LinkedHashMap<>();

        b0_2<TaskResult> observable = b0_2.error(new Exception(StringDecoder.decode("", "")));
        BusinessTypes businessEnum = BusinessTypes.fromKey(businessType);
        switch (businessEnum) {
            case REMOVE_BG:
            case IMAGE_ENHANCE:
            case AI_VIDEO:{
                observable = getRepository().convertImage(businessType, new File(originPath));
                break;
            }
            case HD_UPSCALE: {
                observable = b0_2.fromCallable(() -> loadHdUpscaleFile(config))
                        .subscribeOn(Schedulers.d())
                        .flatMap(file -> generateFromFile(businessType, file));
                break;
            }
            case IMG2IMG:
            case ANIME_FACE: {
                observable = uploadImage(originPath)
                        .flatMap(compressPath -> generateFromUri(uploadedImages, originPath, businessType, compressPath));
                break;
            }
            case REMOVE_OBJECT: {
                RemoveObjectConfig removeObjectConfig = (RemoveObjectConfig)config;
                observable = getRepository().removeObject(new File(originPath), new File(removeObjectConfig.getMaskPath()));
                break;
            }
            default:{
                break;
            }
        }

        showLoading();
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), businessType),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        addDisposable(observable
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(taskResult -> startStyleGeneration(businessType, uploadedImages, taskResult),
                        throwable -> onGenerateError(businessType, throwable)));
    }

    private static File loadHdUpscaleFile(ToolConfig config) throws Exception {
        HdUpscaleConfig upscaleConfig = (HdUpscaleConfig) config;
        return MediaFileUtils.copyUriToCacheDefault(App.context(), upscaleConfig.getOriginPhotoUri());
    }

    private g0_2 generateFromFile(String businessType, File file) throws Exception {
        return getRepository().convertImage(businessType, file);
    }

    private g0_2<TaskResult> generateFromUri(LinkedHashMap<String, String> uploadedImages, String originPath, String businessType, String compressPath) throws Exception {
        uploadedImages.put(compressPath, originPath);
        return getRepository().generatePhoto(businessType, compressPath);
    }

    private void startStyleGeneration(String businessType, LinkedHashMap<String, String> uploadedImages, TaskResult taskResult) throws Exception {
        PhotoStyle style = new PhotoStyle();
        style.setBusinessType(businessType);
        startGeneration(taskResult, style, uploadedImages, new PhotoResultCallback(this, businessType));
    }

    private void onGenerateError(String businessType, Throwable throwable) throws Exception {
        onError(businessType, throwable);
    }

    @Override
    protected void onFailure(String businessType, ErrorCode errorCode) {
        super.onFailure(businessType, errorCode);
        AppSettings.BusinessFlagPrefs.markBannerShown(App.context(), businessType);
    }

    @Override
    protected void onResult(String businessType, PhotoToolParamsResult result) {
        super.onResult(businessType, result);
        AppSettings.BusinessFlagPrefs.markBannerShown(App.context(), businessType);
    }
}
