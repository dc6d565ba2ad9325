/*
 * Exposes the repository's task stream to the UI as LiveData and runs repository writes on the
 * RxJava io scheduler. observeTasks cancels any earlier subscription before making a new one, so
 * at most one stream feeds tasks at a time. A stream error replaces the list with an empty one,
 * and onCleared disposes the subscription.
 */
package com.ai.photoart.fx.ui.task.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.StringDecoder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UnreadTaskViewModel extends AiPhotoTaskViewModel {

    private static final String TAG = StringDecoder.decode("", "");

    @NonNull
    private final MutableLiveData<List<AiPhotoTask>> tasks;
    private Disposable disposable;

    public UnreadTaskViewModel() {
        tasks = new MutableLiveData<>();
    }

    @NonNull
    public LiveData<List<AiPhotoTask>> getTasks() {
        return tasks;
    }

    private void markTasksReadNow(List<String> taskIds) {
        getRepository().markTasksFailed(taskIds);
    }

    public void markTasksReadAsync(@NonNull final List<String> taskIds) {
        // Fire-and-forget: no Disposable is kept, so neither cancelSubscription nor onCleared
        // stops this write.
        Schedulers.io().scheduleDirect(() -> markTasksReadNow(taskIds));
    }

    public void observeTasks() {
        // Cancelling first keeps repeated calls from leaving two subscriptions that both write to
        // tasks.
        cancelSubscription();
        // distinctUntilChanged drops lists equal to the previous one; observeOn(mainThread) is
        // required because setValue must run on the main thread.
        disposable = getRepository().observeTasks()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tasks::setValue,
                        this::onTasksError);
    }

    private void onTasksError(Throwable e) throws Exception {
        // After an error the stream is finished, so observers keep this empty list until
        // observeTasks is called again.
        tasks.setValue(new ArrayList<>());
    }

    public void cancelSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelSubscription();
    }
}
