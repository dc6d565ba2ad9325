/*
 * Lazily created singleton holding one Retrofit.Builder set up with an RxJava2 call adapter plus
 * scalar and Gson converters. It produces Retrofit instances for the configured base URL or a
 * caller-supplied one. Each create call reuses that same builder and the client builder taken from
 * HttpClientProvider.
 */
package com.quametix.common.http;

import config.AppConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitProvider {
    private static RetrofitProvider instance = null;
    private OkHttpClient.Builder okHttpClient;

    private Retrofit.Builder retrofitBuilder;


    private RetrofitProvider() {
        okHttpClient = HttpClientProvider.getInstance().getClientBuilder();

        // Scalars is registered before Gson, so String and primitive bodies are handled as plain
        // text and only other types reach Gson.
        retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.build());
    }

    public static RetrofitProvider getInstance() {
        if (instance == null) {
            synchronized (RetrofitProvider.class) {
                if (instance == null) {
                    instance = new RetrofitProvider();
                }
            }
        }
        return instance;
    }

    /**
     * 创建业务 Retrofit
     */
    public Retrofit createRetrofit() {
        // The shared builder is mutated, so this base URL stays set on it until the next create
        // call. A new OkHttpClient is built from the client builder on every call.
        return retrofitBuilder
                .baseUrl(AppConfig.getBaseUrl())
                .client(okHttpClient.build())
                .build();
    }

    public Retrofit createRetrofitWithUrl(String baseUrl) {
        return retrofitBuilder
                .baseUrl(baseUrl)
                .client(okHttpClient.build())
                .build();
    }

}
