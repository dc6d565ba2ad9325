/*
 * Writes a temp file, uploads it through FileUploadRepository.uploadFilesWithCache and checks that
 * the single returned URL maps on the server to exactly the file's bytes.
 */
package com.ai.photoart.fx.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ai.photoart.fx.model.UploadFileType;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.repository.FileUploadRepository;
import com.ai.photoart.standin.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * An upload through FileUploadRepository (signed URLs, then a PUT of the file) lands on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    @Test
    public void uploadedFileIsStoredUnderItsPublicUrl() throws Exception {
        BackendServer server = StandinBackend.get();
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();
        File photo = File.createTempFile("photo", ".jpg");
        // The content is not an image and the test still expects success, so only the raw bytes
        // are compared.
        byte[] bytes = "not really a jpeg, just bytes".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);

        // blockingFirst waits for the first emitted list. One path in should give exactly one URL
        // out.
        List<String> urls = FileUploadRepository.getInstance()
                .uploadFilesWithCache(Collections.singletonList(photo.getAbsolutePath()), UploadFileType.BUSINESS, false)
                .blockingFirst();

        assertEquals(1, urls.size());
        assertArrayEquals(bytes, server.uploadBytes(urls.get(0)));
    }
}
