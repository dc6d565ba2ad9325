package app.network.api;

import io.reactivex.b0_2;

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
     * Headers are supplied per call, and Retrofit rejects a null header map with an exception.
     */
    @POST("v1/api/extra/convert_compress")
    b0_2<ApiResponse<Object>> convertCompress(@Body Map<String, Object> body, @HeaderMap Map<String, String> headers);

    @POST("v1/api/video/chat_video_extend")
    b0_2<ApiResponse<TaskPollRequest>> extendChatVideo(@Body ExtendVideoRequest body, @HeaderMap Map<String, String> headers);

    @Multipart
    @POST("v1/api/extra/remove_objects")
    b0_2<ApiResponse<TaskResult>> removeObjects(
            @Part MultipartBody.Part image,
            @Part MultipartBody.Part params,
            @HeaderMap Map<String, String> headers
    );

    // Multipart POST to a dynamic URL
    @Multipart
    @POST
    b0_2<ApiResponse<TaskResult>> removeObjectsFromUrl(
            @Url String url,
            @Part MultipartBody.Part image,
            @HeaderMap Map<String, String> headers
    );

    /**
     * Same header handling as extendChatVideo, and both return a TaskPollRequest.
     */
    @POST("v1/api/video/chat_video_frames")
    b0_2<ApiResponse<TaskPollRequest>> chatVideoFrames(@Body VideoFramesRequest body, @HeaderMap Map<String, String> headers);

    /**
     * Returns a TaskResult like the remove-object calls. It sends an ImageRef body to a
     * caller-chosen URL instead of multipart parts.
     */
    @POST
    b0_2<ApiResponse<TaskResult>> postWithUrl(@Url String url, @Body ImageRef body, @HeaderMap Map<String, String> headers);
}
