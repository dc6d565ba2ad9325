/*
 * Builds and binds the home-screen style cards in a RecyclerView, choosing for each item whether
 * the card shows a still image, a Lottie animation, an ExoPlayer video or an animated WebP in a
 * VideoImageView. getConfigViewType packs content kind, size, ratio and layout into one decimal
 * view type, and createConfigViewHolder unpacks it so inflateItemBinding can size the card from
 * the screen width and add the matching content views; bindItem then fills those views for each
 * item. configureRecyclerView has to run before holders are created, because it sets the span
 * count that the sizing and the enlarged grid cells depend on. Attach and detach callbacks hand
 * video views to the shared VideoPlayerHelper and start WebP loads, while a static scroll listener
 * resumes Glide requests once scrolling stops.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.DebugConfig;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.VideoPlayerHelper;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemHomeStyleBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.photo.PhotoStyleListActivity;
import com.ai.photoart.fx.ui.photo.basic.PreviewConfig;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.ai.photoart.fx.widget.VideoImageView;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.generator.art.ai.R;

import java.util.Locale;

public class HomeStylesAdapter extends BaseRecommendAdapter<DisplayableStyle> {

    public static final int SIZE_SMALL = 1;
    public static final int SIZE_MEDIUM = 2;
    public static final int SIZE_LARGE = 3;
    public static final int SIZE_XLARGE = 4;
    public static final int SIZE_XXLARGE = 5;

    public static final int RATIO_SQUARE = 1;
    public static final int RATIO_PORTRAIT = 2;
    public static final int RATIO_AUTO = 3;

    public static final int LAYOUT_LIST = 1;
    public static final int LAYOUT_GRID = 2;
    public static final int LAYOUT_STAGGERED = 3;

    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_LOTTIE = 2;
    public static final int CONTENT_TYPE_VIDEO = 3;
    public static final int CONTENT_TYPE_VIDEO_WEBP = 4;

    /**
     * Fixed at construction; fed into every encoded view type, so all cards of one adapter share
     * one size class.
     */
    @SizeType
    private final int sizeType;
    /**
     * Passed both to bindItem and to the view type; only RATIO_AUTO lets bindItem reshape the card
     * from the item's own dimensions.
     */
    @RatioType
    private final int ratioType;
    /**
     * Starts at 1 and is overwritten by configureRecyclerView; createConfigViewHolder and the span
     * and layout math read it, so holders created before that call are sized as a single column.
     */
    private int spanCount = 1;
    private final OnStyleClickListener listener;
    /**
     * When true, every (spanCount*spanCount+1)-th position becomes an enlarged staggered cell
     * spanning all columns.
     */
    private final boolean specialGrid;

    /**
     * Static and shared by every RecyclerView this adapter is attached to; it holds no per-list
     * state and reads the context from the list it is called for.
     */
    private static final RecyclerView.OnScrollListener glideScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Context context = recyclerView.getContext();
                // Glide.with on a destroyed Activity throws, so the resume is skipped once the
                // screen is gone.
                if (context instanceof Activity) {
                    boolean destroyed = ((Activity) context).isDestroyed();
                    if (destroyed) {
                        return;
                    }
                    Glide.with(context).resumeRequests();
                }
            }
        }
    };

    /**
     * Video previews are used only on API 31 and above; on older devices such items fall back to
     * Lottie or a still image in getConfigViewType.
     */
    public static final boolean isAndroid12Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public static final VideoPlayerHelper playerHelper = VideoPlayerHelper.getInstance();

    /**
     * Same as the full constructor with specialGrid false, so all cells use LAYOUT_LIST and take
     * one span.
     */
    public HomeStylesAdapter(@ColorRes int errorRes, @SizeType int size, @RatioType int ratio, OnStyleClickListener listener) {
        this(errorRes, size, ratio, false, listener);
    }

    /**
     * Always uses RATIO_AUTO, so the card takes the item's own width:height whenever both are
     * nonzero.
     */
    public static void bindDefaultRatio(ItemHomeStyleBinding binding, DisplayableStyle item) {
        bindItem(binding, item, RATIO_AUTO);
    }

    /**
     * Reuses views inflated by inflateItemBinding: it walks whatever children the content
     * container holds and fills each by its type, so the same method serves every content type.
     */
    public static void bindItem(
            ItemHomeStyleBinding binding,
            DisplayableStyle item,
            @RatioType int ratio
    ) {
        if (item == null) {
            return;
        }
        // Both dimensions must be nonzero or the division would give infinity or NaN; in that case
        // the ratio inflated with the card is left as is.
        if (ratio == RATIO_AUTO
                && item.getWidth() != 0
                && item.getHeight() != 0) {
            // The float quotient is formatted under Locale.US, so the decimal separator is a
            // period whatever the device locale; e.g. 720x1280 gives a quotient of 0.5625.
            String ratioString = String.format(Locale.US, AppSettings.key(StringDecoder.decode(
                    "",
                    ""
            ), "%f"),
                    ((item.getWidth() * 1f) / item.getHeight()));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.cardView.getLayoutParams();
            // Layout params are reassigned only when the ratio string changes, which avoids a
            // relayout each time a recycled holder is rebound to an item with the same shape.
            if (!ratioString.equals(layoutParams.dimensionRatio)) {
                layoutParams.dimensionRatio = ratioString;
                binding.cardView.setLayoutParams(layoutParams);
            }
        }
        binding.setItem(item);
        Context context = binding.getRoot().getContext();
        for (int i = 0; i < binding.contentContainer.getChildCount(); i++) {
            View child = binding.contentContainer.getChildAt(i);
            if (child instanceof ExoPlayerVideoView) {
                ExoPlayerVideoView videoView = (ExoPlayerVideoView) child;
                playerHelper.bind(videoView, item);
            } else if (child instanceof LottieAnimationView) {
                // LottieAnimationView is tested before the generic ImageView branch because it is
                // itself an ImageView and would otherwise be sent to Glide.
                LottieAnimationView lottieAnimationView = (LottieAnimationView) child;
                // A recycled holder may still be playing the previous item's animation, so it is
                // stopped and hidden before deciding whether this item shows one.
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                String lottieUrl = item.getPreviewLottie();
                if (!TextUtils.isEmpty(lottieUrl)
                        && (context instanceof PhotoStyleListActivity || PreviewConfig.getInstance().shouldShow(item))) {
                    lottieAnimationView.setVisibility(View.VISIBLE);
                    lottieAnimationView.setFailureListener(Throwable::printStackTrace);
                    lottieAnimationView.setAnimationFromUrl(lottieUrl);
                    lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                    lottieAnimationView.setFrame(0);
                    // Playback starts after a random delay from PreviewConfig; playLottieIfVisible
                    // checks visibility again because a rebind during that delay may have hidden
                    // the view.
                    lottieAnimationView.postDelayed(() -> playLottieIfVisible(lottieAnimationView),
                            PreviewConfig.getInstance().randomValue());
                }
            } else if (child instanceof VideoImageView) {
                VideoImageView videoImageView = (VideoImageView) child;
                // Only the URL is stored here; the actual load happens in onViewAttachedToWindow,
                // which reads this tag.
                videoImageView.setTag(R.id.video_webp_url, item.getPreviewVideoWebp());
            } else if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                Glide.with(context)
                        .load(item.getPreviewListPic())
                        .skipMemoryCache(true)
                        .into(imageView);
            }
        }
        String title = item.getTitleText();
        binding.tvTitle.setText(title);
        binding.tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // New takes precedence over hot, so an item flagged both shows only the new badge.
        if (item.isNew()) {
            binding.ivBadge.setImageResource(2131165782);
            binding.ivBadge.setVisibility(View.VISIBLE);
        } else if (item.isHot()) {
            binding.ivBadge.setImageResource(2131165780);
            binding.ivBadge.setVisibility(View.VISIBLE);
        } else {
            binding.ivBadge.setVisibility(View.GONE);
        }

        if (item instanceof PhotoStyle) {
            binding.ivAiTag.setVisibility(View.GONE);
            binding.tvStyleId.setText(((PhotoStyle) item).getStyleId());
        } else if (item instanceof PhotoStyleGroup) {
            binding.ivAiTag.setVisibility(View.GONE);
            binding.tvStyleId.setText(((PhotoStyleGroup) item).getGroupId());
        } else if (item instanceof PhotoStyleRecommend) {
            binding.ivAiTag.setVisibility(((PhotoStyleRecommend) item).isAi() ? View.VISIBLE : View.GONE);
            String styleId = ((PhotoStyleRecommend) item).getStyleId();
            if (!TextUtils.isEmpty(styleId)) {
                binding.tvStyleId.setText(styleId);
            } else {
                binding.tvStyleId.setText(((PhotoStyleRecommend) item).getGroupId());
            }
        } else {
            binding.ivAiTag.setVisibility(View.GONE);
            binding.tvStyleId.setText(null);
        }
    }

    // Packs each attribute into its own decimal digit of the view type
    private static int encodeViewType(
            @ContentType int contentType,
            @SizeType int size,
            @RatioType int ratio,
            @LayoutType int layout
    ) {
        // Each of content, size and ratio must stay in 0..9; e.g. image(1), large(3), portrait(2),
        // list(1) encodes to 1+30+200+1000 = 1231.
        return contentType + size * 10 + ratio * 100 + layout * 1000;
    }


    /**
     * 1231 % 10 gives 1, the content type.
     */
    @ContentType
    private static int decodeContentType(int viewType) {
        return viewType % 10;
    }

    /**
     * 1231 % 100 = 31, then / 10 gives 3, the size type.
     */
    @SizeType
    private static int decodeSizeType(int viewType) {
        return viewType % 100 / 10;
    }

    /**
     * 1231 % 1000 = 231, then / 100 gives 2, the ratio type.
     */
    @RatioType
    private static int decodeRatioType(int viewType) {
        return viewType % 1000 / 100;
    }

    /**
     * Everything above the thousands digit is the layout, so 1231 / 1000 gives 1.
     */
    @LayoutType
    private static int decodeLayoutType(int viewType) {
        return viewType / 1000;
    }

    /**
     * Static entry point for callers outside this adapter; fixes LAYOUT_LIST and span 1, so no
     * staggered scaling applies.
     */
    public static ItemHomeStyleBinding createBinding(@NonNull ViewGroup parent, @ColorRes int errorRes, @ContentType int contentType, @SizeType int size) {
        return inflateItemBinding(parent, errorRes, contentType, size, RATIO_AUTO, LAYOUT_LIST, 1);
    }

    public static ItemHomeStyleBinding createBindingWithRatio(@NonNull ViewGroup parent, @ColorRes int errorRes, @ContentType int contentType, @SizeType int size, @RatioType int ratioType) {
        return inflateItemBinding(parent, errorRes, contentType, size, ratioType, LAYOUT_LIST, 1);
    }

    /**
     * Caps three image/portrait/list types (1231, 1221, 1211) at 8 spare holders each; other types
     * keep RecyclerView's default limit.
     */
    public static RecyclerView.RecycledViewPool createRecycledViewPool() {
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(encodeViewType(CONTENT_TYPE_IMAGE, SIZE_LARGE, RATIO_PORTRAIT, LAYOUT_LIST), 8);
        recycledViewPool.setMaxRecycledViews(encodeViewType(CONTENT_TYPE_IMAGE, SIZE_MEDIUM, RATIO_PORTRAIT, LAYOUT_LIST), 8);
        recycledViewPool.setMaxRecycledViews(encodeViewType(CONTENT_TYPE_IMAGE, SIZE_SMALL, RATIO_PORTRAIT, LAYOUT_LIST), 8);
        return recycledViewPool;
    }

    /**
     * Sizes the card so itemCount cards fit the screen width, then adds the content views bindItem
     * later fills, content at index 0 and any overlay at index 1.
     */
    private static ItemHomeStyleBinding inflateItemBinding(
            @NonNull ViewGroup parent,
            @ColorRes int errorRes,
            @ContentType int contentType,
            @SizeType int size,
            @RatioType int ratio,
            @LayoutType int layout,
            int spanCount
    ) {
        Context context = parent.getContext();
        int margin;
        int textSize;
        int radius;
        float itemCount;
        switch (size) {
            case SIZE_MEDIUM:
                margin = context.getResources().getDimensionPixelSize(R.dimen.margin_item6dp);
                textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_sp12);
                radius = context.getResources().getDimensionPixelSize(R.dimen.card_radius_small);
                // A fractional count leaves part of the next card visible at the edge of a
                // horizontal row.
                itemCount = 2.75f;
                break;
            case SIZE_SMALL:
                margin = context.getResources().getDimensionPixelSize(R.dimen.margin_item6dp);
                textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_sp10);
                radius = context.getResources().getDimensionPixelSize(R.dimen.card_radius_small);
                itemCount = 3.25f;
                break;
            case SIZE_XLARGE:
                margin = context.getResources().getDimensionPixelSize(R.dimen.margin_item4dp);
                textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_sp8);
                radius = context.getResources().getDimensionPixelSize(R.dimen.card_radius_small);
                itemCount = 4.5f;
                break;
            case SIZE_XXLARGE:
                margin = context.getResources().getDimensionPixelSize(R.dimen.margin_item8dp);
                textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_sp12);
                radius = context.getResources().getDimensionPixelSize(R.dimen.card_radius);
                itemCount = 2.25f;
                break;
            case SIZE_LARGE:
            default:
                margin = context.getResources().getDimensionPixelSize(R.dimen.margin_item8dp);
                textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_sp12);
                radius = context.getResources().getDimensionPixelSize(R.dimen.card_radius);
                itemCount = 2;
                break;
        }
        float ratioHW; // width:height
        switch (ratio) {
            case RATIO_SQUARE:
                ratioHW = 1;
                break;
            case RATIO_PORTRAIT:
                ratioHW = 0.8f;
                break;
            case RATIO_AUTO:
            default:
                ratioHW = 0f;
                break;
        }
        int maxWidth = DisplayUtils.getScreenWidth(context)
                - context.getResources().getDimensionPixelSize(R.dimen.margin_side16dp);
        // The margin term uses the whole number of items; e.g. width 1000, margin 20, count 2.75
        // gives (1000 - 2*20*2) / 2.75 = 334.
        int itemWidth = (int) ((maxWidth - 2 * margin * (int) itemCount) / itemCount);
        int itemHeight;
        if (ratio == RATIO_AUTO) {
            // Zero height lets the ConstraintLayout dimensionRatio set in bindItem decide the
            // height, which also avoids dividing by the zero ratioHW.
            itemHeight = 0;
        } else {
            // With portrait 0.8, a width of 334 gives a height of 417.
            itemHeight = (int) (itemWidth / ratioHW);
            if (layout == LAYOUT_STAGGERED) {
                // Integer division comes first, so for span 2 a text size of 36 becomes 18 * 3 =
                // 54.
                textSize = textSize / 2 * (spanCount + 1);
                radius = radius / 2 * (spanCount + 1);
                // Makes the cell as tall as spanCount normal cells plus the margins between them;
                // e.g. 417 * 2 + 40 = 874, then the width 874 * 0.8 = 699 keeps the ratio.
                itemHeight = itemHeight * spanCount + (spanCount - 1) * 2 * margin;
                itemWidth = (int) (itemHeight * ratioHW);
            }
        }
        ItemHomeStyleBinding binding = ItemHomeStyleBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false
        );

        // Narrow cards scale the badge, AI tag and title padding down from a 40-unit base; e.g.
        // width 200 px at density 3 gives (200 - 36) / 2 = 82, tag 49, badge height 32, padding
        // 12.
        if (itemWidth < DisplayUtils.dpToPx(context, 92f)) {
            int maxDpWidth = (itemWidth - DisplayUtils.dpToPx(context, 12f)) / 2;
            int ivSize = 24 * maxDpWidth / 40;
            int hotSize = 16 * maxDpWidth / 40;
            int bookmarkPadding = 6 * maxDpWidth / 40;
            binding.ivBadge.getLayoutParams().width = maxDpWidth;
            binding.ivBadge.getLayoutParams().height = hotSize;
            binding.ivAiTag.getLayoutParams().width = ivSize;
            binding.ivAiTag.getLayoutParams().height = ivSize;
            binding.tvTitle.setPadding(bookmarkPadding, bookmarkPadding * 2, bookmarkPadding, bookmarkPadding);
        }

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.cardView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        layoutParams.setMargins(margin, 0, margin, 2 * margin);
        binding.cardView.setRadius(radius);
        binding.cardView.setLayoutParams(layoutParams);
        // Video cards hold only the player at index 0; all other types get a cover ImageView at
        // index 0 and may add an overlay at index 1, which is what the attach callbacks expect.
        if (contentType == CONTENT_TYPE_VIDEO) {
            ExoPlayerVideoView videoView = new ExoPlayerVideoView(context);
            videoView.mute();
            binding.contentContainer.addView(videoView);
        } else {
            ImageView ivCover = new ImageView(context);
            ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            binding.contentContainer.addView(ivCover);
            if (contentType == CONTENT_TYPE_LOTTIE) {
                LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
                lottieAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                binding.contentContainer.addView(lottieAnimationView);
            } else if (contentType == CONTENT_TYPE_VIDEO_WEBP) {
                VideoImageView videoImageView = new VideoImageView(context);
                videoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                binding.contentContainer.addView(videoImageView);
            }
        }
        // The placeholder color stays behind the content, so it shows while loading or if loading
        // fails.
        binding.contentContainer.setBackgroundResource(errorRes);
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.tvStyleId.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Style ids are shown only when debug is enabled and the debug setting asks for them.
        binding.tvStyleId.setVisibility(
                DebugConfig.isDebugEnabled() && DebugConfig.isStyleIdVisible(context)
                        ? View.VISIBLE
                        : View.GONE
        );
        return binding;
    }

    /**
     * Reads content children by fixed index, relying on the order inflateItemBinding adds them in.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull DataBoundViewHolder<ViewDataBinding> holder) {
        super.onViewAttachedToWindow(holder);
        ViewDataBinding binding = holder.binding;
        if (binding instanceof ItemHomeStyleBinding) {
            View child = ((ItemHomeStyleBinding) binding).contentContainer.getChildAt(0);
            if (child instanceof ExoPlayerVideoView) {
                playerHelper.onViewAttached((ExoPlayerVideoView) child);
            }
            View childWebp = ((ItemHomeStyleBinding) holder.binding).contentContainer.getChildAt(1);
            if (childWebp instanceof VideoImageView) {
                Object tag = childWebp.getTag(R.id.video_webp_url);
                if (tag instanceof String) {
                    String url = (String) tag;
                    // Loads the WebP when the card becomes visible; if the list is still
                    // scrolling, the running request is paused, and the static scroll listener
                    // calls resumeRequests once the list is idle.
                    Request request = Glide.with(childWebp.getContext())
                            .load(url)
                            .skipMemoryCache(true)
                            .into((VideoImageView) childWebp)
                            .getRequest();
                    ViewParent parent = holder.binding.getRoot().getParent();
                    if (request != null
                            && request.isRunning()
                            && parent instanceof RecyclerView
                            && ((RecyclerView) parent).getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        request.pause();
                    }
                }
            }
        }
    }

    /**
     * Hands the player back to VideoPlayerHelper when its card leaves the screen.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull DataBoundViewHolder<ViewDataBinding> holder) {
        super.onViewDetachedFromWindow(holder);
        ViewDataBinding binding = holder.binding;
        if (binding instanceof	ItemHomeStyleBinding) {
            View child = ((ItemHomeStyleBinding) binding).contentContainer.getChildAt(0);
            if (child instanceof ExoPlayerVideoView) {
                playerHelper.onViewDetached((ExoPlayerVideoView) child);
            }
        }
    }

    /**
     * Binds with the adapter's ratio; title taps go through onStyleClick, taps on the rest of the
     * card through onStyleAction.
     */
    @Override
    public void bindConfig(@NonNull DataBoundViewHolder<ViewDataBinding> holder, @NonNull DisplayableStyle item) {
        ViewDataBinding binding = holder.binding;
        if (binding instanceof ItemHomeStyleBinding) {
            ItemHomeStyleBinding itemBinding = (ItemHomeStyleBinding) binding;
            bindItem(itemBinding, item, ratioType);
            itemBinding.tvTitle.setOnClickListener(v -> dispatchStyleClick(item, v));
        }
        holder.binding.getRoot().setOnClickListener(v -> dispatchStyleAction(item, v));
    }

    private static void playLottieIfVisible(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView.getVisibility() == View.VISIBLE) {
            lottieAnimationView.playAnimation();
        }
    }

    private void dispatchStyleClick(DisplayableStyle style, View view) {
        if (listener != null) {
            listener.onStyleClick(style);
        }
    }

    private void dispatchStyleAction(DisplayableStyle style, View view) {
        if (listener != null) {
            listener.onStyleAction(style);
        }
    }

    /**
     * Must stay in step with getConfigViewType: with span 2 the period is 5, so positions 0, 5, 10
     * take both columns and all others take one.
     */
    @Override
    public int getConfigSpanSize(int spanCount, DisplayableStyle item) {
        // A span count that differs from the one configureRecyclerView stored gives every cell one
        // span.
        if (!specialGrid
                || (this.spanCount != spanCount)
                || getPositionOfConfig(item) % (spanCount * spanCount + 1) != 0
        ) {
            return 1;
        }
        return spanCount;
    }

    /**
     * Unpacks the view type so every holder is built for exactly the content, size, ratio and
     * layout that getConfigViewType chose.
     */
    @NonNull
    @Override
    public DataBoundViewHolder<ViewDataBinding> createConfigViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        ItemHomeStyleBinding binding = inflateItemBinding(
                parent,
                placeholderColorRes,
                decodeContentType(viewType),
                decodeSizeType(viewType),
                decodeRatioType(viewType),
                decodeLayoutType(viewType),
                spanCount
        );
        return new DataBoundViewHolder<>(binding);
    }

    /**
     * Order of precedence is WebP, then video on API 31 and above, then Lottie, then a still
     * image; a null item gets the image type.
     */
    @Override
    public int getConfigViewType(DisplayableStyle item) {
        int contentType;
        if (item != null
                && !TextUtils.isEmpty(item.getPreviewVideoWebp())) {
            contentType = CONTENT_TYPE_VIDEO_WEBP;
        } else if (item != null
                && isAndroid12Plus
                && !TextUtils.isEmpty(item.getPreviewVideo())) {
            contentType = CONTENT_TYPE_VIDEO;
        } else if (item != null && !TextUtils.isEmpty(item.getPreviewLottie())) {
            contentType = CONTENT_TYPE_LOTTIE;
        } else {
            contentType = CONTENT_TYPE_IMAGE;
        }
        int layoutType = LAYOUT_LIST;
        if (specialGrid) {
            layoutType = LAYOUT_GRID;
            // The same modulo as getConfigSpanSize marks the enlarged cells, so the staggered
            // sizing lands on cells that actually span all columns.
            if (getPositionOfConfig(item) % (spanCount * spanCount + 1) == 0) {
                layoutType = LAYOUT_STAGGERED;
            }
        }
        return encodeViewType(contentType, sizeType, ratioType, layoutType);
    }

    /**
     * Shortcut that keeps a variable size and leaves children in place on detach.
     */
    public void setupRecyclerView(
            @NonNull RecyclerView recyclerView,
            int orientation,
            int spanCount
    ) {
        configureRecyclerView(recyclerView, orientation, spanCount, false, false);
    }

    public void configureRecyclerView(
            @NonNull RecyclerView recyclerView,
            int orientation,
            int spanCount,
            boolean hasFixedSize,
            boolean recycleChildrenOnDetach
    ) {

        // Stored first because the span lookup and holder creation read it.
        this.spanCount = spanCount;
        Context context = recyclerView.getContext();
        LinearLayoutManager layoutManager;
        // One column uses a plain LinearLayoutManager, so no span lookup is set.
        if (spanCount == 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            GridLayoutManager glm = new GridLayoutManager(context, spanCount);
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Delegates to the base adapter's getSpanSizeAt with the same span count the
                    // layout manager was given.
                    return getSpanSizeAt(spanCount, position);
                }
            });
            layoutManager = glm;
        }
        layoutManager.setOrientation(orientation);
        layoutManager.setRecycleChildrenOnDetach(recycleChildrenOnDetach);
        recyclerView.setLayoutManager(layoutManager);
        if (context instanceof BaseActivity) {
            // Adapters on one screen share the activity's pool; since view types encode the full
            // size and layout, holders of different shapes do not mix.
            recyclerView.setRecycledViewPool(((BaseActivity) context).getSharedRecycledViewPool());
        }
        recyclerView.setHasFixedSize(hasFixedSize);
        recyclerView.setAdapter(this);
        // Removing first keeps repeated calls from registering the static listener twice.
        recyclerView.removeOnScrollListener(glideScrollListener);
        recyclerView.addOnScrollListener(glideScrollListener);
    }


    public HomeStylesAdapter(
            @ColorRes int errorRes, @SizeType int size, @RatioType int ratio,
            boolean specialGrid, OnStyleClickListener listener
    ) {
        // The listener is stored both in the base class and here for the dispatch helpers.
        super(errorRes, listener);
        this.sizeType = size;
        this.ratioType = ratio;
        this.specialGrid = specialGrid;
        this.listener = listener;
    }


    /**
     * By default onStyleClick forwards to onStyleAction, so a listener that overrides only
     * onStyleAction receives title and card taps alike.
     */
    public interface OnStyleClickListener extends BaseRecommendAdapter.ItemActionListener {
        default void onStyleClick(DisplayableStyle item) {
            onStyleAction(item);
        }

        /**
         * Does nothing unless overridden.
         */
        default void onStyleAction(DisplayableStyle item) {

        }
    }

    /**
     * Marker for the SIZE_ constants; it declares no members and no value check.
     */
    public @interface SizeType {
    }

    /**
     * Marker for the RATIO_ constants.
     */
    public @interface RatioType {
    }

    /**
     * Marker for the LAYOUT_ constants.
     */
    public @interface LayoutType {
    }

    /**
     * Marker for the CONTENT_TYPE_ constants.
     */
    public @interface ContentType {
    }
}
