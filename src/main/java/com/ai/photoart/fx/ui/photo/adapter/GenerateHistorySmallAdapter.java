/*
 * Small thumbnail list of HistoryDisplayModel entries. Items are matched by id and their contents
 * compared with the model's equals. bindItem loads the image with Glide, falling back to dark grey
 * on error. It shows an indicator when the image path contains a marker substring from
 * StringDecoder. A click reports the model currently bound to the cell to the listener, if one is
 * set.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.HistoryDisplayModel;
import com.ai.photoart.fx.databinding.ItemGenerateHistorySmallBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.Objects;

public class GenerateHistorySmallAdapter extends
        DataBoundListAdapter<HistoryDisplayModel, ItemGenerateHistorySmallBinding> {

    /**
     * Read on each click, so it can be swapped at any time. Null means clicks are ignored.
     */
    private OnGenerateHistorySmallClickListener itemClickListener;

    private void dispatchItemClick(ItemGenerateHistorySmallBinding binding, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(binding.getItem());
        }
    }

    @Override
    protected boolean areItemsTheSame(HistoryDisplayModel oldItem, HistoryDisplayModel newItem) {
        // Objects.equals also treats two null ids as the same item.
        return Objects.equals(oldItem.getId(), newItem.getId());
    }

    @Override
    protected boolean areContentsTheSame(HistoryDisplayModel oldItem, HistoryDisplayModel newItem) {
        return Objects.equals(oldItem, newItem);
    }

    @Override
    protected void bindItem(ItemGenerateHistorySmallBinding binding, HistoryDisplayModel item) {
        if (item == null) {
            // A null item leaves the recycled cell showing its previous model.
            return;
        }
        binding.setItem(item);

        Context context = binding.getRoot().getContext();
        Glide.with(context)
                .load(item.getImagePath())
                .useAnimationPool(true)
                .error(R.color.color_black_800)
                .into(binding.ivImage);

        // The path is checked for null first because contains on a null path would throw. Both
        // branches set visibility so a recycled cell never keeps the previous item's indicator.
        if (item.getImagePath() != null && item.getImagePath().contains(StringDecoder.decode("", ""))) {
            binding.ivIndicator.setVisibility(View.VISIBLE);
        } else {
            binding.ivIndicator.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    protected ItemGenerateHistorySmallBinding createBinding(ViewGroup parent) {
        final ItemGenerateHistorySmallBinding binding =
                ItemGenerateHistorySmallBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        binding.getRoot().setOnClickListener((view) -> dispatchItemClick(binding, view));
        return binding;
    }

    public void setOnItemClickListener(OnGenerateHistorySmallClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnGenerateHistorySmallClickListener {

        void onItemClick(HistoryDisplayModel model);

    }

}
