/*
 * Runs the audio select and trim chain under Robolectric against a fake media content provider.
 * openPicker registers the provider under the media authority and grants the permission. It also
 * seeds duration metadata for the first song, launches the chain from a plain ComponentActivity,
 * and builds the picker from the intent that was started. idle alternates real sleeps with
 * main-looper time because loading runs on background threads. One test scrolls to the end of a
 * full first page; the other opens the trim screen from a clicked song and checks its player after
 * the screen leaves the foreground.
 */
package com.ai.photoart.fx.contract.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.media.config.AudioTrimConfig;
import com.ai.photoart.fx.contract.media.step.AudioSelectStep;
import com.ai.photoart.fx.contract.media.step.AudioTrimStep;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.ui.custom.basic.AudioSelectActivity;
import com.ai.photoart.fx.ui.custom.basic.AudioTrimActivity;
import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** An audio picked from the device goes to the trim screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioSelectTrimChainTest {

    /** The device's audio: a full first page of 10 s songs, the last of which has no duration. */
    public static class Songs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name", "_size", "duration", "_data"});
            // The page size comes from the remote config's preload count, so the cursor always
            // returns exactly one full page, the case where the picker may offer another page.
            int page = RemoteConfigManager.getInstance().getPreloadCount();
            for (int i = 1; i <= page; i++) {
                // Every row is 4000 bytes and lasts 10000 ms except the last one (i == page),
                // whose duration is 0. For example, with a page of 3, rows 1 and 2 last 10000 ms
                // and row 3 lasts 0.
                cursor.addRow(new Object[]{i, "song" + i + ".mp3", 4000L, i < page ? 10000L : 0L, "/sdcard/song" + i + ".mp3"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aSongWithoutDurationOnAFullPage_stillLetsTheNextPageLoad() throws Exception {
        AudioSelectActivity picker = openPicker();
        RecyclerView list = picker.findViewById(R.id.audio_recycler_view);
        // Scrolling to the last item reaches the end of the page, where the picker decides whether
        // to load more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        // The footer shows the pull-up prompt, so the picker still expects more pages even though
        // the last song has zero duration.
        assertEquals(picker.getString(R.string.pull_up_to_load_more),
                ((TextView) picker.findViewById(R.id.tv_loading)).getText().toString());
    }

    @Test
    public void leavingTheTrimScreen_pausesThePreview() throws Exception {
        AudioSelectActivity picker = openPicker();
        ((RecyclerView) picker.findViewById(R.id.audio_recycler_view)).getChildAt(0).performClick();
        idle();
        Intent trimIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        ActivityController<AudioTrimActivity> trim = Robolectric.buildActivity(AudioTrimActivity.class, trimIntent).setup();
        idle();
        // Pausing and then stopping takes the trim screen out of the foreground, the way leaving
        // it would.
        trim.pause().stop();
        // The player field is private, so it is read through reflection. getPlayWhenReady
        // returning false means the preview is paused.
        Field player = AudioTrimActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        assertFalse(((ExoPlayer) player.get(trim.get())).getPlayWhenReady());
    }

    /** Launches the audio select + trim chain as the asset library does, and opens its picker. */
    private static AudioSelectActivity openPicker() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Robolectric.setupContentProvider(Songs.class, "media");
        shadowOf(app).grantPermissions(""); // the media permission names are hidden values, blank here
        // Seeds a 10000 ms duration for the content URI of _id 1, matching the cursor's first row.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse("content://media/external/audio/media/1")),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ActivityController<ComponentActivity> callerController = Robolectric.buildActivity(ComponentActivity.class).create();
        ComponentActivity caller = callerController.get();
        // The chain runs AudioSelectStep and then AudioTrimStep with a 30000 ms trim config. Its
        // output callback does nothing, because these tests only inspect the screens.
        ContractResultLauncher<ChainContract<AudioSelectStep.Input, AudioTrimStep.Output>, AudioSelectStep.Input, AudioTrimStep.Output> launcher =
                ContractResultLauncher.register(caller, ChainContractBuilder.start(AudioSelectStep.INSTANCE)
                        .then(AudioTrimStep.afterAudioSelect(new AudioTrimConfig(30000L))).build(), output -> { });
        // Registration happens while the caller is only created, before it starts, as the activity
        // result API requires. The caller is then resumed so that launch can start the picker.
        callerController.start().resume();
        launcher.launch(new AudioSelectStep.Input(""));
        // Robolectric only records the started intent, so the test reads it from the caller's
        // shadow and builds the picker from it.
        Intent pickIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        AudioSelectActivity picker = Robolectric.buildActivity(AudioSelectActivity.class, pickIntent).setup().get();
        idle();
        return picker;
    }

    /** The page loader and the metadata reader run on background threads by the real clock. */
    private static void idle() throws InterruptedException {
        // Ten rounds of a 50 ms real sleep plus 200 ms of looper time give background threads
        // about half a second of wall time and the main looper two seconds of virtual time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
