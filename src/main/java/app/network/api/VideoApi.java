/*
 * Declares Retrofit endpoints for video work: signing a URL, and face-swap and detection
 * submissions that send per-call headers and return TaskPollRequest data.
 */
package app.network.api;

import io.reactivex.Observable;

import java.util.Map;

import app.api.model.ApiResponse;
import app.api.model.BodyTemplateRequest;
import app.api.model.FormatParams;
import app.api.model.ImageDetectTask;
import app.api.model.SignedBodyTemplate;
import app.api.model.TaskPollRequest;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface VideoApi {
    /**
     * Sends FormatParams and gets a SignedBodyTemplate back. Unlike the other two calls, it takes
     * no headers.
     */
    @POST("v1/api/video/sign_url")
    Observable<ApiResponse<SignedBodyTemplate>> signUrl(@Body FormatParams body);

    @POST("v1/api/video/faceswap")
    Observable<ApiResponse<TaskPollRequest>> faceSwap(@Body ImageDetectTask body, @HeaderMap Map<String, String> headers);

    @POST("v1/api/video/detect")
    Observable<ApiResponse<TaskPollRequest>> detectVideo(@Body BodyTemplateRequest body, @HeaderMap Map<String, String> headers);
}
