/*
 * Builds and holds one Retrofit instance: an OkHttpClient with 90-second timeouts and a
 * common-header interceptor, Gson and scalar converters, and an RxJava 2 call adapter. The base
 * URL is fixed when that instance is built. A built-in URL is first chosen from the user's
 * whitelist status and level, and a server setting taken from a system property or environment
 * variable then overrides it. The instance lives in a nested holder class, so nothing is built
 * until getInstance is first called.
 */
package com.ai.photoart.fx.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

    /**
     * Setting that points the app at another backend (the stand-in server, tests): the Java system
     * property {@value}, else the environment variable PHOTOART_SERVER, e.g. http://127.0.0.1:8080/.
     */
    public static final String SERVER_SETTING = "photoart.server";
    // a name that never resolves (RFC 2606): with no setting and a blank built-in address, calls fail as offline
    private static final String UNRESOLVABLE_BASE_URL = "http://backend.invalid/";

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

        // A user who is not whitelisted, or whose level is outside 1 to 3, gets the default URL.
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

    /**
     * The backend base URL: the server setting when given, else the built-in one.
     */
    @NonNull
    public static String applyServerSetting(@NonNull String builtInUrl) {
        // A given setting wins even over a non-empty built-in URL. Only when no setting is given
        // is an empty built-in URL replaced by the unresolvable host, which still gives Retrofit a
        // well-formed URL.
        String server = serverSetting();
        if (server == null) {
            return builtInUrl.isEmpty() ? UNRESOLVABLE_BASE_URL : builtInUrl;
        }
        return server;
    }

    /**
     * The server setting as a base URL ending in '/', or null when not set.
     */
    @Nullable
    public static String serverSetting() {
        // The system property takes precedence, and the environment variable is used only when the
        // property is absent. An empty value counts as unset. The trailing '/' is added because
        // Retrofit rejects a base URL whose path does not end in '/', so a value ending in /api
        // becomes /api/.
        String server = System.getProperty(SERVER_SETTING, System.getenv("PHOTOART_SERVER"));
        if (server == null || server.isEmpty()) {
            return null;
        }
        return server.endsWith("/") ? server : server + "/";
    }

    public static RetrofitProvider getInstance() {
        return Holder.instance;
    }

    @NonNull
    private static Interceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor(message -> {
            log(message);
        });
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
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
        builder.connectTimeout(90L, TimeUnit.SECONDS);
        builder.writeTimeout(90L, TimeUnit.SECONDS);
        builder.readTimeout(90L, TimeUnit.SECONDS);
        builder.addInterceptor(new CommonHeaderInterceptor());
        return builder.build();
    }

    @NonNull
    private static Retrofit createRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {
        // Retrofit asks converter factories in the order they were added, so Gson is consulted
        // before the scalars converter for every type.
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(applyServerSetting(selectBaseUrl()))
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
        /**
         * JVM class initialization runs this once, on the first access through getInstance, even
         * with concurrent callers. Whitelist status, level and the server setting are read at that
         * moment, and later changes don't alter the Retrofit it returns.
         */
        private static final RetrofitProvider instance = new RetrofitProvider(createRetrofit(createOkHttpClient(), createGson()));
    }
}
