/*
 * A process-wide holder that hands out fresh OkHttp builders preset with 60-second connect, read
 * and write timeouts and an AuthHeaderInterceptor.
 */
package com.quametix.common.http;

import com.quametix.common.http.interceptor.AuthHeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the OkHttp client setup shared by the common Retrofit: timeouts and the auth headers.
 */
public class HttpClientProvider {
    private static volatile HttpClientProvider instance;

    private HttpClientProvider() {
    }

    /**
     * Double-checked locking. The volatile field makes sure other threads see a fully built
     * instance.
     */
    public static HttpClientProvider getInstance() {
        if (instance == null) {
            synchronized (HttpClientProvider.class) {
                if (instance == null) {
                    instance = new HttpClientProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new builder on each call, so a caller's extra settings never reach other callers.
     */
    public OkHttpClient.Builder getClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(new AuthHeaderInterceptor());
    }
}
