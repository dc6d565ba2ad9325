/*
 * Checks when the app's two video views actually play: ExoPlayerVideoView against the screen's
 * pause and resume, and TextureVideoView against calls made while its MediaPlayer is still
 * preparing. The tests read the private fields "player", "mediaPlayer" and "currentState" by
 * reflection, so renaming those fields breaks them.
 */
package com.ai.photoart.fx.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoViewsTest {

    @Test
    public void aVideoSetWhileTheScreenIsPaused_startsOnlyOnTheResume() throws Exception {
        ActivityController<ComponentActivity> screen = Robolectric.buildActivity(ComponentActivity.class).setup();
        ExoPlayerVideoView view = new ExoPlayerVideoView(screen.get());
        screen.get().setContentView(view);
        // Running the queued main-thread work lets the view finish attaching before play is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        view.play();
        screen.pause();
        view.setVideoUri("/sdcard/clip.mp4");
        // The video was set while the screen was paused, so the player must not be set to play
        // yet.
        assertFalse(((ExoPlayer) ReflectionHelpers.getField(view, "player")).getPlayWhenReady());
        screen.resume();
        assertTrue(((ExoPlayer) ReflectionHelpers.getField(view, "player")).getPlayWhenReady());
    }

    @Test
    public void startWhileTheVideoPrepares_playsItOncePrepared() throws Exception {
        TextureVideoView view = preparingVideo();
        view.start();
        // Fires the prepared callback by hand, because the registered media info keeps the clip
        // from preparing on its own.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(view, "mediaPlayer")).invokePreparedListener();
        assertTrue(view.isPlaying());
    }

    @Test
    public void pauseWhileTheVideoPrepares_holdsItUntilStart() throws Exception {
        TextureVideoView view = preparingVideo();
        view.pause();
        shadowOf((MediaPlayer) ReflectionHelpers.getField(view, "mediaPlayer")).invokePreparedListener();
        assertFalse(view.isPlaying());
        view.start();
        // start may take effect on the player's own thread, so this polls for up to 100 × 20 ms =
        // 2 s before asserting.
        for (int i = 0; i < 100 && !view.isPlaying(); i++) {
            Thread.sleep(20);
        }
        assertTrue(view.isPlaying());
    }

    /** A TextureVideoView whose player, opened on its own thread, is still preparing the clip. */
    private static TextureVideoView preparingVideo() throws Exception {
        String path = "/sdcard/clip.mp4";
        // In the media info, 10000 is the clip's duration, and a negative preparation delay means
        // ShadowMediaPlayer never finishes preparing by itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, -1));
        TextureVideoView view = new TextureVideoView(ApplicationProvider.getApplicationContext());
        view.setVideoPath(path);
        // Hands the view a surface as a TextureView would, so restartPlayback has one to open the
        // player on.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        view.restartPlayback();
        // Polls for up to 2 s until currentState reaches 1; if it never does, the helper still
        // returns, and the caller's assertions fail instead.
        for (int i = 0; i < 100 && (int) ReflectionHelpers.getField(view, "currentState") != 1; i++) {
            Thread.sleep(20);
        }
        return view;
    }
}
