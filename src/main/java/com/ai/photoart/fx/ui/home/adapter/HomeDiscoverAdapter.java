/*
 * Extends the home grid adapter with a way to start the videos of rows on screen. For each visible
 * position it takes the bound layout's content container and checks its first child. If that child
 * is a player tagged with a video URL and is not already playing, it sets the URI and starts
 * playback.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.view.View;

import androidx.annotation.ColorRes;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.ItemDiscoverImageType1Binding;
import com.ai.photoart.fx.databinding.ItemDiscoverImageType2Binding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.generator.art.ai.R;

public class HomeDiscoverAdapter extends HomeGridAdapter {

    public HomeDiscoverAdapter(@ColorRes int placeholderColorRes,
                               int sizeType,
                               GridListener onItemClickListener) {
        super(placeholderColorRes, sizeType, onItemClickListener);
    }

    /**
     * The layout manager is cast to LinearLayoutManager, which GridLayoutManager also satisfies.
     * When nothing is visible, both positions are -1, and the single lookup returns no holder.
     */
    public void playVisibleVideos(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstItemPosition; i <= lastItemPosition; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (!(viewHolder instanceof DataBoundViewHolder)) {
                continue;
            }

            ViewDataBinding binding = ((DataBoundViewHolder<?>) viewHolder).binding;
            View child = null;

            if (binding instanceof ItemDiscoverImageType1Binding) {
                // Only child 0 is examined, because addMediaView makes the player the sole child
                // for video types.
                child = ((ItemDiscoverImageType1Binding) binding).content.getChildAt(0);
            } else if (binding instanceof ItemDiscoverImageType2Binding) {
                child = ((ItemDiscoverImageType2Binding) binding).content.getChildAt(0);
            }

            if (child instanceof ExoPlayerVideoView
                    && (child.getTag(R.id.video_url) instanceof String)) {
                String url = (String) child.getTag(R.id.video_url);
                ExoPlayerVideoView videoView = (ExoPlayerVideoView) child;
                // The isPlaying check lets this be called repeatedly, for instance while
                // scrolling, without restarting running videos.
                if (!videoView.isPlaying()) {
                    videoView.setVideoUri(url);
                    videoView.play();
                }
            }
        }
    }
}
