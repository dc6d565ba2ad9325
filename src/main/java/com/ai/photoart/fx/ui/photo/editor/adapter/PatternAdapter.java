/*
 * Shows a copied list of PatternInfo items and marks one as selected by identity. Each item is
 * drawn either as a plain color or as an image that Glide loads from the local file when one
 * exists, and otherwise from the URL. updateRange swaps in fresh objects for a span of items after
 * their state changes, without resetting the rest of the list. Taps go to an optional listener,
 * and the host sets the selection.
 */
package com.ai.photoart.fx.ui.photo.editor.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.ItemPatternBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.bumptech.glide.Glide;
import com.velritia.collage.model.PatternInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The patterns of the brush and background panels: colors, mosaics and pattern images, with the
 * chosen one shown selected and downloading ones shown busy.
 */
public class PatternAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemPatternBinding>> {

    public interface OnItemClickListener {
        void onItemClick(PatternInfo item);
    }

    private final List<PatternInfo> dataList = new ArrayList<>();
    private PatternInfo selectedItem;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setDataList(List<PatternInfo> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the items from start to end (inclusive) again from the list.
     */
    public void updateRange(List<PatternInfo> list, int start, int end) {
        // The loop is clamped to both lists, so a start below 0 or an end past either list copies
        // only what exists. For example, start -2 and end 5 with 4 items copies indexes 0 to 3.
        for (int i = Math.max(0, start); i <= end && i < list.size() && i < dataList.size(); i++) {
            dataList.set(i, list.get(i));
        }
        // The notified count is end - start + 1 from start as given: start 2 and end 4 notify 3
        // items.
        notifyItemRangeChanged(start, end - start + 1);
    }

    public void setSelectedItem(PatternInfo item) {
        this.selectedItem = item;
        notifyDataSetChanged();
    }

    public PatternInfo getSelectedItem() {
        return selectedItem;
    }

    public int indexOf(PatternInfo item) {
        return dataList.indexOf(item);
    }

    public PatternInfo getItemAt(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ItemPatternBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(ItemPatternBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemPatternBinding> holder, int position) {
        PatternInfo item = dataList.get(position);
        ItemPatternBinding binding = holder.binding;
        binding.setPatternInfo(item);
        // INVISIBLE rather than GONE, so an empty item still takes up its cell's space.
        binding.getRoot().setVisibility(item.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // Identity comparison: only the object passed to setSelectedItem shows the mark.
        binding.ivSelected.setVisibility(item == selectedItem ? View.VISIBLE : View.GONE);
        binding.pbLoading.setVisibility(item.isDownloading ? View.VISIBLE : View.GONE);
        // Color items are drawn directly as a ColorDrawable, without Glide.
        if (item.isColor()) {
            binding.ivPattern.setImageDrawable(new ColorDrawable(item.getBgColor()));
        } else {
            // The local file path wins when present, so a downloaded pattern is loaded from disk.
            Glide.with(binding.ivPattern)
                    .load(item.getImageFilePath() != null ? item.getImageFilePath() : item.getImageURL())
                    .into(binding.ivPattern);
        }
        // The listener is read at click time, so one set after binding still receives taps.
        binding.getRoot().setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
        binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
