/*
 * A process-wide singleton running two independent RxJava subscriptions. The first feeds the
 * repository's count into LiveData and is started lazily by the first getter. The second, started
 * by resume or setDelay and stopped by pause, takes the records from the DAO's
 * getUnfinishedRecords on each tick, queries each one's face swap task and, when a result URL
 * comes back, downloads the video and updates the record. The timing fields are read by resume, so
 * setDelay restarts polling on the new schedule.
 */
package com.ai.photoart.fx.ui.custom.viewmodel;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.ai.photoart.fx.repository.FaceSwapRepository;
import com.ai.photoart.fx.repository.GenerateHistoryRepository;
import com.quametix.common.http.download.FileDownloader;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Watches the old face swap records (Tb_Custom_Generate): their number for the badges, and, while
 * a generate screen is shown, polls the unfinished ones until their result is saved.
 */
public class CustomViewModelHelper {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CustomViewModelHelper instance;

    private final CustomRecordRepository repository = CustomRecordRepository.getInstance();
    /**
     * Starts at 0, so observers have a value before the first query answers.
     */
    private final MutableLiveData<Integer> countLiveData = new MutableLiveData<>(0);

    /**
     * By default the first poll runs after 1 second, then every 5 seconds.
     */
    private long initialDelay = 1L;
    private long period = 5L;
    @NonNull
    private TimeUnit timeUnit = TimeUnit.SECONDS;

    private Disposable countDisposable;
    private Disposable pollDisposable;

    public static CustomViewModelHelper getInstance() {
        if (instance == null) {
            synchronized (CustomViewModelHelper.class) {
                if (instance == null) {
                    instance = new CustomViewModelHelper();
                }
            }
        }
        return instance;
    }

    private CustomViewModelHelper() {
    }

    private void observeCount() {
        // Subscribes at most once while the subscription lives; a lambda subscriber reports
        // disposed after its stream ends or fails, so the next getter call subscribes again.
        if (countDisposable == null || countDisposable.isDisposed()) {
            // postValue is used because values arrive on an io thread; an error posts 0.
            countDisposable = repository.getUnreadCount()
                    .subscribeOn(Schedulers.io())
                    .subscribe(countLiveData::postValue, throwable -> countLiveData.postValue(0));
        }
    }

    /** The number of face swap records. */
    public LiveData<Integer> getUnreadCount() {
        observeCount();
        return countLiveData;
    }

    public LiveData<Integer> getBadgeCount() {
        return getUnreadCount();
    }

    /** Polls the unfinished records after the initial delay, then every period. */
    public void setDelay(long initialDelay, long period, @NonNull TimeUnit timeUnit) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.timeUnit = timeUnit;
        resume();
    }

    public void resume() {
        // Pausing first means repeated resume calls never leave two polls running.
        pause();
        // Ticks come on an io thread; DROP discards ticks that arrive while a round still runs,
        // and concatMap with prefetch 1 runs one round at a time, so a slow round skips ticks
        // rather than queueing them. Each round reads the DAO synchronously, skips records without
        // a task id and queries the rest one after another; a failed query becomes "" so it does
        // not end the polling.
        pollDisposable = Observable.interval(initialDelay, period, timeUnit, Schedulers.io())
                .toFlowable(BackpressureStrategy.DROP)
                .concatMap(tick -> Observable.fromIterable(GenerateHistoryRepository.getInstance().getDatabase().customGenerateDao().getUnfinishedRecords())
                        .filter(record -> !TextUtils.isEmpty(record.getFaceSwapTaskId()))
                        .concatMap(record -> FaceSwapRepository.getInstance()
                                .queryFaceSwapResult(record.getFaceSwapTaskId())
                                .map(response -> response.getData() != null ? response.getData().getResult_url() : "")
                                .onErrorReturnItem("")
                                .map(url -> saveResult(record, url)))
                        .toFlowable(BackpressureStrategy.BUFFER), 1)
                .subscribe(record -> {
                }, throwable -> {
                });
    }

    public void pause() {
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
        pollDisposable = null;
    }

    private CustomGenerateRecord saveResult(@NonNull CustomGenerateRecord record, String resultUrl) {
        // An empty URL, from missing data or a failed query, leaves the record as it is.
        if (TextUtils.isEmpty(resultUrl)) {
            return record;
        }
        // The file is named by the current time in milliseconds with an .mp4 extension in the
        // output directory.
        String resultFilePath = ImageFileUtils.getOutputDir() + File.separator + System.currentTimeMillis() + ".mp4";
        // The download runs inside the map on the polling thread; when it returns false the record
        // is not updated.
        if (FileDownloader.download(resultUrl, resultFilePath)) {
            record.setResultFilePath(resultFilePath);
            record.setResultDuration(ImageAspectUtils.getVideoDuration(resultFilePath));
            record.setResultTimestamps(System.currentTimeMillis());
            record.setFaceSwapTaskStatus("success");
            repository.update(record);
        }
        return record;
    }
}
