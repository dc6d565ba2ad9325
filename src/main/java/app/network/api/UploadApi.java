package app.network.api;

import io.reactivex.b0_2;

import app.api.model.ApiResponse;
import app.api.model.UploadPathRequest;
import app.api.model.UrlsResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UploadApi {
    /**
     * A different path from the identifier signed-urls call, though both use the same request and
     * response types.
     */
    @POST("v1/api/common/upload/sign-urls")
    b0_2<ApiResponse<UrlsResponse>> requestUploadSignUrls(@Body UploadPathRequest body);
}
