package com.ai.photoart.fx.network;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.UserPrefs;
import com.ai.photoart.fx.network.interceptor.CommonHeaderInterceptor;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitProvider {
    private static final String defaultBaseUrl = StringDecoder.decode("", "");
    private static final String primaryBaseUrl = StringDecoder.decode("", "");
    private static final String secondaryBaseUrl = StringDecoder.decode("", "");
    private static final String tertiaryBaseUrl = StringDecoder.decode("", "");

    @NonNull
    private final Retrofit retrofit;

    public RetrofitProvider(@NonNull Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * Whitelisted users may be routed to an alternative base URL by level.
     */
    @NonNull
    private static String selectBaseUrl() {

        if (!UserPrefs.isWhitelisted()) {
            return defaultBaseUrl;
        }

        int level = UserPrefs.getLevel(App.context());
        switch (level) {
            case 1:
                return primaryBaseUrl;
            case 2:
                return secondaryBaseUrl;
            case 3:
                return tertiaryBaseUrl;
        }

        return defaultBaseUrl;
    }

    public static RetrofitProvider getInstance() {
        return Holder.instance;
    }

    @NonNull
    private static Interceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor(message -> {
            log(message);
        });
        logger.d(HttpLoggingInterceptor.Level.BODY);
        return logger;
    }


    private static void log(String message) {
    }

    @NonNull
    private static Gson createGson() {
        return new Gson();
    }

    @NonNull
    private static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.k(90L, TimeUnit.SECONDS);
        builder.j0(90L, TimeUnit.SECONDS);
        builder.R0(90L, TimeUnit.SECONDS);
        builder.c(new CommonHeaderInterceptor());
        return builder.build();
    }

    @NonNull
    private static Retrofit createRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(selectBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @NonNull
    public Retrofit getRetrofit() {
        return retrofit;
    }


    private static class Holder {
        private static final RetrofitProvider instance = new RetrofitProvider(createRetrofit(createOkHttpClient(), createGson()));
    }
}
