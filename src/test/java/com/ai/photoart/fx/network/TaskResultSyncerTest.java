package com.ai.photoart.fx.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.repository.FileUploadRepository;
import com.ai.photoart.fx.repository.PhotoGenerateApi;
import com.ai.photoart.fx.task.TaskResultSyncer;
import com.ai.photoart.standin.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.api.model.TaskPollRequest;
import app.api.model.TaskStatusResult;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * A task saved through AiTaskRepository is polled on the stand-in until it is done, its result is downloaded
 * and it is marked unread; a task the stand-in fails is stored as failed; a result that can't be fetched leaves
 * the task undownloaded for a later poll.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskResultSyncerTest {

    private static final byte[] PNG_1X1 = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xDE, 0, 0, 0, 12, 'I', 'D', 'A', 'T',
            8, (byte) 0xD7, 99, (byte) 0xF8, (byte) 0xCF, (byte) 0xC0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xDD, (byte) 0x8D,
            (byte) 0xB0, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 'B', '`', (byte) 0x82};

    @After
    public void stopSync() {
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    @Test
    public void doneTaskIsDownloadedAndMarkedUnread() throws Exception {
        String taskId = createTask(PNG_1X1);
        TaskResultSyncer.getInstance().startWaitingPolling(taskId, 0, 1, TimeUnit.SECONDS);
        TaskResultSyncer.getInstance().startPolling(taskId, 0, 1, TimeUnit.SECONDS);

        AiPhotoTask task = waitFor(taskId, t -> t.getLocalDownloadedAt() > 0);

        assertEquals("success", task.getTaskStatus());
        assertEquals(1L, task.getUnreadFlag());
        assertTrue(new File(task.getResultPath()).length() > 0);
    }

    @Test
    public void taskTheServerFailsIsStoredAsFailed() throws Exception {
        // a photo the stand-in can't read (a PNG cut off after its header) fails the task
        String taskId = createTask(java.util.Arrays.copyOf(PNG_1X1, 19));
        TaskResultSyncer.getInstance().startWaitingPolling(taskId, 0, 1, TimeUnit.SECONDS);

        AiPhotoTask task = waitFor(taskId, t -> "failed".equals(t.getTaskStatus()));

        assertEquals(0L, task.getLocalDownloadedAt());
    }

    @Test
    public void resultThatCannotBeFetchedIsLeftForALaterPoll() throws Exception {
        String taskId = createTask(PNG_1X1);
        // the server reports the task done with a result it no longer has (the stand-in answers 404)
        String missing = "files/missing.png";
        TaskStatusResult done = new TaskStatusResult(StandinBackend.get().baseUrl() + missing, "success", null);
        Completable.fromAction(() -> AiTaskRepository.getInstance().saveAskedTask(taskId, System.currentTimeMillis(), done))
                .subscribeOn(Schedulers.io()).blockingAwait();
        TaskResultSyncer.getInstance().startPolling(taskId, 0, 1, TimeUnit.SECONDS);

        // a poll tries the download three times: a fourth request comes from a later poll
        long end = System.currentTimeMillis() + 30_000;
        int tries;
        while ((tries = Collections.frequency(StandinBackend.get().requestLog(), "GET /" + missing)) < 4
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("downloads tried: " + tries, tries >= 4);
        AiPhotoTask task = find(taskId).get();
        assertEquals(0L, task.getLocalDownloadedAt());
        assertEquals(0L, task.getUnreadFlag());
    }

    /** Uploads the photo, starts a generation from it on the stand-in and saves the task as the app does. */
    private static String createTask(byte[] photoBytes) throws Exception {
        BackendServer server = StandinBackend.get();
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();
        server.setCredits(server.currentUid(), 100);
        File photo = File.createTempFile("input", ".png");
        Files.write(photo.toPath(), photoBytes);
        String url = FileUploadRepository.getInstance().uploadFile(photo.getAbsolutePath(), UploadFileType.DEFAULT)
                .blockingFirst();

        TaskPollRequest poll = PhotoGenerateApi.getInstance()
                .createVideoTask("video_generate", "a cat", Collections.singletonList(url), new OutputConfig())
                .blockingFirst();
        // the database refuses the main thread, which is the test's
        Completable.fromAction(() -> AiTaskRepository.getInstance().saveGeneratedTask(MaterialCategory.VIDEO,
                "video_generate", null, url, null, System.currentTimeMillis(), poll))
                .subscribeOn(Schedulers.io()).blockingAwait();
        return poll.getTaskId();
    }

    private static AiPhotoTask waitFor(String taskId, Predicate<AiPhotoTask> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        Optional<AiPhotoTask> task = find(taskId);
        while (!(task.isPresent() && done.test(task.get())) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            task = find(taskId);
        }
        assertTrue("task " + taskId + " as stored: " + task, task.isPresent() && done.test(task.get()));
        return task.get();
    }

    private static Optional<AiPhotoTask> find(String taskId) {
        return Single.fromCallable(() -> AiTaskRepository.getInstance().findTaskById(taskId))
                .subscribeOn(Schedulers.io()).blockingGet();
    }
}
