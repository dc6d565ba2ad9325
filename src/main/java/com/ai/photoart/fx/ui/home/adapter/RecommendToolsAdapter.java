/*
 * Each item's width and trailing spacing are fixed once, when its view is inflated. Binding then
 * fills the cover, the title, an optional badge and the click. List diffing treats tools with the
 * same business type as the same item and rebinds one only when its title or cover resource
 * changes. The host receives the tapped tool through ToolClickListener.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.PhotoToolRecommend;
import com.ai.photoart.fx.databinding.ItemRecommendToolBinding;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;

import java.util.Objects;

/**
 * The toolbox's row of recommended tools.
 */
public class RecommendToolsAdapter extends DataBoundListAdapter<PhotoToolRecommend, ItemRecommendToolBinding> {

    private final int itemWidth;
    private final int itemSpacing;
    @Nullable
    private final ToolClickListener listener;

    /**
     * @param itemWidth   item width in px, or -1 to keep the layout's width
     * @param itemSpacing space in px after each item
     */
    public RecommendToolsAdapter(int itemWidth, int itemSpacing, @Nullable ToolClickListener listener) {
        this.itemWidth = itemWidth;
        this.itemSpacing = itemSpacing;
        this.listener = listener;
    }

    @Override
    protected ItemRecommendToolBinding createBinding(ViewGroup parent) {
        ItemRecommendToolBinding binding = ItemRecommendToolBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        ViewGroup.LayoutParams params = binding.getRoot().getLayoutParams();
        // Only a positive width overrides the layout, so -1 (or 0) keeps the width from the item
        // layout.
        if (itemWidth > 0) {
            params.width = itemWidth;
        }
        // Spacing is applied only when the root's params support margins; otherwise itemSpacing
        // has no effect.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMarginEnd(itemSpacing);
        }
        // The params are set back so the changed width and margin reach the view.
        binding.getRoot().setLayoutParams(params);
        return binding;
    }

    @Override
    protected void bindItem(ItemRecommendToolBinding binding, PhotoToolRecommend item) {
        binding.ivCover.setImageResource(item.getCoverRes());
        binding.tvTitle.setText(item.getTitleRes());
        // A badge resource of 0 means no badge. Both branches set visibility because a recycled
        // view may still show the previous tool's badge, and GONE keeps the hidden badge from
        // taking space.
        if (item.getBadgeRes() != 0) {
            binding.ivBadge.setImageResource(item.getBadgeRes());
            binding.ivBadge.setVisibility(View.VISIBLE);
        } else {
            binding.ivBadge.setVisibility(View.GONE);
        }
        // Captures this bound item, so each rebind replaces the click target with the tool now
        // shown.
        binding.getRoot().setOnClickListener(v -> {
            if (listener != null) {
                listener.onToolClick(item);
            }
        });
    }

    @Override
    protected boolean areItemsTheSame(PhotoToolRecommend oldItem, PhotoToolRecommend newItem) {
        // Identity is the business type alone, so two tools with the same type are matched as one
        // item when lists are diffed.
        return Objects.equals(oldItem.getBusinessType(), newItem.getBusinessType());
    }

    @Override
    protected boolean areContentsTheSame(PhotoToolRecommend oldItem, PhotoToolRecommend newItem) {
        // Only title and cover are compared, so a change limited to the badge counts as unchanged
        // content and is not rebound.
        return oldItem.getTitleRes() == newItem.getTitleRes() && oldItem.getCoverRes() == newItem.getCoverRes();
    }

    public interface ToolClickListener {
        void onToolClick(@Nullable PhotoToolRecommend recommend);
    }
}
