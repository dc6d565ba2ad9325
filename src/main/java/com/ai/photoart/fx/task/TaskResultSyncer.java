/*
 * Keeps local AI photo tasks in step with the server through two independent repeating RxJava
 * chains. The waiting chain reloads pending tasks and asks the server for the status of each task
 * whose wait time has passed. It records the answer and, when the task detail reports success,
 * restarts the download chain with that task first. The download chain reloads all tasks and skips
 * those already downloading. It fetches each result file on a three-thread pool, tries each file
 * up to three times, then marks the task downloaded and completed. Both chains repeat after each
 * pass and restart after errors, and release stops both and shuts the pool down.
 */
package com.ai.photoart.fx.task;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.CommonUtils;
import com.ai.photoart.fx.common.utils.DateUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.quametix.common.http.download.DownloadException;
import com.quametix.common.http.download.FileDownloader;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import analytics.AdAnalytics;
import app.api.model.TaskInfo;
import app.api.model.TaskStatusResult;

import okhttp3.OkHttpClient;

/**
 * 任务结果下载器
 */
public class TaskResultSyncer {
    private static final String LOG_TAG = StringDecoder.decode("", "");

    /**
     * Subscription of the waiting-task status chain; replaced by startWaitingPolling and cleared
     * by stopWaitingPolling.
     */
    @Nullable
    private Disposable pendingDisposable;
    /**
     * Subscription of the result download chain; each startPolling call disposes the old one
     * before storing a new one.
     */
    @Nullable
    private Disposable downloadDisposable;
    /**
     * Caps how many waiting tasks can have a status request in flight at once.
     */
    private static final int MAX_CONCURRENT_TASKS = 5; // 最大并行轮询数
    /**
     * Holds every in-flight result download. It is package-visible so InterruptibleDisposable can
     * remove an entry, and removing also disposes it. markFinished uses delete instead, which
     * drops a finished entry without disposing it.
     */
    @NonNull
    final CompositeDisposable disposables = new CompositeDisposable(); // 管理所有 Disposable
    @NonNull
    private final ExecutorService downloadExecutor = Executors.newFixedThreadPool(3);
    /**
     * Ids whose download is in progress. They are added on subscribe and removed in doFinally on
     * pool threads, hence a concurrent set. The download chain filters on it so it does not fetch
     * one task twice.
     */
    @NonNull
    private final Set<String> runningTaskIds = ConcurrentHashMap.newKeySet();

    /**
     * Number of download attempts per file, including the first.
     */
    private static final int MAX_RETRIES = 3; // 最大重试次数
    @NonNull
    private final AiTaskRepository taskRepository;

    /**
     * Timestamp and URL of the previous cache-key request, shared by all callers so two requests
     * in the same millisecond can be spotted.
     */
    private static long lastRequestTime;

    private static String lastRequestUrl;

