package com.ai.photoart.fx.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.ui.custom.viewmodel.CustomSwapUploadViewModel;
import com.ai.photoart.fx.ui.custom.viewmodel.TemplateTaskPoller;
import com.ai.photoart.fx.ui.custom.viewmodel.UploadTemplateViewModel;
import com.ai.photoart.standin.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Face swap on the user's own template: the video template is uploaded to its signed URL and sent to the
 * check (video/detect) and its record stored; then a picked face is swapped into the template
 * (video/faceswap), the task is stored for the task screens and the template counted as used.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTemplateSwapTest {

    private static final byte[] PNG_1X1 = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xDE, 0, 0, 0, 12, 'I', 'D', 'A', 'T',
            8, (byte) 0xD7, 99, (byte) 0xF8, (byte) 0xCF, (byte) 0xC0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xDD, (byte) 0x8D,
            (byte) 0xB0, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 'B', '`', (byte) 0x82};

    @After
    public void stopPolling() {
        TemplateTaskPoller.getInstance().cancelPolling();
    }

    @Test
    public void uploadedTemplateIsCheckedThenAFaceIsSwappedIn() throws Exception {
        BackendServer server = StandinAccess.loggedInWithCredits(50);
        File video = File.createTempFile("template", ".mp4");
        Files.write(video.toPath(), "not much of a video".getBytes());
        File face = File.createTempFile("face", ".png");
        Files.write(face.toPath(), PNG_1X1);

        UploadTemplateViewModel uploadViewModel = new UploadTemplateViewModel();
        uploadViewModel.startUpload("", video.getAbsolutePath(), null);
        waitFor(() -> uploadViewModel.getTemplateLiveData().getValue() != null);
        CustomTemplateRecord template = uploadViewModel.getTemplateLiveData().getValue();
        assertNotNull(template);
        assertNotNull(template.getDetectTaskId());
        // the uploaded bytes reached the slot the server signed for the template
        assertEquals("not much of a video", new String(server.uploadBytes(template.getBodyTemplateId())));

        // the template went to the check, and the record the list shows was stored
        assertTrue(server.requestLog().contains("POST /v1/api/video/detect"));
        CustomTemplateRecord checked = stored(template).get();
        assertEquals(template.getDetectTaskId(), checked.getDetectTaskId());

        CustomSwapUploadViewModel swapViewModel = new CustomSwapUploadViewModel();
        swapViewModel.swapFaceWithTemplate(face.getAbsolutePath(), checked);
        waitFor(() -> swapViewModel.getResult().getValue() != null || swapViewModel.getError().getValue() != null);
        Pair<Object, String> result = swapViewModel.getResult().getValue();
        assertNotNull("swap failed: " + swapViewModel.getError().getValue(), result);

        AiPhotoTask task = Single.fromCallable(() -> AiTaskRepository.getInstance().findTaskById(result.second))
                .subscribeOn(Schedulers.io()).blockingGet().get();
        assertEquals(MaterialCategory.FACE_SWAP.getId(), task.getCategoryId());
        assertTrue(server.requestLog().contains("POST /v1/api/video/faceswap"));
        assertEquals(1, stored(template).get().getUsedCount());
    }

    private static Optional<CustomTemplateRecord> stored(CustomTemplateRecord template) {
        return Single.fromCallable(() -> CustomTemplateRepository.getInstance().getById(template.getPrimaryKey()))
                .subscribeOn(Schedulers.io()).blockingGet();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
