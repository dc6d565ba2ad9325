/*
 * Backs a list of selected media paths with Glide-loaded thumbnails. An empty string marks a
 * placeholder slot that shows neither image nor delete button. createBinding attaches a row click
 * handler that reads the bound path at click time, while bindItem wires the delete button for each
 * path. Both route to the listener passed into the constructor, which may be null and is then
 * skipped.
 */
package com.ai.photoart.fx.ui.text2video.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.databinding.ItemPhotoSelectBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.Collections;
import java.util.List;

public class PhotoSelectAdapter extends DataBoundListAdapter<String, ItemPhotoSelectBinding> {

    public interface OnPhotoActionListener {
        void onPhotoClick(String imagePath);
        void onPhotoRemove(String imagePath);
    }

    /**
     * Receives both row clicks and delete taps; every dispatch checks it for null first.
     */
    private OnPhotoActionListener listener;

    public PhotoSelectAdapter(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    // Shows a single empty placeholder item, or clears the list
    public void setPlaceholderVisible(boolean isExpend) {
        if (isExpend) {
            // A one-element list holding the empty string makes bindItem render the empty-slot
            // look, and any real paths submitted before are replaced.
            List<String> placeHolder = Collections.singletonList("");
            submitList(placeHolder);
        } else {
            submitList(Collections.emptyList());
        }
    }

    @NonNull
    @Override
    protected ItemPhotoSelectBinding createBinding(ViewGroup parent) {
        ItemPhotoSelectBinding binding = ItemPhotoSelectBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false
        );

        // The handler reads the path from the binding when clicked, not when created, so a
        // recycled row reports the item it was last bound to.
        binding.getRoot().setOnClickListener(v -> this.dispatchClick(binding, v));

        return binding;
    }

    @Override
    protected void bindItem(ItemPhotoSelectBinding binding, String item) {
        // A null item leaves the row's views as they were, since nothing below runs.
        if (item == null) {
            return;
        }

        binding.setItem(item);

        if (!TextUtils.isEmpty(item)) {
            binding.ivPhoto.setVisibility(View.VISIBLE);

            Glide.with(binding.ivPhoto)
                    .load(item)
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.color.color_black_800)
                    .into(binding.ivPhoto);

            binding.btnDelete.setVisibility(View.VISIBLE);
            // The lambda captures this row's path, and each rebind replaces the listener, so a
            // delete reports the item last bound.
            binding.btnDelete.setOnClickListener(v -> this.dispatchRemove(item, v));
        } else {
            // INVISIBLE keeps the photo's space so the placeholder row keeps its size, while GONE
            // removes the delete button from layout entirely.
            binding.ivPhoto.setVisibility(View.INVISIBLE);
            binding.btnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Answering false here and in areContentsTheSame reports no old item as matching a new one, so
     * a diff built on these answers treats each submitted list as entirely new.
     */
    @Override
    protected boolean areItemsTheSame(String oldItem, String newItem) {
        return false;
    }

    @Override
    protected boolean areContentsTheSame(String oldItem, String newItem) {
        return false;
    }

    private void dispatchClick(ItemPhotoSelectBinding binding, View v) {
        String item = binding.getItem();
        if (listener != null) {
            listener.onPhotoClick(item);
        }
    }

    private void dispatchRemove(String imagePath, View v) {
        if (listener != null) {
            listener.onPhotoRemove(imagePath);
        }
    }
}
