/*
 * Embeds an Android MediaPlayer in a scalable TextureView and plays a raw resource or a path in a
 * loop. Every instance sends open, start, pause and release work as messages to one shared
 * background thread. There it runs under a class-wide lock, and MediaPlayer events are posted back
 * to the main thread for the caller's callback. Two volatile fields drive the flow. currentState
 * records what the player has reached, and targetState records what callers asked for. Work that
 * cannot happen yet, such as opening before a surface exists or starting before preparation ends,
 * is kept in targetState and finished later by onSurfaceTextureAvailable or onPrepared.
 */
package com.ai.photoart.fx.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.RawRes;

import com.ai.photoart.fx.StringDecoder;

import java.io.IOException;

@TargetApi(14)
public class TextureVideoView extends ScalableTextureView
        implements TextureView.SurfaceTextureListener,
        Handler.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Message codes that handleMessage acts on; only these four are ever sent to playerHandler.
     */
    private static final int MSG_OPEN = 1;
    private static final int MSG_START = 2;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_RELEASE = 6;

    /**
     * Values shared by currentState and targetState; STATE_ERROR is -1 so it sits apart from the
     * ordered lifecycle values.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = -1;

    /**
     * One player thread per process, shared by every instance, so all instances' player work is
     * serialized on it.
     */
    private final static HandlerThread playerThread =
            new HandlerThread(StringDecoder.decode("", ""));

    static {
        // Started once when the class loads, so its looper exists before any constructor calls
        // getLooper().
        playerThread.start();
    }

    private Context context;
    private Handler mainHandler;
    private Handler playerHandler;
    /**
     * Volatile because the player thread writes these while the main thread reads them in start,
     * pause, stop and the getters.
     */
    private volatile int currentState = STATE_IDLE;
    private volatile int targetState = STATE_IDLE;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * -1 means no raw resource is set; setRawData and setVideoPath keep this and videoPath
     * mutually exclusive.
     */
    private @RawRes int rawResId = -1;
    private String videoPath = null;
    private MediaPlayerCallback callback;
    /**
     * Remembered even with no player, and applied in onPrepared once the player can take a volume.
     */
    private boolean muted;

    /**
     * Every method here is invoked on the main thread, through a lambda posted to mainHandler; the
     * boolean results of onInfo and onError are ignored.
     */
    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mp);

        boolean onInfo(MediaPlayer mp, int what, int extra);

        boolean onError(MediaPlayer mp, int what, int extra);

        void onCompletion(MediaPlayer mp);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /**
     * No-op callback whose onInfo and onError return false, for callers that override only some
     * events.
     */
    public static class EmptyMediaPlayerCallback implements MediaPlayerCallback {

        @Override
        public void onPrepared(MediaPlayer mp) {

        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    }

    public TextureVideoView(Context context) {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        context = getContext();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;

        mainHandler = new Handler(Looper.getMainLooper());
        // Handler on the shared player thread with this view as its Callback, so messages land in
        // handleMessage.
        playerHandler = new Handler(playerThread.getLooper(), this);
        setSurfaceTextureListener(this);
    }

    /**
     * True for PREPARED, PLAYING, PAUSED and COMPLETED with a live player; only then may the
     * MediaPlayer getters and setters be called.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null
                && currentState != STATE_ERROR
                && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    /*-- dispatch MediaPlayer callback function  --*/

    private void dispatchBufferingUpdate(final MediaPlayer mp, final int percent) {
        if (callback != null) {
            callback.onBufferingUpdate(mp, percent);
        }
    }

    private void dispatchCompletion(final MediaPlayer mp) {
        if (callback != null) {
            callback.onCompletion(mp);
        }
    }

    private void dispatchError(final MediaPlayer mp, final int what, final int extra) {
        if (callback != null) {
            callback.onError(mp, what, extra);
        }
    }

    private void dispatchInfo(final MediaPlayer mp, final int what, final int extra) {
        if (callback != null) {
            callback.onInfo(mp, what, extra);
        }
    }

    private void dispatchPrepared(final MediaPlayer mp) {
        if (callback != null) {
            callback.onPrepared(mp);
        }
    }


    private void dispatchVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        if (callback != null) {
            callback.onVideoSizeChanged(mp, width, height);
        }
    }

    /**
     * Reports a failure thrown inside openVideo as MEDIA_ERROR_UNKNOWN with extra 0, since no
     * MediaPlayer error codes exist for it.
     */
    private void dispatchPlaybackError() {
        if (callback != null) {
            callback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /*-- End dispatch callback function  --*/

    /*-- Player control   --*/

    private void openVideo() {
        // With neither a raw resource nor a path there is nothing to open, and the state is left
        // unchanged.
        if (rawResId == -1 && TextUtils.isEmpty(videoPath)) {
            return;
        }
        // With no surface yet, this only records the wish to play; onSurfaceTextureAvailable sees
        // PLAYING and calls restartPlayback again.
        if (surface == null) {
            targetState = STATE_PLAYING;
            return;
        }
        // Passing false keeps targetState, so a PAUSED or PLAYING request made before the reopen
        // still counts in onPrepared.
        release(false);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);

            // A non-empty path takes precedence; the raw resource is used only when the path is
            // empty.
            if (TextUtils.isEmpty(videoPath)) {
                AssetFileDescriptor afd = getResources().openRawResourceFd(rawResId);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                // The descriptor is closed once setDataSource has taken it.
                afd.close();
            } else {
                mediaPlayer.setDataSource(videoPath);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            // Preparation finishes asynchronously in onPrepared, which decides whether to start or
            // hold paused.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            targetState = STATE_PREPARING;
        } catch (Exception e) {
            // Any failure in setup or setDataSource marks both states ERROR, so isInPlaybackState
            // stays false and the controls become no-ops.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (callback != null) {
                mainHandler.post(() -> dispatchPlaybackError());
            }
        }
    }

    /**
     * The true argument also clears targetState; it is used for an explicit release, while the
     * reopen in openVideo passes false.
     */
    private void release(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * MSG_START resumes only a PAUSED player. In any other state, setting targetState to PLAYING
     * is what makes onPrepared start playback.
     */
    public void start() {
        targetState = STATE_PLAYING;
        if (!isPlaying()) {
            playerHandler.obtainMessage(MSG_START).sendToTarget();
        }
    }

    /**
     * If not yet playing, no message is sent; targetState PAUSED makes onPrepared hold the player
     * paused instead of starting it.
     */
    public void pause() {
        targetState = STATE_PAUSED;
        if (isPlaying()) {
            playerHandler.obtainMessage(MSG_PAUSE).sendToTarget();
        }
    }

    /**
     * Setting COMPLETED first makes a pending onPrepared skip starting, even when no player is in
     * a playback state to release.
     */
    public void stop() {
        targetState = STATE_COMPLETED;
        if (isInPlaybackState()) {
            playerHandler.obtainMessage(MSG_RELEASE).sendToTarget();
        }
    }

    /**
     * Release and open are queued on the same thread in that order, so the old player is gone
     * before openVideo builds the new one.
     */
    public void restartPlayback() {
        targetState = STATE_PLAYING;
        if (isInPlaybackState()) {
            playerHandler.obtainMessage(MSG_RELEASE).sendToTarget();
        }
        if (rawResId != -1 || !TextUtils.isEmpty(videoPath)) {
            playerHandler.obtainMessage(MSG_OPEN).sendToTarget();
        }
    }

    public void seekTo(int time) {
        if (!isInPlaybackState()) {
            return;
        }
        try {
            // API 26 and later use SEEK_CLOSEST to land on the exact time; older versions use the
            // single-argument seek.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                mediaPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST);
            }else {
                mediaPlayer.seekTo(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag before the state check, so a mute made while preparing is still applied in
     * onPrepared.
     */
    public void mute() {
        muted = true;
        if (!isInPlaybackState()) {
            return;
        }
        try {
            mediaPlayer.setVolume(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unmute() {
        muted = false;
        if (!isInPlaybackState()) {
            return;
        }
        try {
            // Evaluates to 1.0, so unmuting restores full volume on both channels.
            float volume = (float) (1 - (0.0 / Math.log(100)));
            mediaPlayer.setVolume(volume, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Any exception from the player is printed and reported as not playing.
     */
    public boolean isPlaying() {
        try {
            return isInPlaybackState() && mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 for milliseconds whenever no playback state is reached or the player throws.
     */
    public int getCurrentPosition() {
        if (!isInPlaybackState()) {
            return 0;
        }
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getDuration() {
        if (!isInPlaybackState()) {
            return 0;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Joins both state values, whether a surface exists, and the identity hash that tells
     * instances apart.
     */
    public String describeState() {
        return currentState + StringDecoder.decode("", "") + targetState + StringDecoder.decode("", "")
                + (surface == null ? StringDecoder.decode("", "") : StringDecoder.decode("", "")) +
                StringDecoder.decode("", "") + System.identityHashCode(this);
    }

    /*-- End player control   --*/

    @Override
    public boolean handleMessage(Message msg) {
        // The lock is on the class, so handleMessage calls from all instances exclude one another.
        synchronized (TextureVideoView.class) {
            switch (msg.what) {
                case MSG_OPEN:
                    openVideo();
                    break;
                case MSG_START:
                    // Only a paused player is resumed here; starting from preparation goes through
                    // onPrepared instead.
                    if (currentState == STATE_PAUSED) {
                        mediaPlayer.start();
                        currentState = STATE_PLAYING;
                    }
                    break;
                // The state becomes PAUSED even with no player, so a later MSG_START has a
                // matching state to resume from.
                case MSG_PAUSE:
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    currentState = STATE_PAUSED;
                    break;
                case MSG_RELEASE:
                    release(true);
                    break;
            }
        }
        return true;
    }


    /*---------------------  SurfaceTexture  -------------------------------- */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each new SurfaceTexture gets a new Surface, which openVideo hands to the player.
        this.surface = new Surface(surface);
        // Resumes playback that openVideo deferred for lack of a surface, or that was playing when
        // the previous surface was lost.
        if (targetState == STATE_PLAYING) {
            restartPlayback();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing the surface first makes any later openVideo defer until a new surface arrives;
        // stop then releases the player.
        this.surface = null;
        stop();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /*---------------------  MediaPlayer callback -------------------------------- */
    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        if (callback != null) {
            mainHandler.post(() -> dispatchBufferingUpdate(mp, percent));
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // Both states become COMPLETED, so a later onPrepared for this player does nothing.
        currentState = STATE_COMPLETED;
        targetState = STATE_COMPLETED;
        if (callback != null) {
            mainHandler.post(() -> dispatchCompletion(mp));
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        if (callback != null) {
            mainHandler.post(() -> dispatchError(mp, what, extra));
        }
        return true;
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        if (callback != null) {
            mainHandler.post(() -> dispatchInfo(mp, what, extra));
        }
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Skips a prepare that stop overtook, with targetState COMPLETED, or one for a player no
        // longer in PREPARING.
        if (targetState != STATE_COMPLETED && currentState == STATE_PREPARING) {
            currentState = STATE_PREPARED;
            if (isInPlaybackState()) {
                // The mute or unmute call works now because currentState is PREPARED and the
                // player exists.
                if (muted) {
                    mute();
                } else {
                    unmute();
                }
                // A pause requested during preparation is honoured by staying paused. Otherwise
                // the player starts, which also turns a PREPARING target into PLAYING.
                if (targetState == STATE_PAUSED) {
                    currentState = STATE_PAUSED;
                } else {
                    mediaPlayer.start();
                    currentState = STATE_PLAYING;
                    targetState = STATE_PLAYING;
                }
            }
            if (callback != null) {
                mainHandler.post(() -> dispatchPrepared(mp));
            }
        }
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        if (callback != null) {
            mainHandler.post(() -> dispatchVideoSizeChanged(mp, width, height));
        }
    }

    /*-- setter  --*/

    public void setMediaPlayerCallback(MediaPlayerCallback mediaPlayerCallback) {
        this.callback = mediaPlayerCallback;
        if (mediaPlayerCallback == null) {
            // Drops dispatches already posted to this view's mainHandler, so none reach the old
            // callback after it is cleared.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears the path so openVideo falls through to the raw resource.
     */
    public void setRawData(@RawRes int videoRawData) throws IOException {
        this.rawResId = videoRawData;
        this.videoPath = null;
    }

    /**
     * Resets the raw id to -1; an empty or null path leaves nothing to open.
     */
    public void setVideoPath(String videoPath) {
        this.rawResId = -1;
        this.videoPath = videoPath;
    }


}
