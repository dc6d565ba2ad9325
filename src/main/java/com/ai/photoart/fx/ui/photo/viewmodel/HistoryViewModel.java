/*
 * Reads the whole history list once per loadHistory call on an io thread, then posts it to
 * LiveData on the main thread. A failed read posts an empty list instead of an error, so observers
 * only ever receive lists. Any running load is disposed before a new one starts and when the
 * ViewModel is cleared.
 */
package com.ai.photoart.fx.ui.photo.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.beans.GenerateHistoryModel;
import com.ai.photoart.fx.repository.GenerateHistoryRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/** The old generate history (Tb_Generate_History), newest first. */
public class HistoryViewModel extends ViewModel {

    private final MutableLiveData<List<GenerateHistoryModel>> historyList = new MutableLiveData<>();
    private Disposable disposable;

    public LiveData<List<GenerateHistoryModel>> getHistoryList() {
        return historyList;
    }

    public void loadHistory() {
        // Disposing first stops an older, slower load from overwriting a newer result.
        dispose();
        // fromCallable runs the query only at subscription, and subscribeOn places that on the io
        // scheduler.
        disposable = Single.fromCallable(() -> GenerateHistoryRepository.getInstance().getDatabase().aiPhotoTaskDao().getAllHistory())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(historyList::setValue, throwable -> historyList.setValue(new ArrayList<>()));
    }

    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Drops the reference even when the load had already finished.
        disposable = null;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        dispose();
    }
}
