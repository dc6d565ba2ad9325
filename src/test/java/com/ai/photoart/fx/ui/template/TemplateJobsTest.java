/*
 * Drives each template job's view model end to end against the BackendServer from StandinAccess,
 * then checks what reached the server and the device. setUp logs in and loads the global config,
 * so StyleRepository holds each business's config before any view model starts; stopSync runs
 * after every test. Each test builds a PhotoStyle with style(), feeds it new temporary photos from
 * photo(), and blocks in await() until the view model's result or error LiveData is set. Jobs
 * whose result is a task id are then followed by assertResultDownloaded until the saved task has a
 * result file. The request checks read the last entry of server.taskRequests(), so they rely on
 * this job's task being the latest one sent.
 */
package com.ai.photoart.fx.ui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.LiveData;

import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.repository.ConfigRepository;
import com.ai.photoart.fx.task.TaskResultSyncer;
import com.ai.photoart.fx.ui.baby.viewmodel.BabyPredictionUploadViewModel;
import com.ai.photoart.fx.ui.couple.viewmodel.AiCoupleUploadViewModel;
import com.ai.photoart.fx.ui.magicfill.viewmodel.MagicFillUploadViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo.viewmodel.PhotoStyleViewModel;
import com.ai.photoart.fx.ui.photo2video.viewmodel.VideoCoupleUploadViewModel;
import com.ai.photoart.standin.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Each template job through its view model against the backend stand-in: the photos are uploaded, the task is
 * created, and the stand-in's result (made from the task's input) reaches the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateJobsTest {

    /**
     * Set in setUp; tests read its task request log and uploaded bytes through it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The 98 asserted in photoToVideoTemplateCreatesATask is measured from a balance of 100
        // before a 2-credit task.
        server = StandinAccess.loggedInWithCredits(100);
        // Loaded again for every test, so each view model starts with the server's current config.
        loadConfig();
    }

    /** The stand-in's config (businesses with their request paths and prices), as the start loads it. */
    static void loadConfig() throws Exception {
        // blockingFirst blocks until the Observable emits its first config and returns it.
        GlobalConfig config = ConfigRepository.getInstance().fetchGlobalConfig("en", "US", true).blockingFirst();
        // Stored through ConfigRepository and also pushed into StyleRepository below, so both hold
        // the same config.
        ConfigRepository.saveGlobalConfig(config);
        // Reflection with setAccessible lets the test call setGobalConfig whatever its access;
        // getDeclaredMethod throws NoSuchMethodException if the method is renamed or its parameter
        // type changes.
        Method set = StyleRepository.class.getDeclaredMethod("setGlobalConfig", GlobalConfig.class);
        set.setAccessible(true);
        set.invoke(StyleRepository.getInstance(), config);
    }

    @After
    public void stopSync() {
        // Runs after every test, passed or failed, so nothing a job left running carries into the
        // next test.
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    @Test
    public void faceSwapTemplateGivesTheResultPicture() throws Exception {
        PhotoStyleViewModel viewModel = new PhotoStyleViewModel();

        // The PhotoBean's second argument becomes the face's pos in the request, as the three-face
        // test checks; one photo at position 0.
        viewModel.startPhotoStyle(style("face_swap", "face_swap_1", MaterialCategory.FACE_SWAP),
                Collections.singletonList(new PhotoBean(photo(), 0)));

        // The result carries a local file path, so no task polling is needed here; the file must
        // not be empty.
        PhotoStyleParamsResult result = await(viewModel.getResult(), viewModel.getError());
        assertTrue(new File(result.getPhotoPath()).length() > 0);
    }

    @Test
    public void photoToVideoTemplateCreatesATask() throws Exception {
        // Logs in again with true and 100 before the view model is made; the 98 below is measured
        // against this 100.
        StandinAccess.appLoginThenSet(true, 100);
        VideoCoupleUploadViewModel viewModel = new VideoCoupleUploadViewModel();

        viewModel.startCoupleUpload(style("photo_to_video", "photo_to_video_1", MaterialCategory.PHOTO_VIDEO), photo());

        // await returns the job's task id here, which assertResultDownloaded polls until the
        // result file is stored.
        assertResultDownloaded(await(viewModel.getResult(), viewModel.getError()));
        // the task carried the photo and the style, and cost the 2 credits the template shows
        JsonObject request = server.taskRequests().get(server.taskRequests().size() - 1);
        assertEquals("photo_to_video_1", request.get("style_id").getAsString());
        assertNotNull(server.uploadBytes(request.get("image_id").getAsString()));
        // 100 credits less the 2 that style() sets gives 98; a second charge, or none, changes it.
        assertEquals(98, BillingRepository.getInstance().fetchUserInfo().blockingFirst().getCreditNum());
    }

    @Test
    public void coupleTemplateWithTwoPhotosCreatesATask() throws Exception {
        AiCoupleUploadViewModel viewModel = new AiCoupleUploadViewModel();

        // Each photo() call writes a new temporary file, so the two faces are two separate files
        // to upload.
        viewModel.startCoupleGeneration(style("ai_hug", "ai_hug_1", MaterialCategory.AI_HUG), photo(), photo());

        assertResultDownloaded(await(viewModel.getResult(), viewModel.getError()));
        // the task carried the style and both faces
        JsonObject request = server.taskRequests().get(server.taskRequests().size() - 1);
        assertEquals("ai_hug_1", request.get("style_id").getAsString());
        assertNotNull(server.uploadBytes(request.get("male_image_id").getAsString()));
        // Two different ids show two uploads were referenced rather than one id reused for both
        // faces.
        assertNotEquals(request.get("male_image_id"), request.get("female_image_id"));
        assertNotNull(server.uploadBytes(request.get("female_image_id").getAsString()));
    }

    @Test
    public void threeFaceTemplateSendsEachFaceWithItsPlaceAndGivesAPictureOfThem() throws Exception {
        PhotoStyleViewModel viewModel = new PhotoStyleViewModel();

        // Three photos at positions 0, 1 and 2; face_list must list them in that order with
        // matching pos values.
        viewModel.startPhotoStyle(style("multi_face_swap", "multi_face_swap_2", MaterialCategory.MULTI_PERSON),
                Arrays.asList(new PhotoBean(photo(), 0), new PhotoBean(photo(), 1), new PhotoBean(photo(), 2)));

        PhotoStyleParamsResult result = await(viewModel.getResult(), viewModel.getError());
        JsonObject request = server.taskRequests().get(server.taskRequests().size() - 1);
        assertEquals("multi_face_swap_2", request.get("style_id").getAsString());
        JsonArray faces = request.getAsJsonArray("face_list");
        for (int pos = 0; pos < 3; pos++) {
            assertEquals(pos, faces.get(pos).getAsJsonObject().get("pos").getAsInt());
            assertNotNull(server.uploadBytes(faces.get(pos).getAsJsonObject().get("image_id").getAsString()));
        }
        // the result is the three faces side by side
        byte[] face = server.uploadBytes(faces.get(0).getAsJsonObject().get("image_id").getAsString());
        // Each photo() is 64 pixels wide, so three faces side by side make 192; the face width is
        // read back from the uploaded bytes rather than assumed.
        assertEquals(3 * BitmapFactory.decodeByteArray(face, 0, face.length).getWidth(),
                BitmapFactory.decodeFile(result.getPhotoPath()).getWidth());
    }

    @Test
    public void futureBabyWithTwoPhotosAndAGenderCreatesATask() throws Exception {
        BabyPredictionUploadViewModel viewModel = new BabyPredictionUploadViewModel();

        // Two parent photos and "girl" as the gender; only that the task is created and its result
        // downloads is checked, not the request body.
        viewModel.predictBabyFromParents(style("photo_evolution", "photo_evolution_1", MaterialCategory.PHOTO_EVOLUTION),
                photo(), photo(), "girl");

        assertResultDownloaded(await(viewModel.getResult(), viewModel.getError()));
    }

    @Test
    public void magicFillWithAMaskAndAPromptCreatesATask() throws Exception {
        MagicFillUploadViewModel viewModel = new MagicFillUploadViewModel();

        // The second photo() is passed where the mask goes; it is a flat-coloured JPEG, not a
        // drawn mask.
        viewModel.submitMagicFill(style("magic_fill", "magic_fill_1", MaterialCategory.MAGIC_FILL),
                photo(), photo(), "add flowers");

        assertResultDownloaded(await(viewModel.getResult(), viewModel.getError()));
    }

    /**
     * Sets only the business type, style id, category and a credit cost of 2; the credit check in
     * the video test depends on that 2.
     */
    static PhotoStyle style(String businessType, String styleId, MaterialCategory category) {
        PhotoStyle style = new PhotoStyle();
        style.setBusinessType(businessType);
        style.setStyleId(styleId);
        style.setCategoryId(category);
        style.setCreditNum(2);
        return style;
    }

    static String photo() throws Exception {
        // A 64 by 48 bitmap of one flat colour, written as JPEG at quality 90 to a new temporary
        // file, so every call gives a distinct path.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** Runs the main looper until the view model posts its result or its error (at most 30 s). */
    static <I, O, E> O await(LiveData<Pair<I, O>> result, LiveData<Pair<I, E>> error) throws Exception {
        // 1500 rounds of a 20 ms sleep give the 30 s, plus the time each idle() takes.
        for (int i = 0; i < 1500; i++) {
            // Under Robolectric the test thread is the main looper's thread, so values posted to
            // the LiveData are delivered only when the queued main tasks run here.
            shadowOf(Looper.getMainLooper()).idle();
            // The result is checked before the error, so if both are set the result wins.
            if (result.getValue() != null) {
                // Only the pair's second element is returned; the first is not used.
                return result.getValue().second;
            }
            if (error.getValue() != null) {
                throw new AssertionError("job failed: " + error.getValue().second);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result in time");
    }

    /** The task the job saved is polled on the stand-in until its result file is on the device. */
    private static void assertResultDownloaded(String taskId) throws Exception {
        assertNotNull(taskId);
        // Starts the syncer's polling for this task, timed in seconds; the loop below watches the
        // local task row for its result.
        TaskResultSyncer.getInstance().startWaitingPolling(taskId, 0, 1, TimeUnit.SECONDS);
        // 300 rounds of at least 100 ms give about 30 s before the test fails.
        for (int i = 0; i < 300; i++) {
            // The lookup runs on the io scheduler and blockingGet waits for it, which keeps the
            // repository call off the main looper's thread the test runs on.
            Optional<AiPhotoTask> task = Single.fromCallable(() -> AiTaskRepository.getInstance().findTaskById(taskId))
                    .subscribeOn(Schedulers.io()).blockingGet();
            if (task.isPresent() && task.get().getResultPath() != null) {
                assertTrue(new File(task.get().getResultPath()).length() > 0);
                return;
            }
            // Idling between lookups lets work the syncer posts to the main looper run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        throw new AssertionError("task " + taskId + " has no result");
    }
}
