/*
 * Subscribes to the repository's record stream and mirrors each emission into LiveData on the main
 * thread. The subscription stays open until loadRecords is called again or the ViewModel is
 * cleared, so every further emission reaches observers. An error posts an empty list and ends the
 * subscription, so loadRecords must be called again to receive records.
 */
package com.ai.photoart.fx.ui.photo.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.repository.CustomRecordRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/** The old face swap records (Tb_Custom_Generate), newest first, as they change. */
public class RecordViewModel extends ViewModel {

    private final MutableLiveData<List<CustomGenerateRecord>> recordList = new MutableLiveData<>();
    private Disposable disposable;

    public LiveData<List<CustomGenerateRecord>> getRecordList() {
        return recordList;
    }

    public void loadRecords() {
        // Dropping the old subscription first means only one stream feeds recordList at a time.
        dispose();
        // subscribeOn moves the subscription, and the upstream work it starts, onto the io
        // scheduler.
        disposable = CustomRecordRepository.getInstance().observeRecords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recordList::setValue, throwable -> recordList.setValue(new ArrayList<>()));
    }

    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        dispose();
    }
}
