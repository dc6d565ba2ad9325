package com.ai.photoart.fx.ui.common;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import java.util.Objects;

/**
 * A list adapter with one selected item; subclasses draw the selection in bindItem.
 */
public abstract class BaseSelectionAdapter<T, V extends ViewDataBinding> extends DataBoundListAdapter<T, V> {

    @Nullable
    protected T selectedItem;

    @Nullable
    protected OnItemSelectListener<T> itemSelectListener;

    public void setItemSelectListener(@Nullable OnItemSelectListener<T> listener) {
        this.itemSelectListener = listener;
    }

    /**
     * Marks the item as selected and redraws the old and new selection.
     */
    public void selectItem(@Nullable T item) {
        T old = selectedItem;
        selectedItem = item;
        if (Objects.equals(old, item)) {
            return;
        }
        int oldPos = getItemPosition(old);
        int newPos = getItemPosition(item);
        if (oldPos >= 0) {
            notifyItemChanged(oldPos);
        }
        if (newPos >= 0) {
            notifyItemChanged(newPos);
        }
    }

    @Nullable
    public T getSelectedItem() {
        return selectedItem;
    }

    public interface OnItemSelectListener<T> {
        void onItemSelected(T item);
    }
}
