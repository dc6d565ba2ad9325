/*
 * Lists share targets as icon cells. Each cell shows a ShareItemModel's icon and title resources
 * and reports taps to one listener. Three display flags (showTitle, compact and darkMode) shape
 * every cell at bind time. Every setter rebinds the whole list, and several setters are aliases of
 * setDataList or setOnItemClickListener.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.databinding.ItemShareBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets of a result screen (Instagram, TikTok, ..., others).
 */
public class ShareAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemShareBinding>> {

    public interface OnItemClickListener {
        void onItemClick(ShareItemModel item);
    }

    /**
     * The adapter's own copy, refilled by setDataList, so the caller's list can change afterwards
     * without affecting the adapter.
     */
    private final List<ShareItemModel> dataList = new ArrayList<>();
    /**
     * May be null, in which case taps are ignored; it is read at click time, so a new listener
     * also applies to cells already bound.
     */
    private OnItemClickListener listener;
    private boolean showTitle;
    private boolean compact;
    private boolean darkMode;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnShareItemClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setItems(List<ShareItemModel> list) {
        setDataList(list);
    }

    public void setData(List<ShareItemModel> list) {
        setDataList(list);
    }

    public void setDataList(List<ShareItemModel> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        notifyDataSetChanged();
    }

    public void setShowLabel(boolean showLabel) {
        setShowTitle(showLabel);
    }

    /**
     * Smaller icons and no titles, for a narrow row.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
        notifyDataSetChanged();
    }

    /**
     * Dark titles, for a light background.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ItemShareBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(ItemShareBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemShareBinding> holder, int position) {
        ShareItemModel item = dataList.get(position);
        ItemShareBinding binding = holder.binding;
        binding.setShareItem(item);
        binding.ivIcon.setImageResource(item.getIconRes());
        binding.tvTitle.setText(item.getTitleRes());
        // compact overrides showTitle: the title shows only when titles are on and compact is off.
        binding.tvTitle.setVisibility(showTitle && !compact ? View.VISIBLE : View.GONE);
        // Set on every bind in both cases, so a recycled cell never keeps the other colour.
        binding.tvTitle.setTextColor(darkMode ? Color.BLACK : Color.WHITE);
        // Scaling shrinks only the drawn icon, to three quarters; the view keeps its measured
        // size, so the spacing between cells does not change.
        float scale = compact ? 0.75f : 1f;
        binding.ivIcon.setScaleX(scale);
        binding.ivIcon.setScaleY(scale);
        binding.getRoot().setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
        // Applies the binding now, so the cell shows the new model before it is measured.
        binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
