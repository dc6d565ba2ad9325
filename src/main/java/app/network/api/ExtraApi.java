/*
 * Declares Retrofit endpoints for extra image and video operations, and each one emits an
 * ApiResponse through an RxJava Observable. Every call takes its headers per call. Two of the
 * calls upload multipart form data, where the caller builds each MultipartBody.Part with its own
 * form-data name.
 */
package app.network.api;

import io.reactivex.Observable;

import java.util.Map;

import app.api.model.ApiResponse;
import app.api.model.ImageRef;
import app.api.model.TaskPollRequest;
import app.api.model.TaskResult;

import video.ExtendVideoRequest;
import video.VideoFramesRequest;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ExtraApi {
    /**
     * The data type is Object, so callers get whatever the JSON converter produces for an untyped
     * payload.
     */
    @POST("v1/api/extra/convert_compress")
    Observable<ApiResponse<Object>> convertCompress(@Body Map<String, Object> body, @HeaderMap Map<String, String> headers);

    @POST("v1/api/video/chat_video_extend")
    Observable<ApiResponse<TaskPollRequest>> extendChatVideo(@Body ExtendVideoRequest body, @HeaderMap Map<String, String> headers);

    @Multipart
    @POST("v1/api/extra/remove_objects")
    Observable<ApiResponse<TaskResult>> removeObjects(
            @Part MultipartBody.Part image,
            @Part MultipartBody.Part params,
            @HeaderMap Map<String, String> headers
    );

    // Multipart POST to a dynamic URL
    @Multipart
    @POST
    Observable<ApiResponse<TaskResult>> removeObjectsFromUrl(
            @Url String url,
            @Part MultipartBody.Part image,
            @HeaderMap Map<String, String> headers
    );

    @POST("v1/api/video/chat_video_frames")
    Observable<ApiResponse<TaskPollRequest>> chatVideoFrames(@Body VideoFramesRequest body, @HeaderMap Map<String, String> headers);

    /**
     * Sends an ImageRef to a caller-chosen URL and gets TaskResult data back directly.
     */
    @POST
    Observable<ApiResponse<TaskResult>> postWithUrl(@Url String url, @Body ImageRef body, @HeaderMap Map<String, String> headers);
}
