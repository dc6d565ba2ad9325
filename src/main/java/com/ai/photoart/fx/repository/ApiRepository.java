/*
 * Adapts the base64-in, one-reply-out calls of the older screens to the task flow. A picture is
 * written to a cache file and uploaded, or a generation task is created and then polled at the
 * server's own interval until it leaves the in-progress state. The finished value (an uploaded
 * address, a result address, or the downloaded result re-encoded as base64) is wrapped by field
 * and reply into JSON with code 200. Gson then turns that JSON into the BaseResponse type the
 * caller expects. Each call is lazy and runs only when subscribed, and every failure arrives as
 * onError rather than as a reply code.
 */
package com.ai.photoart.fx.repository;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.AiAvatarResponse;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleResponse;
import com.ai.photoart.fx.beans.UploadImageResponse;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quametix.common.http.beans.BaseResponse;
import com.quametix.common.http.download.FileDownloader;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.api.model.TaskPollRequest;
import app.api.model.TaskStatusResult;
import io.reactivex.Observable;

/**
 * The requests of the older screens (future baby, AI avatar), which upload a picture as base64 text and
 * wait for one reply holding the result: made here from the task requests of {@link PhotoGenerateApi} and
 * {@link FileUploadRepository}, the task polled until the server is done, answered in the common reply form.
 */
public class ApiRepository {

    /**
     * Every reply built here carries this code, so callers that check for success always see
     * success; a failure reaches them only as an error of the stream.
     */
    private static final int CODE_OK = 200;

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * object.
     */
    private static volatile ApiRepository instance;

    private final Gson gson = new Gson();

    private ApiRepository() {
    }

    public static ApiRepository getInstance() {
        if (instance == null) {
            synchronized (ApiRepository.class) {
                if (instance == null) {
                    instance = new ApiRepository();
                }
            }
        }
        return instance;
    }

    /** Uploads the picture given as base64 text; the reply's image id is its uploaded address. */
    public Observable<BaseResponse<UploadImageResponse>> uploadImage(@Nullable String imageBase64) {
        // fromCallable delays the file write until subscription; the written path goes to
        // uploadFile, and the address it emits becomes the reply's image_id.
        return Observable.fromCallable(() -> writeTempImage(imageBase64))
                .flatMap(path -> FileUploadRepository.getInstance().uploadFile(path, UploadFileType.DEFAULT))
                .map(url -> reply(field("image_id", url), new TypeToken<BaseResponse<UploadImageResponse>>() {
                }.getType()));
    }

    /** A baby face from the two parents' uploaded pictures; the reply holds the result's address. */
    public Observable<BaseResponse<PhotoStyleResponse>> generateBaby(String motherImageId, String fatherImageId,
                                                                     String motherSkinTone, String fatherSkinTone,
                                                                     String gender) {
        // The business type is that of the first PHOTO_EVOLUTION style; with no such style an
        // empty string is sent.
        return PhotoGenerateApi.getInstance()
                .createGirlBoyTask(businessOf(MaterialCategory.PHOTO_EVOLUTION), motherImageId, fatherImageId,
                        motherSkinTone, fatherSkinTone, gender)
                .flatMap(this::awaitResultUrl)
                .map(url -> reply(field("image_url", url), new TypeToken<BaseResponse<PhotoStyleResponse>>() {
                }.getType()));
    }

    /** An avatar of the given style from the uploaded picture; the reply holds the result as base64 text. */
    public Observable<BaseResponse<AiAvatarResponse>> generate(String gender, String skinTone, String styleType,
                                                               String publicTaskUuid, String imageId) {
        // Create the task, wait for it, download the result and encode it; the download runs in
        // map on the thread the poll emits on.
        return PhotoGenerateApi.getInstance()
                .createSingleImageTask(styleType, publicTaskUuid, imageId, false)
                .flatMap(this::awaitResultUrl)
                .map(this::downloadAsBase64)
                .map(image -> reply(field("image", image), new TypeToken<BaseResponse<AiAvatarResponse>>() {
                }.getType()));
    }

    /** Polls the task until the server is done with it; its result address, or an error when it failed. */
    private Observable<String> awaitResultUrl(@NonNull TaskPollRequest task) {
        // Clamps the server's wait to at least one second: 0 or a negative value polls every
        // second, and 3 waits 3 s before the first poll and between polls.
        long interval = Math.max(1, task.getWaitInterval());
        // concatMap sends one status request at a time in tick order, so a slow reply never
        // overlaps the next; filter drops in-progress statuses, and take(1) stops the interval at
        // the first finished one.
        return Observable.interval(interval, interval, TimeUnit.SECONDS)
                .concatMap(tick -> AiTaskRepository.getInstance()
                        .fetchTaskStatus(task.getTaskId(), task.getUrlPath(), task.getTaskType()))
                .filter(status -> !AiTaskRepository.isTaskInProgress(status))
                .take(1)
                .map(this::resultUrlOf);
    }

    private String resultUrlOf(@NonNull TaskStatusResult status) {
        // a failed task has no result address
        if (TextUtils.isEmpty(status.getUrl())) {
            // String.valueOf turns a null server message into the text "null" instead of throwing
            // here.
            throw new IllegalStateException(String.valueOf(status.getErrorMsg()));
        }
        return status.getUrl();
    }

    private String downloadAsBase64(@NonNull String url) throws Exception {
        // Named by the current time in the cache directory, so successive downloads get separate
        // files.
        File file = new File(MediaFileUtils.getCacheDir(), System.currentTimeMillis() + "_avatar");
        // A false return means no file was written; the address becomes the error message.
        if (!FileDownloader.download(url, file.getAbsolutePath())) {
            throw new IllegalStateException(url);
        }
        // NO_WRAP keeps the encoded image on one line, without the line breaks the default flag
        // inserts.
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }

    private static String writeTempImage(@Nullable String imageBase64) throws Exception {
        File file = File.createTempFile("upload", null, MediaFileUtils.getCacheDir());
        // A null argument is decoded as empty text, so an empty file is uploaded rather than
        // decode failing.
        Files.write(file.toPath(), Base64.decode(imageBase64 == null ? "" : imageBase64, Base64.NO_WRAP));
        return file.getAbsolutePath();
    }

    @NonNull
    private static String businessOf(@NonNull MaterialCategory category) {
        ArrayList<PhotoStyle> styles = StyleRepository.getInstance().getPhotoStylesByCategory(category);
        // An empty style list yields an empty business type rather than an index error.
        return styles.isEmpty() ? "" : styles.get(0).getBusinessType();
    }

    private static JsonObject field(String name, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(name, value);
        return data;
    }

    /**
     * The JSON is converted with the full generic Type, so the nested data becomes the typed bean;
     * the anonymous TypeToken subclasses at the call sites are what keep that type argument at run
     * time.
     */
    private <T> BaseResponse<T> reply(JsonElement data, Type type) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", CODE_OK);
        reply.add("data", data);
        return gson.fromJson(reply, type);
    }
}
