/*
 * Shows one full-width row per style business, each holding a nested HomeStylesAdapter filled from
 * StyleRepository with that business's styles. A row click reports the business through
 * GridListener.onBusinessClick, and a style click reports the style together with its business
 * type through onStyleClick. There is a single view type, and every row spans the whole grid.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.databinding.ItemHomeStylesGridBinding;
import com.ai.photoart.fx.material.model.LayoutType;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;

public class HomeGridAdapter extends BaseRecommendAdapter<PhotoStyleBusiness> {
    public static final int VIEW_TYPE_GRID = 1;

    /**
     * This size type is passed on to each nested adapter unless the business uses the list layout.
     */
    @HomeStylesAdapter.SizeType
    private final int sizeType;

    private final GridListener listener;

    public HomeGridAdapter(@ColorRes int placeholderColorRes,
                           @HomeStylesAdapter.SizeType int sizeType,
                           GridListener onItemClickListener) {
        super(placeholderColorRes, onItemClickListener);
        this.sizeType = sizeType;
        this.listener = onItemClickListener;
    }

    private void onBusinessItemClick(PhotoStyleBusiness business, View view) {
        if (listener != null) {
            listener.onBusinessClick(business);
        }
    }

    /**
     * A new nested adapter is created on each bind, so a recycled row never keeps the previous
     * business's styles or listener. The new badge wins over the hot badge, and it appears only
     * while the business-flag preferences still allow the prompt.
     */
    protected void bindStyles(ItemHomeStylesGridBinding binding, PhotoStyleBusiness recommend) {
        if (recommend == null) {
            return;
        }

        String businessType = recommend.getBusinessType();
        Context context = binding.getRoot().getContext();
        binding.tvTitle.setText(StyleBusinessHelper.getTitleText(context, businessType));
        // 优先角标展示
        if (recommend.isNew() && AppSettings.BusinessFlagPrefs.canShowStartPrompt(context, businessType)) {
            binding.ivBadge.setVisibility(View.VISIBLE);
            binding.ivBadge.setImageResource(2131165781);
        } else if (recommend.isHot()) {
            binding.ivBadge.setVisibility(View.VISIBLE);
            binding.ivBadge.setImageResource(2131165779);
        } else {
            binding.ivBadge.setVisibility(View.GONE);
        }
        binding.lyRoot.setOnClickListener(v -> onBusinessItemClick(recommend, v));

        // A list-layout business overrides this adapter's size type with 4 and is marked as a
        // list; other layouts use the size type given to this adapter.
        int ratioType = recommend.isShowSquare() ? 1 : 2;
        boolean isList = recommend.getShowLayoutType() == LayoutType.LIST;
        int itemSizeType = isList ? 4 : sizeType;
        HomeStylesAdapter adapter = new HomeStylesAdapter(
                placeholderColorRes,
                itemSizeType,
                ratioType,
                isList,
                new HomeStylesAdapter.OnStyleClickListener() {
                    @Override
                    public void onStyleAction(DisplayableStyle style) {
                        if (listener != null) {
                            listener.onStyleClick(businessType, style);
                        }
                    }
                });
        adapter.setConfigItems(StyleRepository.getInstance().getStyles(recommend.getBusinessType()));
        // The row count is at least 1, so a business configured with 0 lines still shows one line.
        adapter.setupRecyclerView(binding.recyclerView, 0, Math.max(recommend.getShowLine(), 1));
    }

    @Override
    public void bindConfig(@NonNull DataBoundViewHolder<ViewDataBinding> holder, @NonNull PhotoStyleBusiness item) {
        if (holder.binding instanceof ItemHomeStylesGridBinding) {
            bindStyles((ItemHomeStylesGridBinding) holder.binding, item);
        }
    }

    @Override
    public int getConfigSpanSize(int spanCount, PhotoStyleBusiness item) {
        return spanCount;
    }

    @Override
    public int getConfigViewType(PhotoStyleBusiness item) {
        return VIEW_TYPE_GRID;
    }

    @Override
    @NonNull
    public DataBoundViewHolder<ViewDataBinding> createConfigViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataBoundViewHolder<>(ItemHomeStylesGridBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    /**
     * Both callbacks default to doing nothing, so a listener overrides only the events it needs.
     * The same object is also passed to the base adapter as its ItemActionListener.
     */
    public interface GridListener extends ItemActionListener {
        default void onStyleClick(String businessType, DisplayableStyle item) {

        }

        default void onBusinessClick(PhotoStyleBusiness item) {

        }
    }
}
