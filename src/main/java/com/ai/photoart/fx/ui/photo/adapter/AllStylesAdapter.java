/*
 * Binds photo styles and style groups into grid cells of a recommendation list. Each cell gets a
 * Glide preview image, an optional looping Lottie animation whose start is delayed by a value from
 * PreviewConfig, a title, an id label and at most one pro, new or hot badge.
 * createConfigViewHolder inflates a cell once and wires its click to the listener. bindConfig
 * sends only ItemAllStyleBinding holders into bindItem, which fully resets each recycled cell. The
 * badge choice also decides whether the badge margin and size, or zeros, go to the preview
 * container's setCrop.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.DebugUnlockManager;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemAllStyleBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.home.adapter.BaseRecommendAdapter;
import com.ai.photoart.fx.ui.photo.basic.PreviewConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.generator.art.ai.R;

import java.util.Locale;

public class AllStylesAdapter extends BaseRecommendAdapter<DisplayableStyle> {

    /**
     * View type returned by getConfigViewType for every item.
     */
    public static final int SPAN_SIZE_ONE = 1;

    /**
     * Pixel sizes are computed once per adapter from dp values using the application context. They
     * are passed to setCrop whenever a pro, new or hot badge is shown.
     */
    private final int badgeMargin = DisplayUtils.dpToPx(App.context(), 12f);

    private final int badgeWidth = DisplayUtils.dpToPx(App.context(), 50f);
    private final int badgeHeight = DisplayUtils.dpToPx(App.context(), 40f);

    /**
     * Kept here as well as in the base class so clicks can call onStyleClick. It may be null,
     * which dispatchItemClick checks.
     */
    private final OnAllStyleClickListener itemClickListener;

    public AllStylesAdapter(OnAllStyleClickListener itemClickListener) {
        super(R.color.color_black_900, itemClickListener);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Starts the preview animation, but only while the view is visible. It runs from postDelayed
     * in bindItem, so a callback posted for an earlier item does nothing if the cell has since
     * been rebound to an item without an animation.
     */
    private static void stopPreviewLottie(ItemAllStyleBinding binding) {
        if (binding.lottiePreview.getVisibility() == View.VISIBLE) {
            binding.lottiePreview.playAnimation();
        }
    }

    /**
     * The item is read from the binding at click time, so the listener gets what the recycled cell
     * currently shows.
     */
    private void dispatchItemClick(ItemAllStyleBinding binding, View view) {
        if (itemClickListener != null) {
            itemClickListener.onStyleClick(binding.getItem());
        }
    }

    protected void bindItem(ItemAllStyleBinding binding, DisplayableStyle displayablePhotoStyle) {
        // A null item returns before any view is touched, so the cell keeps whatever it showed
        // before.
        if (displayablePhotoStyle == null) {
            return;
        }

        // The aspect ratio comes from the item's ratio formatted with a pattern from
        // StringDecoder. Locale.US keeps the number format the same on every device locale.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.previewContainer.getLayoutParams();
        layoutParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), displayablePhotoStyle.getPreviewPicRatio());
        binding.previewContainer.setLayoutParams(layoutParams);

        // Stored first so the click handler and layout bindings see this item.
        binding.setItem(displayablePhotoStyle);

        Context context = binding.getRoot().getContext();
        // If the load fails, the cell shows a solid black colour instead of an empty image.
        RequestBuilder<Drawable> glideRequest = Glide.with(context)
                .load(displayablePhotoStyle.getPreviewListPic())
                .useAnimationPool(true)
                .error(R.color.color_black_900);

        glideRequest.into(binding.ivPreview);

        // Cells are recycled, so any running animation is stopped and hidden on every bind. It is
        // shown again only when the item has a Lottie URL and PreviewConfig allows it.
        binding.lottiePreview.cancelAnimation();
        binding.lottiePreview.setVisibility(View.GONE);
        String previewLottie = displayablePhotoStyle.getPreviewLottie();
        if (!TextUtils.isEmpty(previewLottie) && PreviewConfig.getInstance().shouldShow(displayablePhotoStyle)) {
            binding.lottiePreview.setVisibility(View.VISIBLE);
            // A failed animation load is only printed as a stack trace.
            binding.lottiePreview.setFailureListener(Throwable::printStackTrace);
            binding.lottiePreview.setAnimationFromUrl(previewLottie);
            binding.lottiePreview.setRepeatCount(ValueAnimator.INFINITE);
            // Held on the first frame until the delayed start. The postDelayed delay, in
            // milliseconds, comes from randomValue(), so cells need not start together.
            binding.lottiePreview.setFrame(0);
            binding.lottiePreview.postDelayed(() -> stopPreviewLottie(binding), PreviewConfig.getInstance().randomValue());
        }

        String titleText = displayablePhotoStyle.getTitleText();
        binding.tvTitle.setText(titleText);
        // An empty title is hidden so it takes no space in the cell.
        binding.tvTitle.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);

        // The label shows the style id for a PhotoStyle and the group id for a PhotoStyleGroup. It
        // is cleared for other types so a recycled cell never keeps a stale id.
        if (displayablePhotoStyle instanceof PhotoStyle photoStyle) {
            binding.tvStyleId.setText(photoStyle.getStyleId());
        } else if (displayablePhotoStyle instanceof PhotoStyleGroup photoStyleGroup) {
            binding.tvStyleId.setText(photoStyleGroup.getGroupId());
        } else {
            binding.tvStyleId.setText(null);
        }

        // Pro wins over new and new wins over hot. A pro item seen by a VIP falls through to the
        // new and hot checks. Every branch sets both badge views and the crop, because a recycled
        // cell may hold the previous item's state.
        if (displayablePhotoStyle.isPro() && !AppSettings.hasVip(context)) {
            binding.ivPro.setVisibility(View.VISIBLE);
            binding.ivBadge.setVisibility(View.GONE);
            binding.previewContainer.setCrop(badgeMargin, badgeWidth, badgeHeight);
        } else if (displayablePhotoStyle.isNew()) {
            binding.ivPro.setVisibility(View.GONE);
            binding.ivBadge.setImageResource(R.drawable.bg_style_badge_new);
            binding.ivBadge.setVisibility(View.VISIBLE);
            binding.previewContainer.setCrop(badgeMargin, badgeWidth, badgeHeight);
        } else if (displayablePhotoStyle.isHot()) {
            binding.ivPro.setVisibility(View.GONE);
            binding.ivBadge.setImageResource(R.drawable.bg_style_badge_hot);
            binding.ivBadge.setVisibility(View.VISIBLE);
            binding.previewContainer.setCrop(badgeMargin, badgeWidth, badgeHeight);
        } else {
            binding.ivPro.setVisibility(View.GONE);
            binding.ivBadge.setVisibility(View.GONE);
            binding.previewContainer.setCrop(0, 0, 0);
        }
    }

    @Override
    public void bindConfig(@NonNull DataBoundViewHolder<ViewDataBinding> holder, @NonNull DisplayableStyle item) {
        ViewDataBinding binding = holder.binding;
        if (binding instanceof ItemAllStyleBinding) {
            bindItem((ItemAllStyleBinding) binding, item);
        }
    }

    @Override
    public int getConfigViewType(DisplayableStyle item) {
        return SPAN_SIZE_ONE;
    }

    @Override
    public int getConfigSpanSize(int columnCount, DisplayableStyle item) {
        // Integer division makes each cell half the column count: 4 columns give span 2, so two
        // cells per row, while 3 columns give span 1.
        return columnCount / 2;
    }

    @NonNull
    @Override
    public DataBoundViewHolder<ViewDataBinding> createConfigViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        final ItemAllStyleBinding binding = ItemAllStyleBinding.inflate(LayoutInflater.from(context), parent, false);

        // The listener is attached once per inflated view, not on each bind.
        binding.getRoot().setOnClickListener((view) -> dispatchItemClick(binding, view));

        // The id label shows only when debug unlocking is enabled and unlocked. It is checked at
        // creation, so a change applies only to cells created later.
        binding.tvStyleId.setVisibility(DebugUnlockManager.isEnabled()
                && DebugUnlockManager.isUnlocked(context) ? View.VISIBLE : View.GONE);

        return new DataBoundViewHolder<>(binding);
    }

    public interface OnAllStyleClickListener extends BaseRecommendAdapter.ItemActionListener {
        /**
         * Empty default so implementers override only the callbacks they need.
         */
        default void onStyleClick(DisplayableStyle displayableStyle) {
        }
    }
}
