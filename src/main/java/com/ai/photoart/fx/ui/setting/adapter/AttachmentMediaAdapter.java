/*
 * Lists attached file paths as thumbnails, each with a remove button. Taps on the cell and on the
 * button report the path to one listener, and the owner changes the list with setData.
 */
package com.ai.photoart.fx.ui.setting.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.databinding.ItemAttachmentMediaBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Objects;

/**
 * The screenshots attached to a feedback report, each with a remove button.
 */
public class AttachmentMediaAdapter extends DataBoundListAdapter<String, ItemAttachmentMediaBinding> {

    @Nullable
    private OnAttachmentActionListener actionListener;

    public interface OnAttachmentActionListener {
        void onItemClick(String path);

        void onItemRemove(String path);
    }

    public void setActionListener(@Nullable OnAttachmentActionListener listener) {
        this.actionListener = listener;
    }

    public void setData(@Nullable List<String> paths) {
        setItems(paths);
    }

    @Override
    protected ItemAttachmentMediaBinding createBinding(ViewGroup parent) {
        return ItemAttachmentMediaBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected void bindItem(ItemAttachmentMediaBinding binding, String item) {
        // The listeners are set again on every bind with that bind's item, so a recycled cell
        // reports the path it now shows.
        Glide.with(binding.ivMedia).load(item).into(binding.ivMedia);
        binding.getRoot().setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onItemClick(item);
            }
        });
        binding.ivRemove.setOnClickListener(v -> {
            if (actionListener != null) {
                // Only reports the path; the cell goes away once the owner passes setData a list
                // without it.
                actionListener.onItemRemove(item);
            }
        });
    }

    @Override
    protected boolean areItemsTheSame(String oldItem, String newItem) {
        // The path is both identity and content, so an equal string counts as the same item,
        // unchanged.
        return Objects.equals(oldItem, newItem);
    }

    @Override
    protected boolean areContentsTheSame(String oldItem, String newItem) {
        return Objects.equals(oldItem, newItem);
    }
}
