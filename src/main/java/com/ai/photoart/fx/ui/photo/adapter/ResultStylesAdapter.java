/*
 * Shows styles in fixed-size cells and binds them from two pieces of shared state: the one
 * selected style and the set of styles being generated. Styles are matched by PhotoStyle equality
 * in both the HashSet and the selection check, so equals and hashCode decide which cell is marked.
 * Every change to the data, the placeholder, the selection or the generating set rebinds the whole
 * list. A tap only reports the style to the listener, and the caller decides whether to select it.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.databinding.ItemResultStyleBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A row of the styles of a group, each in a cell of the given size; the chosen style is marked, and a style
 * being generated shows dimmed.
 */
public class ResultStylesAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemResultStyleBinding>> {

    public interface OnStyleSelectedListener {
        void onStyleSelected(PhotoStyle style);
    }

    /**
     * Cell size in pixels, applied as the layout params of every cell; itemMargin is added on the
     * left and right only.
     */
    private final int itemWidth;
    private final int itemHeight;
    private final int itemMargin;
    @ColorRes
    private int placeholderColor;
    private final OnStyleSelectedListener listener;
    private final List<PhotoStyle> styles = new ArrayList<>();
    /**
     * Styles in this set have their previews drawn at half opacity.
     */
    private final Set<PhotoStyle> generatingStyles = new HashSet<>();
    @Nullable
    private PhotoStyle selectedStyle;

    public ResultStylesAdapter(int itemWidth, int itemHeight, OnStyleSelectedListener listener) {
        // Uses no side margin and 0 for the placeholder resource.
        this(itemWidth, itemHeight, 0, 0, listener);
    }

    public ResultStylesAdapter(int itemWidth, int itemHeight, int itemMargin, @ColorRes int placeholderColor,
                               OnStyleSelectedListener listener) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemMargin = itemMargin;
        this.placeholderColor = placeholderColor;
        this.listener = listener;
    }

    public void setDataList(@Nullable List<PhotoStyle> list) {
        // Copies into the adapter's own list, so later changes to the caller's list are not seen;
        // null leaves the list empty.
        styles.clear();
        if (list != null) {
            styles.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setPlaceholderColor(@ColorRes int placeholderColor) {
        this.placeholderColor = placeholderColor;
        notifyDataSetChanged();
    }

    public void setSelectedStyle(@Nullable PhotoStyle style) {
        selectedStyle = style;
        notifyDataSetChanged();
    }

    public int indexOf(@Nullable PhotoStyle style) {
        // Uses equals and returns -1 when the style is not in the list.
        return styles.indexOf(style);
    }

    /** Marks a style as being generated or not, and selects it. */
    public void updateState(PhotoStyle style, boolean isGenerating, boolean forceRefresh) {
        // add and remove return whether the set actually changed, so marking a style that is
        // already generating, or clearing one that was not, counts as no change.
        boolean changed = isGenerating ? generatingStyles.add(style) : generatingStyles.remove(style);
        // The selection is always updated, but the list redraws only when the generating set
        // changed or forceRefresh is true. A new selection alone, with forceRefresh false, stays
        // off screen until the next rebind.
        selectedStyle = style;
        if (changed || forceRefresh) {
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ItemResultStyleBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemResultStyleBinding binding = ItemResultStyleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // A new RecyclerView.LayoutParams replaces whatever the inflater produced, fixing every
        // cell at itemWidth by itemHeight.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        params.setMargins(itemMargin, 0, itemMargin, 0);
        binding.getRoot().setLayoutParams(params);
        return new DataBoundViewHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemResultStyleBinding> holder, int position) {
        PhotoStyle item = styles.get(position);
        ItemResultStyleBinding binding = holder.binding;
        binding.setPhotoStyle(item);
        binding.tvTitle.setText(item.getTitleText());
        binding.ivSelected.setVisibility(Objects.equals(item, selectedStyle) ? View.VISIBLE : View.GONE);
        binding.ivPro.setVisibility(item.isPro() ? View.VISIBLE : View.GONE);
        // Reset to 1 for styles that are not generating, so a recycled cell does not stay dimmed.
        binding.ivPreview.setAlpha(generatingStyles.contains(item) ? 0.5f : 1f);
        Glide.with(binding.ivPreview).load(item.getPreviewListPic()).placeholder(placeholderColor).into(binding.ivPreview);
        binding.getRoot().setOnClickListener(v -> {
            if (listener != null) {
                listener.onStyleSelected(item);
            }
        });
        // Applies the data binding now, so the cell is measured with the new values rather than
        // waiting for the next frame.
        binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }
}
