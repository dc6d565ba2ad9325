/*
 * Shows generation history entries as image cells. createBinding inflates each cell and attaches
 * its click handler once. bindItem stores the model in the binding and loads its image path with
 * Glide, falling back to black on error. A click reports the model currently bound to that cell to
 * the listener set through setOnItemClickListener.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.GenerateHistoryModel;
import com.ai.photoart.fx.databinding.ItemGenerateHistoryBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

public class GenerateHistoryAdapter extends DataBoundListAdapter<GenerateHistoryModel, ItemGenerateHistoryBinding> {

    /**
     * It can be set or replaced at any time because dispatch reads it on each click. While it is
     * null, clicks are ignored.
     */
    private OnGenerateHistoryClickListener itemClickListener;

    private void dispatchItemClick(ItemGenerateHistoryBinding binding, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(binding.getItem());
        }
    }

    @Override
    protected boolean areItemsTheSame(GenerateHistoryModel oldItem,
                                      GenerateHistoryModel newItem) {
        return false;
    }

    @Override
    protected boolean areContentsTheSame(GenerateHistoryModel oldItem,
                                         GenerateHistoryModel newItem) {
        return false;
    }

    @Override
    protected void bindItem(ItemGenerateHistoryBinding binding, GenerateHistoryModel item) {
        // A null item returns early and leaves the cell's previous model and image in place.
        if (item == null) {
            return;
        }
        binding.setItem(item);

        Context context = binding.getRoot().getContext();
        Glide.with(context)
                .load(item.getImagePath())
                .useAnimationPool(true)
                .error(R.color.color_black_900)
                .into(binding.ivImage);
    }

    @NonNull
    @Override
    protected ItemGenerateHistoryBinding createBinding(ViewGroup parent) {
        final ItemGenerateHistoryBinding binding =
                ItemGenerateHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The handler is added once per inflated view and reads the item only when clicked.
        binding.getRoot().setOnClickListener((view) -> dispatchItemClick(binding, view));
        return binding;
    }

    public void setOnItemClickListener(OnGenerateHistoryClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnGenerateHistoryClickListener {

        void onItemClick(GenerateHistoryModel model);

    }
}