    private static void logDuplicateRequest(long currentTime, @NonNull String url, @Nullable String businessType) {
        // Two requests with the same millisecond timestamp are logged together with whether their
        // URLs also match.
        if (currentTime == lastRequestTime) {
            AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), String.valueOf(url.equals(lastRequestUrl)), StringDecoder.decode("", ""), url, StringDecoder.decode("", ""), lastRequestUrl, StringDecoder.decode("", ""), businessType);
        }
        // Updated on every call, so each request is compared only with the one just before it.
        lastRequestTime = currentTime;
        lastRequestUrl = url;
    }


    /**
     * Blocking download into the media subdirectory. Returns the absolute path, or null for an
     * empty URL or once every attempt has failed. All attempts write to the same file name, built
     * once before the loop. Analytics events cover the first failure, each later failure,
     * unknown-host failures with the network type, and success only when it needed retries.
     */
    @Nullable
    @WorkerThread
    public static String downloadFile(@Nullable String url, @Nullable String businessType) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String dirPath = MediaFileUtils.getSubDirPath();
        String fileName = buildCacheKey(System.currentTimeMillis(), url, businessType);
        String errorDetail = null;
        long startTime = System.currentTimeMillis();

        for (int retryCount = 0; retryCount < MAX_RETRIES; retryCount++) {

            long attemptStartTime = System.currentTimeMillis();
            try {
                String absolutePath =
                        FileDownloader.downloadWithClient(getHttpClient(), url, dirPath, fileName, 180L).getAbsolutePath();
                // 下载成功
                long successAttemptStartTime = System.currentTimeMillis();
                // Durations are whole seconds by integer division, e.g. an attempt of 2500 ms
                // reports 2, and one under a second reports 0.
                long attemptDurationSeconds = (successAttemptStartTime - attemptStartTime) / 1000;
                long totalDurationSeconds = (successAttemptStartTime - startTime) / 1000;
                // A first-try success is not tracked; after failures, the event carries the retry
                // count and the last error detail.
                if (retryCount > 0) {
                    trackDownloadEvent(StringDecoder.decode("", "") + retryCount, null, url, attemptDurationSeconds,
                            totalDurationSeconds, StringDecoder.decode("", ""), errorDetail);
                }
                return absolutePath;
            } catch (DownloadException e) {
                // 记录当前尝试耗时与总耗时
                long failedAttemptStartTime = System.currentTimeMillis();
                long attemptDurationSeconds = (failedAttemptStartTime - attemptStartTime) / 1000;
                long totalDurationSeconds = (failedAttemptStartTime - startTime) / 1000;
                // The first failure has no earlier detail. A later failure reports its own
                // exception plus the previous attempt's detail, since errorDetail is updated only
                // afterwards.
                if (retryCount == 0) {
                    trackDownloadEvent(StringDecoder.decode("", ""), e, url, attemptDurationSeconds, totalDurationSeconds);
                } else {
                    trackDownloadEvent(StringDecoder.decode("", "") + retryCount, e, url, attemptDurationSeconds, totalDurationSeconds,
                            StringDecoder.decode("", ""), errorDetail);
                }
                // An unknown-host cause gets an extra event with the current network type and the
                // cause message.
                if (e.getCause() instanceof UnknownHostException) {
                    trackDownloadEvent(StringDecoder.decode("", "") + retryCount, e, url, attemptDurationSeconds, totalDurationSeconds,
                            StringDecoder.decode("", ""), errorDetail, StringDecoder.decode("", ""), getNetworkType(),
                            StringDecoder.decode("", ""), e.getCause().getMessage());
                }
                // Kept for the next attempt's event; the loop does not wait between attempts, so
                // all three can fail in quick succession.
                errorDetail = e.formatMessage();
                CommonUtils.logError(StringDecoder.decode("", ""), e);
            }
        }
        return null;
    }

    /**
     * Builds the file name from the formatted timestamp plus a lowercase hex digest of the URL
     * bytes in the platform charset. The same URL at different times therefore gets different
     * names. The request is also passed on for duplicate detection.
     */
    @NonNull
    private static String buildCacheKey(long currentTime, @NonNull String url, @Nullable String businessType) {
        logDuplicateRequest(currentTime, url, businessType);
        String dateFileName = DateUtils.formatTimestamp(currentTime, StringDecoder.decode("", ""));
        String name;
        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("", ""));
            md.update(url.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two, including a
                // leading zero. Byte 0x0A gives 266, then "10a", then "0a"; byte -1 gives 511,
                // then "1ff", then "ff".
                sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
            }
            name = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If the digest algorithm is unavailable, the URL's hash code is used instead; it may
            // be negative.
            name = String.valueOf(url.hashCode());
        }
        return dateFileName + StringDecoder.decode("", "") + name;
    }

    /**
     * Returns the single instance, created on first use through the holder class.
     */
    public static TaskResultSyncer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns a distinct label for each case: Wi-Fi, mobile, any other type (label plus its
     * numeric type), no connected network, no manager, or an exception. It does not throw.
     */
    @NonNull
    private static String getNetworkType() {
        try {
            ConnectivityManager cm = App.context().getSystemService(ConnectivityManager.class);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    int type = activeNetwork.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        return StringDecoder.decode("", "");
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        return StringDecoder.decode("", "");
                    } else {
                        return StringDecoder.decode("", "") + type;
                    }
                } else {
                    return StringDecoder.decode("", "");
                }
            } else {
                return StringDecoder.decode("", "");
            }
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * All downloads share one OkHttpClient with default settings, created on first use by its
     * holder class.
     */
    private static OkHttpClient getHttpClient() {
        return HttpClientHolder.httpClient;
    }

    /**
     * 静态内部类实现的单例
     */
    private static class InstanceHolder {
        private static final TaskResultSyncer INSTANCE = new TaskResultSyncer(AiTaskRepository.getInstance());
    }

    private static class HttpClientHolder {
        private static final OkHttpClient httpClient = new OkHttpClient.Builder().build();
    }

    private TaskResultSyncer(@NonNull AiTaskRepository taskRepository) {
        this.taskRepository = taskRepository;
    }

    /**
     * Stops both polling chains, then disposes every running download and shuts the pool down.
     * Afterwards the instance cannot download: the composite disposes anything added later, and
     * the executor rejects new work.
     */
    public void release() {
        stopWaitingPolling();
        stopPolling();
        disposeAll();
    }

    /**
     * Restarts the download chain. After delay, each pass reloads every task, moves prioTaskId to
     * the front, drops tasks already downloading and downloads up to three at a time. A pass
     * repeats after interval if it found tasks, otherwise after one minute. An error reaching the
     * chain restarts it after interval.
     */
    public void startPolling(@Nullable String prioTaskId, long delay, long interval, TimeUnit unit) {
        stopPolling();
        AtomicBoolean firstEmission = new AtomicBoolean(false); // 标记是否找到任务
        // defer rereads the repository on every repeat and retry instead of reusing one list.
        downloadDisposable = Observable.defer(() -> loadPendingTasks(firstEmission, prioTaskId))
                .subscribeOn(Schedulers.io())
                .filter(this::isNotRunning)
                .flatMap(this::refreshTaskResult, true, 3)
                .repeatWhen(result -> delayRepeat(firstEmission, interval, unit, result)) // 根据数据动态设置 repeat
                .doOnError(TaskResultSyncer::logPendingError)
                .retryWhen(error -> retryPending(interval, unit, error))
                .delaySubscription(delay, unit)
                .subscribe(TaskResultSyncer::logDownloaded);
    }

    /**
     * Restarts the status chain with the same repeat and retry timing, checking up to
     * MAX_CONCURRENT_TASKS due tasks at once.
     */
    public void startWaitingPolling(@Nullable String prioTaskId, long delay, long interval, TimeUnit unit) {
        stopWaitingPolling();
        AtomicBoolean firstEmission = new AtomicBoolean(false); // 标记是否找到任务
        pendingDisposable = Observable.defer(() -> loadWaitingTasks(firstEmission, prioTaskId))
                .subscribeOn(Schedulers.io())
                .filter(TaskResultSyncer::isDueForPolling)
                .flatMap(this::processWaitingTask, true, MAX_CONCURRENT_TASKS)
                .repeatWhen(result -> delayPollRepeat(firstEmission, interval, unit, result))
                .doOnError(TaskResultSyncer::logSyncError)
                .retryWhen(error -> pollRetryDelays(interval, unit, error))
                .delaySubscription(delay, unit)
                .subscribe(TaskResultSyncer::logPollResult);
    }

    /**
     * When no chain is active this only clears the field.
     */
    public void stopPolling() {
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose(); // 取消定时任务
        }
        downloadDisposable = null;
    }

    public void stopWaitingPolling() {
        if (pendingDisposable != null && !pendingDisposable.isDisposed()) {
            pendingDisposable.dispose(); // 取消定时任务
        }
        pendingDisposable = null;
    }

    /**
     * 同步获取待处理的任务列表
     */
    private Observable<AiPhotoTask> loadPendingTasks(AtomicBoolean firstEmission, String prioTaskId) throws Exception {
        List<AiPhotoTask> tasks = taskRepository.getAllTasks();
        firstEmission.set(!tasks.isEmpty());
        if (prioTaskId != null) {
            AiPhotoTask prioTask = null;
            for (AiPhotoTask task : tasks) {
                if (Objects.equals(task.getTaskId(), prioTaskId)) {
                    prioTask = task;
                    break;
                }
            }
            if (prioTask != null) {
                tasks.remove(prioTask);
                tasks.add(0, prioTask);
            }
        }

        return Observable.fromIterable(tasks);
    }

    /**
     * 检查任务是否正在运行
     */
    private boolean isNotRunning(AiPhotoTask task) throws Exception {
        return !runningTaskIds.contains(task.getTaskId());
    }

    /**
     * 下载任务结果并返回taskId
     */
    private String downloadAndRecord(String url, String taskId) throws Exception {
        String localPath = downloadFile(url, null);
        LogUtils.verbose(LOG_TAG, StringDecoder.decode("", "") + taskId + StringDecoder.decode("", "") + localPath);
        if (localPath == null) {
            throw new FileNotFoundException(url); // 未下载：任务保持未下载，下次轮询重试
        }
        // On success, the path and time are stored, the task is marked completed, and the stored
        // task is reloaded for the completion analytics event.
        taskRepository.markDownloaded(taskId, localPath, System.currentTimeMillis());
        taskRepository.markTasksCompleted(Collections.singletonList(taskId));
        taskRepository.findTaskById(taskId)
                .ifPresent(TaskResultSyncer::notifyTaskUpdated);
        return taskId;
    }

    /**
     * Starts the blocking download on the download pool and bridges its outcome to the emitter: a
     * success emits the id and completes, a failure only completes. The subscription goes into
     * both disposableRef and disposables so markFinished and InterruptibleDisposable can find it.
     */
    private void syncTaskResultUrl(String url, String taskId, boolean isInterruptible, ObservableEmitter<String> emitter) throws Exception {
        AtomicReference<Disposable> disposableRef = new AtomicReference<>();
        // doOnSubscribe marks the id running before the download starts. doFinally clears it on
        // success, failure or disposal, so the id is freed in each case.
        disposableRef.set(Observable.fromCallable(() -> downloadAndRecord(url, taskId)).doOnSubscribe(d -> markDownloading(taskId, d))
                .doFinally(() -> markFinished(taskId, disposableRef)).subscribeOn(Schedulers.from(downloadExecutor))
                .subscribe(
                        result -> emitResult(emitter, result),
                        e -> emitError(emitter, e)
                ));
        disposables.add(disposableRef.get());

        // 可中断时，取消订阅会一并取消下载
        emitter.setDisposable(new InterruptibleDisposable(this, isInterruptible, disposableRef));
    }

    /**
     * 通知任务更新
     */
    private static void notifyTaskUpdated(AiPhotoTask task) {
        AdAnalytics.onTaskCompleted(App.context(), task);
    }

    /**
     * 标记任务正在下载
     */
    private void markDownloading(String taskId, Disposable d) throws Exception {
        runningTaskIds.add(taskId);
    }

    private void markFinished(String taskId, AtomicReference<Disposable> disposableRef) throws Exception {
        // delete, unlike remove, does not dispose the already finished subscription.
        runningTaskIds.remove(taskId);
        Disposable d = disposableRef.get();
        if (d != null) {
            disposables.delete(d);
        }
    }

    private static void emitResult(ObservableEmitter<String> emitter, String result) throws Exception {
        // A disposed emitter means downstream has stopped listening, so the result is dropped.
        if (!emitter.isDisposed()) {
            emitter.onNext(result);
            emitter.onComplete();
        }
    }

    private static void emitError(ObservableEmitter<String> emitter, Throwable e) throws Exception {
        if (!emitter.isDisposed()) {
            // The failure is not passed on, so the pass ends normally instead of going through
            // retry. The task stays not downloaded and is tried again on the next pass.
            emitter.onComplete(); // 错误时也完成
        }
    }

    private static ObservableSource<Long> delayPollRepeat(AtomicBoolean firstEmission, long initialDelay, TimeUnit timeUnit, Observable<Object> flowable) throws Exception {
        return flowable.flatMap(e -> delayPoll(firstEmission, initialDelay, timeUnit, e));
    }

    private static ObservableSource<Long> pollRetryDelays(long initialDelay, TimeUnit timeUnit, Observable<Throwable> flowable) throws Exception {
        return flowable.flatMap(e -> pollRetryDelay(initialDelay, timeUnit, e));
    }

    private static ObservableSource<Long> retryPending(long initialDelay, TimeUnit timeUnit, Observable<Throwable> flowable) throws Exception {
        return flowable.flatMap(e -> retryDelay(initialDelay, timeUnit, e));
    }

    /**
     * Each completed pass schedules the next one: after initialDelay when the last load found
     * tasks, otherwise after one minute. For example, a 30-second interval with an empty list
     * still waits 60 seconds.
     */
    private static ObservableSource<Long> delayPoll(AtomicBoolean firstEmission, long initialDelay, TimeUnit timeUnit, Object o) throws Exception {
        if (firstEmission.get()) {
            return Observable.timer(initialDelay, timeUnit);
        }

        return Observable.timer(1, TimeUnit.MINUTES);
    }

    private static boolean isDueForPolling(AiPhotoTask task) throws Exception {
        // Both values are seconds, e.g. created at 1000 with a wait of 30, the task is due from
        // 1030000 ms.
        return System.currentTimeMillis() >= TimeUnit.SECONDS.toMillis(task.getLocalCreatedAt() + task.getTaskWaitInterval());
    }

    private ObservableSource<String> processWaitingTask(AiPhotoTask task) throws Exception {
        String taskId = task.getTaskId();
        String taskUrlPath = task.getTaskUrlPath();
        String taskType = task.getTaskType();
        // A task missing any of these fields cannot be queried, so only its id is emitted and the
        // task is left unchanged.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(taskUrlPath) || TextUtils.isEmpty(taskType)) {
            LogUtils.verbose(LOG_TAG, StringDecoder.decode("", "") + taskId);
            return Observable.just(taskId);
        }

        // Any error from the status or detail requests becomes the id, so one failing task does
        // not end the pass.
        return taskRepository.fetchTaskStatus(taskId, taskUrlPath, taskType)
                .flatMap(taskStatus -> syncTaskStatus(taskId, taskStatus))
                .onErrorReturnItem(taskId);
    }

    private ObservableSource<String> syncTaskStatus(String taskId, TaskStatusResult taskStatus) throws Exception {
        LogUtils.verbose(LOG_TAG, StringDecoder.decode("", "") + taskId + StringDecoder.decode("", "") + taskStatus.getTaskStatus() + StringDecoder.decode("", "") + taskStatus.getErrorMsg());
        // A status equal to the processing setting only records the asking time and status; the
        // detail request is skipped.
        if (AppSettings.key(StringDecoder.decode("", ""), "processing").equals(taskStatus.getTaskStatus())) {
            taskRepository.saveAskedTask(taskId, System.currentTimeMillis(), taskStatus);
            return Observable.just(taskId);
        }

        return taskRepository.fetchTaskDetail(taskId)
                .flatMap(taskInfo -> onTaskStatusFetched(taskId, taskStatus, taskInfo))
                .onErrorResumeNext(throwable -> {
                    return onStatusFetchError(taskId, taskStatus, throwable);
                });
    }

    /**
     * For any other status, the answer is recorded and the local task is deleted using the detail.
     * A successful detail status restarts the download chain after one second, with this task
     * first and a 30-second interval, replacing any running download chain.
     */
    private ObservableSource<String> onTaskStatusFetched(String taskId, TaskStatusResult taskStatus, TaskInfo taskInfo) throws Exception {
        taskRepository.saveAskedTask(taskId, System.currentTimeMillis(), taskStatus);
        taskRepository.deleteTask(taskInfo);
        if (AppSettings.key(StringDecoder.decode("", ""), "success").equals(taskInfo.getTaskStatus())) {
            startPolling(taskId, 1, 30, TimeUnit.SECONDS);
        }
        return Observable.just(taskId);
    }

    private ObservableSource<String> onStatusFetchError(String taskId, TaskStatusResult taskStatus, Throwable throwable) throws Exception {
        // A task the server reports as not found is recorded like any answer and the pass
        // continues. Other errors propagate and are turned into the id by processWaitingTask.
        if (throwable instanceof ErrorCodeBusinessException exception && exception.getErrorCode() == ErrorCode.TASK_NOT_FOUND) {
            taskRepository.saveAskedTask(taskId, System.currentTimeMillis(), taskStatus);
            return Observable.just(taskId);
        }
        return Observable.error(throwable);
    }

    /**
     * Adds the exception's fields when present, then the URL and both durations, then reads extra
     * as key-value pairs. An odd trailing value is dropped, e.g. five extras give two pairs.
     */
    private static void trackDownloadEvent(@NonNull String eventName, @Nullable DownloadException e, @NonNull String url, long costTimeSeconds, long totalTimeSeconds, String... extra) {
        Map<String, String> params = new HashMap<>();
        if (e != null) {
            params.put(StringDecoder.decode("", ""), e.getTag());
            params.put(StringDecoder.decode("", ""), e.getReason());
            params.put(StringDecoder.decode("", ""), e.getDetail());
            params.put(StringDecoder.decode("", ""), e.formatMessage());
        }
        params.put(StringDecoder.decode("", ""), url);
        params.put(StringDecoder.decode("", ""), String.valueOf(costTimeSeconds));
        params.put(StringDecoder.decode("", ""), String.valueOf(totalTimeSeconds));
        if (extra.length >= 2) {
            for (int i = 0; i < extra.length / 2; i++) {
                params.put(extra[i * 2], extra[i * 2 + 1]);
            }
        }
        AnalyticsUtils.logEventParams(eventName, params);
    }

    private static void logSyncError(Throwable e) throws Exception {
        CommonUtils.logError(StringDecoder.decode("", ""), e);
    }

    private static void logPendingError(Throwable e) throws Exception {
        CommonUtils.logError(StringDecoder.decode("", ""), e);
    }

    private static void logDownloaded(String taskId) throws Exception {
        LogUtils.verbose(LOG_TAG, StringDecoder.decode("", "") + taskId);
    }

    private static void logPollResult(String taskId) throws Exception {
        LogUtils.verbose(LOG_TAG, StringDecoder.decode("", "") + taskId);
    }

    private static void logTaskError(Throwable throwable) throws Exception {
        CommonUtils.logError(StringDecoder.decode("", ""), throwable);
    }

    /**
     * Download-chain counterpart of delayPollRepeat, with the same timing.
     */
    private static ObservableSource<Long> delayRepeat(AtomicBoolean firstEmission, long initialDelay, TimeUnit timeUnit, Observable<Object> o) throws Exception {
        return o.flatMap(e -> delayRetry(firstEmission, initialDelay, timeUnit, e));
    }

    private static ObservableSource<Long> delayRetry(AtomicBoolean firstEmission, long initialDelay, TimeUnit timeUnit, Object o) throws Exception {
        if (firstEmission.get()) {
            return Observable.timer(initialDelay, timeUnit);
        }
        return Observable.timer(1, TimeUnit.MINUTES);
    }

    /**
     * Deletes any earlier result file before downloading again. The download is not interruptible,
     * and any error is logged and turned into the id.
     */
    private ObservableSource<String> refreshTaskResult(AiPhotoTask task) throws Exception {
        String taskId = task.getTaskId();
        String resultPath = task.getResultPath();

        if (!TextUtils.isEmpty(resultPath)) {
            File resultFile = new File(resultPath);
            resultFile.delete();
        }
        return createDownloadObservable(taskId, task.getResultUrl(), false)
                .doOnError(TaskResultSyncer::logTaskError)
                .onErrorReturnItem(taskId);
    }

    /**
     * Every error restarts the status chain after the interval, with no retry limit.
     */
    private static ObservableSource<Long> pollRetryDelay(long initialDelay, TimeUnit timeUnit, Throwable e) throws Exception {
        return Observable.timer(initialDelay, timeUnit);
    }

    /**
     * Every error restarts the download chain after the interval, with no retry limit.
     */
    private static ObservableSource<Long> retryDelay(long initialDelay, TimeUnit timeUnit, Throwable e) throws Exception {
        return Observable.timer(initialDelay, timeUnit);
    }

    /**
     * Each subscription starts its own download through syncTaskResultUrl.
     */
    private Observable<String> createDownloadObservable(@NonNull String taskId, @Nullable String url, boolean isInterruptible) {
        return Observable.create(e -> syncTaskResultUrl(url, taskId, isInterruptible, e));
    }

    /**
     * Disposing the composite cancels every tracked download; shutdownNow then interrupts pool
     * threads and drops queued work.
     */
    private void disposeAll() {
        disposables.dispose(); // 释放所有资源
        downloadExecutor.shutdownNow();
    }

    /**
     * Same flow as loadPendingTasks, but for tasks still awaiting a status answer; this repository
     * list is also reordered in place.
     */
    private Observable<AiPhotoTask> loadWaitingTasks(AtomicBoolean firstEmission, String prioTaskId) throws Exception {
        List<AiPhotoTask> tasks = taskRepository.getPendingTasks();
        firstEmission.set(!tasks.isEmpty());
        if (prioTaskId != null) {
            AiPhotoTask prioTask = null;
            for (AiPhotoTask task : tasks) {
                if (Objects.equals(task.getTaskId(), prioTaskId)) {
                    prioTask = task;
                    break;
                }
            }
            if (prioTask != null) {
                tasks.remove(prioTask);
                tasks.add(0, prioTask);
            }
        }
        return Observable.fromIterable(tasks);
    }

}
