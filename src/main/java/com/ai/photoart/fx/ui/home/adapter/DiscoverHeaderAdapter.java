/*
 * Supplies recommended-style header cards to a RecyclerView, picking one of four card types per
 * item from the media it carries: animated WebP video, video, Lottie, or still picture.
 * createConfigViewHolder fixes each card's size and adds that type's media views once. bindConfig
 * then walks those children and fills each from the item. A shared VideoPlayerManager is given
 * video views as cards attach and detach, and WebP loads start on attach from a URL stored as a
 * view tag during binding. The list can be collapsed to a maximum count, with range notifications
 * for the difference.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.VideoPlayerManager;
import com.ai.photoart.fx.databinding.ItemHeaderDiscoverBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.photo.basic.PreviewConfig;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.ai.photoart.fx.widget.VideoImageView;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.Request;
import com.generator.art.ai.R;

public class DiscoverHeaderAdapter extends BaseRecommendAdapter<PhotoStyleRecommend> {

    public static final int VIEW_TYPE_IMAGE = 1;
    public static final int VIEW_TYPE_LOTTIE = 2;
    public static final int VIEW_TYPE_VIDEO = 3;
    public static final int VIEW_TYPE_VIDEO_WEBP = 4;

    /**
     * One manager is shared by all video cards of this adapter and is public, so the owner can
     * reach it.
     */
    public final VideoPlayerManager videoPlayerManager = VideoPlayerManager.create();

    /**
     * Upper bound on the number of shown items while collapsed.
     */
    private final int collapseMaxItemCount;
    private final int itemHeight;
    private final float ratio;
    /**
     * Starts false, so the full list is shown until setCollapsed(true).
     */
    private boolean collapsed;

    @NonNull
    private final OnHeaderClickListener itemClickListener;

    public DiscoverHeaderAdapter(int collapseMaxItemCount,
                                 int itemHeight,
                                 float ratio,
                                 int placeholderColorRes,
                                 @NonNull OnHeaderClickListener itemClickListener) {
        super(placeholderColorRes, itemClickListener);
        this.collapseMaxItemCount = collapseMaxItemCount;
        this.itemHeight = itemHeight;
        this.ratio = ratio;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Checks in priority order: WebP video, then video, then Lottie, else picture. An item with
     * both a WebP and a plain video URL therefore gets the WebP type.
     */
    @Override
    public int getConfigViewType(PhotoStyleRecommend item) {
        if (!TextUtils.isEmpty(item.getPreviewVideoWebp())) {
            return VIEW_TYPE_VIDEO_WEBP;
        }
        if (!TextUtils.isEmpty(item.getPreviewVideo())) {
            return VIEW_TYPE_VIDEO;
        }
        if (!TextUtils.isEmpty(item.getPreviewLottie())) {
            return VIEW_TYPE_LOTTIE;
        }
        return VIEW_TYPE_IMAGE;
    }

    /**
     * Every card takes a single span whatever the maximum is.
     */
    @Override
    public int getConfigSpanSize(int maxSpanSize, PhotoStyleRecommend item) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return collapsed ? getCollapsedItemCount() : getFullItemCount();
    }

    /**
     * Example: a maximum of 4 with 10 items gives 4; with 3 items it gives 3.
     */
    public int getCollapsedItemCount() {
        return Math.min(collapseMaxItemCount, super.getItemCount());
    }

    public int getFullItemCount() {
        return super.getItemCount();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Measures the item count before and after flipping the flag and notifies only the tail
     * difference. Example: 10 items with a maximum of 4: collapsing gives 10 then 4, changed -6,
     * so 6 items are removed from position 4; expanding inserts 6 at position 4. With 4 or fewer
     * items, changed is 0 and nothing is notified.
     */
    public void setCollapsed(boolean isCollapse) {
        int oldSize = getItemCount();
        collapsed = isCollapse;
        int newSize = getItemCount();
        int changed = newSize - oldSize;
        if (changed > 0) {
            notifyItemRangeInserted(oldSize, changed);
        } else if (changed < 0) {
            notifyItemRangeRemoved(newSize, -changed);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull DataBoundViewHolder<ViewDataBinding> holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.binding instanceof ItemHeaderDiscoverBinding) {
            // Child indexes follow the order views were added in createConfigViewHolder: the
            // player or picture view first, the Lottie or VideoImageView second.
            View videoView = ((ItemHeaderDiscoverBinding) holder.binding).content.getChildAt(0);
            if (videoView instanceof ExoPlayerVideoView) {
                videoPlayerManager.addVideos((ExoPlayerVideoView) videoView);
            }
            View imageView = ((ItemHeaderDiscoverBinding) holder.binding).content.getChildAt(1);
            if (imageView instanceof VideoImageView) {
                Object tag = imageView.getTag(R.id.video_webp_url);
                if (tag instanceof String) {
                    String videoUrl = (String) tag;
                    // The WebP load starts only on attach, using the URL tagged in bindConfig, and
                    // it skips the memory cache.
                    Request request = ((RequestBuilder) Glide.with(imageView.getContext())
                            .load(videoUrl)
                            .skipMemoryCache(true))
                            .into((VideoImageView) imageView)
                            .getRequest();

                    ViewParent recyclerView = holder.binding.getRoot().getParent();
                    // A load that is still running while the list is scrolling is paused rather
                    // than decoded mid-scroll.
                    if (request != null
                            && request.isRunning()
                            && recyclerView instanceof RecyclerView
                            && ((RecyclerView) recyclerView).getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        request.pause();
                    }
                }
            }

        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull DataBoundViewHolder<ViewDataBinding> holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.binding instanceof ItemHeaderDiscoverBinding) {
            // Mirrors the attach step by removing the card's player from the manager.
            View videoView = ((ItemHeaderDiscoverBinding) holder.binding).content.getChildAt(0);
            if (videoView instanceof ExoPlayerVideoView) {
                videoPlayerManager.removeVideos((ExoPlayerVideoView) videoView);
            }
        }
    }

    /**
     * Card height is set to itemHeight and width to itemHeight times ratio. The video type gets
     * only a muted player. Every other type gets a center-cropped ImageView first, plus a Lottie
     * view or a VideoImageView after it for those types.
     */
    @NonNull
    @Override
    public DataBoundViewHolder<ViewDataBinding> createConfigViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        ItemHeaderDiscoverBinding binding = ItemHeaderDiscoverBinding.inflate(LayoutInflater.from(context), viewGroup, false);

        binding.rootCard.setCardBackgroundColor(context.getColor(placeholderColorRes));

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) binding.rootCard.getLayoutParams();
        layoutParams.height = itemHeight;
        // applyWidthRatio edits the same LayoutParams object, so the height set above is kept when
        // the params are applied.
        applyWidthRatio(binding.rootCard, ratio);
        binding.rootCard.setLayoutParams(layoutParams);

        if (viewType == VIEW_TYPE_VIDEO) {
            ExoPlayerVideoView videoView = new ExoPlayerVideoView(context);
            videoView.mute();
            binding.content.addView(videoView);
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            binding.content.addView(imageView);
            if (viewType == VIEW_TYPE_LOTTIE) {
                LottieAnimationView lottieView = new LottieAnimationView(context);
                lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                binding.content.addView(lottieView);
            } else if (viewType == VIEW_TYPE_VIDEO_WEBP) {
                VideoImageView videoImageView = new VideoImageView(context);
                videoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                binding.content.addView(videoImageView);
            }
        }

        // The recommend is read from the binding at click time, so the click follows whatever item
        // the card was last bound to.
        binding.getRoot().setOnClickListener(v -> onItemClick(binding, v));
        return new DataBoundViewHolder<>(binding);
    }

    /**
     * The delayed play is skipped if the card was rebound in the meantime to an item without
     * Lottie, which leaves the view GONE.
     */
    private static void playLottieIfVisible(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView.getVisibility() == View.VISIBLE) {
            lottieAnimationView.playAnimation();
        }
    }

    private void onItemClick(ItemHeaderDiscoverBinding binding, View view) {
        itemClickListener.onHeaderItemClick(binding.getStyleRecommend());
    }

    /**
     * Children are matched by type. LottieAnimationView and VideoImageView are tested before the
     * plain ImageView case, so neither falls into the still-picture load.
     */
    @Override
    public void bindConfig(@NonNull DataBoundViewHolder<ViewDataBinding> holder, @NonNull PhotoStyleRecommend item) {
        if (holder.binding instanceof ItemHeaderDiscoverBinding) {
            ItemHeaderDiscoverBinding binding = (ItemHeaderDiscoverBinding) holder.binding;
            Context context = binding.getRoot().getContext();
            binding.setStyleRecommend(item);

            for (int i = 0; i < binding.content.getChildCount(); i++) {
                View view = binding.content.getChildAt(i);
                if (view instanceof ExoPlayerVideoView) {
                    ExoPlayerVideoView videoView = (ExoPlayerVideoView) view;
                    videoPlayerManager.bindUris(videoView, item.getPreviewListPic(), item.getPreviewVideo());
                } else if (view instanceof LottieAnimationView) {
                    LottieAnimationView lottieView = (LottieAnimationView) view;
                    // Cancelled and hidden first, so a recycled card stops the previous item's
                    // animation even when the new item has no Lottie URL.
                    lottieView.cancelAnimation();
                    lottieView.setVisibility(View.GONE);
                    String lottieUrl = item.getPreviewLottie();
                    if (!TextUtils.isEmpty(lottieUrl)) {
                        lottieView.setVisibility(View.VISIBLE);
                        lottieView.setFailureListener(Throwable::printStackTrace);
                        lottieView.setAnimationFromUrl(lottieUrl);
                        // A repeat count of -1 loops forever. Playback starts after a random delay
                        // from PreviewConfig instead of immediately.
                        lottieView.setRepeatCount(-1);
                        lottieView.setFrame(0);
                        lottieView.postDelayed(() -> playLottieIfVisible(lottieView),
                                PreviewConfig.getInstance().randomValue());
                    }
                } else if (view instanceof VideoImageView) {
                    VideoImageView videoImageView = (VideoImageView) view;
                    // Only the URL is stored here; the load itself happens in
                    // onViewAttachedToWindow.
                    videoImageView.setTag(R.id.video_webp_url, item.getPreviewVideoWebp());
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    ((RequestBuilder) Glide.with(context)
                            .load(item.getPreviewListPic())
                            .skipMemoryCache(true))
                            .into(imageView);
                }
            }
            String title = item.getTitleText();
            binding.nameText.setText(title);
        }
    }

    /**
     * Example: itemHeight 300 and ratio 0.75 give width 225, with fractions truncated. The params
     * are reapplied only when the width actually changes.
     */
    private void applyWidthRatio(View imageView, float ratio) {
        int width = (int) (itemHeight * ratio);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) imageView.getLayoutParams();
        if (width != layoutParams.width) {
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);
            imageView.requestLayout();
        }
    }

    public interface OnHeaderClickListener extends BaseRecommendAdapter.ItemActionListener {

        /**
         * Default does nothing, so implementers need not override it.
         */
        default void onHeaderItemClick(PhotoStyleRecommend recommend) {

        }
    }
}
