/*
 * Builds one shared Retrofit instance on first use and hands it out through getInstance. The base
 * URL is picked once, when the instance is built. By default the default URL is used; a
 * whitelisted user's saved mode can select one of two other URLs. That URL then passes through
 * RetrofitProvider.applyServerSetting before Retrofit gets it. The client adds a connection pool,
 * a Gson converter and a scalars converter, and an RxJava 2 call adapter so service methods can
 * return reactive types.
 */
package com.ai.photoart.fx.network;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.UserPrefs;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    /**
     * Up to this many idle connections are kept alive, each for five minutes, by the pool built in
     * createOkHttpClient.
     */
    public static final int MAX_IDLE_CONNECTIONS = 10;

    private static final String DEFAULT_BASE_URL = StringDecoder.decode("", "");

    private static final String FIRST_BASE_URL = StringDecoder.decode("", "");

    private static final String SECOND_BASE_URL = StringDecoder.decode("", "");

    @NonNull
    private final Retrofit retrofit;

    /**
     * Public so a caller can wrap its own Retrofit instead of the shared one that getInstance
     * returns.
     */
    public ApiClient(@NonNull Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * Singleton holder
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialised only when getInstance first reads INSTANCE. JVM class
         * initialisation then runs buildRetrofit exactly once, even under concurrent callers.
         */
        private static final ApiClient INSTANCE = new ApiClient(buildRetrofit(createOkHttpClient(), createGson()));
    }

    /**
     * Get singleton instance
     *
     * @return ApiClient instance
     */
    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @NonNull
    private static String getBaseUrl() {
        // Read only while the singleton is being built, so later changes to the whitelist or mode
        // have no effect on the existing instance.
        if (UserPrefs.isWhitelisted()) {
            int mode = UserPrefs.getMode(App.context());
            // Mode 1 selects the first URL and mode 2 the second; any other value falls back to
            // the default URL.
            switch (mode) {
                case 1:
                    return FIRST_BASE_URL;
                case 2:
                    return SECOND_BASE_URL;
                default:
                    return DEFAULT_BASE_URL;
            }
        }

        return DEFAULT_BASE_URL;
    }

    @NonNull
    private static Interceptor createLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> {
            logMessage(message);
        });
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return interceptor;
    }

    private static void logMessage(String message) {
    }

    @NonNull
    private static Gson createGson() {
        return new Gson();
    }

    @NonNull
    private static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Idle connections above ten are evicted, and so is any connection idle for longer than
        // five minutes.
        builder.connectionPool(new ConnectionPool(MAX_IDLE_CONNECTIONS, 5, TimeUnit.MINUTES));
        return builder.build();
    }

    @NonNull
    private static Retrofit buildRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {
        // Retrofit's baseUrl rejects a URL whose path does not end in '/', so applyServerSetting
        // must return a value in that form or the singleton cannot be created.
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(RetrofitProvider.applyServerSetting(getBaseUrl()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @NonNull
    public Retrofit getRetrofit() {
        return retrofit;
    }
}
