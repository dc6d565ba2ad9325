/*
 * Shows the header or footer row of a paged list according to the pager's load state. After an
 * error the row shows a tappable retry label, while a page loads it shows a loading label, and
 * otherwise it shows an empty label. Taps on the retry row go to the RetryListener given at
 * construction, which is expected to ask the pager to retry.
 */
package com.ai.photoart.fx.asset.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.LoadState;
import androidx.paging.LoadStateAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.ItemAssetLoadStateBinding;
import com.generator.art.ai.R;

public class AssetLoadStateAdapter extends LoadStateAdapter<AssetLoadStateAdapter.LoadStateViewHolder> {

    public interface RetryListener {
        void onRetry();
    }

    @NonNull
    private final RetryListener retryListener;

    public AssetLoadStateAdapter(@NonNull RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void onBindViewHolder(@NonNull LoadStateViewHolder holder, @NonNull LoadState loadState) {
        // The whole row is the tap target. The listener is reset on every bind, so a recycled
        // holder that last showed an error stops firing retries once it shows loading or idle.
        if (loadState instanceof LoadState.Error) {
            holder.binding.boostButton.setText(R.string.retry);
            holder.itemView.setOnClickListener(this::onRetryClicked);
        } else if (loadState instanceof LoadState.Loading) {
            holder.binding.boostButton.setText(R.string.loading);
            holder.itemView.setOnClickListener(null);
        } else {
            // Reached for the not-loading state, for which the base adapter by default shows no
            // row.
            holder.binding.boostButton.setText("");
            holder.itemView.setOnClickListener(null);
        }
    }

    private void onRetryClicked(View v) {
        retryListener.onRetry();
    }

    @NonNull
    @Override
    public LoadStateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, @NonNull LoadState loadState) {
        ItemAssetLoadStateBinding binding = ItemAssetLoadStateBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        LoadStateViewHolder holder = new LoadStateViewHolder(binding);
        // Inflating with the parent but without attaching gives layout params made by the parent's
        // layout manager, so in a grid the row's width is set to fill the parent.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof GridLayoutManager.LayoutParams) {
            ((GridLayoutManager.LayoutParams) lp).width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return holder;
    }

    static class LoadStateViewHolder extends RecyclerView.ViewHolder {
        final ItemAssetLoadStateBinding binding;

        LoadStateViewHolder(@NonNull ItemAssetLoadStateBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
