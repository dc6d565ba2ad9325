/*
 * Declares two Retrofit endpoints: one requests signed upload URLs, and the other sends an
 * ImageGenerationRequest for a business type given in the path.
 */
package app.network.api;

import io.reactivex.Observable;

import app.api.model.ApiResponse;
import app.api.model.ImageGenerationRequest;
import app.api.model.PlayRecord;
import app.api.model.UploadPathRequest;
import app.api.model.UrlsResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IdentifierApi {
    @POST("v1/api/identifier/upload/signed-urls")
    Observable<ApiResponse<UrlsResponse>> requestSignedUrls(@Body UploadPathRequest body);

    /**
     * encoded = true puts businessType into the path as-is, so the caller must percent-encode it,
     * and a value that contains a slash adds a path segment.
     */
    @POST("v1/api/identifier/play/{business_type}")
    Observable<ApiResponse<PlayRecord>> playIdentifier(
            @Path(value = "business_type", encoded = true) String businessType,
            @Body ImageGenerationRequest body);

}
