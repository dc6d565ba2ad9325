/*
 * Keeps one process-wide background loop that polls the server for the status of pending template
 * detection tasks stored in CustomTemplateRepository. startPolling builds a single RxJava chain:
 * load all records, keep those whose estimated time has passed, and poll up to five at once. It
 * then repeats after taskPeriod if the pass found records, or after one minute if the table was
 * empty, and retries after taskPeriod on errors. A record whose status is no longer PROCESSING
 * gets the status written on it and is passed to the repository's delete, and AppSettings is
 * notified on the main thread so observers of getSyncState can react.
 */
package com.ai.photoart.fx.ui.custom.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.api.model.TaskStatusResult;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.DetectTaskStatus;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.common.utils.CommonUtils;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.functions.Function;

public class TemplateTaskPoller {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Passed as maxConcurrency to flatMap, limiting how many status requests run at the same time.
     */
    private static final int MAX_CONCURRENT_POLLS = 5;

    private static TemplateTaskPoller instance;

    private final AiTaskRepository taskRepository = AiTaskRepository.getInstance();
    private final CustomTemplateRepository recordRepository = CustomTemplateRepository.getInstance();

    private Disposable pollDisposable;

    /**
     * Lazily created with double-checked locking on the class object.
     */
    public static TemplateTaskPoller getInstance() {
        if (instance == null) {
            synchronized (TemplateTaskPoller.class) {
                if (instance == null) {
                    instance =
                            new TemplateTaskPoller();
                }
            }
        }
        return instance;
    }

    /**
     * Called through defer, so every repeat or retry reloads the table; the flag records whether
     * this pass found any record, and repeatDelay reads it to choose the wait.
     */
    private ObservableSource<CustomTemplateRecord> loadTemplateRecords(AtomicBoolean hasItemFound) throws Exception {
        List<CustomTemplateRecord> list = recordRepository.getAll();
        hasItemFound.set(!list.isEmpty());
        return Observable.fromIterable(list);
    }

    /**
     * A record is polled once the current time reaches its estimated time; for example, one saved
     * with a 10 s wait interval is filtered out for roughly its first 10 s.
     */
    private static boolean isPollDue(CustomTemplateRecord record) throws Exception {
        long now = System.currentTimeMillis();
        return now >= record.getDetectEstimatedTime();
    }

