/*
 * Overlays playback controls on an ExoPlayerVideoView: a small and a big play/pause button, a mute
 * button, a seek bar and a time label. Once bound, the view registers as the player's progress
 * listener and redraws icons, bar and label from each onProgress report. User input flows back the
 * other way as play, pause, seek and mute calls on the bound player. The mute choice is stored in
 * AppSettings and reapplied on every bind. bindVideoView must run before any control does
 * anything, and unbinding happens again on window detach.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.generator.art.ai.R;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.ViewVideoControlBinding;
import com.ai.photoart.fx.settings.AppSettings;

import java.util.Locale;

public class VideoControlView extends FrameLayout implements ExoPlayerVideoView.ProgressListener {

    private final String tag = StringDecoder.decode("", "");
    private ViewVideoControlBinding binding;

    /**
     * The bound player; null means every control handler returns without acting.
     */
    private ExoPlayerVideoView player;
    /**
     * Last playing state seen in onProgress, so the big button flashes only when playback starts
     * or stops.
     */
    private boolean playing;

    public VideoControlView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public VideoControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Stops any running fade, so a new fade or a reset alpha is not overwritten by an old
     * animation.
     */
    private void cancelAlphaAnimation() {
        ViewCompat.animate(binding.btnVideoPlayBig).cancel();
    }

    private void initViews() {
        // Inflates the layout and attaches it to this FrameLayout.
        binding = ViewVideoControlBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.btnVideoPlay.setOnClickListener(v -> onPlayPauseClicked(v));
        binding.btnVideoPlayBig.setOnClickListener(v -> onPlayPauseClicked(v));
        binding.btnVideoMute.setOnClickListener(v -> onMuteClicked(v));
        binding.pbVideoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether the player was running when dragging began, so the drag can resume
            // it.
            private boolean wasPlayingBeforeSeek;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (player == null) {
                    return;
                }
                // Only drags move the player; progress set from onProgress arrives with fromUser
                // false and is ignored here.
                if (fromUser) {
                    long duration = player.getDuration();
                    // Progress is per mille of the duration. For example, 250 of a 90000 ms video
                    // gives 22500 ms, shown as 0 min 22 s of 1 min 30 s.
                    long seekTo = duration * progress / 1000;
                    binding.pbVideoProgress.setProgress(progress);
                    binding.tvVideoProgress.setText(String.format(Locale.getDefault(),
                            StringDecoder.decode("", ""), seekTo / 1000 / 60,
                            (seekTo / 1000) % 60, duration / 1000 / 60,
                            (duration / 1000) % 60));
                    player.seekTo(player.getDuration() * progress / 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (player == null) {
                    return;
                }
                // Playback is paused during the drag so each seek in onProgressChanged is not
                // fighting the playing position.
                if (player.isPlaying()) {
                    wasPlayingBeforeSeek = true;
                    player.pause();
                } else {
                    wasPlayingBeforeSeek = false;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player == null) {
                    return;
                }
                if (wasPlayingBeforeSeek) {
                    player.play();
                }
            }
        });
    }

    /**
     * Toggles on the player's live state rather than the cached playing flag.
     */
    private void onPlayPauseClicked(View view) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    /**
     * Saves the choice in AppSettings, so bindVideoView applies it to the next player bound.
     */
    private void onMuteClicked(View view) {
        if (player == null) {
            return;
        }
        if (player.isMuted()) {
            player.unmute();
            binding.btnVideoMute.setImageResource(R.drawable.ic_unmuted);
            AppSettings.setAudioMuted(getContext(), false);
        } else {
            player.mute();
            binding.btnVideoMute.setImageResource(R.drawable.ic_muted);
            AppSettings.setAudioMuted(getContext(), true);
        }
    }

    /**
     * Shows the big button fully opaque, then fades it out over 500 ms.
     */
    private void fadeOut() {
        cancelAlphaAnimation();
        binding.btnVideoPlayBig.setAlpha(1f);
        ViewCompat.animate(binding.btnVideoPlayBig)
                .alpha(0f)
                .setInterpolator(new Interpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        // Holds full opacity for the first 300 ms, then fades linearly over 200
                        // ms. At input 0.8, temp is 400 and the output is 0.5, so the alpha is
                        // 0.5.
                        float delay = 300f;
                        float duration = 200f;
                        float temp = (input * (delay + duration));
                        if (temp < delay) {
                            return 0f;
                        } else {
                            return (temp - delay) / duration;
                        }
                    }
                })
                .setDuration(500)
                .start();
    }

    /**
     * Resets the controls to a stopped, zero-progress look before binding. A null videoView
     * therefore just leaves the view unbound and reset.
     */
    public void bindVideoView(ExoPlayerVideoView videoView, boolean showMuteState) {
        unbindVideoView();
        cancelAlphaAnimation();
        playing = false;
        binding.btnVideoPlay.setImageResource(R.drawable.ic_video_play);
        binding.btnVideoPlayBig.setImageResource(R.drawable.ic_video_play_big);
        // The big button starts hidden and appears only when fadeOut runs on a play-state change.
        binding.btnVideoPlayBig.setAlpha(0f);

        binding.pbVideoProgress.setProgress(0);
        binding.tvVideoProgress.setText(StringDecoder.decode("", ""));

        if (videoView != null) {
            this.player = videoView;
            videoView.addProgressListener(this);
            // Applies the saved mute setting to the new player, so muting persists across videos.
            if (AppSettings.isAudioMuted(getContext())) {
                videoView.mute();
                binding.btnVideoMute.setImageResource(R.drawable.ic_muted);
            } else {
                videoView.unmute();
                binding.btnVideoMute.setImageResource(R.drawable.ic_unmuted);
            }
        }

        // The mute button's visibility is set even when videoView is null.
        binding.btnVideoMute.setVisibility(showMuteState ? View.VISIBLE : View.GONE);
    }

    public void unbindVideoView() {
        if (this.player != null) {
            this.player.removeProgressListener(this);
            this.player = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbindVideoView();
        cancelAlphaAnimation();
    }

    @Override
    public void onProgress(boolean isReady, boolean isBuffering,
                           boolean isPlaying, boolean isMuted, long duration, long position) {
        // Icons are left as they are while buffering; the bar and label still update below.
        if (!isBuffering) {
            if (isPlaying != playing) {
                playing = isPlaying;
                fadeOut();
            }
            binding.btnVideoPlay.setImageResource(isPlaying ? R.drawable.ic_video_pause
                    : R.drawable.ic_video_play);
            binding.btnVideoPlayBig.setImageResource(isPlaying ? R.drawable.ic_video_pause_big :
                    R.drawable.ic_video_play_big);
            binding.btnVideoMute.setImageResource(isMuted ? R.drawable.ic_muted
                    : R.drawable.ic_unmuted);

        }
        // Per-mille progress, with duration 0 treated as 1 to avoid dividing by zero. For example,
        // 30000 ms of 120000 ms gives 250.
        int percent = (int) (position * 1000 / (duration == 0 ? 1 : duration));
        binding.pbVideoProgress.setProgress(percent);
        binding.tvVideoProgress.setText(String.format(Locale.getDefault(),
                StringDecoder.decode("", ""), position / 1000 / 60,
                (position / 1000) % 60, duration / 1000 / 60, (duration / 1000) % 60));
    }

    /**
     * Binds with the mute button visible.
     */
    public void setupVideoView(ExoPlayerVideoView videoView) {
        bindVideoView(videoView, true);
    }


}
