/*
 * Exposes the credit history as paged data for the UI. loadData builds the repository's paging
 * stream on the io scheduler, caches it in the ViewModel's scope and pushes each PagingData into a
 * LiveData on the main thread. Only one subscription exists at a time, and it is dropped before
 * each reload and when the ViewModel is cleared.
 */
package com.ai.photoart.fx.ui.billing.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.PagingData;
import androidx.paging.rxjava2.PagingRx;

import com.ai.photoart.fx.db.entity.CreditHistory;
import com.ai.photoart.fx.repository.CreditHistoryRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CreditHistoryViewModel extends ViewModel {

    private static final int PAGE_SIZE = 20;
    private static final int REMOTE_PAGE_SIZE = 20;

    private final MutableLiveData<PagingData<CreditHistory>> pagingLiveData = new MutableLiveData<>();
    private Disposable pagingDisposable;

    public LiveData<PagingData<CreditHistory>> getPagingLiveData() {
        return pagingLiveData;
    }

    /**
     * Disposing first keeps a single stream feeding the LiveData, so a second call restarts paging
     * instead of adding another subscriber.
     */
    public void loadData() {
        cancelPaging();
        // cachedIn keeps the loaded pages in viewModelScope, so they outlive configuration changes
        // and are released with the ViewModel.
        pagingDisposable = PagingRx.cachedIn(
                        CreditHistoryRepository.getInstance()
                                .getCreditHistoryPaging(PAGE_SIZE, REMOTE_PAGE_SIZE)
                                .subscribeOn(Schedulers.io()), ViewModelKt.getViewModelScope(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pagingLiveData::setValue);
    }

    private void cancelPaging() {
        if (pagingDisposable != null && !pagingDisposable.isDisposed()) {
            pagingDisposable.dispose();
        }
        pagingDisposable = null;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Runs after super.onCleared so the subscription never outlives the ViewModel.
        cancelPaging();
    }
}
