/*
 * Shows playback state for a trimmed clip of an ExoPlayerVideoView: play/pause icons, a mute
 * button and a time label counted from the trim start. The view listens to the player's onProgress
 * reports, and the clip bounds come from setTrimRange. The play buttons do nothing on their own;
 * the caller supplies their click handler. As with muting elsewhere, the mute choice is read from
 * and written to AppSettings.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.generator.art.ai.R;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.ViewVideoTrimControlBinding;
import com.ai.photoart.fx.settings.AppSettings;

import java.util.Locale;

public class VideoTrimControlView extends FrameLayout implements ExoPlayerVideoView.ProgressListener {
    private final String tag = StringDecoder.decode("", "");
    private ViewVideoTrimControlBinding binding;

    private ExoPlayerVideoView player;
    private boolean playing;
    /**
     * Trim bounds in milliseconds; both stay 0 until setTrimRange is called.
     */
    private long startMillis = 0L;
    private long endMillis = 0L;

    public VideoTrimControlView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public VideoTrimControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoTrimControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void cancelAlphaAnimation() {
        ViewCompat.animate(binding.btnVideoPlayBig).cancel();
    }

    private void initViews() {
        binding = ViewVideoTrimControlBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // Only mute is wired here; play clicks are attached later through
        // setOnVideoStateClickListener.
        binding.btnVideoMute.setOnClickListener(v -> onMuteClicked(v));
    }

    private void onMuteClicked(View view) {
        if (player == null) {
            return;
        }
        // Persists the choice so the next setupVideoView applies it.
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

    private void fadeOut() {
        cancelAlphaAnimation();
        binding.btnVideoPlayBig.setAlpha(1f);
        ViewCompat.animate(binding.btnVideoPlayBig)
                .alpha(0f)
                .setInterpolator(new Interpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        // The same timing as the other control view: 300 ms at full opacity, then
                        // a 200 ms linear fade within the 500 ms animation.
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
     * Only the label uses these; the player's playback is not limited by them.
     */
    public void setTrimRange(long startMillSec, long endMillSec) {
        startMillis = startMillSec;
        endMillis = endMillSec;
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
        // Play and mute icons change only when not buffering, and a change in play state flashes
        // the big button.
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
        // Times are relative to the trim start. For example, start 5000, end 20000 and position
        // 12000 show 0 min 7 s of 0 min 15 s.
        binding.tvVideoProgress.setText(String.format(Locale.getDefault(),
                StringDecoder.decode("", ""), (position - startMillis) / 1000 / 60,
                ((position - startMillis) / 1000) % 60, (endMillis - startMillis) / 1000 / 60,
                ((endMillis - startMillis) / 1000) % 60));
    }

    /**
     * The same listener serves both play buttons, so the caller decides how to toggle playback.
     */
    public void setOnVideoStateClickListener(View.OnClickListener onClickListener) {
        binding.btnVideoPlay.setOnClickListener(onClickListener);
        binding.btnVideoPlayBig.setOnClickListener(onClickListener);
    }

    /**
     * Unlike a full reset, this leaves the icons, the label and the playing flag as they were, and
     * only applies the saved mute setting.
     */
    public void setupVideoView(ExoPlayerVideoView videoView) {
        unbindVideoView();
        if (videoView != null) {
            this.player = videoView;
            videoView.addProgressListener(this);
            if (AppSettings.isAudioMuted(getContext())) {
                videoView.mute();
                binding.btnVideoMute.setImageResource(R.drawable.ic_muted);
            } else {
                videoView.unmute();
                binding.btnVideoMute.setImageResource(R.drawable.ic_unmuted);
            }
        }
    }


}
