/*
 * Runs three style-generation flows and sends each outcome to the base view model's postResult,
 * postError or handleError. startCustomStyle uploads a target picture and a face picture, then
 * asks the repository to swap faces. startPhotoStyle uploads the selected photos, then creates a
 * facial task for the style. Both pass the task result to handleResponse with a callback that
 * finishes the work. requestStyleParams calls PhotoEffectApi directly and posts its own result.
 * Each flow registers its subscription through setCallbackDisposable, receives results on the main
 * thread and derives gender and skin-tone labels from stored facial features.
 */
package com.ai.photoart.fx.ui.photo.viewmodel;

import android.text.TextUtils;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.api.PhotoEffectApi;
import com.ai.photoart.fx.beans.CustomStyle;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.basic.BasePhotoViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;

import analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import app.api.model.TaskResult;

public class PhotoStyleViewModel extends BasePhotoViewModel<PhotoStyle, PhotoStyleParamsResult> {

    public void startCustomStyle(CustomStyle customStyle, String faceImagePath) {
        // Any missing input posts INVALID_INPUT before any upload starts; postError receives the
        // style even when it is null.
        if (null == customStyle || TextUtils.isEmpty(customStyle.getTargetPic()) || TextUtils.isEmpty(faceImagePath)) {
            postError(customStyle, ErrorCode.INVALID_INPUT);
            return;
        }
        String targetPic = customStyle.getTargetPic();
        String facePic = faceImagePath;
        // The flatMap reads index 0 as the style image ID and index 1 as the face image ID, so
        // this order must be kept.
        List<String> imagePaths = Arrays.asList(targetPic, facePic);

        // Filled inside the stream with image ID to local path pairs and then handed to
        // handleResponse. If both uploads returned the same ID, the face path would overwrite the
        // style path.
        LinkedHashMap<String, String> imageIdMap = new LinkedHashMap<>();
        setCallbackDisposable(uploadImages(imagePaths)
                .flatMap(imageIds -> {
                    String styleImageId = imageIds.get(0);
                    String faceImageId = imageIds.get(1);
                    imageIdMap.put(styleImageId, targetPic);
                    imageIdMap.put(faceImageId, facePic);
                    return getRepository()
                            .swapFace(styleImageId, faceImageId);
                })
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(taskResult -> {
                            // Gender and skin tone of the face
                            ArrayList<String> styleGenders = new ArrayList<>();
                            ArrayList<String> styleSkinTones = new ArrayList<>();
                            // Only the face picture is looked up, so the lists hold at most one
                            // value each; if no feature is stored, the helper receives empty
                            // lists.
                            FacialFeature facialFeature =
                                    AppSettings.findFacialFeature(App.context(), facePic);
                            if (facialFeature != null) {
                                styleGenders.add(facialFeature.getGender());
                                styleSkinTones.add(facialFeature.getSkinTone());
                            }
                            String genderSimple = StyleBusinessHelper.getGenderLabel(styleGenders);
                            String skinToneSimple = StyleBusinessHelper.getSkinToneLabel(styleSkinTones);

                            // Copies the task ID, URL path, type and wait interval into a new
                            // TaskResult, with the last two constructor values set to null instead
                            // of taken from the swap response.
                            TaskResult task = new TaskResult(
                                    taskResult.getTaskId(),
                                    taskResult.getUrlPath(),
                                    taskResult.getTaskType(),
                                    taskResult.getWaitInterval(),
                                    null,
                                    null
                            );
                            // The callback later turns the task outcome into postResult or
                            // handleError, using the labels computed above.
                            handleResponse(task, customStyle, imageIdMap, new CustomStyleCallback(this,
                                    customStyle, genderSimple, skinToneSimple));
                        }, throwable ->
                                handleError(customStyle, throwable)
                ));

    }


