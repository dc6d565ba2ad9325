/*
 * Binds LanguageOption items into rows through DataBoundListAdapter. The selection is held here
 * rather than in the items, and each row compares itself to it with equals. A tap only reports the
 * option to the listener; the screen is expected to call setSelectedItem, which redraws every row.
 */
package com.ai.photoart.fx.settings.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.databinding.ItemLanguageBinding;
import com.ai.photoart.fx.settings.LanguageOption;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;

import java.util.List;
import java.util.Objects;

/**
 * The language list of the language setting screen; one language is selected at a time.
 */
public class LanguageAdapter extends DataBoundListAdapter<LanguageOption, ItemLanguageBinding> {

    /**
     * Null means no row shows as selected.
     */
    @Nullable
    private LanguageOption selectedItem;

    @Nullable
    private OnItemSelectListener onItemSelectListener;

    public interface OnItemSelectListener {
        void onItemSelect(LanguageOption option);
    }

    public void setOnItemSelectListener(@Nullable OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    public void setData(@Nullable List<LanguageOption> data) {
        setItems(data);
    }

    @Nullable
    public LanguageOption getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(@Nullable LanguageOption option) {
        this.selectedItem = option;
        // A full refresh is needed because both the old and the new selected rows must be rebound,
        // and the item diff cannot see a selection that lives outside the items.
        notifyDataSetChanged();
    }

    public int getItemPosition(@Nullable LanguageOption option) {
        int index = items.indexOf(option);
        // A null or unknown option gives indexOf -1, which becomes 0, the first row.
        return Math.max(index, 0);
    }

    @Override
    protected ItemLanguageBinding createBinding(ViewGroup parent) {
        return ItemLanguageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected void bindItem(ItemLanguageBinding binding, LanguageOption item) {
        binding.tvName.setText(item.getDisplayName());
        // Objects.equals covers a null selection without a check.
        binding.ivSelected.setSelected(Objects.equals(item, selectedItem));
        binding.getRoot().setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still receives clicks.
            if (onItemSelectListener != null) {
                onItemSelectListener.onItemSelect(item);
            }
        });
    }

    @Override
    protected boolean areItemsTheSame(LanguageOption oldItem, LanguageOption newItem) {
        // Both checks use equals, so two equal options count as the same row with the same
        // contents.
        return Objects.equals(oldItem, newItem);
    }

    @Override
    protected boolean areContentsTheSame(LanguageOption oldItem, LanguageOption newItem) {
        return Objects.equals(oldItem, newItem);
    }
}
