/*
 * Adapter positions are mapped onto list entries by itemAt, which skips the toggle cell. setItems
 * replaces the whole list and goes back to the collapsed state. A toggle tap flips the state,
 * rebinds every cell and tells the listener. The item count is the same in both states; only the
 * toggle's place and label change. Example: with 8 entries, collapsed, the count is 9, positions 0
 * to 3 are entries 0 to 3, position 4 is the toggle and positions 5 to 8 are entries 4 to 7.
 * Expanded, positions 0 to 7 are the entries and position 8 is the toggle.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.databinding.ItemHomeNavbarBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's navbar: entry icons in rows of {@link #SPAN_COUNT}. When there are more entries
 * than one row holds, the first row ends with a toggle that expands or collapses the other rows.
 */
public class HomeNavbarAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemHomeNavbarBinding>> {

    public static final int SPAN_COUNT = 5;

    private final List<PhotoStyleRecommend> items = new ArrayList<>();
    @Nullable
    private final NavbarListener listener;
    /**
     * Starts true and is set back to true by every setItems call.
     */
    private boolean collapsed = true;

    public HomeNavbarAdapter(@Nullable NavbarListener listener) {
        this.listener = listener;
    }

    public void setItems(@Nullable List<PhotoStyleRecommend> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // A newly supplied list always opens collapsed, whatever state the old list was in.
        collapsed = true;
        notifyDataSetChanged();
    }

    private boolean hasToggle() {
        // The toggle exists only when the entries overflow one row. With exactly SPAN_COUNT
        // entries or fewer, every position is a plain entry.
        return items.size() > SPAN_COUNT;
    }

    /**
     * Position of the toggle cell, or -1: the last cell of the first row while collapsed, the last cell when expanded.
     */
    private int togglePosition() {
        if (!hasToggle()) {
            return -1;
        }
        return collapsed ? SPAN_COUNT - 1 : items.size();
    }

    @Nullable
    private PhotoStyleRecommend itemAt(int position) {
        int toggle = togglePosition();
        if (position == toggle) {
            return null;
        }
        // Cells after the toggle are one behind their entry index, because the toggle takes a
        // slot.
        int index = (toggle >= 0 && position > toggle) ? position - 1 : position;
        // An index past the list returns null, which onBindViewHolder treats the same way as the
        // toggle cell.
        return index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasToggle() ? 1 : 0);
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ItemHomeNavbarBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemHomeNavbarBinding binding = ItemHomeNavbarBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new DataBoundViewHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemHomeNavbarBinding> holder, int position) {
        ItemHomeNavbarBinding binding = holder.binding;
        PhotoStyleRecommend item = itemAt(position);
        binding.setItem(item);
        if (item == null) {
            // A recycled holder may still have an icon load in flight from an earlier entry.
            // Clearing the request keeps that icon from landing on the toggle cell.
            Glide.with(binding.ivIcon).clear(binding.ivIcon);
            binding.ivIcon.setImageDrawable(null);
            binding.tvTitle.setText(collapsed ? R.string.more : R.string.collapse);
            binding.getRoot().setOnClickListener(this::onToggleClick);
        } else {
            Glide.with(binding.ivIcon).load(item.getPromoteIcon()).into(binding.ivIcon);
            binding.tvTitle.setText(item.getTitleText());
            binding.getRoot().setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    private void onToggleClick(View view) {
        collapsed = !collapsed;
        // A full refresh is needed because the toggle moves, every cell between its old and new
        // place shifts by one, and its label changes.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCollapseChanged(collapsed);
        }
    }

    public interface NavbarListener {
        void onCollapseChanged(boolean isCollapse);

        void onItemClick(PhotoStyleRecommend item);
    }
}
