/*
 * Holds a copy of the ratio list, marks one item as selected by object identity, and reports taps
 * through an optional listener. The host decides what becomes selected and calls setSelectedItem
 * itself. Every change redraws the whole list with notifyDataSetChanged.
 */
package com.ai.photoart.fx.ui.photo.editor.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.ItemCropBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.velritia.collage.model.CropRatioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop ratio choices; the chosen one is shown selected.
 */
public class CropAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemCropBinding>> {

    public interface OnItemClickListener {
        void onItemClick(CropRatioInfo item);
    }

    private final List<CropRatioInfo> dataList = new ArrayList<>();
    private CropRatioInfo selectedItem;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setDataList(List<CropRatioInfo> list) {
        // Clearing before adding means a null list leaves the adapter empty rather than keeping
        // old items. Later changes to the caller's list do not show, because the elements are
        // copied into dataList.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSelectedItem(CropRatioInfo item) {
        this.selectedItem = item;
        notifyDataSetChanged();
    }

    public int indexOf(CropRatioInfo item) {
        // Uses List.indexOf, which compares with equals, while the selection mark in
        // onBindViewHolder compares identity; returns -1 when absent.
        return dataList.indexOf(item);
    }

    public CropRatioInfo getItemAt(int position) {
        // Out-of-range positions, including the -1 returned by indexOf, give null instead of
        // throwing.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ItemCropBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(ItemCropBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemCropBinding> holder, int position) {
        CropRatioInfo item = dataList.get(position);
        holder.binding.setCropRatioInfo(item);
        holder.binding.ivIcon.setImageResource(item.getIconRes());
        holder.binding.tvName.setText(item.getNameRes());
        // Identity comparison: only the very object passed to setSelectedItem is marked, not an
        // equal copy, and a null selection marks no row.
        holder.binding.getRoot().setSelected(item == selectedItem);
        // The listener field is read at click time, so a listener set after binding still receives
        // taps.
        holder.binding.getRoot().setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
