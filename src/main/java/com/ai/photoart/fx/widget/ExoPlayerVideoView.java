/*
 * Shows a video with ExoPlayer on a TextureView, with a cover image that stays visible until
 * playback reaches the ready state. Setting a source builds a new player, and lifecycle callbacks,
 * window attach and detach, and aggregated visibility move the player between playing and paused.
 * Actual playback needs two flags together: playRequested, set by play and pause, and active, set
 * when the view is visible and the lifecycle is resumed. An RxJava interval timer pushes progress
 * snapshots to registered listeners only while there are listeners and both flags hold. The
 * texture view is resized to fill the view while keeping the video's aspect ratio, and the
 * overflow is cropped.
 */
package com.ai.photoart.fx.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.ActivityUtils;
import com.ai.photoart.fx.common.utils.UriHelper;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Video Player using ExoPlayer
 */

public class ExoPlayerVideoView extends FrameLayout implements DefaultLifecycleObserver,
        Player.Listener {

    private static final String tag = StringDecoder.decode("", "");

    /**
     * Desired mute state; it is applied as volume 0 or 1 each time playback starts, so it survives
     * a player being rebuilt.
     */
    private boolean muted;
    /**
     * Last value from onVisibilityAggregated; onResume becomes active only while this is true.
     */
    private boolean visible;
    /**
     * True while the view is visible and its lifecycle is not paused; play() and preparePlayer
     * start the player only when this is set.
     */
    private boolean active;
    /**
     * Caller's intent to play, kept across rebuilds of the player so a later prepare or resume can
     * start playback on its own.
     */
    private boolean playRequested;
    /**
     * Set by bindLifecycle so getLifecycle returns null, and attach and detach then leave the
     * manually bound lifecycle's observer in place.
     */
    private boolean lifecycleManual;

    /**
     * Handle of the running progress interval; it is disposed before any new one starts, so at
     * most one timer runs at a time.
     */
    private Disposable progressDisposable;

    /**
     * Final URI given to the player, possibly rewritten to the proxy cache; null or empty makes
     * preparePlayer do nothing.
     */
    private String videoUrl;
    /**
     * Id of a sibling view looked up through the parent; it is hidden and shown together with the
     * cover image.
     */
    @IdRes
    private int holderViewId;
    /**
     * Progress tick period in milliseconds; it is read only when the timer starts, so a change
     * applies from the next start.
     */
    private int progressIntervalTime = 100;
    /**
     * Default loops the single media item; the value is kept so each rebuilt player gets it again.
     */
    private int repeatMode = Player.REPEAT_MODE_ONE;
    private ImageView coverView;
    private TextureView textureView;
    private ExoPlayer player;
    /**
     * Copy-on-write lists let listeners add or remove themselves from inside a callback without
     * breaking the loop that is dispatching.
     */
    private final CopyOnWriteArrayList<ProgressListener> progressListeners =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PlaybackListener> playbackListeners =
            new CopyOnWriteArrayList<>();
    /**
     * View bounds and decoded video size; updateVideoLayout needs both non-null before it can size
     * the texture view.
     */
    private RectF containerRect;
    private RectF videoRect;

    public interface PlaybackListener {
        void onIsPlayingChanged(boolean playing);
        void onPlaybackStateChanged(int playbackState);
    }

    public interface ProgressListener {
        void onProgress(boolean ready, boolean buffering, boolean playing, boolean muted,
                        long totalTimeMs, long currentTimeMs);
    }

    public ExoPlayerVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public ExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ExoPlayerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Only the cover is created here; the texture view is added lazily the first time a source is
     * prepared.
     */
    private void initViews(Context context) {
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Any failure while resolving or registering the lifecycle is printed and ignored, so
     * attaching never throws from here.
     */
    private void addLifecycleObserver() {
        try {
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeLifecycleObserver() {
        try {
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the timer from scratch and does nothing when there are no listeners, the view is
     * inactive, or play was not requested.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        if (progressListeners.isEmpty() || !active || !playRequested) {
            return;
        }

        // Fires at once and then every progressIntervalTime ms on an io thread, and is observed on
        // the main thread so the player is read there; an error ends the interval with no further
        // ticks.
        progressDisposable = Observable.interval(0, progressIntervalTime, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> notifyProgress(aLong),
                        throwable -> onProgressError(throwable),
                        () -> onProgressComplete());
    }

    private static void onProgressComplete() throws Exception {
    }

    private static void onProgressError(Throwable throwable) throws Exception {
    }

    /**
     * The tick count is ignored; each tick takes one snapshot of player state and hands the same
     * values to every listener.
     */
    private void notifyProgress(Long value) throws Exception {
        if (progressListeners.isEmpty()) {
            return;
        }
        boolean ready = isReady();
        boolean playing = isPlaying();
        boolean buffering = isBuffering();
        boolean muted = isMuted();
        long duration = getDuration();
        long currentPosition = getCurrentPosition();

        for (ProgressListener progressListener : progressListeners) {
            progressListener.onProgress(ready, buffering, playing, muted, duration,
                    currentPosition);
        }
    }

    private void stopProgressTimer() {
        try {
            if (progressDisposable != null && !progressDisposable.isDisposed()) {
                progressDisposable.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call releases any previous player and builds a new one holding just the current URI, so
     * calling a setter again replaces the source instead of queueing it.
     */
    private void preparePlayer() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        if (textureView == null) {
            textureView = new TextureView(getContext());
            // Inserted at index 0 so the cover image, added first in the constructor, is drawn
            // above the video until it becomes ready.
            addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }

        if (player != null) {
            player.release();
        }
        player = new ExoPlayer.Builder(getContext()).build();
        player.addListener(this);
        player.setVideoTextureView(textureView);
        player.addMediaItem(MediaItem.fromUri(videoUrl));
        player.setRepeatMode(repeatMode);
        player.prepare();
        // Playback starts at once only if play was already requested and the view is active;
        // otherwise the player stays prepared and paused.
        if (playRequested && active) {
            player.setVolume(muted ? 0f : 1f);
            player.play();
        }
    }

    /**
     * Nulling the field makes every getter fall back to its idle value, for example isReady false,
     * which brings the cover back.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void updateCoverVisibility() {
        // Update cover view
        if (coverView != null) {
            // The cover shows whenever the player is missing or not in STATE_READY, including
            // buffering, ended and idle.
            coverView.setVisibility(isReady() ? GONE : VISIBLE);
        }

        // Update holder view
        if (holderViewId != 0 && getParent() instanceof ViewGroup) {
            // findViewById on the parent searches the parent and its descendants, so the holder
            // can be a sibling of this view or sit deeper.
            View holderView = ((ViewGroup) getParent()).findViewById(holderViewId);
            if (holderView != null) {
                holderView.setVisibility(isReady() ? GONE : VISIBLE);
            }
        }
    }

    private Activity getActivity() {
        return ActivityUtils.findActivity(getContext());
    }

    /**
     * Lookup order is the parent if it is a LifecycleOwner, then the context, then the activity
     * found from the context; the result is null when none matches or the lifecycle was bound
     * manually.
     */
    private Lifecycle getLifecycle() {
        if (lifecycleManual) {
            return null;
        }

        Lifecycle lifecycle = null;
        if (getParent() instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) getParent()).getLifecycle();
        } else if (getContext() instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) getContext()).getLifecycle();
        } else if (getActivity() instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) getActivity()).getLifecycle();
        }
        return lifecycle;
    }

    /**
     * Properties
     */

    public boolean isReady() {
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isBuffering() {
        return player != null && player.getPlaybackState() == Player.STATE_BUFFERING;
    }

    /**
     * Returns 0 without a player; otherwise it is the player's value, which stays the unset-time
     * constant until the duration is known.
     */
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        } else {
            return 0;
        }
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public boolean isMuted() {
        // Reads the live player volume rather than the muted field, so without a player this is
        // false even after mute().
        return player != null && player.getVolume() < 1e-4;
    }

    public boolean isActive() {
        return active;
    }


    public void setCoverResId(int resId) {
        if (coverView == null) {
            return;
        }
        coverView.setImageResource(resId);
    }

    public void setHolderViewId(@IdRes int holderViewId) {
        this.holderViewId = holderViewId;
    }

    public void setRawResId(@RawRes int rawResId) {
        videoUrl = UriHelper.resourceUri(rawResId);
        preparePlayer();
    }

    public void setAssetPath(String assetPath) {
        videoUrl = UriHelper.assetFileUri(assetPath);
        preparePlayer();
    }

    /**
     * When the scheme of the parsed URI is in the two-entry decoded list, the URL is rewritten
     * through the app's proxy cache server; every other URI, and null, is used unchanged.
     */
    public void setVideoUri(String uri) {
        if (uri != null && Arrays.asList(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")).contains(Uri.parse(uri).getScheme())) {
            this.videoUrl = App.getProxyCacheServer().getProxyUrl(uri);
        } else {
            this.videoUrl = uri;
        }
        preparePlayer();
    }

    public void setProgressIntervalTime(int progressIntervalTime) {
        this.progressIntervalTime = progressIntervalTime;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (player != null) {
            player.setRepeatMode(repeatMode);
        }
    }

    /**
     * Registers with the given owner and turns off the automatic lookup; it should be called
     * before the view is attached so that attach does not register a second lifecycle.
     */
    public void bindLifecycle(@NonNull LifecycleOwner lifecycleOwner) {
        lifecycleManual = true;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Callbacks
     */

    public void addProgressListener(ProgressListener progressListener) {
        // Duplicates and null are ignored; each accepted listener tries to start the timer, which
        // runs only if the view is active and play was requested.
        if (progressListener != null && !progressListeners.contains(progressListener)) {
            progressListeners.add(progressListener);
            startProgressTimer();
        }
    }

    public void removeProgressListener(ProgressListener progressListener) {
        progressListeners.remove(progressListener);
    }

    public void clearProgressListeners() {
        progressListeners.clear();
    }

    public void addPlaybackListener(PlaybackListener playbackListener) {
        if (playbackListener != null && !playbackListeners.contains(playbackListener)) {
            playbackListeners.add(playbackListener);
        }
    }

    public void removePlaybackListener(PlaybackListener playbackListener) {
        playbackListeners.remove(playbackListener);
    }

    public void clearPlaybackListeners() {
        playbackListeners.clear();
    }

    /**
     * Methods
     */

    public void play() {
        // The request is recorded even without a player, so a later preparePlayer or onResume
        // starts playback.
        playRequested = true;
        if (player != null) {
            if (active) {
                player.setVolume(muted ? 0f : 1f);
                player.play();
            }
        }
        startProgressTimer();
    }

    /**
     * Clears the request, so later resume or visibility changes will not restart playback; the
     * progress timer is not stopped here.
     */
    public void pause() {
        playRequested = false;
        if (player != null) {
            player.pause();
        }
    }

    /**
     * After this the view shows its cover and has no source; a new setter call is needed before it
     * can play again.
     */
    public void release() {
        stopProgressTimer();
        releasePlayer();
        clearProgressListeners();
        clearPlaybackListeners();
        updateCoverVisibility();
        // Cleared last so a later attach finds no URL and preparePlayer returns early.
        videoUrl = null;
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public void mute() {
        muted = true;
        if (player != null) {
            player.setVolume(0);
        }
    }

    public void unmute() {
        muted = false;
        if (player != null) {
            player.setVolume(1);
        }
    }

    /**
     * A null URI clears any image Glide loaded into the cover; skipping the memory cache means
     * each load reads the image again.
     */
    public void loadCover(@Nullable String coverUri) {
        if (coverView == null) {
            return;
        }

        if (coverUri == null) {
            Glide.with(this).clear(coverView);
            return;
        }

        Glide.with(this)
                .load(coverUri)
                .skipMemoryCache(true)
                .into(coverView);
    }

    /**
     * Callbacks
     */

    @Override
    protected void onAttachedToWindow() {
        // The order matters: the lifecycle observer registered here can deliver onResume and set
        // active before preparePlayer decides whether to start playing.
        super.onAttachedToWindow();
        addLifecycleObserver();
        updateCoverVisibility();
        startProgressTimer();
        preparePlayer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The player is released but videoUrl is kept, so attaching again rebuilds it; listeners
        // are dropped and must be added again.
        removeLifecycleObserver();
        stopProgressTimer();
        releasePlayer();
        clearProgressListeners();
        clearPlaybackListeners();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        active = false;
        if (player != null) {
            player.pause();
        }
        stopProgressTimer();
    }

    /**
     * Resuming has no effect while the view is not visible, so a hidden view never starts playing
     * on resume.
     */
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (visible) {
            active = true;
            if (player != null && playRequested) {
                player.setVolume(muted ? 0f : 1f);
                player.play();
            }
            startProgressTimer();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero dimension is skipped so the aspect ratio in updateVideoLayout never divides by
        // zero.
        if (w == 0 || h == 0) {
            return;
        }
        containerRect = new RectF(0, 0, w, h);
        updateVideoLayout();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Visibility of the view and its ancestors, stored so onResume knows whether it may become
        // active again.
        visible = isVisible;
        if (isVisible) {
            active = true;
            if (player != null && playRequested) {
                player.setVolume(muted ? 0f : 1f);
                player.play();
            }
            startProgressTimer();
        } else {
            active = false;
            if (player != null) {
                player.pause();
            }
            stopProgressTimer();
        }
    }

    /**
     * The cover is updated before listeners hear of the new state, so they see the view already
     * showing or hiding it.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        updateCoverVisibility();
        for (PlaybackListener playbackListener : playbackListeners) {
            playbackListener.onPlaybackStateChanged(playbackState);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {
        for (PlaybackListener playbackListener : playbackListeners) {
            playbackListener.onIsPlayingChanged(playing);
        }
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        // Zero sizes, reported before the first frame is decoded, are ignored and the previous
        // layout is kept.
        if (videoSize.width != 0 && videoSize.height != 0) {
            videoRect = new RectF(0, 0, videoSize.width, videoSize.height);
            updateVideoLayout();
        }
    }

    /**
     * Gives the texture view the video's aspect ratio and makes it at least as large as the view
     * on both axes, centered, so the parent crops what does not fit.
     */
    private void updateVideoLayout() {
        if (textureView == null || containerRect == null || videoRect == null) {
            return;
        }

        float videoAspect = videoRect.width() / videoRect.height();
        float containerAspect = containerRect.width() / containerRect.height();

        // Scale to fill the container, cropping the overflow
        float newW = containerRect.width();
        float newH = containerRect.height();
        // Example: a 1080x1920 view (aspect 0.5625) with 1920x1080 video (aspect 1.78) keeps
        // height 1920 and sets width 1920/1080*1920 ≈ 3413, so the sides are cropped; a narrower
        // video keeps the width and grows the height instead.
        if (videoAspect > containerAspect) {
            newW = newH / videoRect.height() * videoRect.width();
        } else {
            newH = newW / videoRect.width() * videoRect.height();
        }

        // The params are the FrameLayout params set in preparePlayer, so the cast holds.
        LayoutParams layoutParams = (LayoutParams) textureView.getLayoutParams();
        layoutParams.width = (int) newW;
        layoutParams.height = (int) newH;
        layoutParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(layoutParams);
    }
}