    public void startPhotoStyle(PhotoStyle photoStyle, List<PhotoBean> photoBeanList) {
        if (null == photoStyle || null == photoBeanList || photoBeanList.isEmpty()) {
            postError(photoStyle, ErrorCode.INVALID_INPUT);
            return;
        }
        // Logs the preview picture as the analytics event, or the preview video when the picture
        // is empty.
        if (!TextUtils.isEmpty(photoStyle.getPreviewPic())) {
            AnalyticsManager.getInstance().logEvent(photoStyle.getPreviewPic());
        } else {
            AnalyticsManager.getInstance().logEvent(photoStyle.getPreviewVideo());
        }

        // Build upload data
        ArrayList<String> imageList = new ArrayList<>();
        // Paths are added in list order so that the returned IDs can be matched back to the photos
        // by index.
        for (PhotoBean photoBean : photoBeanList) {
            imageList.add(photoBean.getPhotoPath());
        }
        LinkedHashMap<String, String> imageIdMap = new LinkedHashMap<>();
        setCallbackDisposable(uploadImages(imageList)
                .map(imageIds -> {
                    // imageIds needs at least as many entries as photoBeanList; a shorter list
                    // makes get(i) throw, and the subscribe error handler passes that to
                    // handleError.
                    for (int i = 0; i < photoBeanList.size(); i++) {
                        String imageId = imageIds.get(i);
                        PhotoBean photoBean = photoBeanList.get(i);
                        photoBean.setImageId(imageId);
                        imageIdMap.put(imageId, photoBean.getPhotoPath());
                    }
                    return photoBeanList;
                })
                .flatMap(uploadImages -> {
                    String businessType = photoStyle.getBusinessType();
                    String styleId = photoStyle.getStyleId();
                    // The beans now carry their image IDs and are sent together with the style's
                    // business type and style ID.
                    return getRepository()
                            .createFacialTask(businessType, styleId, uploadImages);
                })
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(taskResult -> {
                    // Gender and skin tone of the faces
                    ArrayList<String> styleGenders = new ArrayList<>();
                    ArrayList<String> styleSkinTones = new ArrayList<>();
                    // With one photo, its feature is looked up directly. With several, each photo
                    // that has a stored feature adds one gender and one skin tone, and photos
                    // without one are skipped, so the lists can be shorter than the photo list.
                    if (photoBeanList.size() == 1) {
                        FacialFeature facialFeature = AppSettings.findFacialFeature(App.context(), photoBeanList.get(0).getPhotoPath());
                        if (facialFeature != null) {
                            styleGenders.add(facialFeature.getGender());
                            styleSkinTones.add(facialFeature.getSkinTone());
                        }
                    } else {
                        for (PhotoBean photoBean : photoBeanList) {
                            FacialFeature facialFeature = AppSettings.findFacialFeature(App.context(), photoBean.getPhotoPath());
                            if (facialFeature != null) {
                                styleGenders.add(facialFeature.getGender());
                                styleSkinTones.add(facialFeature.getSkinTone());
                            }
                        }
                    }
                    // StyleBusinessHelper reduces the collected values to a single gender label
                    // and a single skin-tone label.
                    String genderSimple = StyleBusinessHelper.getGenderLabel(styleGenders);
                    String skinToneSimple = StyleBusinessHelper.getSkinToneLabel(styleSkinTones);

                    handleResponse(taskResult, photoStyle, imageIdMap,
                            new PhotoStyleCallback(this, photoStyle, genderSimple, skinToneSimple));
                }, throwable -> {
                    handleError(photoStyle, throwable);
                })
        );
    }


    public void requestStyleParams(PhotoStyle photoStyle, String imagePath) {
        if (null == photoStyle || TextUtils.isEmpty(imagePath)) {
            postError(photoStyle, ErrorCode.INVALID_INPUT);
            return;
        }
        String comboId = photoStyle.getComboId();
        String businessType = photoStyle.getBusinessType();
        String styleId = photoStyle.getStyleId();
        // There is no upload step and no handleResponse here: the image path and the style's
        // combo, business type and style ID go straight to processImage, and the response string
        // becomes the result.
        setCallbackDisposable(PhotoEffectApi.getInstance().processImage(comboId, imagePath, businessType, styleId)
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(responseData -> {
                    // TextUtils.isEmpty also treats a null response as empty, so both cases post
                    // INVALID_DATA_RESPONSE instead of a result.
                    if (TextUtils.isEmpty(responseData)) {
                        postError(photoStyle, ErrorCode.INVALID_DATA_RESPONSE);
                    } else {
                        // Gender and skin tone of the face
                        ArrayList<String> styleGenders = new ArrayList<>();
                        ArrayList<String> styleSkinTones = new ArrayList<>();
                        FacialFeature facialFeature =
                                AppSettings.findFacialFeature(App.context(), imagePath);
                        if (facialFeature != null) {
                            styleGenders.add(facialFeature.getGender());
                            styleSkinTones.add(facialFeature.getSkinTone());
                        }
                        String genderSimple = StyleBusinessHelper.getGenderLabel(styleGenders);
                        String skinToneSimple = StyleBusinessHelper.getSkinToneLabel(styleSkinTones);

                        postResult(photoStyle, new PhotoStyleParamsResult(photoStyle, responseData, genderSimple, skinToneSimple));
                    }
                }, throwable -> {
                    handleError(photoStyle, throwable);
                }));
    }

    /**
     * The override only calls the base version, but because it is declared in this package, the
     * callback classes here can call postResult.
     */
    @Override
    protected void postResult(PhotoStyle input, PhotoStyleParamsResult result) {
        super.postResult(input, result);
    }
}
