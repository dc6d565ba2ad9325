/*
 * Supplies at most one cell, the add-attachment button, and sends its tap to an
 * OnPickClickListener. setPickerVisible switches between zero and one item and tells RecyclerView
 * about the change.
 */
package com.ai.photoart.fx.ui.setting.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.ItemAttachmentPickerBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;

/**
 * The "add a screenshot" cell after the attachments; shown while more can be added.
 */
public class AttachmentPickerAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemAttachmentPickerBinding>> {

    /**
     * Drives getItemCount: true means exactly one item, at position 0.
     */
    private boolean pickerVisible;

    @Nullable
    private OnPickClickListener onPickClickListener;

    public interface OnPickClickListener {
        void onPickClick(@Nullable String mimeType);
    }

    public void setOnPickClickListener(@Nullable OnPickClickListener listener) {
        this.onPickClickListener = listener;
    }

    public void setPickerVisible(boolean visible) {
        // Returning early on an unchanged value keeps notifications in step with the count;
        // notifying an insert while one item already shows would announce a second item that never
        // exists.
        if (pickerVisible == visible) {
            return;
        }
        pickerVisible = visible;
        if (visible) {
            notifyItemInserted(0);
        } else {
            notifyItemRemoved(0);
        }
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ItemAttachmentPickerBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(ItemAttachmentPickerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemAttachmentPickerBinding> holder, int position) {
        // The listener is read at click time, so a later setOnPickClickListener also reaches a
        // cell that is already bound.
        holder.binding.getRoot().setOnClickListener(v -> {
            if (onPickClickListener != null) {
                // No mime type is chosen here; null is passed and the choice is left to the
                // listener.
                onPickClickListener.onPickClick(null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pickerVisible ? 1 : 0;
    }
}
