/*
 * Binds PhotoStyle items for a TabListView into fixed-size cells that show the title, preview, pro
 * badge and a selection mark. It also keeps, for each style, which qualities have been generated.
 * updateStyleState records a result and moves the selection to that style in one step. Lookups
 * rely on PhotoStyle equality, in both the state map and the selection check.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.databinding.ItemResultStyleBinding;
import com.ai.photoart.fx.widget.TabListView;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The effect styles of the editor's effects panel. A style already generated for the picture is
 * marked done (normal or HD); the chosen one is shown selected.
 */
public class ResultTabListAdapter extends TabListView.ItemAdapter<PhotoStyle, ItemResultStyleBinding> {

    public interface OnStyleClickListener {
        void onStyleClick(PhotoStyle style);
    }

    /** A style's state: generated in normal quality and/or in HD. */
    public static class StyleState {
        public boolean hd;
        public boolean normal;
    }

    private final int cellWidth;
    private final int cellHeight;
    private final OnStyleClickListener listener;
    /**
     * Keyed through PhotoStyle equals and hashCode; this class only adds entries and only turns
     * flags on.
     */
    private final Map<PhotoStyle, StyleState> styleStates = new HashMap<>();
    private PhotoStyle selectedStyle;

    public ResultTabListAdapter(int cellWidth, int cellHeight, OnStyleClickListener listener) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.listener = listener;
    }

    public void setSelectedStyle(PhotoStyle style) {
        this.selectedStyle = style;
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, not a copy, so callers that modify it change the adapter's state
     * directly.
     */
    public Map<PhotoStyle, StyleState> getStyleStates() {
        return styleStates;
    }

    /**
     * Marks a style as generated and selects it.
     */
    public void updateStyleState(PhotoStyle style, boolean hd, boolean normal) {
        StyleState state = styleStates.get(style);
        if (state == null) {
            state = new StyleState();
            styleStates.put(style, state);
        }
        // Flags are OR-ed, so a recorded quality stays recorded: a call with (hd false, normal
        // true) followed by one with (hd true, normal false) leaves both true.
        state.hd |= hd;
        state.normal |= normal;
        // This also rebinds the whole list through setSelectedStyle.
        setSelectedStyle(style);
    }

    @NonNull
    @Override
    protected ItemResultStyleBinding createBinding(ViewGroup parent) {
        ItemResultStyleBinding binding = ItemResultStyleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // Inflating against the parent with attach set to false normally gives the root layout
        // params from the parent. When none come back, the size is left unset here.
        ViewGroup.LayoutParams params = binding.getRoot().getLayoutParams();
        if (params != null) {
            params.width = cellWidth;
            params.height = cellHeight;
        }
        return binding;
    }

    @Override
    protected void bindItem(ItemResultStyleBinding binding, PhotoStyle item) {
        binding.setPhotoStyle(item);
        binding.tvTitle.setText(item.getTitleText());
        binding.ivSelected.setVisibility(Objects.equals(item, selectedStyle) ? View.VISIBLE : View.GONE);
        binding.ivPro.setVisibility(item.isPro() ? View.VISIBLE : View.GONE);
        Glide.with(binding.ivPreview).load(item.getPreviewListPic()).placeholder(R.color.color_black_800).into(binding.ivPreview);
        // A tap only reports the style; the selection changes when the caller calls
        // setSelectedStyle or updateStyleState.
        binding.getRoot().setOnClickListener(v -> {
            if (listener != null) {
                listener.onStyleClick(item);
            }
        });
    }
}
