/*
 * Connects the generate-history database with the remote TaskApi for AI task records, through a
 * single shared instance. Write methods convert network models into entities and hand them to
 * AiPhotoTaskDao, turning millisecond times into whole seconds. Read methods expose the DAO's
 * Optional, list and reactive queries. Remote calls go through RetryLoginTransformers, and two
 * recovery functions turn specific not-found error codes into ordinary results. pagedTasks joins
 * the two sides: a Pager reads pages from the DAO, with AiPhotoTaskRemoteMediator given the
 * database, the API and both DAOs.
 */
package com.ai.photoart.fx.repository;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;
import androidx.paging.rxjava2.PagingRx;

import app.api.model.DeleteResult;
import app.api.model.TaskIdRequest;
import app.api.model.TaskInfo;
import app.api.model.TaskPollRequest;
import app.api.model.TaskQuery;
import app.api.model.TaskStatusResult;
import app.db.entity.TaskDownloadEntity;
import app.network.api.TaskApi;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.db.AiPhotoTaskDao;
import com.ai.photoart.fx.db.GenerateHistoryDb;
import com.ai.photoart.fx.db.PagingRemoteKeyDao;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.CategoryType;
import com.ai.photoart.fx.network.RetrofitProvider;
import com.ai.photoart.fx.network.RetryLoginTransformers;
import com.ai.photoart.fx.repository.paging.AiPhotoTaskRemoteMediator;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class AiTaskRepository {
    /**
     * Initialized by the JVM on the first getInstance call. It takes its database from
     * GenerateHistoryRepository, so that repository must be usable by then.
     */
    private static class InstanceHolder {
        private static final AiTaskRepository INSTANCE = new AiTaskRepository(
                GenerateHistoryRepository.getInstance().getDatabase(),
                RetrofitProvider.getInstance().getRetrofit()
        );
    }

    public static AiTaskRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Kept only to hand to the remote mediator in pagedTasks, together with both DAOs.
     */
    @NonNull
    private final GenerateHistoryDb database;

    @NonNull
    private final AiPhotoTaskDao historyDao;
    /**
     * The database's taskRecordDao, typed PagingRemoteKeyDao; only pagedTasks uses it, passing it
     * to the remote mediator.
     */
    @NonNull
    private final PagingRemoteKeyDao taskDao;
    @NonNull
    private final TaskApi api;

    public void saveTask(@NonNull AiPhotoTask task) {
        historyDao.deleteTaskArray(task);
    }

    public void deleteTask(@NonNull TaskInfo task) {
        historyDao.upsertResults(task.toTaskCreateParams());
    }

    /**
     * Times are stored in seconds, and TimeUnit truncates: 1500 ms becomes 1 and 999 ms becomes 0.
     */
    public void markDownloaded(@NonNull String taskId, @Nullable String filePath, long millis) {
        historyDao.upsertDownloads(new TaskDownloadEntity(
                taskId,
                filePath,
                TimeUnit.MILLISECONDS.toSeconds(millis)
        ));
    }

    /**
     * askedAtMillis is truncated to seconds the same way before the status is converted together
     * with the task id.
     */
    public void saveAskedTask(@NonNull String taskId, long askedAtMillis, @NonNull TaskStatusResult task) {
        historyDao.upsertStates(task.toTaskResult(
                taskId,
                TimeUnit.MILLISECONDS.toSeconds(askedAtMillis)
        ));
    }

    /**
     * Stores the poll request from generation along with the category id, the business inputs, the
     * local path map and the creation time in seconds; nullable arguments are passed through
     * unchanged.
     */
    public void saveGeneratedTask(@NonNull MaterialCategory category,
                                  @Nullable String businessType,
                                  @Nullable String styleId,
                                  @Nullable String imageUrl,
                                  @Nullable LinkedHashMap<String, String> localPaths,
                                  long createdAtMillis,
                                  @NonNull TaskPollRequest request){
        historyDao.upsertRecords(request.toTaskRequest(
                category.getId(),
                businessType,
                styleId,
                imageUrl,
                localPaths,
                TimeUnit.MILLISECONDS.toSeconds(createdAtMillis)
        ));
    }

    /**
     * Observes a single task by id.
     */
    public Observable<Optional<AiPhotoTask>> findTask(@NonNull String taskId) {
        return historyDao.observeTaskById(taskId).toObservable();
    }

    public Observable<List<AiPhotoTask>> observeTasks() {
        // Passes 1, the same value markTasksCompleted writes through markUnreadByTaskIds.
        return historyDao.observeUnreadTasks(1).toObservable();
    }

    /**
     * Fetches remote status for a single task.
     */
    public Observable<TaskStatusResult> fetchTaskStatus(@NonNull String taskId,
                                                        @NonNull String taskUrl,
                                                        @NonNull String taskType){
        // Posts the query to the task's own URL and passes isTaskInProgress to filterWith. A
        // TASK_NOT_FOUND error is replaced by a synthetic failed result, and other errors pass on.
        return api.postToUrl(
                        taskUrl,
                        new TaskQuery(taskId, taskType)
                ).compose(RetryLoginTransformers.retryAndLogin(true, false))
                .compose(RetryLoginTransformers.filterWith(AiTaskRepository::isTaskInProgress))
                .onErrorResumeNext(AiTaskRepository::recoverTaskNotFound);
    }

    /**
     * Fetches task detail from backend.
     */
    public Observable<TaskInfo> fetchTaskDetail(@NonNull String taskId){
        // Unlike deleteTaskRemote, this uses the flags (true, false) and applies no recovery, so
        // no error code is turned into a result here.
        return api.fetchTaskDetail(new TaskIdRequest(taskId))
                .compose(RetryLoginTransformers.retryAndLogin(true, false));
    }

    /**
     * Deletes task remotely and treats not-found as success.
     */
    public Observable<DeleteResult> deleteTaskRemote(@NonNull String taskId){
        // Only TASK_NOT_FOUND_WHEN_DELETE becomes a successful DeleteResult; other errors still
        // propagate.
        return api.deleteTask(new TaskIdRequest(taskId))
                .compose(RetryLoginTransformers.retryAndLogin(true, true))
                .onErrorResumeNext(AiTaskRepository::recoverDeleteNotFound);
    }

    public List<AiPhotoTask> getAllTasks() {
        return historyDao.findDownloadableTasks();
    }

    public Optional<AiPhotoTask> findTaskByResultPath(@NonNull String path) {
        return historyDao.findTaskByResultPath(path);
    }

    public Optional<AiPhotoTask> findTaskById(@NonNull String taskId) {
        return historyDao.findTaskById(taskId);
    }

    public Optional<AiPhotoTask> findFirstTask(@NonNull CategoryType type) {
        // Uses the DAO's unpaged query for the category value, while findFirstTaskByCategory uses
        // the paged one.
        return historyDao.findLatestUnpagedTask(type.getValue());
    }

    public Optional<AiPhotoTask> findFirstTaskByCategory(@NonNull CategoryType type) {
        return historyDao.findLatestPagedTask(type.getValue());
    }

    public List<AiPhotoTask> getPendingTasks() {
        return historyDao.findProcessingTasks();
    }

    public void markTasksFailed(@NonNull List<String> taskIds) {
        // Writes 2 for the given ids, where markTasksCompleted writes 1.
        historyDao.markUnreadByTaskIds(taskIds, 2);
    }

    public void markTasksCompleted(@NonNull List<String> taskIds) {
        historyDao.markUnreadByTaskIds(taskIds, 1);
    }

    /**
     * Creates a paging flow combining local DB and remote mediator.
     */
    public Observable<PagingData<AiPhotoTask>> pagedTasks(@NonNull CategoryType type,
                                                          int localPageSize,
                                                          @IntRange(from = 1L, to = 100L) int remotePageSize) {
        // A null initial key makes the paging source load its first page. Local pages use
        // localPageSize, and remotePageSize goes only to the mediator; its 1 to 100 range is an
        // annotation, not a runtime check.
        Pager<Integer, AiPhotoTask> pager = new Pager<>(
                new PagingConfig(localPageSize),
                null,
                new AiPhotoTaskRemoteMediator(
                        database,
                        api,
                        historyDao,
                        taskDao,
                        type,
                        remotePageSize
                ),
                () -> createPagingSource(type)
        );
        // PagingRx.getObservable exposes the Pager's PagingData stream as an RxJava 2 Observable.
        return PagingRx.getObservable(pager);
    }

    /**
     * Called from the Pager's factory lambda, which the Paging library invokes for a fresh
     * PagingSource each time the previous one is invalidated.
     */
    private PagingSource createPagingSource(CategoryType type) {
        return historyDao.pagingTasksByCategory(type.getValue());
    }

    /**
     * True when the status equals neither the success key nor the failed key. Because equals(null)
     * is false, a null status counts as in progress, while a status equal to the failed key gives
     * false.
     */
    static boolean isTaskInProgress(TaskStatusResult result) throws Exception {
        return !AppSettings.key(StringDecoder.decode("", ""), "success").equals(result.getTaskStatus())
                && !AppSettings.key(StringDecoder.decode("", ""), "failed").equals(result.getTaskStatus());
    }

    /**
     * Emits one result whose status is the failed key, so a task the server no longer knows ends
     * as failed rather than as an error.
     */
    private static ObservableSource recoverTaskNotFound(Throwable error) throws Exception {
        if (error instanceof ErrorCodeBusinessException
                && ((ErrorCodeBusinessException) error).getErrorCode() == ErrorCode.TASK_NOT_FOUND) {
            return Observable.just(new TaskStatusResult(
                    null,
                    AppSettings.key(StringDecoder.decode("", ""), "failed"),
                    StringDecoder.decode("", "")
            ));
        }
        return Observable.error(error);
    }

    private static ObservableSource recoverDeleteNotFound(Throwable error) throws Exception {
        if (error instanceof ErrorCodeBusinessException
                && ((ErrorCodeBusinessException) error).getErrorCode() == ErrorCode.TASK_NOT_FOUND_WHEN_DELETE) {
            return Observable.just(new DeleteResult(true));
        }
        return Observable.error(error);
    }

    /**
     * Both DAOs come from the same database, and the TaskApi proxy is created once from the given
     * Retrofit.
     */
    private AiTaskRepository(@NonNull GenerateHistoryDb database,
                             @NonNull Retrofit retrofit) {
        this.database = database;
        this.historyDao = database.generateTaskDao();
        this.taskDao = database.taskRecordDao();
        this.api = retrofit.create(TaskApi.class);
    }
}
