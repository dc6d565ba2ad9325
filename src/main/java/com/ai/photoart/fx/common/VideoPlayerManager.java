/*
 * Decides which of a set of registered video views plays, starting at most one per check. Views
 * are held through weak references and carry their data in view tags: the bind methods store the
 * cover and video URL, and player state lives under R.id.video_state. addVideos and removeVideos
 * change the list and call scheduleCheck, which runs one prune, sort and select cycle 200 ms
 * later. The listener added in startPlayback schedules the next cycle whenever a video stops
 * playing. Bind a view before adding it, since startPlayback reads its URL tag.
 */
package com.ai.photoart.fx.common;

import android.graphics.Rect;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.common.utils.UriHelper;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 视频按屏幕位置（从上到下、从左到右）排序，
 * 播放第一个可见比例大于0.6的视频；播放暂停或结束后重新检查，
 * 没有可播放的视频时2s后再检查一次
 */
public class VideoPlayerManager {

    /** 可见比例最小界限值 */
    private final float minVisibleRatio = 0.6f;

    /**
     * Debounce flag that is true while a cycle is already posted, so repeated scheduleCheck calls
     * before it runs queue only one cycle.
     */
    private boolean scheduled = false;

    @NonNull
    private final ArrayList<WeakReference<ExoPlayerVideoView>> videoRefs = new ArrayList<>();

    /**
     * Scratch rect reused by every visibility check instead of allocating one per call.
     */
    @NonNull
    private final Rect visibleRect = new Rect();

    private void scheduleCheck() {
        if (!scheduled) {
            scheduled = true;
            // The flag is cleared at the start of runPlaybackCycle, so checks requested during or
            // after a cycle schedule a new one.
            ThreadUtils.postDelayed(this::runPlaybackCycle, 200);
        }
    }

    private VideoPlayerManager(){

    }

    public static VideoPlayerManager create() {
        return new VideoPlayerManager();
    }

    /**
     * 试图的可见比例是否至少大于最小可视比例
     */
    private boolean isMostlyVisible(@NonNull WeakReference<ExoPlayerVideoView> videoWeakRef) {
        // Inactive or collected views count as not visible. Example: a 400 by 300 view has 120000
        // pixels and needs more than 72000 visible; a 400 by 200 visible part (80000) passes,
        // while a 400 by 180 part (72000) does not.
        ExoPlayerVideoView videoView = videoWeakRef.get();
        if (videoView != null && videoView.isActive()) {
            //view可见
            if (videoView.getGlobalVisibleRect(visibleRect)) {
                //可见区域面积大于界限
                return visibleRect.width() * visibleRect.height() > (videoView.getWidth() * videoView.getHeight() * minVisibleRatio);
            }
        }
        return false;
    }

    private void runPlaybackCycle() {
        this.scheduled = false;
        pruneAndSort();
        selectVideoToPlay();
    }

    /**
     * Orders by on-screen top edge, then left edge: a view at (0, 500) sorts after one at (300,
     * 100) because dy is 400. Both references are dereferenced directly, relying on pruneAndSort
     * having removed cleared ones just before.
     */
    private static int compareLocation(WeakReference<ExoPlayerVideoView> o1, WeakReference<ExoPlayerVideoView> o2) {
        int[] location1 = new int[2];
        int[] location2 = new int[2];
        o1.get().getLocationOnScreen(location1);
        o2.get().getLocationOnScreen(location2);

        int dx = location1[0] - location2[0];
        int dy = location1[1] - location2[1];

        return dy != 0 ? dy : dx;
    }

