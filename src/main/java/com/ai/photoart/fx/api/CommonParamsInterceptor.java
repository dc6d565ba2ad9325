/*
 * Rebuilds each outgoing request around a copy of its own URL and passes it down the OkHttp chain.
 */
package com.ai.photoart.fx.api;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {

    @Override
    @NonNull
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The URL builder gets no changes before build(), so the new request carries the same URL
        // as the old one.
        Request newRequest = request.newBuilder().url((request.url().newBuilder().build())).build();
        return chain.proceed(newRequest);
    }
}
