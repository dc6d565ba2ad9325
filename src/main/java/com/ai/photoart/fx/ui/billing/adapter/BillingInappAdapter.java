/*
 * Shows one-time credit products as selectable cards in a data-bound list. createBinding builds
 * each row once, with a state-driven card background and a click handler. bindItem then fills in
 * the credits, price, struck-through original price and tag for the product that row currently
 * holds. The adapter keeps one selected product: setSelectedItem stores it and rebinds every row,
 * so bindItem can compare each item with it using equals. Clicks are only passed on to the
 * listener, and the caller decides what becomes selected.
 */
package com.ai.photoart.fx.ui.billing.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.billing.beans.ProductInfo;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemBillingInappBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.widget.GradientBackground;
import com.generator.art.ai.R;

import java.util.Locale;

public class BillingInappAdapter extends DataBoundListAdapter<ProductInfo, ItemBillingInappBinding> {

    private final ItemClickListener clickListener;
    /**
     * Compared with equals in bindItem. While it is null, no card is drawn as selected.
     */
    private ProductInfo selectedItem;

    public BillingInappAdapter(@Nullable ItemClickListener onItemClickListener) {
        clickListener = onItemClickListener;
    }

    /**
     * Reads the item from the binding at click time, so a recycled row reports the product it was
     * last bound to. A null listener makes clicks do nothing.
     */
    private void onItemClicked(@NonNull ItemBillingInappBinding binding, View view) {
        if (null != clickListener) {
            clickListener.onItemClick(binding.getItem());
        }
    }

    /**
     * Returning false here and in areContentsTheSame makes every diff treat all old and new
     * products as different, so each submitted list rebinds every row.
     */
    @Override
    protected boolean areItemsTheSame(ProductInfo oldItem, ProductInfo newItem) {
        return false;
    }

    @Override
    protected boolean areContentsTheSame(ProductInfo oldItem, ProductInfo newItem) {
        return false;
    }

    @Override
    protected void bindItem(ItemBillingInappBinding binding, ProductInfo item) {
        Context context = binding.getRoot().getContext();
        if (null == item || null == context) {
            return;
        }

        binding.setItem(item);

        ProductBase productBase = item.getProductBase();

        String creditEarned = String.valueOf(productBase.getCreditsEarned());
        binding.creditsText.setText(creditEarned);
        binding.priceText.setText(item.getPrice());

        // The selected flag drives the StateListDrawable built in createBinding, switching the
        // card between the gradient background and the plain one.
        boolean selected = item.equals(selectedItem);
        binding.itemCard.setSelected(selected);

        // Without an original price the view is set to GONE, so it takes no space in the layout.
        if (item.hasOriginalPrice()) {
            binding.originalPriceText.setText(String.format(
                    Locale.getDefault(),
                    StringDecoder.decode("", ""),
                    item.getOriginalPrice()
            ));
            binding.originalPriceText.setVisibility(View.VISIBLE);
        } else {
            binding.originalPriceText.setVisibility(View.GONE);
        }

        // Only the selected card gets a tag: the offer tag when there is an original price,
        // otherwise the product id. A null or empty tag hides the view.
        String tag = null;
        if (selected) {
            tag = item.hasOriginalPrice() ? productBase.getOfferTag() : productBase.getProductId();
        }
        binding.tagText.setText(tag);
        binding.tagText.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    protected ItemBillingInappBinding createBinding(ViewGroup parent) {
        Context context = parent.getContext();
        ItemBillingInappBinding binding = ItemBillingInappBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
        );
        // Paint flags stay on the view across rebinds, so setting them once at creation is enough.
        binding.originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        int strokeWidth = DisplayUtils.dp2px(context, 2);
        int radius = DisplayUtils.dp2px(context, 12);

        GradientBackground selectedBg = new GradientBackground(strokeWidth);
        // 1. ItemCard default BG
        selectedBg.setBackgroundColors(new int[]{
                context.getColor(R.color.gradient_position0_10p),
                context.getColor(R.color.gradient_position100_10p)
        });
        // 2. ItemCard stroke
        selectedBg.setStrokeColors(new int[]{
                context.getColor(R.color.gradient_position0),
                context.getColor(R.color.gradient_position100)
        });
        selectedBg.setCornerRadius(radius);

        GradientBackground normalBg = new GradientBackground(strokeWidth);
        // 1. ItemCard default BG
        normalBg.setBackgroundColors(new int[]{
                context.getColor(R.color.transparent_black_10p),
                context.getColor(R.color.transparent_black_10p)
        });
        // 2. ItemCard stroke
        normalBg.setStrokeColors(new int[]{
                context.getColor(R.color.color_yellow20p),
                context.getColor(R.color.color_yellow20p)
        });
        normalBg.setCornerRadius(radius);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state. The selected entry therefore has to be added before the fallback, or it would
        // never be shown.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBg);
        stateListDrawable.addState(new int[0], normalBg);
        binding.itemCard.setBackground(stateListDrawable);

        binding.getRoot().setOnClickListener(view -> onItemClicked(binding, view));
        return binding;
    }

    @Nullable
    public ProductInfo getSelectedItem() {
        return selectedItem;
    }

    /**
     * Rebinds every row because both the previous and the new selected card need new backgrounds
     * and tags. Passing null clears the selection.
     */
    public void setSelectedItem(@Nullable ProductInfo selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(ProductInfo item);
    }
}
