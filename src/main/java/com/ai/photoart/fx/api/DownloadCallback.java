/*
 * Bridges an OkHttp asynchronous callback to an RxJava emitter. A successful response emits the
 * stored local path once and completes the stream. A transport failure or a non-2xx response ends
 * the stream with an error instead. Every outcome logs an analytics event before it touches the
 * emitter.
 */
package com.ai.photoart.fx.api;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;

import io.reactivex.ObservableEmitter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class DownloadCallback implements Callback {
    final PhotoEffectApi outer;
    final ObservableEmitter emitter;
    final String path;

    DownloadCallback(final PhotoEffectApi outer, final ObservableEmitter emitter, final String path) {
        this.outer = outer;
        this.emitter = emitter;
        this.path = path;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        emitter.onError(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // isSuccessful covers codes 200 to 299; the response body is never read here, so the
        // emitted value is the path given to the constructor.
        if (response.isSuccessful()) {
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
            emitter.onNext(path);
            emitter.onComplete();
        } else {
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
            // The HTTP reason phrase becomes the error message, and the stream ends without
            // emitting a path.
            emitter.onError(new Error(response.message()));
        }
    }
}
