/*
 * Holds the state for one task's detail screen: it observes a stored task, refreshes it from the
 * server and deletes it, exposing each outcome as LiveData. Every operation runs its repository
 * work on the io scheduler and delivers on the main thread. One Disposable is kept per kind of
 * request; starting a request cancels the earlier one of the same kind, and onCleared cancels all
 * three. Errors become null for the task or false for the update and delete flags rather than
 * reaching the UI as exceptions.
 */
package com.ai.photoart.fx.ui.task.viewmodel;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.task.TaskResultSyncer;

import app.api.model.DeleteResult;
import app.api.model.TaskInfo;
import app.api.model.TaskPollRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class AiPhotoTaskViewModel extends ViewModel {

    private static final String decodedText = StringDecoder.decode("", "");
    @NonNull
    private final MutableLiveData<AiPhotoTask> taskLiveData;
    @NonNull
    private final MutableLiveData<Boolean> updateStateLiveData;
    @NonNull
    private final MutableLiveData<Boolean> deleteStateLiveData;

    @NonNull
    private final AiTaskRepository repository;
    private Disposable loadDisposable;
    private Disposable updateDisposable;
    private Disposable deleteDisposable;

    public AiPhotoTaskViewModel() {
        super();
        taskLiveData = new MutableLiveData<>();
        updateStateLiveData = new MutableLiveData<>();
        deleteStateLiveData = new MutableLiveData<>();
        repository = AiTaskRepository.getInstance();
    }

    /**
     * Runs on the io thread inside the map step. Only when the server reports the task deleted
     * does it save the task through the repository and delete the file at its result path;
     * File.delete only returns false, so a missing or undeletable file is not reported.
     */
    private DeleteResult deleteTaskAndFile(AiPhotoTask task, DeleteResult deleteResult) throws Exception {
        if (deleteResult.getDeleted()) {
            repository.saveTask(task);
            if (!TextUtils.isEmpty(task.getResultPath())) {
                File oldFile = new File(task.getResultPath());
                oldFile.delete();
            }
        }

        return deleteResult;
    }

    private void onDeleteResult(DeleteResult deleteResult) throws Exception {
        deleteStateLiveData.setValue(deleteResult.getDeleted());
    }

    private void onDeleteError(Throwable throwable) throws Exception {
        deleteStateLiveData.setValue(false);
    }

    /**
     * The repository query emits Optional values; an empty one becomes null so observers treat the
     * task as gone.
     */
    private void onTaskLoaded(Optional<AiPhotoTask> optional) throws Exception {
        taskLiveData.setValue(optional.orElse(null));
    }

    private void onTaskLoadError(Throwable throwable) throws Exception {
        taskLiveData.setValue(null);
    }

    /**
     * Runs on the io thread for refreshTask. When the task has no local creation time (0), it
     * first stores a generated-task record from the task's fields, with the server's creation time
     * converted from seconds to milliseconds (12 becomes 12000) and a null url path or type passed
     * as an empty string. It then calls markDownloaded and deleteTask on the repository, starts
     * TaskResultSyncer polling for the task id, and returns the server info unchanged.
     */
    private TaskInfo applyTaskUpdate(AiPhotoTask task, TaskInfo info) throws Exception {
        if (task.getLocalCreatedAt() == 0L) {
            long createdAt = TimeUnit.SECONDS.toMillis(info.getCreatedAt());
            TaskPollRequest pollRequest = new TaskPollRequest(task.getTaskId(),
                    task.getTaskUrlPath() == null ? "" : task.getTaskUrlPath(),
                    task.getTaskType() != null ? task.getTaskType() : "",
                    task.getTaskWaitInterval());
            repository.saveGeneratedTask(MaterialCategory.fromId(task.getCategoryId()),
                    task.getBusinessType(),
                    task.getStyleId(),
                    task.getPreviewUri(),
                    task.getParamsImagePathMap(),
                    createdAt,
                    pollRequest);
        }

        repository.markDownloaded(task.getTaskId(), task.getResultPath(), 0L);
        repository.deleteTask(info);
        TaskResultSyncer.getInstance().startPolling(task.getTaskId(), 1L, 30L, TimeUnit.SECONDS);
        return info;
    }

    private void onUpdateSuccess(TaskInfo info) throws Exception {
        updateStateLiveData.setValue(true);
    }

    private void onUpdateError(Throwable throwable) throws Exception {
        updateStateLiveData.setValue(false);
    }

    /**
     * Cancels any earlier delete first, so only the latest call reports to getDeleteState.
     */
    public void deleteTask(@NonNull AiPhotoTask photoTask) {
        cancelDeleteRequest();
        deleteDisposable = repository.deleteTaskRemote(photoTask.getTaskId())
                .map(deleteResult -> deleteTaskAndFile(photoTask, deleteResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteResult,
                        this::onDeleteError);
    }

    public void loadTask(@NonNull String taskId) {
        cancelLoadRequest();
        // distinctUntilChanged drops an emission equal to the previous one, so observers are not
        // notified again when the stored task is rewritten without change.
        loadDisposable = repository.findTask(taskId)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTaskLoaded,
                        this::onTaskLoadError);
    }

    public void refreshTask(@NonNull AiPhotoTask photoTask) {
        cancelUpdateRequest();
        // The fetch, the database writes in applyTaskUpdate and the polling start all finish
        // before the main thread sees true; an exception at any step reports false.
        updateDisposable = repository.fetchTaskDetail(photoTask.getTaskId())
                .map(info -> applyTaskUpdate(photoTask, info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateSuccess,
                        this::onUpdateError);
    }

    /**
     * When no delete is pending, this only clears the field; the field is nulled in every case, so
     * a later call starts fresh.
     */
    public void cancelDeleteRequest() {
        if (null != deleteDisposable && !deleteDisposable.isDisposed()) {
            deleteDisposable.dispose();
        }
        deleteDisposable = null;
    }

    public void cancelLoadRequest() {
        if (null != loadDisposable && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        loadDisposable = null;
    }

    public void cancelUpdateRequest() {
        if (null != updateDisposable && !updateDisposable.isDisposed()) {
            updateDisposable.dispose();
        }
        updateDisposable = null;
    }

    @NonNull
    public LiveData<Boolean> getDeleteState() {
        return deleteStateLiveData;
    }

    @Override
    protected void onCleared() {
        // Disposing here stops pending requests from setting LiveData after the ViewModel is
        // cleared.
        super.onCleared();
        cancelLoadRequest();
        cancelUpdateRequest();
        cancelDeleteRequest();
    }

    @NonNull
    public LiveData<AiPhotoTask> getTaskLiveData() {
        return taskLiveData;
    }

    @NonNull
    public LiveData<Boolean> getUpdateState() {
        return updateStateLiveData;
    }

    @NonNull
    public AiTaskRepository getRepository() {
        // Returns the instance obtained from AiTaskRepository.getInstance() in the constructor.
        return repository;
    }
}
