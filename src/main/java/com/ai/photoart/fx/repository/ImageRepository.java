/*
 * Sends a list of image URLs and a language to IdentifierApi under a business type and returns the
 * PlayRecord as an Observable, through a single lazily created instance.
 */
package com.ai.photoart.fx.repository;

import androidx.annotation.NonNull;

import app.api.model.ImageGenerationRequest;
import app.api.model.PlayRecord;
import app.network.api.IdentifierApi;

import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.network.RetryLoginTransformers;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Retrofit;

public class ImageRepository {
    private static class InstanceHolder {
        private static final ImageRepository INSTANCE = new ImageRepository(RetrofitProvider.getInstance().getRetrofit());

    }

    public static ImageRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @NonNull
    private final IdentifierApi api;

    /**
     * Submits image URLs for the given business type.
     */
    public Observable<PlayRecord> submitImages(String businessType, List<String> imageUrls, String lang) {
        // The two trailing request flags are always false here; only the URLs and the language
        // change per call.
        ImageGenerationRequest request = new ImageGenerationRequest(
                imageUrls,
                lang,
                false,
                false
        );
        // Applies retryAndLogin(true, true) with no passAll transformer afterwards.
        return api.playIdentifier(businessType, request)
                .compose(RetryLoginTransformers.retryAndLogin(true, true));
    }

    private ImageRepository(@NonNull Retrofit retrofit) {
        this.api = retrofit.create(IdentifierApi.class);
    }
}