    private static void logMessage(String msg) throws Exception {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + msg);
    }

    private static void refreshSettingsCache() {
        AppSettings.getInstance().notifyFlagChanged();
    }

    /**
     * A PROCESSING status leaves the record alone, so the next pass polls it again. Any other
     * status is written onto a copy loaded by primary key, which is then passed to delete. If no
     * record is found by that key, nothing is changed. Either way the task id is emitted for
     * logging.
     */
    private ObservableSource<String> updateDetectStatus(String taskId, CustomTemplateRecord record, TaskStatusResult status) throws Exception {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + taskId + StringDecoder.decode("", "") + status.getTaskStatus() + StringDecoder.decode("", "") + status.getErrorMsg());
        if (DetectTaskStatus.PROCESSING.equals(status.getTaskStatus())) {
            return Observable.just(taskId);
        } else {
            Optional<CustomTemplateRecord> findRecord = recordRepository.getById(record.getPrimaryKey());
            if (findRecord.isPresent()) {
                CustomTemplateRecord foundRecord = findRecord.get();
                foundRecord.setDetectTaskStatus(status.getTaskStatus());
                foundRecord.setDetectTaskError(status.getErrorMsg());
                recordRepository.delete(foundRecord);

                // This runs on an io thread, so the flag notification is scheduled onto the main
                // thread rather than called directly.
                AndroidSchedulers.mainThread().scheduleDirect(TemplateTaskPoller::refreshSettingsCache);
            }
            return Observable.just(taskId);
        }
    }

    private ObservableSource<String> pollRecord(CustomTemplateRecord nextRecord) throws Exception {
        String taskId = nextRecord.getDetectTaskId();
        String taskUrl = nextRecord.getDetectTaskUrl();
        String taskType = nextRecord.getDetectTaskType();

        // A record lacking an id, URL or type is never sent to the server; its id is emitted and
        // the record stays stored, so it is seen again on every pass.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(taskUrl) || TextUtils.isEmpty(taskType)) {
            // 参数不完整
            LogUtils.verbose(TAG, StringDecoder.decode("", "") + taskId);
            return Observable.just(taskId);
        } else {
            // onErrorReturnItem turns a failed status request into the task id, so one failing
            // record does not end the merged stream for the others.
            return taskRepository.fetchTaskStatus(taskId, taskUrl, taskType)  //请求任务状态
                    .flatMap(result -> this.updateDetectStatus(taskId, nextRecord, result))
                    .onErrorReturnItem(taskId);
        }
    }

    /**
     * Chooses the wait after each completed pass: taskPeriod if the pass loaded records, otherwise
     * one minute. With startPolling(1, 5, SECONDS) and one pending record, passes run about 5 s
     * apart.
     */
    private static ObservableSource repeatDelay(AtomicBoolean hasItemFound, long period, TimeUnit timeUnit, Object cycle) throws Exception {
        if (hasItemFound.get()) {
            return Observable.timer(period, timeUnit);
        } else {
            return Observable.timer(1, TimeUnit.MINUTES);
        }
    }

    private static ObservableSource repeatWhenDelay(AtomicBoolean hasItemFound, long period, TimeUnit timeUnit, Observable source) throws Exception {
        return source.flatMap(object -> repeatDelay(hasItemFound, period, timeUnit, object));
    }

    private static void logError(Throwable throwable) throws Exception {
        CommonUtils.logError(StringDecoder.decode("", ""), throwable);

    }

    private static ObservableSource retryDelay(long retryTime, TimeUnit timeUnit, Throwable t) throws Exception {
        return Observable.timer(retryTime, timeUnit);
    }

    /**
     * Each upstream error waits retryTime and then resubscribes above retryWhen, so the retry
     * reloads records but skips the initial delaySubscription.
     */
    private static ObservableSource retryWhenDelay(long retryTime, TimeUnit timeUnit, Observable source) throws Exception {
        return source.flatMap((Function<Throwable, ObservableSource>) t -> retryDelay(retryTime, timeUnit, t));
    }

    /**
     * Also clears the field when nothing is running, so later calls see no active chain.
     */
    public void cancelPolling() {
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
        pollDisposable = null;
    }

    /**
     * This is the LiveData that updateDetectStatus triggers through notifyFlagChanged.
     */
    public LiveData<Boolean> getSyncState() {
        return AppSettings.getInstance().liveData.getFlagChangedLiveData();
    }

    // initialDelay: 首次轮询的延时
    // taskPeriod: 每个任务轮询的间隔
    // timeUnit：间隔时间单位
    public void startPolling(long initialDelay, long taskPeriod, TimeUnit timeUnit) {
        // Stops any earlier loop before a new one starts, so one instance runs only one chain.
        cancelPolling();

        // A new flag for each chain, shared by loadTemplateRecords and repeatDelay.
        AtomicBoolean hasItemFound = new AtomicBoolean(false);
        // delaySubscription sits below repeatWhen and retryWhen, so initialDelay applies only to
        // the first subscription; delayErrors true in flatMap lets the other polls finish before
        // an error moves on.
        pollDisposable = Observable.defer(() -> this.loadTemplateRecords(hasItemFound)) //从数据库获取所有任务记录
                .subscribeOn(Schedulers.io())
                .filter(TemplateTaskPoller::isPollDue)    //过滤掉未到期的
                .flatMap(this::pollRecord, true, MAX_CONCURRENT_POLLS) //轮询任务是否结束
                .repeatWhen(objectFlowable -> repeatWhenDelay(hasItemFound, taskPeriod, timeUnit, objectFlowable))
                .doOnError(TemplateTaskPoller::logError)
                .retryWhen(throwableFlowable -> retryWhenDelay(taskPeriod, timeUnit, throwableFlowable))
                .delaySubscription(initialDelay, timeUnit)
                .subscribe(TemplateTaskPoller::logMessage);
    }
}
