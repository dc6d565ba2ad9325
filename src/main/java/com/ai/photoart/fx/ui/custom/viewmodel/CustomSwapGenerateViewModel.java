/*
 * Loads one CustomGenerateRecord by key from the shared repository and hands it to observers
 * through LiveData on the main thread. A failed load publishes null, so observers must read null
 * as failure. Each generate call first configures the shared helper's delay, then disposes any
 * earlier subscription, so an older request can no longer publish over a newer one. onCleared
 * disposes whatever is still pending when the ViewModel ends.
 */
package com.ai.photoart.fx.ui.custom.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.quametix.common.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CustomSwapGenerateViewModel extends ViewModel {

    private static final String logTag = StringDecoder.decode("", "");

    private final CustomRecordRepository repository;
    private final MutableLiveData<CustomGenerateRecord> recordLiveData = new MutableLiveData<>();
    /**
     * Handle of the one request in flight; null when none is running.
     */
    private Disposable disposable;


    public CustomSwapGenerateViewModel() {
        this.repository = CustomRecordRepository.getInstance();
    }

    private void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Reset after disposing so the next check starts from "no request".
        disposable = null;
    }

    private void onGenerateSuccess(CustomGenerateRecord record) throws Exception {
        LogUtils.debug(logTag, StringDecoder.decode("", "") + record);

        recordLiveData.setValue(record);
    }

    private void onGenerateError(Throwable throwable) throws Exception {
        LogUtils.debug(logTag, StringDecoder.decode("", "") + throwable);

        recordLiveData.setValue(null);
    }

    public MutableLiveData<CustomGenerateRecord> getRecordLiveData() {
        return recordLiveData;
    }

    public void generate(String key) {
        CustomViewModelHelper.getInstance().setDelay(1L, 5L, TimeUnit.SECONDS);

        disposeSubscription();

        disposable = repository.fetchRecord(key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGenerateSuccess, this::onGenerateError);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        disposeSubscription();
    }

}
