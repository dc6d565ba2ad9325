/*
 * Shows the footer row under a paged task history list: a spinner with loading text while a page
 * loads, or an error view with retry text whose tap area calls the supplied RetryListener. The
 * Paging library decides when this row appears and passes the current LoadState into
 * onBindViewHolder, which switches between the two looks.
 */
package com.ai.photoart.fx.ui.task.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.LoadState;
import androidx.paging.LoadStateAdapter;

import com.ai.photoart.fx.databinding.ItemTaskHistoryLoadingBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.generator.art.ai.R;

public class TaskHistoryLoadStateAdapter extends LoadStateAdapter<DataBoundViewHolder<ItemTaskHistoryLoadingBinding>> {

    @NonNull
    private final RetryListener retryListener;

    public TaskHistoryLoadStateAdapter(@NonNull RetryListener callback) {
        super();
        this.retryListener = callback;
    }

    private void onRetryClick(View v) {
        retryListener.onRetry();
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemTaskHistoryLoadingBinding> holder, @NonNull LoadState loadState) {
        if (loadState instanceof LoadState.Error) {
            // The click listener is set only in the error state and cleared in every other state,
            // so a tap while loading never triggers a retry, and a recycled holder is reset on
            // each bind.
            holder.binding.retryArea.setOnClickListener(this::onRetryClick);
            holder.binding.loadingView.setVisibility(View.GONE);
            holder.binding.errorView.setVisibility(View.VISIBLE);
            holder.binding.stateText.setText(R.string.retry);
        } else {
            holder.binding.retryArea.setOnClickListener(null);
            holder.binding.loadingView.setVisibility(View.VISIBLE);
            holder.binding.errorView.setVisibility(View.GONE);
            holder.binding.stateText.setText(R.string.loading);
        }
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ItemTaskHistoryLoadingBinding> onCreateViewHolder(@NonNull ViewGroup parent, @NonNull LoadState loadState) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new DataBoundViewHolder<>(ItemTaskHistoryLoadingBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    /**
     * Called on the main thread from the retry area's click, and only while the footer shows an
     * error.
     */
    public interface RetryListener {
        void onRetry();
    }
}
