/*
 * Shows subscription products as selectable cards, using the same selection and background scheme
 * as the one-time product list but with period-based text. createBinding sets up each row's two
 * backgrounds and its click handler once. bindItem fills in the title, price, note and original
 * price for the bound product. When there is an original price, bindItem works out a discount
 * percent from per-duration prices. It then chooses a first-period discount layout or a
 * trial-then-regular layout, depending on whether the two billing periods have equal duration.
 * setSelectedItem stores one product and rebinds every row.
 */
package com.ai.photoart.fx.ui.billing.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.BillingPeriod;
import com.ai.photoart.fx.billing.beans.ProductBase;
import com.ai.photoart.fx.billing.beans.ProductInfo;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemBillingSubsBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.utils.CommonUtils;
import com.ai.photoart.fx.widget.GradientBackground;
import com.generator.art.ai.R;

public class BillingSubsAdapter extends DataBoundListAdapter<ProductInfo, ItemBillingSubsBinding> {

    private final ItemClickListener clickListener;
    private ProductInfo selectedItem;

    public BillingSubsAdapter(@Nullable ItemClickListener onItemClickListener) {
        clickListener = onItemClickListener;
    }

    /**
     * The item is read at click time, so a recycled row reports its current product. Without a
     * listener the click is dropped.
     */
    private void onItemClicked(@NonNull ItemBillingSubsBinding binding, View view) {
        if (null != clickListener) {
            clickListener.onItemClick(binding.getItem());
        }
    }

    /**
     * With false here and in areContentsTheSame, any diff replaces and rebinds every row.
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
    protected void bindItem(ItemBillingSubsBinding binding, ProductInfo item) {
        Context context = binding.getRoot().getContext();

        if (null == item || null == context) {
            return;
        }

        binding.setItem(item);

        ProductBase productBase = item.getProductBase();

        boolean selected = item.equals(selectedItem);

        binding.itemCard.setSelected(selected);

        Resources resources = context.getResources();
        // Its label becomes the card title in the equal-duration and no-offer layouts.
        BillingPeriod currentBillingPeriod = BillingPeriod.parse(item.getBillingPeriod());
        String title = BillingManager.getPeriodLabel(resources, currentBillingPeriod);

        if (item.hasOriginalPrice()) {
            BillingPeriod origBillingPeriod = BillingPeriod.parse(item.getOriginalBillingPeriod());
            long currentDuration = currentBillingPeriod.getDuration();
            long origDuration = origBillingPeriod.getDuration();
            // Both prices are turned into a price per unit of duration so that periods of
            // different length can be compared. Example: an original 9,990,000 micros and a
            // current 4,990,000 micros, both over a duration of 30, give round((1 - 0.4995) * 100)
            // = 50.
            double originalDailyPrice = (double) item.getOriginalPriceAmountMicros() / (double) origDuration;
            double dailyPrice = (double) item.getPriceAmountMicros() / (double) currentDuration;
            long discountPercent = Math.round((1 - (dailyPrice / originalDailyPrice)) * 100);
            // A percent that is not a multiple of 5, and is not 33 or 67, is worked out again from
            // the float prices on ProductBase instead of the micros. For example, a micros-based
            // 47 would be replaced. The float prices are divided by the long durations in float
            // arithmetic before being widened to double.
            if (discountPercent % 5 != 0 && discountPercent != 33 && discountPercent != 67) {
                float originalPrice = productBase.getOriginPrice();
                float currentPrice = productBase.getCurrentPrice();
                originalDailyPrice = (double) (originalPrice / origDuration);
                dailyPrice = (double) (currentPrice / currentDuration);
                discountPercent = Math.round((1 - (dailyPrice / originalDailyPrice)) * 100);
            }
            // Limits the result to 0..100, so a current rate above the original shows 0 instead of
            // a negative discount.
            discountPercent = Math.max(discountPercent, 0);
            discountPercent = Math.min(discountPercent, 100);
            // Equal durations mean the same period at a lower first price, so the note shows the
            // period and the percent and the regular price appears struck through. Unequal
            // durations are shown as an introductory period followed by the original period's
            // price.
            if (currentDuration == origDuration) {
                binding.periodText.setText(CommonUtils.toTitleCase(title));
                binding.priceText.setText(item.getPrice());
                binding.noteText.setText(context.getString(
                        R.string.first_sth1period_get_sth2percent_off,
                        BillingManager.getPeriodDescription(resources, currentBillingPeriod),
                        discountPercent + StringDecoder.decode("", "")
                ));
                binding.noteText.setVisibility(View.VISIBLE);
                binding.originalPriceText.setText(item.getOriginalPrice());
                binding.originalPriceText.setVisibility(View.VISIBLE);
            } else {
                binding.periodText.setText(BillingManager.getTrialText(resources, currentBillingPeriod));
                binding.priceText.setText(item.getPrice());
                // The remote config flag decides whether the note spells out the introductory
                // price, the regular price and its period, or shows only the cancel-anytime text.
                if (RemoteConfigManager.getInstance().isGroupAllowed()) {
                    binding.noteText.setText(context.getString(
                            R.string.sth1price_then_sth2price_per_sth3period,
                            item.getPrice(),
                            item.getOriginalPrice(),
                            BillingManager.getPeriodDescription(resources, origBillingPeriod)
                    ));
                } else {
                    binding.noteText.setText(R.string.cancel_anytime);
                }
                binding.noteText.setVisibility(View.VISIBLE);
                binding.originalPriceText.setVisibility(View.GONE);
            }
        } else {
            // With no original price there is no discount, so the note and the struck price are
            // hidden.
            binding.periodText.setText(CommonUtils.toTitleCase(title));
            binding.noteText.setVisibility(View.GONE);
            binding.priceText.setText(item.getPrice());
            binding.originalPriceText.setVisibility(View.GONE);
        }

        String tag = null;
        if (selected) {
            // Same tag rule as the one-time product list: the offer tag for discounted products,
            // the product id otherwise, and nothing for unselected cards.
            tag = item.hasOriginalPrice() ? productBase.getOfferTag() : productBase.getProductId();
        }
        binding.tagText.setText(tag);
        binding.tagText.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    protected ItemBillingSubsBinding createBinding(ViewGroup parent) {
        Context context = parent.getContext();
        ItemBillingSubsBinding binding = ItemBillingSubsBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
        );
        // Kept at creation because the flag stays on the view through rebinds.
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
                context.getColor(R.color.transparent),
                context.getColor(R.color.transparent)
        });
        // 2. ItemCard stroke
        normalBg.setStrokeColors(new int[]{
                context.getColor(R.color.color_black_600),
                context.getColor(R.color.color_black_600)
        });
        normalBg.setCornerRadius(radius);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The selected entry must come before the catch-all empty state set, because
        // StateListDrawable picks the first match.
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
     * Every row is rebound so the old and new selected cards both change their background and tag.
     */
    public void setSelectedItem(@Nullable ProductInfo selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(ProductInfo item);
    }
}
