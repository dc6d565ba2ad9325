/*
 * Three setters (folder, album, item click) all write the same single listener field, and
 * submitItems only hands the list to setItems. Diffing matches folders by bucket id and rebinds
 * one only when its count or first image path changes. Binding fills the name, the count and a
 * center-cropped cover from the first image, and wires the click to the listener.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.databinding.ItemAlbumBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.List;

/**
 * List of the device's media folders (albums) to pick from.
 */
public class AlbumsAdapter extends DataBoundListAdapter<LocalMediaFolder, ItemAlbumBinding> {

    public interface OnFolderClickListener {
        void onFolderClick(LocalMediaFolder folder);
    }

    @Nullable
    private OnFolderClickListener onFolderClickListener;

    public void setOnFolderClickListener(@Nullable OnFolderClickListener listener) {
        this.onFolderClickListener = listener;
    }

    public void setOnAlbumClickListener(@Nullable OnFolderClickListener listener) {
        setOnFolderClickListener(listener);
    }

    public void setOnItemClickListener(@Nullable OnFolderClickListener listener) {
        setOnFolderClickListener(listener);
    }

    public void submitItems(@Nullable List<LocalMediaFolder> folders) {
        setItems(folders);
    }

    @Override
    protected boolean areItemsTheSame(LocalMediaFolder oldItem, LocalMediaFolder newItem) {
        // Two folders are the same item when their bucket ids match, whatever their names.
        return oldItem.getBucketId() == newItem.getBucketId();
    }

    @Override
    protected boolean areContentsTheSame(LocalMediaFolder oldItem, LocalMediaFolder newItem) {
        // Only the count and the cover path are compared, so a folder whose name alone changes is
        // not rebound.
        return oldItem.getFolderTotalNum() == newItem.getFolderTotalNum()
                && java.util.Objects.equals(oldItem.getFirstImagePath(), newItem.getFirstImagePath());
    }

    @Override
    protected ItemAlbumBinding createBinding(ViewGroup parent) {
        return ItemAlbumBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected void bindItem(ItemAlbumBinding binding, LocalMediaFolder folder) {
        binding.tvName.setText(folder.getFolderName());
        // Converted to a String because setText with an int would be read as a resource id.
        binding.tvCount.setText(String.valueOf(folder.getFolderTotalNum()));
        Glide.with(binding.ivCover).load(folder.getFirstImagePath()).centerCrop().into(binding.ivCover);
        binding.getRoot().setOnClickListener(v -> {
            // The listener is read at click time, so one set after the items were bound still
            // receives taps.
            if (onFolderClickListener != null) {
                onFolderClickListener.onFolderClick(folder);
            }
        });
    }
}
