/*
 * Shows video style previews as pages where only the selected page plays. bindItem shows a Glide
 * cover image unless the proxy cache already holds the video, then points the video view at the
 * proxy URL. boundBindings tracks attached cells. Attaching a cell or changing the selection runs
 * syncPlayback, which plays the cell whose item index equals selectedPosition and pauses the rest.
 * playSelected and pauseSelected touch only the selected cell. Item padding is applied as margins
 * only when a cell is created, so setItemPadding must come before cells exist.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.databinding.ItemVideoStyleBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;

public class VideoPagerAdapter extends DataBoundListAdapter<PhotoStyle, ItemVideoStyleBinding> {

    /**
     * Margins for each new cell's video container. createBinding is the only reader, so later
     * changes reach only cells inflated afterwards.
     */
    final Rect itemPadding = new Rect();
    private OnVideoStyleClickListener itemClickListener;
    /**
     * Starts as NO_POSITION, so no cell whose item is found in the list plays before
     * setSelectedPage is called.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Cells currently attached to the window, added on attach and removed on detach. Only these
     * are played or paused.
     */
    private final ArrayList<ItemVideoStyleBinding> boundBindings = new ArrayList<>();

    private void dispatchItemClick(ItemVideoStyleBinding binding, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(binding.getPhotoStyle());
        }
    }

    @Override
    protected boolean areItemsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
        return false;
    }

    @Override
    protected boolean areContentsTheSame(PhotoStyle oldItem, PhotoStyle newItem) {
        return false;
    }

    @Override
    protected void bindItem(ItemVideoStyleBinding binding, PhotoStyle item) {
        if (item == null) {
            return;
        }
        binding.setPhotoStyle(item);

        Context context = binding.getRoot().getContext();
        String videoPreview = item.getPreviewVideo();
        // If the video is not cached yet, the preview picture covers the cell while it loads. If
        // it is cached, the cover is cleared so a recycled cell does not show another item's
        // picture.
        if (!App.getProxyCacheServer().isCached(videoPreview)) {
            String picPreview = item.getPreviewPic();
            Glide.with(context)
                    .load(picPreview)
                    .useAnimationPool(true)
                    .into(binding.coverImage);
        } else {
            Glide.with(context)
                    .clear(binding.coverImage);
        }

        binding.videoView.setHolderViewId(binding.coverImage.getId());
        // The URI comes from the app's proxy cache server, so playback goes through that cache.
        binding.videoView.setVideoUri(App.getProxyCacheServer().getProxyUrl(videoPreview));

        // Same priority as the grid badges: pro for non-VIP users, then new, then hot. Each branch
        // sets both views because cells are recycled.
        if (item.isPro() && !AppSettings.hasVip(context)) {
            binding.proImage.setVisibility(View.VISIBLE);
            binding.flagImage.setVisibility(View.GONE);
        } else if (item.isNew()) {
            binding.proImage.setVisibility(View.GONE);
            binding.flagImage.setImageResource(R.drawable.bg_style_badge_new);
            binding.flagImage.setVisibility(View.VISIBLE);
        } else if (item.isHot()) {
            binding.proImage.setVisibility(View.GONE);
            binding.flagImage.setImageResource(R.drawable.bg_style_badge_hot);
            binding.flagImage.setVisibility(View.VISIBLE);
        } else {
            binding.proImage.setVisibility(View.GONE);
            binding.flagImage.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    protected ItemVideoStyleBinding createBinding(ViewGroup parent) {
        final ItemVideoStyleBinding binding =
                ItemVideoStyleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The cast requires the video container's layout params to support margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.videoContainer.getLayoutParams();
        layoutParams.leftMargin = itemPadding.left;
        layoutParams.topMargin = itemPadding.top;
        layoutParams.rightMargin = itemPadding.right;
        layoutParams.bottomMargin = itemPadding.bottom;
        binding.videoContainer.setLayoutParams(layoutParams);
        binding.getRoot().setOnClickListener((view) -> dispatchItemClick(binding, view));
        return binding;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull DataBoundViewHolder<ItemVideoStyleBinding> holder) {
        super.onViewAttachedToWindow(holder);
        // Syncing right after adding lets a newly attached selected page start at once and pauses
        // other attached pages.
        boundBindings.add(holder.binding);
        syncPlayback();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull DataBoundViewHolder<ItemVideoStyleBinding> holder) {
        super.onViewDetachedFromWindow(holder);
        // Detaching only stops tracking the cell; its video view is not paused here.
        boundBindings.remove(holder.binding);
    }

    private void syncPlayback() {
        for (ItemVideoStyleBinding binding : boundBindings) {
            // The position is found by looking up the bound item through indexOfItem, not from the
            // holder, so it follows the item's current place in the list.
            int adapterPosition = indexOfItem(binding.getPhotoStyle());
            if (adapterPosition == selectedPosition) {
                binding.videoView.play();
            } else {
                binding.videoView.pause();
            }
        }
    }

    /**
     * Unlike syncPlayback, this leaves every non-selected cell as it is.
     */
    public void playSelected() {
        for (ItemVideoStyleBinding binding : boundBindings) {
            int adapterPosition = indexOfItem(binding.getPhotoStyle());
            if (adapterPosition == selectedPosition) {
                binding.videoView.play();
            }
        }
    }

    public void pauseSelected() {
        for (ItemVideoStyleBinding binding : boundBindings) {
            int adapterPosition = indexOfItem(binding.getPhotoStyle());
            if (adapterPosition == selectedPosition) {
                binding.videoView.pause();
            }
        }
    }

    public void setItemPadding(int start, int top, int end, int bottom) {
        itemPadding.set(start, top, end, bottom);
    }

    public void setOnItemClickListener(OnVideoStyleClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedPage(int position) {
        // For example, with page 2 selected, calling this with 3 plays the attached cell at index
        // 3 and pauses the one at 2. Calling it again with 3 does nothing.
        if (selectedPosition != position) {
            selectedPosition = position;
            syncPlayback();
        }
    }

    public interface OnVideoStyleClickListener {

        void onItemClick(PhotoStyle model);

    }
}
