/*
 * Shows a grid of PhotoStyle templates in 3:4 cards and reports taps to a listener. The owner
 * marks one template with setSelected, and that cell shows a check and plays its preview video
 * muted. Only one ExoPlayerVideoView plays at a time, and playingView remembers which one. Binding
 * a selected cell hands the player to that cell's view, and binding any other item into the
 * playing view releases it. The owner calls release when the sheet goes away, because recycling
 * cells never frees the last player.
 */
package com.ai.photoart.fx.ui.photo2video.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.databinding.ItemStyleTemplateBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Objects;

/**
 * The templates of the style template sheet, in a grid of the given columns. The selected template plays its
 * preview video in its cell.
 */
public class StyleTemplateAdapter extends DataBoundListAdapter<PhotoStyle, ItemStyleTemplateBinding> {

    public interface OnItemClickListener {
        void onItemClick(PhotoStyle photoStyle);
    }

    private final int spanCount;
    @ColorRes
    private final int placeholderColor;
    private final OnItemClickListener listener;
    /**
     * Compared with Objects.equals against each bound item, so a null selection, or one missing
     * from the list, leaves every cell unselected.
     */
    private PhotoStyle selectedStyle;
    @Nullable
    private ExoPlayerVideoView playingView;

    public StyleTemplateAdapter(int spanCount, @ColorRes int placeholderColor, OnItemClickListener listener) {
        this.spanCount = spanCount;
        this.placeholderColor = placeholderColor;
        this.listener = listener;
    }

    public void setData(@Nullable List<PhotoStyle> styles) {
        setItems(styles);
    }

    public void setSelected(PhotoStyle style) {
        selectedStyle = style;
        // Rebinds every visible cell, so the old cell hides its check and video and the new one
        // starts playing.
        notifyDataSetChanged();
    }

    /** Stops and frees the preview player. */
    public void release() {
        if (playingView != null) {
            playingView.release();
            playingView = null;
        }
    }

    @Override
    protected boolean areItemsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
        return Objects.equals(oldItem, newItem);
    }

    @Override
    protected boolean areContentsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
        return Objects.equals(oldItem, newItem);
    }

    @NonNull
    @Override
    protected ItemStyleTemplateBinding createBinding(ViewGroup parent) {
        ItemStyleTemplateBinding binding = ItemStyleTemplateBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // Cell height follows the column width at 4:3. For example, a 900 px parent with 3 columns
        // gives 300 px width and 400 px height. Math.max stops a spanCount of 0 from dividing by
        // zero, and a parent not laid out yet (width 0) keeps the inflated height.
        int width = parent.getWidth() / Math.max(1, spanCount);
        if (width > 0) {
            ViewGroup.LayoutParams params = binding.cardView.getLayoutParams();
            params.height = width * 4 / 3;
            binding.cardView.setLayoutParams(params);
        }
        binding.getRoot().setOnClickListener(v -> {
            // The item is read at click time rather than captured, so a recycled cell reports the
            // template it now shows.
            if (listener != null && binding.getItem() != null) {
                listener.onItemClick(binding.getItem());
            }
        });
        return binding;
    }

    @Override
    protected void bindItem(ItemStyleTemplateBinding binding, PhotoStyle item) {
        binding.setItem(item);
        binding.tvTitle.setText(item.getTitleText());
        Glide.with(binding.ivPreview)
                .load(item.getPreviewListPic())
                .placeholder(placeholderColor)
                .into(binding.ivPreview);
        boolean selected = Objects.equals(item, selectedStyle);
        binding.ivSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selected && !TextUtils.isEmpty(item.getPreviewVideo())) {
            // Another view was playing, so that player is freed before this cell takes over.
            if (playingView != binding.videoView) {
                release();
            }
            playingView = binding.videoView;
            binding.videoView.setVisibility(View.VISIBLE);
            binding.videoView.setVideoUri(item.getPreviewVideo());
            binding.videoView.mute();
            binding.videoView.play();
        } else {
            // This view held the player but now shows an unselected item or one without a preview
            // video, so its player is freed.
            if (playingView == binding.videoView) {
                release();
            }
            binding.videoView.setVisibility(View.GONE);
        }
    }
}
