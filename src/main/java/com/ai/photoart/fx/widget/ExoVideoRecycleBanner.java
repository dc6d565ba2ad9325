/*
 * Banner that shares one ExoPlayerVideoView among its pages and plays a page's video only while
 * that page is current. Each page marks its video slot by storing a String URL as a view tag under
 * the video URL tag id. When paging is idle, the banner searches the current page for the tagged
 * container, moves the player into it, and plays that URL. pause, resume and release act on banner
 * auto-play and on the shared player together.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.generator.art.ai.R;
import com.youth.banner.RecycleBanner;
import com.youth.banner.view.BannerViewPager;

import java.util.List;

/**
 * Video Banner using ExoPlayer
 */
public class ExoVideoRecycleBanner extends RecycleBanner {

    /**
     * Id passed to the shared player so it can hide the page's placeholder view once video is
     * ready.
     */
    @IdRes
    private int holderViewId;
    /**
     * Created lazily and reused; it lives inside at most one page container at a time.
     */
    private ExoPlayerVideoView videoView;
    /**
     * Last scroll state from the pager; the video moves only while this is idle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public ExoVideoRecycleBanner(@NonNull Context context) {
        super(context);
    }

    public ExoVideoRecycleBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVideoRecycleBanner(@NonNull Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Properties
     */

    public RecycleBanner bindHolderViewId(@IdRes int holderViewId) {
        // Returns this so it can be chained with the other RecycleBanner setup calls.
        this.holderViewId = holderViewId;
        return this;
    }

    /**
     * Resources
     */

    @IdRes
    public int getVideoUrlTagId() {
        // Tag key under which page layouts store their video URL String; any other tag type does
        // not mark a container.
        return R.id.video_url;
    }

    @IdRes
    public int getHolderViewId() {
        return holderViewId;
    }

    /**
     * Methods
     */

    public void pause() {
        stopAutoPlay();
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resume() {
        startAutoPlay();
        if (videoView != null) {
            videoView.play();
        }
    }

    public void release() {
        stopAutoPlay();
        if (videoView != null) {
            videoView.release();
        }
    }

    @Nullable
    private ViewGroup findVideoContainer(@NonNull ViewGroup viewGroup) {
        Object object = viewGroup.getTag(getVideoUrlTagId());
        if (object instanceof String) {
            return viewGroup;
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (!(childAt instanceof ViewGroup)) {
                continue;
            }
            object = childAt.getTag(getVideoUrlTagId());
            if (object instanceof String) {
                return (ViewGroup) childAt;
            }

            ViewGroup result = findVideoContainer((ViewGroup) childAt);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private void updateVideoPosition() {
        // Matching works by identity: the pager child is taken as current only if it is the very
        // view stored in imageViews at the current item index, which guards against the index
        // being out of range.
        BannerViewPager bannerViewPager = getViewPager();
        List<View> imageViews = getImageViews();
        if (bannerViewPager == null || imageViews == null) {
            return;
        }

        String activeVideoUrl = null;
        ViewGroup containerView = null;
        int position = bannerViewPager.getCurrentItem();
        for (int index = 0; index < bannerViewPager.getChildCount(); index++) {
            View child = bannerViewPager.getChildAt(index);
            if (position < 0 || imageViews.size() <= position || imageViews.get(position) != child) {
                continue;
            }

            if (child instanceof ViewGroup) {
                containerView = findVideoContainer((ViewGroup) child);
                // A container with an empty-string tag is still found here, but the empty check
                // below keeps it from getting the player.
                activeVideoUrl = containerView != null ?
                        (String) containerView.getTag(getVideoUrlTagId()) : null;
            }
            break;
        }

        if (videoView != null) {
            ViewGroup parentView = (ViewGroup) videoView.getParent();
            // Nothing happens while the player already sits in the current container, which avoids
            // restarting video on repeated idle callbacks.
            if (parentView == containerView) {
                return;
            } else {
                // Release clears the source and the player's listeners before the view is moved,
                // so the old page's video never keeps playing in the background.
                videoView.release();
                if (parentView != null) {
                    parentView.removeView(videoView);
                }
            }
        }

        if (containerView != null && !TextUtils.isEmpty(activeVideoUrl)) {
            if (videoView == null) {
                videoView = new ExoPlayerVideoView(getContext());
            }

            // Index 0 puts the video under the page's other children, such as its placeholder. The
            // player's videoUrl was cleared by release, so the attach triggered here prepares
            // nothing, and setVideoUri below builds the player for the new URL.
            containerView.addView(videoView, 0);
            videoView.setHolderViewId(holderViewId);
            videoView.setVideoUri(activeVideoUrl);
            videoView.play();
        }
    }

    /**
     * Callbacks
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Positions are synced only while no drag or settle is running, so swiping does not move
        // the player at every frame.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            updateVideoPosition();
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // When a swipe or settle ends, the player moves to the page that became current.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            updateVideoPosition();
        }
        super.onPageScrollStateChanged(state);
    }
}
