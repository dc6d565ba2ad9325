/*
 * Keeps one paged task list and one new-task flag per CategoryType, using the repository from
 * UnreadTaskViewModel. Each category lazily gets its own pair of LiveData objects, created on
 * first request and then reused, so observers and producers share the same object whatever the
 * call order. loadPaging and checkNewTask each keep at most one subscription per category in their
 * own map, replacing the previous one, and onCleared disposes all of them. The loading flag is set
 * true only by a positive check and set false only by resetLoading.
 */
package com.ai.photoart.fx.ui.task.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.PagingData;
import androidx.paging.rxjava2.PagingRx;

import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.model.CategoryType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class TaskHistoryViewModel extends UnreadTaskViewModel {

    private static final String decodedText = StringDecoder.decode("", "");

    @NonNull
    private final Map<CategoryType, MutableLiveData<PagingData<AiPhotoTask>>> pagingDataMap;
    @NonNull
    private final Map<CategoryType, MutableLiveData<Boolean>> loadingStateMap;
    /**
     * Hold each category's live subscription; entries are removed when cancelled, so
     * isPagingActive then reports false.
     */
    @NonNull
    private final Map<CategoryType, Disposable> pagingDisposables;
    @NonNull
    private final Map<CategoryType, Disposable> checkDisposables;

    public TaskHistoryViewModel() {
        super();
        pagingDataMap = new HashMap<>();
        loadingStateMap = new HashMap<>();
        pagingDisposables = new HashMap<>();
        checkDisposables = new HashMap<>();
    }

    private static MutableLiveData<PagingData<AiPhotoTask>> createPagingLiveData(CategoryType type) {
        return new MutableLiveData<>();
    }

    private static MutableLiveData<Boolean> createLoadingLiveData(CategoryType type) {
        return new MutableLiveData<>();
    }

    /**
     * Runs on the io thread. Compares the task from findFirstTask with the one from
     * findFirstTaskByCategory: if the first is missing there is nothing new; if only the second is
     * missing, or their task ids differ, a new task is reported. Example: ids A and A give false,
     * A and B give true.
     */
    private Boolean checkHasNewTask(CategoryType categoryType) throws Exception {
        Optional<AiPhotoTask> newoptional = getRepository().findFirstTask(categoryType);
        if (!newoptional.isPresent()) {
            return Boolean.FALSE;
        }
        Optional<AiPhotoTask> oldOptional = getRepository().findFirstTaskByCategory(categoryType);
        if (!oldOptional.isPresent()) {
            return Boolean.TRUE;
        } else if (!Objects.equals(oldOptional.get().getTaskId(), newoptional.get().getTaskId())) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * Only a true result is published; a false one leaves an earlier true in place until
     * resetLoading.
     */
    private void onCheckResult(CategoryType categoryType, Boolean result) throws Exception {
        if (result) {
            getLoadingLiveData(categoryType).setValue(true);
        }
    }

    private void onPagingData(CategoryType categoryType, PagingData<AiPhotoTask> pagingData) throws Exception {
        getPagingLiveData(categoryType).setValue(pagingData);
    }

    @NonNull
    private MutableLiveData<PagingData<AiPhotoTask>> getPagingLiveData(@NonNull CategoryType type) {
        // computeIfAbsent creates the LiveData once per category, so getPagingData can be observed
        // before loadPaging runs and still receive its data later.
        return pagingDataMap.computeIfAbsent(type, pagingTaskType -> createPagingLiveData(pagingTaskType));
    }

    @NonNull
    private MutableLiveData<Boolean> getLoadingLiveData(@NonNull CategoryType type) {
        return loadingStateMap.computeIfAbsent(type, pagingTaskType -> createLoadingLiveData(pagingTaskType));
    }

    public void cancelAllChecks() {
        for (Disposable disposable : checkDisposables.values()) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        // Clearing the map after disposal lets new checks start without stale entries.
        checkDisposables.clear();
    }

    public void cancelCheck(@NonNull CategoryType type) {
        Disposable disposable = checkDisposables.get(type);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        checkDisposables.remove(type);
    }

    public void cancelAllPaging() {
        for (Disposable disposable : pagingDisposables.values()) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        pagingDisposables.clear();
    }

    public void cancelPaging(@NonNull CategoryType type) {
        Disposable disposable = pagingDisposables.get(type);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        pagingDisposables.remove(type);
    }

    @NonNull
    public LiveData<PagingData<AiPhotoTask>> getPagingData(@NonNull CategoryType type) {
        return getPagingLiveData(type);
    }

    @NonNull
    public LiveData<Boolean> getLoadingState(@NonNull CategoryType type) {
        return getLoadingLiveData(type);
    }

    /**
     * True from loadPaging until that category is cancelled or its stream terminates.
     */
    public boolean isPagingActive(@NonNull CategoryType type) {
        Disposable disposable = pagingDisposables.get(type);
        return disposable != null && !disposable.isDisposed();
    }

    public void resetLoading(@NonNull CategoryType type) {
        getLoadingLiveData(type).setValue(false);
    }

    public void checkNewTask(@NonNull CategoryType categoryType) {
        // Cancelling first keeps a single pending check per category.
        cancelCheck(categoryType);
        Disposable disposable = Observable.fromCallable(() -> checkHasNewTask(categoryType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onCheckResult(categoryType, result));
        checkDisposables.put(categoryType, disposable);
    }

    public void loadPaging(@NonNull CategoryType categoryType) {
        cancelPaging(categoryType);
        // cachedIn keeps the loaded pages in the ViewModel's scope, so a new collector reuses them
        // instead of reloading; pages are produced on the io scheduler and delivered on the main
        // thread, and 20 and 100 are passed unchanged to pagedTasks.
        Disposable disposable = PagingRx.cachedIn(
                        getRepository().pagedTasks(categoryType,
                                        20,
                                        100)
                                .subscribeOn(Schedulers.io()), ViewModelKt.getViewModelScope(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pagingData -> onPagingData(categoryType, pagingData));
        pagingDisposables.put(categoryType, disposable);
    }

    @Override
    protected void onCleared() {
        // Stops every per-category stream and check, so none sets LiveData after the ViewModel is
        // cleared.
        super.onCleared();
        cancelAllPaging();
        cancelAllChecks();
    }
}
