/*
 * Shows the footer row of the paged credit history: a progress indicator while a page loads, and a
 * retry control after a load fails. onBindViewHolder switches the same inflated row between these
 * two looks based on the LoadState. A retry tap is forwarded to the RetryListener given at
 * construction.
 */
package com.ai.photoart.fx.ui.billing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.LoadState;
import androidx.paging.LoadStateAdapter;

import com.ai.photoart.fx.databinding.ItemCreditHistoryLoadingBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.generator.art.ai.R;

public class CreditHistoryLoadStateAdapter extends LoadStateAdapter<DataBoundViewHolder<ItemCreditHistoryLoadingBinding>> {

    @NonNull
    private final RetryListener callback;

    public CreditHistoryLoadStateAdapter(@NonNull RetryListener callback) {
        this.callback = callback;
    }

    private void onRetryClicked(View view) {
        callback.onRetry();
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemCreditHistoryLoadingBinding> holder, @NonNull LoadState loadState) {
        // Only the error state connects the retry button. The other branch removes the click
        // handler so that tapping during a load does nothing.
        if (loadState instanceof LoadState.Error) {
            holder.binding.retryButton.setOnClickListener(this::onRetryClicked);
            holder.binding.loadingProgress.setVisibility(View.GONE);
            holder.binding.errorGroup.setVisibility(View.VISIBLE);
            holder.binding.statusText.setText(R.string.retry);
        } else {
            holder.binding.retryButton.setOnClickListener(null);
            holder.binding.loadingProgress.setVisibility(View.VISIBLE);
            holder.binding.errorGroup.setVisibility(View.GONE);
            holder.binding.statusText.setText(R.string.loading);
        }
    }

    /**
     * The load state is not needed when inflating, because one layout serves both looks and
     * onBindViewHolder sets which parts are visible.
     */
    @Override
    public @NonNull DataBoundViewHolder<ItemCreditHistoryLoadingBinding> onCreateViewHolder(@NonNull ViewGroup viewGroup, @NonNull LoadState loadState) {
        return new DataBoundViewHolder<>(
                ItemCreditHistoryLoadingBinding.inflate(
                        LayoutInflater.from(viewGroup.getContext()),
                        viewGroup,
                        false
                )
        );
    }

    public interface RetryListener {
        void onRetry();
    }
}
