/*
 * Retrofit endpoints that return RxJava Observables of raw String responses: a POST upload with no
 * parameters, and a GET that applies a combo effect.
 */
package com.ai.photoart.fx.api;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface EffectApi {

    @POST("/upload")
    Observable<Response<String>> upload();

    /**
     * The three values go out as query parameters named docId, images[] and _csrf.
     */
    @GET("/effect/apply-combo")
    Observable<Response<String>> applyCombo(
            @Query("docId") String docId,
            @Query("images[]") String urlencodedString,
            @Query("_csrf") String _csrf
    );
}
