/*
 * Binds LocalMediaFaceInfo entries into media cells of a multi-type list whose header and footer
 * slots are handled by the base adapter. Several setters are aliases that forward to the same base
 * call. Each cell loads its image path with Glide, shows a minutes:seconds badge when the media
 * has a duration, and reports taps through one shared listener.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.LocalMediaFaceInfo;
import com.ai.photoart.fx.databinding.ItemMediaBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.common.MultiTypeDataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Grid of media to pick from (device media, recent photos, face photos), with an optional header
 * (e.g. the camera entry) and footer (the loading state).
 */
public class MediaAdapter extends MultiTypeDataBoundListAdapter<LocalMediaFaceInfo, ItemMediaBinding> {

    public interface OnItemClickListener {
        void onItemClick(LocalMediaFaceInfo item);
    }

    /**
     * Read at click time rather than at bind time, so replacing or clearing it also affects cells
     * already on screen.
     */
    @Nullable
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnMediaClickListener(@Nullable OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setFooterHolder(@Nullable DataBoundViewHolder<?> holder, boolean visible) {
        setFooter(holder, visible);
    }

    public void submitItems(@Nullable List<LocalMediaFaceInfo> newItems) {
        setItems(newItems);
    }

    public void setMediaList(@Nullable List<LocalMediaFaceInfo> newItems) {
        setItems(newItems);
    }

    /** Replaces the items without telling the list; the caller notifies the change itself. */
    public void setItemsSilently(@Nullable List<LocalMediaFaceInfo> newItems) {
        // The inherited list is cleared and refilled in place, so the base class keeps the same
        // list object; positions stay out of step with the screen until the caller notifies.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public void setItemsWithoutNotify(@Nullable List<LocalMediaFaceInfo> newItems) {
        setItemsSilently(newItems);
    }

    public int getPosition(LocalMediaFaceInfo item) {
        return getItemPosition(item);
    }

    public boolean isHeader(int position) {
        return isHeaderPosition(position);
    }

    public boolean isFooter(int position) {
        return isFooterPosition(position);
    }

    /**
     * True only for positions that are neither the header slot nor the footer slot.
     */
    public boolean isContentPosition(int position) {
        return !isHeaderPosition(position) && !isFooterPosition(position);
    }

    @Override
    protected boolean areItemsTheSame(LocalMediaFaceInfo oldItem, LocalMediaFaceInfo newItem) {
        // Identity is type plus image path, so two entries with the same path but different types
        // count as different items.
        return oldItem.getType() == newItem.getType() && Objects.equals(oldItem.getImagePath(), newItem.getImagePath());
    }

    @Override
    protected boolean areContentsTheSame(LocalMediaFaceInfo oldItem, LocalMediaFaceInfo newItem) {
        // Contents count as equal whenever identity matches, so an entry whose type and path are
        // unchanged is treated as unchanged even if its other fields differ.
        return areItemsTheSame(oldItem, newItem);
    }

    @Override
    protected ItemMediaBinding createBinding(ViewGroup parent) {
        return ItemMediaBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected void bindItem(ItemMediaBinding binding, LocalMediaFaceInfo item) {
        // The lambda captures this item, so a recycled cell reports the item it was last bound to.
        binding.getRoot().setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
        String path = item.getImagePath();
        if (!TextUtils.isEmpty(path)) {
            Glide.with(binding.ivMedia).load(path).centerCrop().into(binding.ivMedia);
        } else {
            // Clearing cancels any pending load and removes the old image, so a recycled cell does
            // not keep showing another item's picture.
            Glide.with(binding.ivMedia).clear(binding.ivMedia);
        }
        LocalMedia media = item.getLocalMedia();
        // An entry without LocalMedia counts as having no duration and gets no badge.
        long duration = media != null ? media.getDuration() : 0;
        binding.tvDuration.setVisibility(duration > 0 ? View.VISIBLE : View.GONE);
        if (duration > 0) {
            // Milliseconds are cut to whole seconds: 75,500 ms gives 75 s and the text 01:15. Past
            // 99 minutes the minute field just grows, for example 100:00.
            long seconds = duration / 1000;
            // Locale.US keeps ASCII digits whatever the device language is.
            binding.tvDuration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
    }
}
