/*
 * Declares two Retrofit GET endpoints. One lists styles for a business type, filtered by language,
 * country, platform and two further query values. The other fetches the global config for an app
 * id and version.
 */
package app.network.api;

import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.OriginStyle;

import io.reactivex.Observable;

import java.util.List;

import app.api.model.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StyleApi {
    /**
     * Every path and query value here is marked encoded, so it goes into the URL unescaped. The
     * caller must escape spaces or reserved characters, and Retrofit leaves out any query value
     * that is null.
     */
    @GET("styles/{business_type}")
    Observable<ApiResponse<List<OriginStyle>>> fetchStyles(
            @Path(value = "business_type", encoded = true) String businessType,
            @Query(value = "lang", encoded = true) String language,
            @Query(value = "country", encoded = true) String country,
            @Query(value = "platform", encoded = true) String platform,
            @Query(value = "diylab_filter", encoded = true) String diylabFilter,
            @Query(value = "scale_level", encoded = true) String scaleLevel
    );

    @GET("get_config/{app_id}/{app_version}")
    Observable<ApiResponse<GlobalConfig>> fetchGlobalConfig(
            @Path(value = "app_id", encoded = true) String appId,
            @Path(value = "app_version", encoded = true) String appVersion,
            @Query(value = "lang", encoded = true) String lang,
            @Query(value = "country", encoded = true) String country
    );
}
