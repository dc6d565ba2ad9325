/*
 * Presents two sources in one RecyclerView list: subclass-typed config items and
 * PhotoStyleRecommend entries, with an optional pre-built header and footer holder around them.
 * The setters copy their input and call rebuildDisplayList, which filters both lists through
 * HighValueGate and places each recommend by its dynamic position or tab category into
 * displayItems. getItemViewType, onCreateViewHolder and onBindViewHolder then route each position
 * by the sign of its view type: positive types go to the subclass hooks, negative ones to the
 * recommend layouts built here. Every lookup shares displayItems, and a header shifts every data
 * index by one through toDataIndex and toAdapterPosition. Attach and detach hooks hand video and
 * animated webp views to the player helper or to Glide while cells scroll in and out.
 */
package com.ai.photoart.fx.ui.home.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.config.LimitConfig;
import com.ai.photoart.fx.beans.BaseConfig;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ItemDiscoverImageType1Binding;
import com.ai.photoart.fx.databinding.ItemDiscoverImageType2Binding;
import com.ai.photoart.fx.databinding.ItemHomeStyleBinding;
import com.ai.photoart.fx.databinding.ItemRecommendBannerLeftInfoBinding;
import com.ai.photoart.fx.databinding.ItemRecommendBannerLeftInfoSmallBinding;
import com.ai.photoart.fx.databinding.ItemRecommendEmptyBinding;
import com.ai.photoart.fx.databinding.ItemRecommendNewStyleListBinding;
import com.ai.photoart.fx.highvalue.HighValueGate;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.material.model.StyleType;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.ai.photoart.fx.widget.VideoImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.Request;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Subclasses supply the config layouts, bindings, span sizes and positive view types; this base
 * class owns the merged ordering, the header and footer slots and the recommend layouts, so a
 * subclass never sees a recommend position in its hooks.
 */
public abstract class BaseRecommendAdapter<T extends BaseConfig> extends RecyclerView.Adapter<DataBoundViewHolder<ViewDataBinding>> {
    /* 推荐条目以负数区间区分自定义布局；数据类型由子类经 {@link #getConfigViewType(BaseConfig)} 使用正整数区间 */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BANNER_LEFT_INFO = -1;
    public static final int TYPE_BANNER_LEFT_INFO_SMALL = -2;
    public static final int TYPE_STYLE_IMAGE = -3;

    public static final int TYPE_NEW_STYLE_LIST = -5;
    public static final int TYPE_STYLE_STATIC = -6;
    public static final int TYPE_STYLE_LOTTIE = -7;
    public static final int TYPE_STYLE_VIDEO = -8;
    public static final int TYPE_STYLE_TOP_TITLE_STATIC = -9;
    public static final int TYPE_STYLE_TOP_TITLE_LOTTIE = -10;
    public static final int TYPE_STYLE_TOP_TITLE_VIDEO = -11;
    public static final int TYPE_STYLE_TITLE_BAR_STATIC = -12;
    public static final int TYPE_STYLE_TITLE_BAR_LOTTIE = -13;
    public static final int TYPE_STYLE_TITLE_BAR_VIDEO = -14;
    public static final int TYPE_DISCOVER1_PLAIN = -15;
    public static final int TYPE_DISCOVER1_LOTTIE = -16;
    public static final int TYPE_DISCOVER1_VIDEO = -17;
    public static final int TYPE_DISCOVER1_WEBP = -18;
    public static final int TYPE_DISCOVER2_PLAIN = -19;
    public static final int TYPE_DISCOVER2_LOTTIE = -20;
    public static final int TYPE_DISCOVER2_VIDEO = -21;
    public static final int TYPE_DISCOVER2_WEBP = -22;
    public static final int TYPE_STYLE_GENERATE_STATIC = -23;
    public static final int TYPE_STYLE_GENERATE_LOTTIE = -24;
    public static final int TYPE_STYLE_GENERATE_VIDEO = -25;
    public static final int TYPE_STYLE_GENERATE_WEBP = -26;
    /**
     * Header and footer sit far below the recommend range, so none of the -1 to -26 values can be
     * mistaken for them.
     */
    public static final int TYPE_HEADER = -101;
    public static final int TYPE_FOOTER = -102;

    /**
     * Copy of the subclass's items; getConfigAt resolves positions against it, and its
     * high-value-filtered form starts every rebuilt display list.
     */
    private ArrayList<T> configItems;
    /**
     * Copy of the recommend entries; getRecommendAt only returns elements found here, so a
     * recommend that is shown but not listed here reads as absent.
     */
    private ArrayList<PhotoStyleRecommend> styleRecommends;
    /**
     * Merged list indexed by data index, not adapter position; it stays null until the first
     * rebuild, and until then getItemCount counts only the header and footer.
     */
    private ArrayList<BaseConfig> displayItems;
    /**
     * One holder handed back whenever the header type is created, so only a single header cell can
     * exist; its presence also moves every data position down by one.
     */
    private DataBoundViewHolder<ViewDataBinding> headHolder;
    private DataBoundViewHolder<ViewDataBinding> footHolder;
    /**
     * Colour resource painted behind cells and images, and passed on to nested style adapters and
     * discover helpers.
     */
    @ColorRes
    protected final int placeholderColorRes;
    /**
     * May be null; every click handler below checks it before forwarding.
     */
    private final ItemActionListener itemListener;

    public BaseRecommendAdapter(@ColorRes int placeholderColorRes, ItemActionListener itemListener) {
        this.placeholderColorRes = placeholderColorRes;
        this.itemListener = itemListener;
    }

