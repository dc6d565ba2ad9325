/*
 * Adds an optional header row and footer row, each a prebuilt holder shown only when it is set and
 * flagged visible. Item positions shift down by one while the header shows. Instead of inflating
 * those rows, onCreateViewHolder returns the stored holder after taking its view off any parent.
 * setItems here replaces the list without diffing, and getItemPosition and getItem convert between
 * item index and adapter position.
 */
package com.ai.photoart.fx.ui.common;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * A list adapter that can show a fixed header and footer holder around its items.
 */
public abstract class MultiTypeDataBoundListAdapter<T, V extends ViewDataBinding> extends DataBoundListAdapter<T, V> {

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_FOOTER = 2;

    @Nullable
    private DataBoundViewHolder<?> headerHolder;
    @Nullable
    private DataBoundViewHolder<?> footerHolder;
    /**
     * Visibility is kept apart from the holder so a header or footer can be hidden without
     * dropping it.
     */
    private boolean headerVisible;
    private boolean footerVisible;

    public void setHeader(@Nullable DataBoundViewHolder<?> holder, boolean visible) {
        headerHolder = holder;
        headerVisible = visible;
        notifyDataSetChanged();
    }

    public void setFooter(@Nullable DataBoundViewHolder<?> holder, boolean visible) {
        footerHolder = holder;
        footerVisible = visible;
        notifyDataSetChanged();
    }

    public void addFooter(@Nullable DataBoundViewHolder<?> holder, boolean visible) {
        setFooter(holder, visible);
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        notifyDataSetChanged();
    }

    protected boolean hasHeader() {
        return headerHolder != null && headerVisible;
    }

    protected boolean hasFooter() {
        return footerHolder != null && footerVisible;
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        // The footer is always the last adapter position; with a header, 3 items and a footer the
        // count is 5 and the footer sits at 4.
        return hasFooter() && position == getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with a visible header and a hidden footer give 4 rows.
        return items.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public DataBoundViewHolder<V> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER && headerHolder != null) {
            // The same holder instance is returned each time; detach removes its view from any old
            // parent first, because a View that already has a parent cannot be added to another.
            return (DataBoundViewHolder<V>) detach(headerHolder);
        }
        if (viewType == TYPE_FOOTER && footerHolder != null) {
            return (DataBoundViewHolder<V>) detach(footerHolder);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    private static DataBoundViewHolder<?> detach(DataBoundViewHolder<?> holder) {
        if (holder.itemView.getParent() instanceof ViewGroup) {
            ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<V> holder, int position) {
        // Header and footer rows are not bound here; their content is whatever the holder's
        // creator put in it.
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        // Example: with the header shown, position 1 binds items[0].
        bind(holder.binding, items.get(position - (hasHeader() ? 1 : 0)));
    }

    @Override
    public void setItems(@Nullable java.util.List<T> newItems) {
        // No DiffUtil here: the base diff would report raw item indices, which are off by one from
        // adapter positions while a header shows.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(T item) {
        int index = items.indexOf(item);
        // Example: with the header shown, the item at index 2 is at position 3; an absent item
        // stays -1.
        return index < 0 ? index : index + (hasHeader() ? 1 : 0);
    }

    @Nullable
    @Override
    public T getItem(int position) {
        // With the header shown, position 0 becomes -1, which the base range check turns into
        // null.
        return super.getItem(position - (hasHeader() ? 1 : 0));
    }
}
