/*
 * Keeps a list of items and binds each one to a data binding. Subclasses create the binding by
 * overriding createBinding or onCreateBinding, fill it by overriding bind or bindItem, and give
 * the identity and content tests that setItems passes to DiffUtil. Replacing the list copies the
 * input, diffs old against new, swaps the contents and then dispatches the changes row by row.
 * getItems and getCurrentList return the live backing list.
 */
package com.ai.photoart.fx.ui.common;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each shown through a binding.
 * Subclasses create the binding (createBinding or onCreateBinding) and fill it (bind or bindItem).
 *
 * @param <T> item type
 * @param <V> binding type
 */
public abstract class DataBoundListAdapter<T, V extends ViewDataBinding> extends RecyclerView.Adapter<DataBoundViewHolder<V>> {

    /**
     * Owned by the adapter; setItems copies its input, so later changes to the caller's list do
     * not reach the adapter.
     */
    protected final List<T> items = new ArrayList<>();

    @NonNull
    @Override
    public DataBoundViewHolder<V> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(createBinding(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<V> holder, int position) {
        // executePendingBindings applies the binding now, so the row has its content before it is
        // measured instead of on the next frame.
        bind(holder.binding, items.get(position));
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected V createBinding(ViewGroup parent) {
        return onCreateBinding(parent);
    }

    /**
     * createBinding defaults to this, which throws unless overridden, so a subclass must override
     * one of the two.
     */
    protected V onCreateBinding(ViewGroup parent) {
        throw new IllegalStateException("createBinding not implemented");
    }

    protected void bind(V binding, T item) {
        bindItem(binding, item);
    }

    /**
     * Empty by default: if neither bind nor bindItem is overridden, rows are shown unfilled.
     */
    protected void bindItem(V binding, T item) {
    }

    protected abstract boolean areItemsTheSame(T oldItem, T newItem);

    protected abstract boolean areContentsTheSame(T oldItem, T newItem);

    /**
     * Replaces the items, dispatching the changes found by DiffUtil.
     */
    public void setItems(@Nullable List<T> newItems) {
        // The old list is snapshotted before the mutation because the diff callback reads both
        // lists while it computes.
        final List<T> oldItems = new ArrayList<>(items);
        // A null list is treated as empty.
        final List<T> update = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return update.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                T oldItem = oldItems.get(oldItemPosition);
                T newItem = update.get(newItemPosition);
                // Null entries are compared by identity and never reach the subclass tests: two
                // nulls match, a null and an item do not.
                if (oldItem == null || newItem == null) {
                    return oldItem == newItem;
                }
                return DataBoundListAdapter.this.areItemsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                T oldItem = oldItems.get(oldItemPosition);
                T newItem = update.get(newItemPosition);
                if (oldItem == null || newItem == null) {
                    return oldItem == newItem;
                }
                return DataBoundListAdapter.this.areContentsTheSame(oldItem, newItem);
            }
        });
        // The contents are swapped after the diff and before dispatch, so rebinds triggered by the
        // notifications see the new list; for example old [A, B] and new [B, C] dispatch a removal
        // of A and an insertion of C.
        items.clear();
        items.addAll(update);
        result.dispatchUpdatesTo(this);
    }

    public void submitList(@Nullable List<T> newItems) {
        setItems(newItems);
    }

    public void clearItems(@Nullable Runnable commitCallback) {
        setItems(null);
        // The callback runs after the synchronous dispatch, when the list is already empty.
        if (commitCallback != null) {
            commitCallback.run();
        }
    }

    @NonNull
    public List<T> getItems() {
        // The live list, not a copy; changing it directly sends no notifications.
        return items;
    }

    @NonNull
    public List<T> getCurrentList() {
        return items;
    }

    @Nullable
    public T getItem(int position) {
        // An out-of-range position returns null rather than throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getItemPosition(T item) {
        // indexOf compares with equals and gives -1 when absent; BaseSelectionAdapter relies on
        // that to skip redraws.
        return items.indexOf(item);
    }

    public int getPosition(T item) {
        return items.indexOf(item);
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }
}
