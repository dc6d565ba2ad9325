/*
 * Holds the state of an asset library screen, keyed by asset type: a stream of paged entities, a
 * loading flag, and a one-shot result from a per-entity count request. Pages come from
 * AssetRepository on an io thread, are cached in the view model's scope, and are delivered on the
 * main thread into LiveData. That LiveData is created lazily, so a screen may observe a type
 * before loadPaging is called for it. Each type keeps at most one paging subscription, a new count
 * request cancels the one before, and all subscriptions are disposed in onCleared.
 */
package com.ai.photoart.fx.asset.ui.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.PagingData;
import androidx.paging.rxjava2.PagingRx;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.asset.model.AssetPickerResult;
import com.ai.photoart.fx.asset.repository.AssetRepository;
import com.quametix.common.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import status.AssetStatusMapper;

public class AssetLibraryViewModel extends AndroidViewModel {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Pages hold 20 entities, and the next page is requested once the list comes within 20 items
     * of the end of the loaded data.
     */
    private static final int PAGE_SIZE = 20;
    private static final int PREFETCH_DISTANCE = 20;

    @NonNull
    private final AssetRepository repository;

    /**
     * Holds one paging LiveData per type. Entries are kept after cancelPaging, so observers stay
     * attached and keep the last PagingData.
     */
    @NonNull
    private final Map<String, MutableLiveData<PagingData<AssetEntity>>> pagingLiveDataMap =
            new HashMap<>();
    /**
     * Driven only by startLoading and stopLoading. loadingStateMap, unlike this map, receives the
     * results of loadCount.
     */
    @NonNull
    private final Map<String, MutableLiveData<Boolean>> loadingLiveDataMap =
            new HashMap<>();
    @NonNull
    private final Map<String, Disposable> pagingDisposableMap =
            new HashMap<>();
    @NonNull
    private final Map<String, MutableLiveData<Boolean>> loadingStateMap =
            new HashMap<>();
    @Nullable
    private Disposable countDisposable;

    public AssetLibraryViewModel(@NonNull Application application) {
        this(application, AssetRepository.getInstance());
    }

    @VisibleForTesting
    public AssetLibraryViewModel(@NonNull Application application,
                             @NonNull AssetRepository repository) {
        super(application);
        this.repository = repository;
    }

    @NonNull
    public LiveData<PagingData<AssetEntity>> getPagingData(@NonNull String assetType) {
        return getPagingLiveData(assetType);
    }

    @NonNull
    public LiveData<Boolean> getLoading(@NonNull String assetType) {
        return getLoadingLiveData(assetType);
    }

    @NonNull
    public LiveData<Boolean> getLoadingState(@NonNull String assetType) {
        return getLoadingStateLiveData(assetType);
    }

    /**
     * Only the latest request reports: disposing the previous one drops its result, even when it
     * was for another asset type. The outcome goes to the loading-state LiveData of this entity's
     * type. It is true when the repository returns a count above 0, and false for 0, null or an
     * error.
     */
    public void loadCount(@NonNull AssetEntity entity) {
        String assetType = entity.readAssetType();
        if (countDisposable != null && !countDisposable.isDisposed()) {
            countDisposable.dispose();
        }
        countDisposable = repository.requestAssetId(entity.readAssetId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        count -> onCountLoaded(assetType, count),
                        error -> onCountError(assetType, error)
                );
    }

    public void loadPaging(@NonNull String assetType) {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + assetType);
        // Disposing any earlier subscription first keeps one live stream per type, so calling this
        // twice does not deliver pages twice.
        cancelPaging(assetType);
        // cachedIn keeps the loaded pages in the view model's scope, so a later collector of the
        // same PagingData does not reload them. The cache ends when the view model is cleared.
        Disposable disposable = PagingRx
                .cachedIn(repository.getPagingData(assetType, PAGE_SIZE, PREFETCH_DISTANCE)
                        .subscribeOn(Schedulers.io()), ViewModelKt.getViewModelScope(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        pagingData -> onPagingData(assetType, pagingData),
                        error -> onPagingError(assetType, error)
                );
        pagingDisposableMap.put(assetType, disposable);
    }

