/*
 * Receives the outcome of downloading a generated image to resultPath and reports it to the view
 * model under the gender that request was made for.
 */
package com.ai.photoart.fx.ui.baby.viewmodel;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ResultDownloadCallback implements Callback {

    final BabyPredictionViewModel viewModel;

    final String gender;
    final String resultPath;

    ResultDownloadCallback(final BabyPredictionViewModel viewModel, final String gender, final String resultPath) {
        this.viewModel = viewModel;
        this.gender = gender;
        this.resultPath = resultPath;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Network or I/O failures have no HTTP status, so they post -1.
        viewModel.postError(gender, -1);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // Success here means only an HTTP 2xx status; this method does not read the body. Any
        // other status is posted as the error code, for example 404.
        if (response.isSuccessful()) {
            viewModel.postResult(gender, resultPath);
        } else {
            viewModel.postError(gender, response.code());
        }
    }
}
