/*
 * Submits feedback in two chained steps. First the attachments are uploaded, and the URLs that
 * come back go into the submit request with the issue type code, description, email and optional
 * task id. The outcome reaches submitResult on the main thread as either a success or a failure.
 */
package com.ai.photoart.fx.ui.setting.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.model.ApiResult;
import com.ai.photoart.fx.model.IssueType;
import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.repository.FileUploadRepository;

import java.util.List;

import app.api.model.FeedbackMessage;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sends a feedback report: uploads the attached files, then submits the report with their URLs.
 */
public class FeedbackViewModel extends ViewModel {

    /**
     * Holds only the latest outcome; an observer that attaches later still receives it.
     */
    private final MutableLiveData<ApiResult<FeedbackMessage>> submitResult = new MutableLiveData<>();
    /**
     * Each submit adds its own subscription here and earlier ones are not cancelled, so two taps
     * run two submissions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LiveData<ApiResult<FeedbackMessage>> getSubmitResult() {
        return submitResult;
    }

    public void submitFeedback(@NonNull IssueType issueType,
                               @NonNull String description,
                               @NonNull String email,
                               @Nullable String taskId,
                               @Nullable List<String> attachments) {
        disposables.add(FileUploadRepository.getInstance()
                .uploadFiles(attachments, UploadFileType.DEFAULT)
                .flatMap(urls -> BillingRepository.getInstance()
                        .submitFeedback(issueType.getType(), description, email, taskId, urls))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> submitResult.setValue(ApiResult.success(message)),
                        throwable -> submitResult.setValue(ApiResult.failure(ErrorCode.UNKNOWN))));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops any running upload or submit, so no result is posted after the model is gone.
        disposables.dispose();
    }
}
