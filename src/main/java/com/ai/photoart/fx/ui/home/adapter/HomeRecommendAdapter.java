/*
 * The base adapter is fed PhotoStyleRecommend items only, through setStyleRecommends, so every
 * config hook is a stub. A click reaches the host through ItemClickListener. Its default
 * onItemSelected forwards to onRecommendClick, which is the only method a host has to write.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.generator.art.ai.R;

import java.util.List;

/**
 * A grid of recommends only, laid out by {@link BaseRecommendAdapter}'s recommend layouts.
 */
public class HomeRecommendAdapter extends BaseRecommendAdapter<PhotoStyleRecommend> {

    public HomeRecommendAdapter(@NonNull ItemClickListener listener) {
        super(R.color.color_black_900, listener);
    }

    public void setRecommendList(List<PhotoStyleRecommend> list) {
        setStyleRecommends(list);
    }

    /**
     * Exposed so the host's grid span size lookup can ask the base adapter's layout how wide each
     * position is.
     */
    public int getSpanSize(int spanCount, int position) {
        return getSpanSizeAt(spanCount, position);
    }

    /**
     * A config item would take the whole row. This value matters only if a config item ever
     * reached the list.
     */
    @Override
    public int getConfigSpanSize(int spanCount, PhotoStyleRecommend config) {
        return spanCount;
    }

    @Override
    public void bindConfig(@NonNull DataBoundViewHolder<ViewDataBinding> holder, @NonNull PhotoStyleRecommend config) {
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ViewDataBinding> createConfigViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Throws on any request for a config holder, so a config view type reaching this adapter
        // fails at once instead of binding an empty cell.
        throw new IllegalStateException("recommend list holds no config items");
    }

    @Override
    public int getConfigViewType(PhotoStyleRecommend config) {
        return 1;
    }

    public interface ItemClickListener extends ItemActionListener {
        void onRecommendClick(PhotoStyleRecommend photoStyleRecommend);

        /**
         * Bridges the base listener's generic selection call onto onRecommendClick.
         */
        @Override
        default void onItemSelected(PhotoStyleRecommend styleRecommend) {
            onRecommendClick(styleRecommend);
        }
    }
}
