/*
 * Takes one asset from upload to pick against the server that StandinAccess logs in with zero
 * credits. uploadFile registers a 1x1 PNG, which is stored as PENDING_REVIEW. A ReviewManager then
 * polls until the stored status is APPROVED. Finally AssetLibraryViewModel pages the image assets
 * into an AssetPagingAdapter, where the asset is found and turned into a picker result. stored and
 * find read the database and the adapter's snapshot, and waitFor polls both by real time while
 * idling the main looper.
 */
package com.ai.photoart.fx.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.asset.repository.AssetRepository;
import com.ai.photoart.fx.asset.review.ReviewManager;
import com.ai.photoart.fx.asset.ui.adapter.AssetPagingAdapter;
import com.ai.photoart.fx.asset.ui.viewmodel.AssetLibraryViewModel;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.standin.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import status.AssetStatusMapper;

/**
 * The asset library: an uploaded photo is registered on the stand-in, its review is polled until the server
 * has answered, it is listed in the library and can be picked as a reference.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetLibraryTest {

    /**
     * A tiny complete PNG, written to a temp file for upload; its byte length also becomes the
     * size in the upload metadata.
     */
    private static final byte[] PNG_1X1 = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xDE, 0, 0, 0, 12, 'I', 'D', 'A', 'T',
            8, (byte) 0xD7, 99, (byte) 0xF8, (byte) 0xCF, (byte) 0xC0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xDD, (byte) 0x8D,
            (byte) 0xB0, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 'B', '`', (byte) 0x82};

    private ReviewManager review;

    @After
    public void stopReview() {
        // Still null when the test failed before creating the manager, so there is nothing to
        // stop.
        if (review != null) {
            review.stop();
        }
    }

    @Test
    public void uploadedPhotoIsReviewedListedAndPickable() throws Exception {
        BackendServer server = StandinAccess.loggedInWithCredits(0);
        File photo = File.createTempFile("asset", ".png");
        Files.write(photo.toPath(), PNG_1X1);
        AssetRepository repository = AssetRepository.getInstance();

        AssetEntity uploaded = repository.uploadFile("image", photo.getAbsolutePath(),
                new AssetRepository.AssetMetadata("asset.png", "image/png", null, 1, 1, PNG_1X1.length, null, 0))
                .blockingFirst();
        // The request log shows the upload reached the register endpoint, not just the local
        // table.
        assertTrue(server.requestLog().contains("POST /v1/api/seegen/material/register"));
        // Right after upload the row holds the table's default status, before any review has run.
        assertEquals(AssetStatusMapper.PENDING_REVIEW, stored(repository, uploaded.readAssetId()).readStatus());

        review = new ReviewManager(repository, Schedulers.io(), Schedulers.io());
        // The arguments 0, 1 and TimeUnit.SECONDS set the polling timing; waitFor then allows up
        // to 30 s for a finished status.
        review.start(0, 1, TimeUnit.SECONDS);
        // isReviewFinished also accepts REJECTED, so the next assertion is what shows the server
        // approved.
        waitFor(() -> AssetStatusMapper.isReviewFinished(stored(repository, uploaded.readAssetId()).readStatus()));
        assertEquals(AssetStatusMapper.APPROVED, stored(repository, uploaded.readAssetId()).readStatus());

        AssetLibraryViewModel viewModel = new AssetLibraryViewModel(RuntimeEnvironment.getApplication(), repository);
        AssetPagingAdapter adapter = new AssetPagingAdapter();
        LifecycleOwner owner = resumedOwner();
        // LiveData only delivers to an owner that is at least STARTED, hence the RESUMED owner;
        // each page is submitted under that same lifecycle.
        viewModel.getPagingData("image").observe(owner, data -> adapter.submitData(owner.getLifecycle(), data));
        // Called after observe, so the data it produces is already being watched.
        viewModel.loadPaging("image");
        waitFor(() -> find(adapter, uploaded.readAssetId()) != null);

        AssetEntity listed = find(adapter, uploaded.readAssetId());
        assertNotNull(listed);
        // The allowed types hold only the asset's own type, so a null result would mean a listed
        // asset cannot be picked.
        assertNotNull(viewModel.toPickerResult(listed, Collections.singleton(listed.readAssetType())));
    }

    private static AssetEntity find(AssetPagingAdapter adapter, int assetId) {
        // snapshot() holds only the pages loaded so far, so the asset has to sit in a page that is
        // already loaded.
        for (AssetEntity entity : adapter.snapshot().getItems()) {
            if (entity.readAssetId() == assetId) {
                return entity;
            }
        }
        return null;
    }

    private static AssetEntity stored(AssetRepository repository, int assetId) {
        // blockingFirst waits on an io thread for the first emission, and get() unwraps it.
        return repository.observeAsset(assetId).subscribeOn(Schedulers.io()).blockingFirst().get();
    }

    private static LifecycleOwner resumedOwner() {
        return new LifecycleOwner() {
            private final LifecycleRegistry registry = new LifecycleRegistry(this);

            {
                // Moved straight to RESUMED in the initializer, so the owner is active from the
                // moment it is created.
                registry.setCurrentState(Lifecycle.State.RESUMED);
            }

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 30 s real-time limit; on timeout the loop just ends, and the caller's next assertion
        // reports the failure.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            // Idling the main looper delivers LiveData and paging results that were posted to it
            // while waiting.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
