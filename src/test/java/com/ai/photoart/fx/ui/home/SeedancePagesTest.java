package com.ai.photoart.fx.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.model.ChatToGenerateModel;
import com.ai.photoart.fx.model.MediaType;
import com.ai.photoart.fx.model.MultiRefItem;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.repository.ConfigRepository;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.text2video.viewmodel.ChatToGenerateViewModel;
import com.ai.photoart.standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;

/**
 * Each Seedance page's generate, run through the page's view model against the backend stand-in:
 * the inputs are uploaded, the task is created and its id handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class SeedancePagesTest {

    private BackendServer server;

    /** The network tests' stand-in (one server per test JVM, which the app's server setting points at). */
    private static BackendServer standin() throws Exception {
        Method get = Class.forName("com.ai.photoart.fx.network.StandinBackend").getDeclaredMethod("get");
        get.setAccessible(true);
        return (BackendServer) get.invoke(null);
    }

    @Before
    public void setUp() throws Exception {
        server = standin();
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();
        // the config goes into the style cache on the main thread, as the start (PhotoStyleLoader) puts it there
        GlobalConfig config = ConfigRepository.getInstance().fetchGlobalConfig("en", "US", true).blockingFirst();
        Method set = StyleRepository.class.getDeclaredMethod("setGlobalConfig", GlobalConfig.class);
        set.setAccessible(true);
        set.invoke(StyleRepository.getInstance(), config);
        server.setCredits(server.currentUid(), 1000);
    }

    private static String photo(String name) throws Exception {
        File file = File.createTempFile(name, ".jpg");
        Files.write(file.toPath(), ("photo " + name).getBytes("UTF-8"));
        return file.getAbsolutePath();
    }

    /** Runs the generate and waits for the created task's id (or fails with the error the page would show). */
    private String generate(ModelDescriptor business, ChatToGenerateModel model, List<MultiRefItem> refs) {
        ChatToGenerateViewModel viewModel = new ChatToGenerateViewModel();
        Context context = RuntimeEnvironment.getApplication();
        viewModel.generateWithUploads(context, business, model, refs);
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && viewModel.getResult().getValue() == null
                && viewModel.getError().getValue() == null) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        Pair<ModelDescriptor, ErrorCode> error = viewModel.getError().getValue();
        assertNull(error == null ? null : String.valueOf(error.second), error);
        Pair<ModelDescriptor, String> result = viewModel.getResult().getValue();
        assertNotNull("no task was created", result);
        assertEquals(business, result.first);
        return result.second;
    }

    @Test
    public void textToVideoCreatesATaskFromThePrompt() {
        ChatToGenerateModel model = new ChatToGenerateModel();
        model.setPrompt("a red fox running through snow");

        int uploads = server.uploadCount();

        assertTrue(generate(BusinessTypes.SEEDANCE_TEXT_TO_VIDEO, model, Collections.emptyList()).length() > 0);
        assertEquals(uploads, server.uploadCount());
    }

    @Test
    public void imageToVideoUploadsThePhotoFirst() throws Exception {
        int uploads = server.uploadCount();
        ChatToGenerateModel model = new ChatToGenerateModel();
        model.setPrompt("make the photo wave");
        model.setImagePaths(new ArrayList<>(Collections.singletonList(photo("single"))));

        assertTrue(generate(BusinessTypes.SEEDANCE_IMAGE_TO_VIDEO, model, Collections.emptyList()).length() > 0);
        assertEquals(uploads + 1, server.uploadCount());
    }

    @Test
    public void firstLastFrameSendsBothFrames() throws Exception {
        int uploads = server.uploadCount();
        ChatToGenerateModel model = new ChatToGenerateModel();
        model.setPrompt("morph from first to last");
        model.setImagePaths(new ArrayList<>(Arrays.asList(photo("first"), photo("last"))));

        assertTrue(generate(BusinessTypes.SEEDANCE_FIRST_LAST_FRAME, model, Collections.emptyList()).length() > 0);
        assertEquals(uploads + 2, server.uploadCount());
    }

    @Test
    public void multiReferenceUploadsEachReference() throws Exception {
        int uploads = server.uploadCount();
        String first = photo("ref1");
        String second = photo("ref2");
        ChatToGenerateModel model = new ChatToGenerateModel();
        model.setPrompt("@Image1 dances with @Image2");
        model.setImagePaths(new ArrayList<>(Arrays.asList(first, second)));
        List<MultiRefItem> refs = Arrays.asList(new MultiRefItem(MediaType.IMAGE, first), new MultiRefItem(MediaType.IMAGE, second));

        assertTrue(generate(BusinessTypes.SEEDANCE_MULTI_REF, model, refs).length() > 0);
        assertEquals(uploads + 2, server.uploadCount());
    }
}
