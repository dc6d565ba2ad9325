/*
 * Declares Retrofit endpoints for AI generation, and each one returns an RxJava Observable that
 * emits the server's ApiResponse wrapper. Several methods take their target through @Url at call
 * time, so one interface can reach many generation endpoints. Most submissions send per-call
 * headers and get TaskPollRequest data back, not a finished result. Fixed paths have no leading
 * slash, so Retrofit resolves them against the base URL's path.
 */
package app.network.api;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import app.api.model.ApiResponse;
import app.api.model.CreateTaskRequest;
import app.api.model.CreditBalance;
import app.api.model.FaceDetectResult;
import app.api.model.GenerationRequest;
import app.api.model.ImageIdPair;
import app.api.model.ImageIdRequest;
import app.api.model.KeywordRequest;
import app.api.model.PromptRequest;
import app.api.model.PromptsRequest;
import app.api.model.StyleSwapRequest;
import app.api.model.TaskPollRequest;
import app.api.model.TaskResult;
import app.api.model.VideoRequest;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AiApi {
    // POST to a dynamic URL
    @POST
    Observable<ApiResponse<TaskPollRequest>> postToUrl(
            @Url String url,
            @Body GenerationRequest body,
            @HeaderMap Map<String, String> headers
    );

    /**
     * Takes no per-call header map, unlike the dynamic-URL submissions, and returns PromptsRequest
     * data.
     */
    @POST("v1/api/mask/prompt")
    Observable<ApiResponse<PromptsRequest>> generatePrompt(@Body PromptRequest body);

    // POST a raw map body to a dynamic URL
    @POST
    Observable<ApiResponse<TaskPollRequest>> submitMapToUrl(
            @Url String url,
            @Body Map<String, Object> body,
            @HeaderMap Map<String, String> headers
    );

    // Same as above, but the response data is a TaskResult
    @POST
    Observable<ApiResponse<TaskResult>> submitMapToUrlForResult(
            @Url String url,
            @Body Map<String, Object> body,
            @HeaderMap Map<String, String> headers
    );

    /**
     * Has the same dynamic-URL shape as postToUrl, but the body is a StyleSwapRequest.
     */
    @POST
    Observable<ApiResponse<TaskPollRequest>> postRequestToUrl(
            @Url String url,
            @Body StyleSwapRequest body,
            @HeaderMap Map<String, String> headers
    );

    /**
     * The credit balance is read with a POST whose body is a CreateTaskRequest, not with a GET.
     */
    @POST("v1/api/common/total_credits")
    Observable<ApiResponse<CreditBalance>> getTotalCredits(@Body CreateTaskRequest body);

    /**
     * The data payload is a plain list of strings rather than a model object.
     */
    @POST("v1/api/chat/prompt_assistant")
    Observable<ApiResponse<List<String>>> assistPrompt(@Body KeywordRequest body);

    /**
     * Fixed-path counterpart to the dynamic-URL submissions, sending an ImageIdPair with per-call
     * headers.
     */
    @POST("v1/api/custom_img/custom_swap")
    Observable<ApiResponse<TaskPollRequest>> customSwap(@Body ImageIdPair body, @HeaderMap Map<String, String> headers);

    // POST to a dynamic URL
    @POST
    Observable<ApiResponse<TaskPollRequest>> postGenToUrl(
            @Url String url,
            @Body VideoRequest body,
            @HeaderMap Map<String, String> headers
    );

    /**
     * The response carries FaceDetectResult data directly, not a TaskPollRequest, and no headers
     * are passed.
     */
    @POST("v1/api/common/face_analysis")
    Observable<ApiResponse<FaceDetectResult>> analyzeFace(@Body ImageIdRequest body);
}
