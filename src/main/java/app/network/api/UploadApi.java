/*
 * Declares a single Retrofit POST endpoint that asks the server for signed upload URLs described
 * by an UploadPathRequest.
 */
package app.network.api;

import io.reactivex.Observable;

import app.api.model.ApiResponse;
import app.api.model.UploadPathRequest;
import app.api.model.UrlsResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UploadApi {
    @POST("v1/api/common/upload/sign-urls")
    Observable<ApiResponse<UrlsResponse>> requestUploadSignUrls(@Body UploadPathRequest body);
}
