/*
 * Declares Retrofit endpoints for materials: cursor-paged listing, deletion by AssetKey,
 * registration, and status lookup by asset id.
 */
package app.network.api;

import io.reactivex.Observable;

import app.api.model.ApiResponse;

import app.asset.AssetId;
import app.asset.AssetInfo;
import app.asset.AssetKey;
import app.asset.AssetPage;
import app.asset.MaterialRegisterRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MaterialApi {
    /**
     * All four values are sent as query parameters. Retrofit leaves out any String value that is
     * null, so a null cursor sends no cursor parameter.
     */
    @GET("v1/api/seegen/material/list")
    Observable<ApiResponse<AssetPage>> listMaterials(@Query("type") String assetType, @Query("status") String assetStatus, @Query("limit") int limit, @Query("cursor") String cursor);

    @POST("v1/api/seegen/material/delete")
    Observable<ApiResponse<AssetId>> deleteMaterial(@Body AssetKey body);

    @POST("v1/api/seegen/material/register")
    Observable<ApiResponse<AssetInfo>> registerMaterial(@Body MaterialRegisterRequest body);

    /**
     * Uses a GET with asset_id as an int query, so an id must fit in 32 bits.
     */
    @GET("v1/api/seegen/material/status")
    Observable<ApiResponse<AssetInfo>> getMaterialStatus(@Query("asset_id") int assetId);
}
