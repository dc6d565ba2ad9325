/*
 * Three VideoApi requests wrapped as Observables, each composed with RetryLoginTransformers. The
 * first two also send the analytics client id.
 */
package com.ai.photoart.fx.repository;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.network.RetryLoginTransformers;

import analytics.AnalyticsManager;

import app.network.api.VideoApi;
import app.api.model.BodyTemplateRequest;
import app.api.model.FormatParams;
import app.api.model.ImageDetectTask;
import app.api.model.SignedBodyTemplate;
import app.api.model.TaskPollRequest;

import retrofit2.Retrofit;

public class TemplateRepository {

    @NonNull
    private final VideoApi api;

    private static class InstanceHolder {
        private static final TemplateRepository instance = new TemplateRepository(RetrofitProvider.getInstance().getRetrofit());
    }

    public static TemplateRepository getInstance() {
        return InstanceHolder.instance;
    }

    private TemplateRepository(@NonNull Retrofit retrofit) {
        this.api = retrofit.create(VideoApi.class);
    }

    public io.reactivex.Observable<TaskPollRequest> fetchBodyTemplate(String bodyTemplateId) {
        // Sends the id inside a BodyTemplateRequest along with the analytics client id.
        return api.detectVideo(new BodyTemplateRequest(bodyTemplateId), AnalyticsManager.getInstance().getClientId())
                .compose(RetryLoginTransformers.retryAndLogin(true,false));
    }

    public io.reactivex.Observable<TaskPollRequest> fetchDetectResult(String imageId, String detectTaskId) {
        // Besides retry and login, this stream also passes through passAll, as redeemCode does in
        // the billing repository.
        return api.faceSwap(new ImageDetectTask(imageId, detectTaskId), AnalyticsManager.getInstance().getClientId())
                .compose(RetryLoginTransformers.retryAndLogin(true,true))
                .compose(RetryLoginTransformers.passAll());
    }

    public io.reactivex.Observable<SignedBodyTemplate> fetchFormatConfig(String format) {
        // The format string is wrapped in FormatParams, and unlike the other two calls no client
        // id is sent.
        return api.signUrl(new FormatParams(format))
                .compose(RetryLoginTransformers.retryAndLogin(true,true));
    }
}