    /**
     * Removing the entry makes isPagingActive report false afterwards, while the LiveData for the
     * type keeps its last value.
     */
    public void cancelPaging(@NonNull String assetType) {
        Disposable disposable = pagingDisposableMap.remove(assetType);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void cancelAllPaging() {
        for (Disposable disposable : pagingDisposableMap.values()) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        // Only the subscriptions are released; the LiveData maps are kept.
        pagingDisposableMap.clear();
    }

    public boolean isPagingActive(@NonNull String assetType) {
        Disposable disposable = pagingDisposableMap.get(assetType);
        return disposable != null && !disposable.isDisposed();
    }

    @Nullable
    public AssetPickerResult toPickerResult(@NonNull AssetEntity entity,
                                            @NonNull Set<String> assetTypes) {
        // An entity becomes a picker result only if its status matches the approved key, its type
        // is in assetTypes, and it has a non-empty remote URL. Any failed check returns null.
        if (!AppSettings.key(StringDecoder.decode("", ""), AssetStatusMapper.APPROVED).equals(entity.readStatus())) {
            return null;
        }
        if (!assetTypes.contains(entity.readAssetType())) {
            return null;
        }
        if (TextUtils.isEmpty(entity.readRemoteUrl())) {
            return null;
        }
        // A duration of 0 or less becomes null, so 1500 ms passes through as 1500 and 0 is
        // reported as no duration.
        Long durationMs = entity.readDurationMs() > 0
                ? entity.readDurationMs()
                : null;
        return new AssetPickerResult(
                entity.readAssetId(),
                entity.readVolcAssetId(),
                entity.readAssetType(),
                entity.readRemoteUrl(),
                entity.readThumbnailUrl(),
                durationMs,
                entity.readFileSizeBytes(),
                entity.readWidth(),
                entity.readHeight(),
                entity.readMimeType()
        );
    }

    public void startLoading(@NonNull String assetType) {
        MutableLiveData<Boolean> liveData = getLoadingLiveData(assetType);
        // LiveData.setValue must run on the main thread, so startLoading and stopLoading may only
        // be called there.
        liveData.setValue(Boolean.TRUE);
    }

    public void stopLoading(@NonNull String assetType) {
        MutableLiveData<Boolean> liveData = getLoadingLiveData(assetType);
        liveData.setValue(Boolean.FALSE);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelAllPaging();
        if (countDisposable != null && !countDisposable.isDisposed()) {
            countDisposable.dispose();
        }
        countDisposable = null;
    }

    private void onCountLoaded(@NonNull String assetType, Integer count) throws Exception {
        boolean existed = count != null && count > 0;
        setLoading(assetType, existed);
    }

    private void onCountError(@NonNull String assetType, @NonNull Throwable error) throws Exception {
        setLoading(assetType, false);
    }

    private void onPagingData(@NonNull String assetType,
                              @NonNull PagingData<AssetEntity> pagingData) throws Exception {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + assetType);
        getPagingLiveData(assetType).setValue(pagingData);
    }

    private static void onPagingError(@NonNull String assetType, @NonNull Throwable error) throws Exception {
        // Paging errors are only logged. The LiveData keeps its last PagingData and no retry is
        // scheduled.
        LogUtils.debug(TAG, StringDecoder.decode("", "") + assetType + StringDecoder.decode("", "") + error);
    }

    private void setLoading(@NonNull String assetType, boolean loading) {
        MutableLiveData<Boolean> liveData = getLoadingStateLiveData(assetType);
        // The result is set and then reset to null at once. Active observers receive the boolean
        // right away, while an observer that attaches later gets null instead of a stale result,
        // so observers must ignore null.
        liveData.setValue(loading);
        liveData.setValue(null);
    }

    @NonNull
    private MutableLiveData<PagingData<AssetEntity>> getPagingLiveData(@NonNull String assetType) {
        // computeIfAbsent creates each LiveData the first time its type is asked for, so the
        // getters and callbacks for one type share one instance.
        return pagingLiveDataMap.computeIfAbsent(assetType,
                AssetLibraryViewModel::createPagingLiveData);
    }

    @NonNull
    private MutableLiveData<Boolean> getLoadingLiveData(@NonNull String assetType) {
        return loadingLiveDataMap.computeIfAbsent(assetType,
                AssetLibraryViewModel::createLoadingLiveData);
    }

    @NonNull
    private MutableLiveData<Boolean> getLoadingStateLiveData(@NonNull String assetType) {
        return loadingStateMap.computeIfAbsent(assetType,
                AssetLibraryViewModel::createLoadingStateLiveData);
    }

    @NonNull
    private static MutableLiveData<PagingData<AssetEntity>> createPagingLiveData(
            @NonNull String unused) {
        return new MutableLiveData<>();
    }

    @NonNull
    private static MutableLiveData<Boolean> createLoadingLiveData(@NonNull String unused) {
        return new MutableLiveData<>();
    }

    @NonNull
    private static MutableLiveData<Boolean> createLoadingStateLiveData(String unused) {
        return new MutableLiveData<>();
    }

}