    /**
     * Binding follows the same order as getItemViewType: header, footer, positive config types,
     * then everything else as a recommend.
     */
    @Override
    public void onBindViewHolder(@NonNull DataBoundViewHolder<ViewDataBinding> holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) { // 根据类型绑定
            // The header's click listener is reset on each bind, so a header holder set later
            // picks it up on its next bind.
            holder.binding.getRoot().setOnClickListener(v -> onHeadClick(v));
        } else if (viewType == TYPE_FOOTER) {
            holder.binding.getRoot().setOnClickListener(v -> onFootClick(v));
        } else if (isDataViewType(viewType)) { // 正整数类型（数据类型）：取原始数据实体，交由子类绑定
            // A null config means the position resolved to no item, and the holder is left
            // unbound.
            T item = getConfigAt(position);
            if (item != null) {
                bindConfig(holder, item);
            }
        } else { // 负数类型：从 recommend 取
            // TYPE_NONE also ends up here; getRecommendAt then returns null, so the empty layout
            // is never bound.
            PhotoStyleRecommend recommend = getRecommendAt(position);
            if (recommend != null) {
                bindRecommend(holder, recommend);
            }
        }
    }

    @Override
    public @NonNull DataBoundViewHolder<ViewDataBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The stored holder instance is returned instead of a new inflation, which is why only one
        // header and one footer can ever be on screen.
        if (viewType == TYPE_HEADER) {
            return headHolder;
        } else if (viewType == TYPE_FOOTER) {
            return footHolder;
        } else if (isDataViewType(viewType)) { // 正整数类型（数据类型）：由子类创建
            // toInternalViewType is the identity, so the subclass receives exactly the positive
            // number it returned from getConfigViewType.
            return createConfigViewHolder(parent, toInternalViewType(viewType));
        } else { // 负数类型：创建 recommend 布局
            return createRecommendViewHolder(parent, viewType);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull DataBoundViewHolder<ViewDataBinding> holder) {
        super.onViewAttachedToWindow(holder);
        // For HomeStylesAdapter instances this step is skipped; every other subclass passes a
        // video found as the first child of a style tile's content container to the shared player
        // helper.
        if (!(this instanceof HomeStylesAdapter)) {
            if (holder.binding instanceof ItemHomeStyleBinding) {
                View view = ((ItemHomeStyleBinding) holder.binding).contentContainer.getChildAt(0);
                if (view instanceof ExoPlayerVideoView) {
                    HomeStylesAdapter.playerHelper.attachPlayer((ExoPlayerVideoView) view);
                }
            }
        }
        // Discover layouts are read by child index: index 0 is taken as the media view and index 1
        // as the animated webp view; both stay null for any other binding.
        View media = null;
        View webp = null;
        if (holder.binding instanceof ItemDiscoverImageType1Binding) {
            media = ((ItemDiscoverImageType1Binding) holder.binding).content.getChildAt(0);
            webp = ((ItemDiscoverImageType1Binding) holder.binding).content.getChildAt(1);
        } else if (holder.binding instanceof ItemDiscoverImageType2Binding) {
            media = ((ItemDiscoverImageType2Binding) holder.binding).content.getChildAt(0);
            webp = ((ItemDiscoverImageType2Binding) holder.binding).content.getChildAt(1);
        }
        // HomeDiscoverAdapter does not attach its discover videos to the shared helper; on detach
        // it releases them instead.
        if (!(this instanceof HomeDiscoverAdapter) && media instanceof ExoPlayerVideoView) {
            HomeStylesAdapter.playerHelper.attachPlayer((ExoPlayerVideoView) media);
        }
        // The webp view carries its URL as a tag under R.id.video_webp_url and is reloaded with
        // the memory cache skipped each time the cell attaches, so nothing happens when the tag is
        // missing or not a String.
        if (webp instanceof VideoImageView && webp.getTag(R.id.video_webp_url) instanceof String) {
            String url = (String) webp.getTag(R.id.video_webp_url);
            Request request = ((RequestBuilder) Glide
                    .with(webp.getContext())
                    .load(url)
                    .skipMemoryCache(true))
                    .into((VideoImageView) webp)
                    .getRequest();
            // The parent is checked for being a RecyclerView because the root may not be attached
            // to one.
            ViewParent parentViewParent = holder.binding.getRoot().getParent();
            // A request that started while the list is flinging or being dragged is paused at
            // once, so animated previews do not decode during a scroll.
            if (request != null && request.isRunning()) {
                if (parentViewParent instanceof RecyclerView && ((RecyclerView) parentViewParent).getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    request.pause();
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull DataBoundViewHolder<ViewDataBinding> holder) {
        // Mirrors onViewAttachedToWindow so each player attached there is detached or released
        // here.
        super.onViewDetachedFromWindow(holder);
        if (!(this instanceof HomeStylesAdapter)) {
            if (holder.binding instanceof ItemHomeStyleBinding) {
                View view = ((ItemHomeStyleBinding) holder.binding).contentContainer.getChildAt(0);
                if (view instanceof ExoPlayerVideoView) {
                    HomeStylesAdapter.playerHelper.detachPlayer((ExoPlayerVideoView) view);
                }
            }
        }
        View media = null;
        if (holder.binding instanceof ItemDiscoverImageType1Binding) {
            media = ((ItemDiscoverImageType1Binding) holder.binding).content.getChildAt(0);
        } else if (holder.binding instanceof ItemDiscoverImageType2Binding) {
            media = ((ItemDiscoverImageType2Binding) holder.binding).content.getChildAt(0);
        }
        // HomeDiscoverAdapter owns its discover players and releases them outright; other adapters
        // only detach from the shared helper, which keeps the player.
        if (media instanceof ExoPlayerVideoView) {
            if (this instanceof HomeDiscoverAdapter) {
                ((ExoPlayerVideoView) media).release();
            } else {
                HomeStylesAdapter.playerHelper.detachPlayer((ExoPlayerVideoView) media);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: a header, five display items and a footer give 7; with neither holder set and
        // no rebuild yet the count is 0.
        int count = 0;
        if (headHolder != null) {
            ++count;
        }
        if (Objects.nonNull(displayItems)) {
            count += displayItems.size();
        }
        if (footHolder != null) {
            ++count;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer are checked before any data lookup. Example: header, three items and a
        // footer give positions 0 header, 1 to 3 data, 4 footer.
        if (headHolder != null && position == 0) {
            return TYPE_HEADER;
        }
        if (footHolder != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // 先尝试从 recommend 获取项，若有则按 recommend 返回类型
        PhotoStyleRecommend recommend = getRecommendAt(position);
        // The recommend lookup runs first, so an element present in both styleRecommends and
        // configItems is laid out as a recommend.
        if (recommend != null) {
            return resolveViewType(recommend);
        }
        // 回退：尝试从 config 获取
        T config = getConfigAt(position);
        // Positions that match neither list get TYPE_NONE, which the binding and creation paths
        // treat as an empty cell.
        return config != null ? toTypeId(getConfigViewType(config)) : TYPE_NONE;
    }

    /**
     * Called from getSpanSizeAt only for positions that resolved to a config item.
     */
    public abstract int getConfigSpanSize(int spanCount, T config);

    /**
     * Called only with a non-null item found at the bound position, on a holder created by
     * createConfigViewHolder.
     */
    public abstract void bindConfig(@NonNull DataBoundViewHolder<ViewDataBinding> holder, @NonNull T config);

    /**
     * Receives only positive view types; the result is used as is, so the subclass must inflate a
     * new holder each call.
     */
    public abstract @NonNull DataBoundViewHolder<ViewDataBinding> createConfigViewHolder(@NonNull ViewGroup parent, int viewType);

    public void setConfigItems(List<T> configItems) {
        // The list is copied, so later changes to the caller's list are not seen until this is
        // called again; null clears the config part.
        this.configItems = configItems == null ? null : new ArrayList<>(configItems);
        rebuildDisplayList();
    }

    public void setStyleRecommends(List<PhotoStyleRecommend> styleRecommends) {
        // Copied like setConfigItems; each setter rebuilds and fully refreshes the list, so
        // setting both costs two rebuilds.
        this.styleRecommends = styleRecommends == null ? null : new ArrayList<>(styleRecommends);
        rebuildDisplayList();
    }

    public void setFootHolder(DataBoundViewHolder<ViewDataBinding> footHolder) {
        this.footHolder = footHolder;
        // A full refresh is needed because the footer changes both the count and the type of the
        // last position.
        notifyDataSetChanged();
    }

    public void setHeadHolder(DataBoundViewHolder<ViewDataBinding> headHolder) {
        this.headHolder = headHolder;
        // A full refresh is needed because adding or removing the header shifts every data
        // position by one.
        notifyDataSetChanged();
    }

    /**
     * Identity mapping kept as the single place where subclass types become adapter view types.
     */
    private static int toTypeId(@IntRange(from = 1) int viewType) {
        return viewType;
    }

    private static int toInternalViewType(int viewTypeId) {
        return viewTypeId;
    }

    /**
     * Example: 3 is a data type; 0, -5 and -101 are not.
     */
    private static boolean isDataViewType(int viewTypeId) {
        return viewTypeId > TYPE_NONE;
    }

    /**
     * Must be 1 or more: the sign of the value is what sends a position to the subclass hooks
     * rather than the recommend layouts.
     */
    @IntRange(from = 1)
    public abstract int getConfigViewType(T config);

    /**
     * Style tiles take half a row and every other recommend takes the full row. Example: spanCount
     * 4 gives 2; spanCount 1 gives max(1, 0) = 1; spanCount 5 gives 2, leaving one span free.
     */
    private int computeSpanSize(int spanCount, @NonNull PhotoStyleRecommend recommend) {
        int type = resolveViewType(recommend);
        if (type == TYPE_STYLE_IMAGE
                || type == TYPE_STYLE_STATIC
                || type == TYPE_STYLE_LOTTIE
                || type == TYPE_STYLE_VIDEO
                || type == TYPE_STYLE_TOP_TITLE_STATIC
                || type == TYPE_STYLE_TOP_TITLE_LOTTIE
                || type == TYPE_STYLE_TOP_TITLE_VIDEO
                || type == TYPE_STYLE_TITLE_BAR_STATIC
                || type == TYPE_STYLE_TITLE_BAR_LOTTIE
                || type == TYPE_STYLE_TITLE_BAR_VIDEO
                || type == TYPE_STYLE_GENERATE_STATIC
                || type == TYPE_STYLE_GENERATE_LOTTIE
                || type == TYPE_STYLE_GENERATE_VIDEO
                || type == TYPE_STYLE_GENERATE_WEBP) {
            return Math.max(1, spanCount / 2);
        } else {
            return spanCount;
        }
    }

    /**
     * Style kinds share one precedence: a preview video counts only while
     * HomeStylesAdapter.isAndroid12Plus is set, then a Lottie preview, then the static layout.
     * Discover and generate kinds check the animated webp before the video.
     */
    private int resolveViewType(@NonNull PhotoStyleRecommend recommend) {
        StyleType styleType = recommend.getStyleType();
        if (StyleType.BANNER_LEFT_INFO.equals(styleType)) {
            return TYPE_BANNER_LEFT_INFO;
        } else if (StyleType.BANNER_LEFT_INFO_SMALL.equals(styleType)) {
            return TYPE_BANNER_LEFT_INFO_SMALL;
        } else if (StyleType.IMAGE.equals(styleType)) {
            return TYPE_STYLE_IMAGE;
        } else if (StyleType.NEW_STYLE_LIST.equals(styleType)) {
            return TYPE_NEW_STYLE_LIST;
        } else if (StyleType.STYLE.equals(styleType)) {
            if (HomeStylesAdapter.isAndroid12Plus && !TextUtils.isEmpty(recommend.getPreviewVideo())) {
                return TYPE_STYLE_VIDEO;
            } else if (!TextUtils.isEmpty(recommend.getPreviewLottie())) {
                return TYPE_STYLE_LOTTIE;
            } else {
                return TYPE_STYLE_STATIC;
            }
        } else if (StyleType.STYLE_TOP_TITLE.equals(styleType)) {
            if (HomeStylesAdapter.isAndroid12Plus && !TextUtils.isEmpty(recommend.getPreviewVideo())) {
                return TYPE_STYLE_TOP_TITLE_VIDEO;
            } else if (!TextUtils.isEmpty(recommend.getPreviewLottie())) {
                return TYPE_STYLE_TOP_TITLE_LOTTIE;
            } else {
                return TYPE_STYLE_TOP_TITLE_STATIC;
            }
        } else if (StyleType.STYLE_TITLE_BAR.equals(styleType)) {
            if (HomeStylesAdapter.isAndroid12Plus && !TextUtils.isEmpty(recommend.getPreviewVideo())) {
                return TYPE_STYLE_TITLE_BAR_VIDEO;
            } else if (!TextUtils.isEmpty(recommend.getPreviewLottie())) {
                return TYPE_STYLE_TITLE_BAR_LOTTIE;
            } else {
                return TYPE_STYLE_TITLE_BAR_STATIC;
            }
        } else if (StyleType.DISCOVER.equals(styleType)) {
            List<String> originPics = recommend.getOriginPicList();
            // A null list or up to two original pictures selects the type-1 discover layout.
            // Example: three pictures give type 2, two give type 1.
            boolean isSinglePic = originPics == null || originPics.size() <= 2;
            if (!TextUtils.isEmpty(recommend.getPreviewVideoWebp())) {
                return isSinglePic ? TYPE_DISCOVER1_WEBP : TYPE_DISCOVER2_WEBP;
            } else if (HomeStylesAdapter.isAndroid12Plus && !TextUtils.isEmpty(recommend.getPreviewVideo())) {
                return isSinglePic ? TYPE_DISCOVER1_VIDEO : TYPE_DISCOVER2_VIDEO;
            } else if (!TextUtils.isEmpty(recommend.getPreviewLottie())) {
                return isSinglePic ? TYPE_DISCOVER1_LOTTIE : TYPE_DISCOVER2_LOTTIE;
            } else {
                return isSinglePic ? TYPE_DISCOVER1_PLAIN : TYPE_DISCOVER2_PLAIN;
            }
        } else if (StyleType.STYLE_GENERATE.equals(styleType)) {
            if (!TextUtils.isEmpty(recommend.getPreviewVideoWebp())) {
                return TYPE_STYLE_GENERATE_WEBP;
            } else if (HomeStylesAdapter.isAndroid12Plus && !TextUtils.isEmpty(recommend.getPreviewVideo())) {
                return TYPE_STYLE_GENERATE_VIDEO;
            } else if (!TextUtils.isEmpty(recommend.getPreviewLottie())) {
                return TYPE_STYLE_GENERATE_LOTTIE;
            } else {
                return TYPE_STYLE_GENERATE_STATIC;
            }
        } else {
            return TYPE_NONE;
        }
    }

    /**
     * Parses the item's own extra config and reports true when the banner's limit config does not
     * match it, for use with removeIf.
     */
    private static boolean isExcludedByConfig(LimitConfig limitConfig, PhotoStyleRecommend item) {
        return !limitConfig.matchesItem(MaterialConfigParser.parseLimitConfig(item.getExtraConfig()));
    }

    /**
     * Chooses the binding by the holder's binding class, not by view type, so each layout from
     * createRecommendViewHolder must map to one branch here.
     */
    private void bindRecommend(@NonNull DataBoundViewHolder<ViewDataBinding> holder, @NonNull PhotoStyleRecommend recommend) {
        Context context = holder.binding.getRoot().getContext();
        if (holder.binding instanceof ItemRecommendBannerLeftInfoBinding) {
            ItemRecommendBannerLeftInfoBinding b = (ItemRecommendBannerLeftInfoBinding) holder.binding;
            loadPromoteImage(context, recommend, b.ivPic);
            bindTitleAndIntro(context, recommend, b.tvTitle, b.tvIntro);
            bindButtonText(context, recommend, b.btnTry, b.tvButton);
            bindFlags(context, recommend, b.ivFlagNew, b.ivFlagAi);
        } else if (holder.binding instanceof ItemRecommendBannerLeftInfoSmallBinding) {
            ItemRecommendBannerLeftInfoSmallBinding b = (ItemRecommendBannerLeftInfoSmallBinding) holder.binding;
            loadPromoteImage(context, recommend, b.ivPic);
            bindTitleAndIntro(context, recommend, b.tvTitle, b.tvIntro);
            bindButtonText(context, recommend, b.btnTry, b.tvButton);
            bindFlags(context, recommend, b.ivFlagNew, b.ivFlagAi);
        } else if (holder.binding instanceof ItemHomeStyleBinding) {
            // Style tiles of every media kind share one binding path, with sizing decided earlier
            // when the holder was created.
            HomeStylesAdapter.bindDefaultRatio((ItemHomeStyleBinding) holder.binding, recommend);
        } else if (holder.binding instanceof ItemRecommendNewStyleListBinding) {
            ItemRecommendNewStyleListBinding b = (ItemRecommendNewStyleListBinding) holder.binding;
            // The title is set only when non-empty; otherwise the text already in the reused view
            // stays.
            if (!TextUtils.isEmpty(recommend.getTitleText())) {
                b.tvTitle.setText(recommend.getTitleText());
            }
            // A new nested adapter is built on each bind, replacing the previous one on the inner
            // list. Its clicks forward style clicks to onItemAction and style actions to
            // onItemSelected, and only for PhotoStyleRecommend items.
            HomeStylesAdapter adapter = new HomeStylesAdapter(placeholderColorRes, 2, 3, new HomeStylesAdapter.OnStyleClickListener() {
                @Override
                public void onStyleClick(DisplayableStyle style) {
                    if (Objects.nonNull(itemListener) && style instanceof PhotoStyleRecommend) {
                        itemListener.onItemAction((PhotoStyleRecommend) style);
                    }
                }

                @Override
                public void onStyleAction(DisplayableStyle style) {
                    if (Objects.nonNull(itemListener) && style instanceof PhotoStyleRecommend) {
                        itemListener.onItemSelected((PhotoStyleRecommend) style);
                    }
                }
            });
            // The nested list shows the global new-style recommends from StyleRepository, not this
            // adapter's own data.
            Collection<PhotoStyleRecommend> recommendStyles = StyleRepository.getInstance().getGlobalConfig().getNewStyleRecommend();
            if (Objects.nonNull(recommendStyles)) {
                LimitConfig limitConfig = MaterialConfigParser.parseLimitConfig(recommend.getExtraConfig());
                // Filtering runs only when the banner carries a non-empty limit config; the
                // collection is first copied into a new list so removeIf does not touch the
                // repository's collection.
                if (Objects.nonNull(limitConfig) && !limitConfig.getItemList().isEmpty()) {
                    recommendStyles = new ArrayList<>(recommendStyles);
                    recommendStyles.removeIf(item -> isExcludedByConfig(limitConfig, item));
                }
                // When the global list is null the nested adapter gets no items but is still set
                // up on the inner RecyclerView.
                adapter.setConfigItems(new ArrayList<>(recommendStyles));
            }
            adapter.setupRecyclerView(b.rvStyles, 0, 1);
        } else if (holder.binding instanceof ItemDiscoverImageType1Binding) {
            ItemDiscoverImageType1Binding b = (ItemDiscoverImageType1Binding) holder.binding;
            DiscoverItemHelper.bindOriginPics(context, recommend, b.content, b.ivPic1, b.tvPic1, b.ivPic2, b.tvPic2, (itemView, info) -> onInfoClick(recommend, itemView, info));
            DiscoverItemHelper.bindTitleAndPrompt(context, recommend, b.tvTitle, b.tvPrompt, b.btnExtend);
            // Button text falls back in order: the recommend's own text, then try_prompt when a
            // prompt exists, then try_it.
            String btnText = TextUtils.isEmpty(recommend.getButtonText())
                    ? (TextUtils.isEmpty(recommend.getPrompt()) ? context.getString(R.string.try_it) : context.getString(R.string.try_prompt))
                    : recommend.getButtonText();
            b.tvTryPrompt.setText(btnText);
            b.btnTryPrompt.setOnClickListener(itemView -> onItemClick(recommend, itemView));
            // Discover items return early, so their root gets no click listener; only the try
            // button and info taps react.
            return;
        } else if (holder.binding instanceof ItemDiscoverImageType2Binding) {
            ItemDiscoverImageType2Binding b = (ItemDiscoverImageType2Binding) holder.binding;
            DiscoverItemHelper.bindPicRecycler(context, recommend, b.content, b.recyclerView, placeholderColorRes, (itemView, info) -> onInfoTagClick(recommend, itemView, info));
            DiscoverItemHelper.bindTitleAndPrompt(context, recommend, b.tvTitle, b.tvPrompt, b.btnExtend);
            String btnText = TextUtils.isEmpty(recommend.getButtonText())
                    ? (TextUtils.isEmpty(recommend.getPrompt()) ? context.getString(R.string.try_it) : context.getString(R.string.try_prompt))
                    : recommend.getButtonText();
            b.tvTryPrompt.setText(btnText);
            b.btnTryPrompt.setOnClickListener(itemView -> onTryClick(recommend, itemView));
            return;
        }
        // Reached by banners, style tiles and the new-style list: a root tap selects the item, and
        // on style tiles a tap on the name label goes to onItemAction instead.
        holder.binding.getRoot().setOnClickListener(itemView -> onRootClick(recommend, itemView));
        if (holder.binding instanceof ItemHomeStyleBinding) {
            ((ItemHomeStyleBinding) holder.binding).tvName.setOnClickListener(itemView -> onPreviewClick(recommend, itemView));
        }
    }

    /**
     * Builds the list of recommends to show around one chosen entry. If the entry is already in
     * the given list, a copy of that list comes back unchanged. Otherwise the high-value-filtered
     * global new-style list is used; when it holds the entry and the entry's limit config has
     * items, matching items move ahead while each group keeps its order. Example: [A, B, C, D]
     * with B and D matching gives [B, D, A, C]. If neither list holds the entry, only the entry is
     * returned.
     */
    @NonNull
    public static ArrayList<PhotoStyleRecommend> buildRecommendList(@NonNull PhotoStyleRecommend recommend, @NonNull List<PhotoStyleRecommend> styleRecommends) {
        ArrayList<PhotoStyleRecommend> recommendStyles = new ArrayList<>(styleRecommends);
        if (!recommendStyles.contains(recommend)) {
            recommendStyles = HighValueGate.filterConfigsByHighValue(StyleRepository.getInstance().getGlobalConfig().getNewStyleRecommend());
            if (recommendStyles.contains(recommend)) { // 如果 ConfigRecommend 中包含，那么试着将符合 ExtraConfig 的项前置
                LimitConfig limitConfig = MaterialConfigParser.parseLimitConfig(recommend.getExtraConfig());
                if (Objects.nonNull(limitConfig) && !limitConfig.getItemList().isEmpty()) {
                    ArrayList<PhotoStyleRecommend> matchedRecommendStyles = new ArrayList<>();
                    ArrayList<PhotoStyleRecommend> unmatchRecommendStyles  = new ArrayList<>();
                    for (PhotoStyleRecommend item : recommendStyles) {
                        if (limitConfig.matchesItem(MaterialConfigParser.parseLimitConfig(item.getExtraConfig()))) {
                            matchedRecommendStyles.add(item);
                        } else {
                            unmatchRecommendStyles.add(item);
                        }
                    }
                    ArrayList<PhotoStyleRecommend> resultRecommendStyles = new ArrayList<>(matchedRecommendStyles.size() + unmatchRecommendStyles.size());
                    resultRecommendStyles.addAll(matchedRecommendStyles);
                    resultRecommendStyles.addAll(unmatchRecommendStyles);
                    recommendStyles = resultRecommendStyles;
                }
            } else { // 都不包含时只返回该项本身
                recommendStyles = new ArrayList<>();
                recommendStyles.add(recommend);
            }
        }
        return recommendStyles;
    }

    /**
     * Inflates the recommend layout for a negative view type; TYPE_NONE and any unlisted type fall
     * to the empty layout.
     */
    private @NonNull DataBoundViewHolder<ViewDataBinding> createRecommendViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewDataBinding binding;
        Context context = parent.getContext();
        switch (viewType) {
            case TYPE_BANNER_LEFT_INFO:
                binding = ItemRecommendBannerLeftInfoBinding.inflate(
                        LayoutInflater.from(parent.getContext()),
                        parent,
                        false
                );
                break;
            case TYPE_BANNER_LEFT_INFO_SMALL:
                binding = ItemRecommendBannerLeftInfoSmallBinding.inflate(
                        LayoutInflater.from(parent.getContext()),
                        parent,
                        false
                );
                break;
            case TYPE_NEW_STYLE_LIST: {
                binding = ItemRecommendNewStyleListBinding.inflate(
                        LayoutInflater.from(parent.getContext()),
                        parent,
                        false
                );
                break;
            }
            case TYPE_DISCOVER1_PLAIN:
            case TYPE_DISCOVER1_LOTTIE:
            case TYPE_DISCOVER1_VIDEO:
            case TYPE_DISCOVER1_WEBP: {
                ItemDiscoverImageType1Binding discoverBinding = ItemDiscoverImageType1Binding.inflate(LayoutInflater.from(context), parent, false);
                binding = discoverBinding;
                // The placeholder colour is painted on the card and behind both picture slots.
                discoverBinding.content.setCardBackgroundColor(context.getColor(placeholderColorRes));
                discoverBinding.ivPic1.setBackgroundResource(placeholderColorRes);
                discoverBinding.ivPic2.setBackgroundResource(placeholderColorRes);
                // The media view added here by view type is what the attach and detach hooks later
                // read as children 0 and 1 of content.
                DiscoverItemHelper.addMediaView(context, discoverBinding.content, viewType);
                break;
            }
            case TYPE_DISCOVER2_PLAIN:
            case TYPE_DISCOVER2_LOTTIE:
            case TYPE_DISCOVER2_VIDEO:
            case TYPE_DISCOVER2_WEBP: {
                ItemDiscoverImageType2Binding discoverBinding = ItemDiscoverImageType2Binding.inflate(LayoutInflater.from(context), parent, false);
                binding = discoverBinding;
                discoverBinding.content.setCardBackgroundColor(context.getColor(placeholderColorRes));
                DiscoverItemHelper.addMediaView(context, discoverBinding.content, viewType);
                break;
            }
            case TYPE_STYLE_TITLE_BAR_VIDEO:
            case TYPE_STYLE_TITLE_BAR_LOTTIE:
            case TYPE_STYLE_TITLE_BAR_STATIC:
            case TYPE_STYLE_TOP_TITLE_VIDEO:
            case TYPE_STYLE_TOP_TITLE_LOTTIE:
            case TYPE_STYLE_TOP_TITLE_STATIC:
            case TYPE_STYLE_VIDEO:
            case TYPE_STYLE_LOTTIE:
            case TYPE_STYLE_STATIC:
            case TYPE_STYLE_GENERATE_STATIC:
            case TYPE_STYLE_GENERATE_LOTTIE:
            case TYPE_STYLE_GENERATE_VIDEO:
            case TYPE_STYLE_GENERATE_WEBP:
            case TYPE_STYLE_IMAGE: {
                ItemHomeStyleBinding styleBinding;
                // Generate tiles use createBindingWithRatio and the others createBinding; the
                // first argument varies by media kind: 4 for webp, 3 for video, 2 for Lottie and
                // static generate, and 3, 2 and 1 for the other video, Lottie and static or image
                // tiles.
                if (viewType == TYPE_STYLE_GENERATE_WEBP) {
                    styleBinding = HomeStylesAdapter.createBindingWithRatio(parent, placeholderColorRes, 4, 3, 2);
                } else if (viewType == TYPE_STYLE_GENERATE_VIDEO) {
                    styleBinding = HomeStylesAdapter.createBindingWithRatio(parent, placeholderColorRes, 3, 3, 2);
                } else if (viewType == TYPE_STYLE_GENERATE_LOTTIE) {
                    styleBinding = HomeStylesAdapter.createBindingWithRatio(parent, placeholderColorRes, 2, 3, 2);
                } else if (viewType == TYPE_STYLE_GENERATE_STATIC) {
                    styleBinding = HomeStylesAdapter.createBindingWithRatio(parent, placeholderColorRes, 2, 3, 2);
                } else if (viewType == TYPE_STYLE_TITLE_BAR_VIDEO || viewType == TYPE_STYLE_TOP_TITLE_VIDEO || viewType == TYPE_STYLE_VIDEO) {
                    styleBinding = HomeStylesAdapter.createBinding(parent, placeholderColorRes, 3, 3);
                } else if (viewType == TYPE_STYLE_TITLE_BAR_LOTTIE || viewType == TYPE_STYLE_TOP_TITLE_LOTTIE || viewType == TYPE_STYLE_LOTTIE) {
                    styleBinding = HomeStylesAdapter.createBinding(parent, placeholderColorRes, 2, 3);
                } else {
                    styleBinding = HomeStylesAdapter.createBinding(parent, placeholderColorRes, 1, 3);
                }
                if (viewType == TYPE_STYLE_STATIC
                        || viewType == TYPE_STYLE_LOTTIE
                        || viewType == TYPE_STYLE_VIDEO) {
                    int padding = DisplayUtils.dp2px(context, 12f);
                    // End padding reserves 40/158 of the content width. Example: width 316 px
                    // gives 80 px of end padding.
                    styleBinding.tvName.setPaddingRelative(padding, padding, styleBinding.flContent.getLayoutParams().width * 40 / 158, padding);
                    styleBinding.tvName.setGravity(Gravity.CENTER_VERTICAL);
                    styleBinding.tvName.setMaxLines(2);
                    styleBinding.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_sp16));
                } else if (viewType == TYPE_STYLE_TOP_TITLE_STATIC
                        || viewType == TYPE_STYLE_TOP_TITLE_LOTTIE
                        || viewType == TYPE_STYLE_TOP_TITLE_VIDEO) {
                    // Top-title tiles move the label to the top of the tile; otherwise the padding
                    // and text setup matches the plain style tiles.
                    FrameLayout.LayoutParams txtLp = (FrameLayout.LayoutParams) styleBinding.tvName.getLayoutParams();
                    txtLp.gravity = Gravity.TOP;
                    styleBinding.tvName.setLayoutParams(txtLp);
                    int padding = DisplayUtils.dp2px(context, 12f);
                    int width = styleBinding.flContent.getLayoutParams().width;
                    styleBinding.tvName.setPaddingRelative(padding, padding, width * 40 / 158, padding);
                    styleBinding.tvName.setGravity(Gravity.CENTER_VERTICAL);
                    styleBinding.tvName.setMaxLines(2);
                    styleBinding.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_sp16));
                } else if (viewType == TYPE_STYLE_TITLE_BAR_STATIC
                        || viewType == TYPE_STYLE_TITLE_BAR_LOTTIE
                        || viewType == TYPE_STYLE_TITLE_BAR_VIDEO) {
                    int padding = DisplayUtils.dp2px(context, 12f);
                    int width = styleBinding.flContent.getLayoutParams().width;
                    // The label's height scales with the tile. Example: width 316 px gives a
                    // height of 72 px and end padding of 316 × 28 / 158 = 56 px.
                    styleBinding.tvName.getLayoutParams().height = (int) (width / 158f * 36f);
                    styleBinding.tvName.setPaddingRelative(padding, 0, width * 28 / 158, 0);
                    styleBinding.tvName.setBackground(null);
                    styleBinding.tvName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    styleBinding.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_sp14));
                } else if (viewType == TYPE_STYLE_GENERATE_STATIC
                        || viewType == TYPE_STYLE_GENERATE_LOTTIE
                        || viewType == TYPE_STYLE_GENERATE_VIDEO
                        || viewType == TYPE_STYLE_GENERATE_WEBP) {
                    int padding = DisplayUtils.dp2px(context, 8f);
                    int iconW = DisplayUtils.dp2px(context, 36f);
                    int iconH = DisplayUtils.dp2px(context, 30f);
                    // End padding leaves room for the generate icon: padding, icon width, then
                    // padding again, which is 52 dp in all.
                    styleBinding.tvName.setPaddingRelative(padding, padding, padding + iconW + padding, padding);
                    // At least two lines are kept so the icon's bottom margin, computed from the
                    // minimum line count, stays centred against the text.
                    styleBinding.tvName.setMinLines(2);
                    int iconPaddingHorizontal = DisplayUtils.dp2px(context, 6f);
                    int iconPaddingVertical = DisplayUtils.dp2px(context, 3f);

                    ImageView ivJustGenerate = new ImageView(context);
                    ivJustGenerate.setPadding(iconPaddingHorizontal, iconPaddingVertical, iconPaddingHorizontal, iconPaddingVertical);
                    ivJustGenerate.setImageResource(R.drawable.ic_seedance_generate);
                    ivJustGenerate.setBackgroundResource(R.drawable.bg_white10_round30);
                    ivJustGenerate.setImageTintList(ColorStateList.valueOf(Color.WHITE));

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            iconW,
                            iconH,
                            Gravity.BOTTOM | Gravity.END
                    );
                    // Line height is estimated as 1.35 times the text size. Example: 40 px text
                    // gives 54 px lines, 108 px for two; with a 90 px icon and 24 px padding the
                    // bottom margin is 24 + (108 - 90) / 2 = 33 px.
                    float oneLineHeight = styleBinding.tvName.getTextSize() * 1.35f;
                    lp.leftMargin = padding;
                    lp.rightMargin = padding;
                    lp.bottomMargin = padding + (int) ((oneLineHeight * styleBinding.tvName.getMinLines() - iconH) / 2);
                    // The icon is added once at creation, so reused holders keep it without adding
                    // it again on bind.
                    styleBinding.flContent.addView(
                            ivJustGenerate,
                            lp
                    );
                }

                binding = styleBinding;
                break;
            }
            // The empty layout is what TYPE_NONE positions get; bindRecommend is never called for
            // them because no recommend is found there.
            default:
                binding = ItemRecommendEmptyBinding.inflate(
                        LayoutInflater.from(parent.getContext()),
                        parent,
                        false
                );
                break;
        }
        return new DataBoundViewHolder<>(binding);
    }

    /**
     * The button is hidden when the text is empty, yet the text view is still given that empty or
     * null text.
     */
    private void bindButtonText(
            @NonNull Context context,
            @NonNull PhotoStyleRecommend recommend,
            @NonNull View btnStart,
            @Nullable TextView tvStart
    ) {
        btnStart.setVisibility(!TextUtils.isEmpty(recommend.getButtonText()) ? View.VISIBLE : View.GONE);
        if (Objects.nonNull(tvStart)) {
            tvStart.setText(recommend.getButtonText());
        }
    }

    /**
     * The new flag wins over the AI flag, so at most one of the two is visible.
     */
    private void bindFlags(
            @NonNull Context context,
            @NonNull PhotoStyleRecommend recommend,
            @NonNull ImageView ivNew,
            @NonNull ImageView ivAi
    ) {
        if (recommend.isNew()) {
            ivNew.setVisibility(View.VISIBLE);
            ivAi.setVisibility(View.GONE);
        } else if (recommend.isAi()) {
            ivNew.setVisibility(View.GONE);
            ivAi.setVisibility(View.VISIBLE);
        } else {
            ivNew.setVisibility(View.GONE);
            ivAi.setVisibility(View.GONE);
        }
    }

    /**
     * Each text view is hidden when its text is empty and shown otherwise, so a reused cell does
     * not keep stale text visible.
     */
    private void bindTitleAndIntro(
            @NonNull Context context,
            @NonNull PhotoStyleRecommend recommend,
            @Nullable TextView tvTitle,
            @Nullable TextView tvIntro
    ) {
        if (Objects.nonNull(tvTitle)) {
            String titleText = recommend.getTitleText();
            if (TextUtils.isEmpty(titleText)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(titleText);
            }
        }

        if (Objects.nonNull(tvIntro)) {
            String introText = recommend.getIntroText();
            if (TextUtils.isEmpty(introText)) {
                tvIntro.setVisibility(View.GONE);
            } else {
                tvIntro.setVisibility(View.VISIBLE);
                tvIntro.setText(introText);
            }
        }
    }

    /**
     * Any exception thrown while starting the load is printed and swallowed, and the image view
     * keeps what it showed before.
     */
    private void loadPromoteImage(
            @NonNull Context context,
            @NonNull PhotoStyleRecommend recommend,
            @NonNull ImageView ivPic
    ) {
        try {
            ((RequestBuilder) Glide
                    .with(context)
                    .load(recommend.getPromoteRes())
                    .skipMemoryCache(true))
                    .into(ivPic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Info taps from both discover layouts go to onItemInfo; try buttons and root taps go to
     * onItemSelected; preview taps go to onItemAction.
     */
    private void onInfoClick(PhotoStyleRecommend styleRecommend, View v, String text) {
        if (Objects.nonNull(itemListener)) {
            itemListener.onItemInfo(styleRecommend, v, text);
        }
    }

    private void onItemClick(PhotoStyleRecommend styleRecommend, View v) {
        if (Objects.nonNull(itemListener)) {
            itemListener.onItemSelected(styleRecommend);
        }
    }

    private void onInfoTagClick(PhotoStyleRecommend styleRecommend, View v, String text) {
        if (Objects.nonNull(itemListener)) {
            itemListener.onItemInfo(styleRecommend, v, text);
        }
    }

    private void onTryClick(PhotoStyleRecommend styleRecommend, View v) {
        if (Objects.nonNull(itemListener)) {
            itemListener.onItemSelected(styleRecommend);
        }
    }

    private void onRootClick(PhotoStyleRecommend styleRecommend, View v) {
        if (Objects.nonNull(itemListener)) {
            itemListener.onItemSelected(styleRecommend);
        }
    }

    private void onPreviewClick(PhotoStyleRecommend styleRecommend, View v) {
        if (Objects.nonNull(itemListener)) {
            itemListener.onItemAction(styleRecommend);
        }
    }

    private void onHeadClick(View view) {
        if (Objects.nonNull(itemListener)) {
            itemListener.onHeaderTap();
        }
    }

    private void onFootClick(View view) {
        if (Objects.nonNull(itemListener)) {
            itemListener.onFooterTap();
        }
    }

    // 根据 position 返回 PhotoStyleRecommend 实体
    public @Nullable PhotoStyleRecommend getRecommendAt(int position) {
        // Header and footer positions fall outside the bounds check: the header maps to index -1
        // and the footer to an index equal to the list size, so both return null.
        int index = toDataIndex(position);
        if (Objects.nonNull(styleRecommends) && Objects.nonNull(displayItems) && displayItems.size() > index && index >= 0) {
            BaseConfig obj = displayItems.get(index);
            if (obj instanceof PhotoStyleRecommend) {
                // The element returned is the one found in styleRecommends by equals, which may be
                // a different instance from the displayed one.
                int r = styleRecommends.indexOf(obj);
                if (r != -1) {
                    return styleRecommends.get(r);
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty list when no recommends were set, otherwise the high-value-filtered result,
     * unsorted and not placed by position.
     */
    public @NonNull List<PhotoStyleRecommend> getRecommendsSnapshot() {
        if (Objects.isNull(styleRecommends)) {
            return new ArrayList<>();
        }
        return HighValueGate.filterConfigsByHighValue(styleRecommends);
    }

    /**
     * Works like getRecommendAt against configItems; the found element is not required to be of
     * any particular class, only equal to the displayed one.
     */
    public @Nullable T getConfigAt(int position) {
        int index = toDataIndex(position);
        if (Objects.nonNull(configItems) && Objects.nonNull(displayItems) && displayItems.size() > index && index >= 0) {
            int r = configItems.indexOf(displayItems.get(index));
            if (r != -1) {
                return configItems.get(r);
            }
        }
        return null;
    }

    /**
     * Header, footer and unknown positions fall through to a full row of spanCount.
     */
    public int getSpanSizeAt(int spanCount, int position) {
        PhotoStyleRecommend recommend = getRecommendAt(position);
        if (recommend != null) {
            return computeSpanSize(spanCount, recommend);
        }
        T config = getConfigAt(position);
        return config != null ? getConfigSpanSize(spanCount, config) : spanCount;
    }

    /**
     * Example: with a header, data index 0 is adapter position 1; without one the two are equal.
     */
    public int toAdapterPosition(int dataIndex) {
        return headHolder != null ? dataIndex + 1 : dataIndex;
    }

    /**
     * Example: with a header, adapter position 0 gives -1, which the lookups reject as out of
     * range.
     */
    public int toDataIndex(int adapterPosition) {
        return headHolder != null ? adapterPosition - 1 : adapterPosition;
    }

    /**
     * Uses equals against displayItems, so an equal but different instance is found too;
     * NO_POSITION covers an empty list, a null list and a missing entry.
     */
    public int getPositionOfRecommend(PhotoStyleRecommend recommend) {
        if (Objects.isNull(displayItems) || displayItems.isEmpty()) {
            return RecyclerView.NO_POSITION;
        }
        int index = displayItems.indexOf(recommend);
        return index == -1 ? RecyclerView.NO_POSITION : toAdapterPosition(index);
    }

    /**
     * Same lookup as getPositionOfRecommend; a config removed by the high-value filter is never
     * found.
     */
    public int getPositionOfConfig(T config) {
        if (Objects.isNull(displayItems) || displayItems.isEmpty()) {
            return RecyclerView.NO_POSITION;
        }
        int index = displayItems.indexOf(config);
        return index == -1 ? RecyclerView.NO_POSITION : toAdapterPosition(index);
    }

    /**
     * Config items come first, then recommends are placed in ascending dynamic position; List.sort
     * is stable, so equal positions keep their input order. APPEND_TO_END entries are appended,
     * negative positions are gathered and later put at the very front, positions up to the current
     * size are inserted there, and larger ones are appended. Example: configs [c0, c1, c2] with r
     * at 1, s at 10 and t at -1 give [t, c0, r, c1, c2, s].
     */
    public void rebuildDisplayList() {
        displayItems = new ArrayList<>();
        if (Objects.nonNull(configItems) && !configItems.isEmpty()) {
            displayItems.addAll(HighValueGate.filterConfigsByHighValue(configItems));
        }
        if (Objects.nonNull(styleRecommends) && !styleRecommends.isEmpty()) {
            // This local list shadows the field and holds the sorted, filtered copy; the field
            // itself is left unchanged.
            ArrayList<PhotoStyleRecommend> styleRecommends = HighValueGate.filterConfigsByHighValue(this.styleRecommends);
            styleRecommends.sort(Comparator.comparingInt(PhotoStyleRecommend::getDynamicPosition));
            ArrayList<PhotoStyleRecommend> recommendList = new ArrayList<>();
            for (PhotoStyleRecommend styleRecommend : styleRecommends) {
                if (styleRecommend.getDynamicTabCategory() == TabCategory.APPEND_TO_END) {
                    displayItems.add(styleRecommend);
                } else {
                    int position = styleRecommend.getDynamicPosition();
                    if (position < 0) {
                        recommendList.add(styleRecommend);
                    } else if (position <= displayItems.size()) {
                        // Each position counts recommends inserted before it, because insertion
                        // happens in sorted order into the growing list.
                        displayItems.add(position, styleRecommend);
                    } else {
                        displayItems.add(styleRecommend);
                    }
                }
            }
            if (!recommendList.isEmpty()) {
                // Front entries are added in one block after the loop, so the positions used above
                // were measured without them.
                displayItems.addAll(0, recommendList);
            }
        }
        // A full refresh follows every rebuild; no finer-grained change events are sent.
        notifyDataSetChanged();
    }

    /**
     * Every method has a default, so a listener overrides only the events it needs.
     */
    public interface ItemActionListener {
        default void onHeaderTap() {}
        /**
         * Unless overridden, an item action is handled the same as a selection.
         */
        default void onItemAction(PhotoStyleRecommend styleRecommend) {
            onItemSelected(styleRecommend);
        }
        default void onFooterTap() {}

        default void onItemSelected(PhotoStyleRecommend styleRecommend) {

        }

        default void onItemInfo(PhotoStyleRecommend styleRecommend, View view, String info) {

        }
    }
}