    private void startPlayback(@NonNull WeakReference<ExoPlayerVideoView> videoRef) {
        ExoPlayerVideoView videoView = videoRef.get();
        if (videoView != null && !videoView.isPlaying()) {
            videoView.setRepeatMode(0);
            // Drops listeners left from earlier cycles, so one view does not schedule several
            // checks each time it stops.
            videoView.clearPlaybackListeners();
            videoView.addPlaybackListener(new ExoPlayerVideoView.PlaybackListener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (!isPlaying) {
                        //暂停、停止，重新安排
                        scheduleCheck();
                    }
                }
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (videoRef.get() != null) {
                        // Mirrors the player state into the tag that selectVideoToPlay reads on
                        // the next cycle.
                        videoRef.get().setTag(R.id.video_state, playbackState);
                    }
                }
            });
            // Marks the view with state 1 before play starts; the listener overwrites it as the
            // player reports new states.
            videoView.setTag(R.id.video_state, 1);
            videoView.setVideoUri((String) videoView.getTag(R.id.video_url));
            videoView.play();
        }
    }

    /**
     * Walks the sorted list once. Until a best view is found, a buffering or ready view is kept if
     * mostly visible; otherwise the first off-screen one is remembered as the current player and
     * later off-screen ones are released. An ended view is released, and the next mostly visible
     * view after it becomes best. Every other entry, including each view after a best is found, is
     * released.
     */
    private void selectVideoToPlay() {
        WeakReference<ExoPlayerVideoView> bestVideoRef = null;
        WeakReference<ExoPlayerVideoView> playingVideoRef = null;
        for (int i = 0; i < videoRefs.size();i++) {
            WeakReference<ExoPlayerVideoView> videoRef = videoRefs.get(i);
            ExoPlayerVideoView videoView = videoRef.get();
            if (bestVideoRef == null && videoView != null) {
                // The cast expects every listed view to carry an Integer state tag, which
                // addVideos seeds through releasePlayer.
                int state = (Integer) videoView.getTag(R.id.video_state);
                if (state == 2 || state == 3) {
                    //缓冲中、准备就绪中
                    if (isMostlyVisible(videoRef)) {
                        bestVideoRef = videoRef;
                    }else if (playingVideoRef == null){
                        playingVideoRef = videoRef;
                    }else {
                        //其余的都释放
                        releasePlayer(videoRef);
                    }
                    continue;
                }else if (state == 4) {
                    //已经播放到结束
                    releasePlayer(videoRef);
                    for (int j = i + 1; j < videoRefs.size(); j++) {
                        WeakReference<ExoPlayerVideoView> nextRef = videoRefs.get(j);
                        if (isMostlyVisible(nextRef)) {
                            bestVideoRef = nextRef;
                            break;
                        }
                    }
                    continue;
                }
            }
            //其余状态，释放
            releasePlayer(videoRef);
        }

        // Fallback when no playing or post-ended view qualified: the first mostly visible view in
        // screen order.
        if (bestVideoRef == null && !videoRefs.isEmpty()) {
            for (int i = 0; i < videoRefs.size(); i++) {
                WeakReference<ExoPlayerVideoView> candidate = videoRefs.get(i);
                if (isMostlyVisible(candidate)) {
                    bestVideoRef = candidate;
                    break;
                }
            }
        }

        // With nothing to play, scheduleCheck runs after 2000 ms and adds its own 200 ms, so the
        // next cycle comes about 2.2 s later.
        if (bestVideoRef != null) {
            // The remembered off-screen player is released so only the chosen view plays;
            // startPlayback leaves an already playing view untouched.
            if (playingVideoRef != null) {
                releasePlayer(playingVideoRef);
            }
            startPlayback(bestVideoRef);
        } else {
            //延迟再检查一次
            ThreadUtils.postDelayed(this::scheduleCheck, 2000);
        }
    }

    private void releasePlayer(@NonNull WeakReference<ExoPlayerVideoView> videoWeakRef) {
        ExoPlayerVideoView videoView = videoWeakRef.get();
        if (videoView != null) {
            videoView.release();
            // Resetting the tag to 1 means the next cycle no longer treats this view as buffering,
            // ready or ended.
            videoView.setTag(R.id.video_state, 1);
        }
    }

    private void pruneAndSort() {
        ArrayList<WeakReference<ExoPlayerVideoView>> invalids = new ArrayList<>();
        for (WeakReference<ExoPlayerVideoView> videoRef : videoRefs) {
            if (videoRef.get() == null) {
                invalids.add(videoRef);
            }
        }

        if (!invalids.isEmpty()) {
            videoRefs.removeAll(invalids);
        }

        // Sorting after pruning keeps compareLocation from meeting cleared references.
        videoRefs.sort(VideoPlayerManager::compareLocation);
    }

    public void addVideos(@NonNull ExoPlayerVideoView... newVideoViews) {
        for (ExoPlayerVideoView videoView : newVideoViews) {
            WeakReference<ExoPlayerVideoView> videoRef = new WeakReference<>(videoView);
            // Releases any player and seeds the state tag before the view joins the list, so its
            // first cycle reads an Integer state. Adding the same view twice adds two references.
            releasePlayer(videoRef);
            videoRefs.add(videoRef);
        }
        scheduleCheck();
    }

    /**
     * Releases every live player and empties the list; tags are left as they are, and an already
     * posted cycle still runs.
     */
    public void releaseAll() {
        for (WeakReference<ExoPlayerVideoView> videoRef : videoRefs) {
            if (videoRef.get() != null) {
                videoRef.get().release();
            }
        }
        videoRefs.clear();
    }

    public void removeVideos(@NonNull ExoPlayerVideoView... newVideoViews) {
        ArrayList<WeakReference<ExoPlayerVideoView>> needremove = new ArrayList<>();
        for (ExoPlayerVideoView videoView : newVideoViews) {
            for (WeakReference<ExoPlayerVideoView> videoRef : videoRefs) {
                // Matches by identity and removes only the first reference to each given view; a
                // check is scheduled only when something was removed.
                if (videoRef.get() == videoView) {
                    releasePlayer(videoRef);
                    needremove.add(videoRef);
                    break;
                }
            }
        }

        if (!needremove.isEmpty()) {
            videoRefs.removeAll(needremove);
            scheduleCheck();
        }
    }

    public void bindResourceIds(@NonNull ExoPlayerVideoView videoView, @DrawableRes int resId,  @RawRes int videoId) {
        // Both resource ids become URIs through UriHelper before binding.
        bindUris(videoView, UriHelper.resourceUri(resId), UriHelper.resourceUri(videoId));
    }

    public void bindStyle(@NonNull ExoPlayerVideoView videoView, DisplayableStyle item) {
        bindUris(videoView, item.getPreviewListPic(), item.getPreviewVideo());
    }

    public void bindUris(@NonNull ExoPlayerVideoView videoView, String picUri,  String videoUri) {
        videoView.mute();
        videoView.loadCover(picUri);
        // The URL is only stored here; startPlayback loads it when this view is chosen.
        videoView.setTag(R.id.video_url, videoUri);
    }
}
