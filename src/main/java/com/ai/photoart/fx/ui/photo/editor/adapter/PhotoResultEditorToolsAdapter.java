/*
 * Binds a copied list of editor tools to cells. Each cell shows the tool's cover icon, a title
 * looked up by business type through StyleBusinessHelper, and new and pro badges. Taps are
 * reported through an optional listener.
 */
package com.ai.photoart.fx.ui.photo.editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.PhotoEditorToolBusiness;
import com.ai.photoart.fx.databinding.ItemPhotoEditorToolBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The tool bar of the photo editor.
 */
public class PhotoResultEditorToolsAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemPhotoEditorToolBinding>> {

    public interface OnToolClickListener {
        void onToolClick(PhotoEditorToolBusiness item);
    }

    private final List<PhotoEditorToolBusiness> data = new ArrayList<>();
    private OnToolClickListener listener;

    public void setNewData(List<PhotoEditorToolBusiness> list) {
        // Clearing first means a null list leaves the bar empty.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnToolClickListener(OnToolClickListener listener) {
        this.listener = listener;
    }

    public PhotoEditorToolBusiness getItem(int position) {
        // There is no range check here: a position outside 0 to getItemCount() - 1 throws
        // IndexOutOfBoundsException.
        return data.get(position);
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ItemPhotoEditorToolBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(ItemPhotoEditorToolBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemPhotoEditorToolBinding> holder, int position) {
        PhotoEditorToolBusiness item = data.get(position);
        ItemPhotoEditorToolBinding binding = holder.binding;
        binding.setItem(item);
        binding.ivIcon.setImageResource(item.getCoverDrawable());
        // The title comes from the business type rather than from the item, so two tools of the
        // same type show the same title.
        binding.tvTitle.setText(StyleBusinessHelper.getTitleText(binding.getRoot().getContext(), item.getBusinessType()));
        binding.ivNew.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        binding.ivPro.setVisibility(item.isPro() ? View.VISIBLE : View.GONE);
        // The listener is read at click time, so one set after binding still receives taps.
        binding.getRoot().setOnClickListener(v -> {
            if (listener != null) {
                listener.onToolClick(item);
            }
        });
        binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
