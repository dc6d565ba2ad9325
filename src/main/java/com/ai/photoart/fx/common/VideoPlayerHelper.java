/*
 * Keeps no state of its own, so its single lazily created instance only forwards view calls: bind
 * decides visibility and source, and each attach and detach pair calls play and pause on the view.
 */
package com.ai.photoart.fx.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;

/**
 * Preview videos of style cells: a cell's video view gets the style's preview video, plays while the
 * cell is attached to the window and pauses when it is detached.
 */
public class VideoPlayerHelper {

    /**
     * volatile together with the second null check inside the lock makes the double-checked
     * creation publish one fully built instance to every thread.
     */
    private static volatile VideoPlayerHelper instance;

    public static VideoPlayerHelper getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerHelper.class) {
                if (instance == null) {
                    instance = new VideoPlayerHelper();
                }
            }
        }
        return instance;
    }

    private VideoPlayerHelper() {
    }

    public void bind(@NonNull ExoPlayerVideoView videoView, @Nullable DisplayableStyle item) {
        // A null item or an empty preview hides the view and leaves its video source untouched;
        // only a non-empty string reaches setVideoUri.
        String video = item == null ? null : item.getPreviewVideo();
        videoView.setVisibility(TextUtils.isEmpty(video) ? android.view.View.GONE : android.view.View.VISIBLE);
        if (!TextUtils.isEmpty(video)) {
            videoView.setVideoUri(video);
        }
    }

    public void bindVideo(@NonNull ExoPlayerVideoView videoView, @Nullable DisplayableStyle item) {
        bind(videoView, item);
    }

    public void attachPlayer(@NonNull ExoPlayerVideoView videoView) {
        videoView.play();
    }

    public void detachPlayer(@NonNull ExoPlayerVideoView videoView) {
        videoView.pause();
    }

    public void onViewAttached(@NonNull ExoPlayerVideoView videoView) {
        attachPlayer(videoView);
    }

    public void onViewDetached(@NonNull ExoPlayerVideoView videoView) {
        detachPlayer(videoView);
    }
}
