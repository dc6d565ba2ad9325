/*
 * Runs the video chain from pick to trimmed clip. A ChainContract joins VideoSelectStep and
 * VideoTrimStep, the caller launches it, and the test builds the picker and trim activities from
 * recorded intents. It clicks the gallery video and export, then passes results back from trim to
 * picker to caller. feedGallery makes the media provider, the metadata retriever and the media
 * extractor agree on one 10 s video at content id 7; PickCropAnalyzeChainTest reuses both it and
 * Gallery. The local idle waits in real time because loading and trimming run on background
 * threads.
 */
package com.ai.photoart.fx.contract.chain;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig;
import com.ai.photoart.fx.contract.media.step.VideoSelectStep;
import com.ai.photoart.fx.contract.media.step.VideoTrimStep;
import com.ai.photoart.fx.ui.custom.basic.VideoSelectActivity;
import com.ai.photoart.fx.ui.custom.basic.VideoTrimActivity;
import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** A video picked from the gallery goes through the trim screen, and the trimmed clip comes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class VideoSelectTrimChainTest {

    /** The gallery: one 10 s video. */
    public static class Gallery extends ContentProvider {
        /**
         * Always reports itself ready when Robolectric sets the provider up.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same single row whatever the query: id 7, 720x1280, duration 10000 ms,
         * media_type 3 (video).
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "width", "height", "duration",
                    "_size", "bucket_id", "bucket_display_name", "_display_name", "date_added", "orientation", "media_type"});
            cursor.addRow(new Object[]{7L, "/sdcard/clip.mp4", "video/mp4", 720, 1280, 10000L, 4000L, 1L, "Camera", "clip.mp4", 1L, 0, 3});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        /**
         * Writes change nothing; these tests only read from the gallery.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickAndTrim_returnsTheTrimmedClip() throws Exception {
        feedGallery();
        ActivityController<ComponentActivity> callerController = Robolectric.buildActivity(ComponentActivity.class).create();
        ComponentActivity caller = callerController.get();
        AtomicReference<VideoTrimStep.Output> result = new AtomicReference<>();
        ContractResultLauncher<ChainContract<VideoSelectStep.Input, VideoTrimStep.Output>, VideoSelectStep.Input, VideoTrimStep.Output> launcher =
                ContractResultLauncher.register(caller, ChainContractBuilder.start(VideoSelectStep.INSTANCE)
                        .then(VideoTrimStep.afterVideoSelect(new VideoTrimConfig(5000L))).build(), result::set);
        callerController.start().resume();
        // no business: the export asks for no subscription
        launcher.launch(new VideoSelectStep.Input(""));

        Intent pickIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class, pickIntent).setup().get();
        idle();
        ((RecyclerView) picker.findViewById(R.id.rv_media)).getChildAt(0).performClick();
        idle();

        ShadowActivity.IntentForResult trimIntent = shadowOf(picker).getNextStartedActivityForResult();
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, trimIntent.intent).setup().get();
        idle();
        trim.findViewById(R.id.btn_export).performClick();
        // Export finishes in the background, so up to five idle rounds wait for the trim screen to
        // finish itself. Each round takes about 0.5 s of real time and 2 s of looper time.
        for (int i = 0; i < 5 && !trim.isFinishing(); i++) {
            idle();
        }

        // The trim screen's result goes to the picker first, then the picker's to the caller; in
        // the other order the picker would have no result yet.
        shadowOf(picker).receiveResult(trimIntent.intent, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        shadowOf(caller).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNotNull(result.get());
        // The exported file must hold data; a missing file also reports length 0, so it fails here
        // too.
        assertTrue(new File(result.get().getVideoPath()).length() > 0);
    }

    /** Registers the gallery and its video's metadata and samples, and grants the media permissions. */
    public static void feedGallery() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(app).grantPermissions(""); // the media permission names are hidden values, blank here
        // Id 7 matches the _id of Gallery's row, so this URI names the gallery's video.
        Uri video = Uri.parse("content://media/external/video/media/7");
        DataSource source = DataSource.toDataSource(app, video);
        // The retriever reports the same 720x1280 size and 10000 ms duration as the gallery row,
        // with no rotation; the values are strings because MediaMetadataRetriever returns metadata
        // as strings.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // the track's samples are a whole MP4 file: Robolectric's muxer writes samples as they are, so the trimmed
        // clip is a file that reads as a video
        try (InputStream clip = app.getResources().openRawResource(R.raw.video_business_text_to_video)) {
            // The extractor's track is registered under the three-argument data source with null
            // headers, separately from the retriever's, with a 720x1280 AVC format.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, video, null),
                    MediaFormat.createVideoFormat("video/avc", 720, 1280), clip.readAllBytes());
        }
    }

    /** The loaders and the trim run on background threads by the real clock. */
    private static void idle() throws InterruptedException {
        // Ten rounds of 50 ms real sleep and 200 ms of looper time, about 0.5 s of wall time per
        // call. The sleeps give the background threads time to post their results, which the
        // looper then runs.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
