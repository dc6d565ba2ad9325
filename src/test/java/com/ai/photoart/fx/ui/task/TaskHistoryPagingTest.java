package com.ai.photoart.fx.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.CategoryType;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.repository.FileUploadRepository;
import com.ai.photoart.fx.repository.PhotoGenerateApi;
import com.ai.photoart.fx.ui.task.adapter.TaskHistoryPagingAdapter;
import com.ai.photoart.fx.ui.task.viewmodel.TaskHistoryViewModel;
import com.ai.photoart.standin.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.model.TaskPollRequest;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The Studio tab's list: a task made on the stand-in and stored as the app stores it is paged into the list of
 * its filter; deleting it removes it on the server and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskHistoryPagingTest {

    private static final byte[] PNG_1X1 = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xDE, 0, 0, 0, 12, 'I', 'D', 'A', 'T',
            8, (byte) 0xD7, 99, (byte) 0xF8, (byte) 0xCF, (byte) 0xC0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xDD, (byte) 0x8D,
            (byte) 0xB0, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 'B', '`', (byte) 0x82};

    @Test
    public void storedTaskIsListedAndDeleteRemovesIt() throws Exception {
        BackendServer server = StandinAccess.loggedInWithCredits(100);
        String taskId = createVideoTask();

        TaskHistoryViewModel viewModel = new TaskHistoryViewModel();
        TaskHistoryPagingAdapter adapter = new TaskHistoryPagingAdapter(100, 100, 0);
        LifecycleOwner owner = resumedOwner();
        viewModel.getPagingData(CategoryType.VIDEO).observe(owner, data -> adapter.submitData(owner.getLifecycle(), data));
        viewModel.loadPaging(CategoryType.VIDEO);

        waitFor(() -> contains(adapter.snapshot().getItems(), taskId));
        AiPhotoTask task = null;
        for (AiPhotoTask t : adapter.snapshot().getItems()) {
            if (taskId.equals(t.getTaskId())) {
                task = t;
            }
        }
        assertEquals(MaterialCategory.VIDEO.getId(), task.getCategoryId());

        viewModel.deleteTask(task);
        waitFor(() -> viewModel.getDeleteState().getValue() != null);
        assertEquals(Boolean.TRUE, viewModel.getDeleteState().getValue());
        waitFor(() -> !contains(adapter.snapshot().getItems(), taskId));
        assertTrue(!contains(adapter.snapshot().getItems(), taskId));
        assertTrue(server.requestLog().contains("POST /v1/api/common/task_delete"));
    }

    private static boolean contains(List<AiPhotoTask> tasks, String taskId) {
        for (AiPhotoTask task : tasks) {
            if (task != null && taskId.equals(task.getTaskId())) {
                return true;
            }
        }
        return false;
    }

    /** Uploads a photo, starts a video generation from it on the stand-in and saves the task as the app does. */
    private static String createVideoTask() throws Exception {
        File photo = File.createTempFile("input", ".png");
        Files.write(photo.toPath(), PNG_1X1);
        String url = FileUploadRepository.getInstance().uploadFile(photo.getAbsolutePath(), UploadFileType.DEFAULT)
                .blockingFirst();
        TaskPollRequest poll = PhotoGenerateApi.getInstance()
                .createVideoTask("video_generate", "a cat", Collections.singletonList(url), new OutputConfig())
                .blockingFirst();
        Completable.fromAction(() -> AiTaskRepository.getInstance().saveGeneratedTask(MaterialCategory.VIDEO,
                "video_generate", null, url, null, System.currentTimeMillis(), poll))
                .subscribeOn(Schedulers.io()).blockingAwait();
        return poll.getTaskIdAlt();
    }

    private static LifecycleOwner resumedOwner() {
        return new LifecycleOwner() {
            private final LifecycleRegistry registry = new LifecycleRegistry(this);

            {
                registry.setCurrentState(Lifecycle.State.RESUMED);
            }

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
