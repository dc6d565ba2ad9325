/*
 * Home tab fragment showing a banner carousel and a two-column grid of recommends and business
 * sections filtered to one tab category. VIP type and global config arrive through LiveData and
 * both go into refreshData, which rebuilds the banner and grid only when either value differs from
 * the cached one. Vertical movement from the app bar offset and from list scrolling is reported to
 * the listener given to newInstance once it reaches the threshold; the list scroll total also
 * shows or hides the go-to-top button. Taps go through StyleClickHandler or the purchase flow and
 * record analytics events. initViews must run before observeData, because refreshData writes into
 * gridAdapter.
 */
package com.ai.photoart.fx.ui.home;

import androidx.lifecycle.ViewModelProvider;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.MainActivity;
import com.generator.art.ai.R;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentHomeAiPortraitBinding;
import com.ai.photoart.fx.databinding.ItemRecommendPortraitBannerBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.settings.VipType;
import com.ai.photoart.fx.ui.billing.BillingDiscountDialogFragment;
import com.ai.photoart.fx.ui.billing.BillingGiftActivity;
import com.ai.photoart.fx.ui.billing.BillingRetainDialogFragment;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.home.adapter.HomeGridAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeStylesAdapter;
import com.ai.photoart.fx.ui.photo.PhotoStyleListActivity;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.setting.SettingActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import banner.BannerViewLoader;
import analytics.EventLogger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class HomeAiPortraitFragment extends BaseFragment {

    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Category key for this tab: turned into a TabCategory to filter recommends and businesses,
     * and passed as the source when billing is opened.
     */
    private static final String portraitCategory = StringDecoder.decode("", "");


    /**
     * Minimum movement in pixels before a scroll change is reported; smaller moves build up until
     * they reach it.
     */
    private final int scrollThreshold = 100;
    /**
     * -1 means "not yet known": refreshData treats it as no new value and then reads the stored
     * type from AppSettings.
     */
    @VipType
    private int vipType = -1;
    /**
     * Config the current lists were built from; null until the first refresh, which falls back to
     * StyleRepository.
     */
    private GlobalConfig globalConfig;

    private FragmentHomeAiPortraitBinding binding;
    /**
     * Set only by newInstance, so it can be null; every use checks it first.
     */
    private MainActivity.OnScrollChangedListener scrollListener;
    private HomeGridAdapter gridAdapter;

    /**
     * Sum of list dy since the last scroll to top; decides whether the go-to-top button is shown.
     */
    private int totalScrollY;
    /**
     * List dy not yet reported; set back to 0 after each report.
     */
    private int scrollDelta;

    private void initViews() {
        binding.btnUserProfile.setOnClickListener(this::openSettings);
        binding.btnBilling.setOnClickListener(this::openBilling);
        binding.btnGotoTop.setOnClickListener(this::scrollToTop);

        binding.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            private int lastOffset;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset is 0 when expanded and negative as the bar collapses; negating it
                // makes collapsing positive, matching the list's dy.
                offset = -offset;

                // lastOffset moves only when a report is sent, so small steps add up against the
                // last reported point: lastOffset 0, offset -120 gives 120, a difference of 120 ≥
                // 100, so 120 is reported and lastOffset becomes 120.
                if (Math.abs(offset - lastOffset) >= scrollThreshold) {
                    if (null != scrollListener) {
                        scrollListener.onScrollChanged(offset - lastOffset);
                    }

                    lastOffset = offset;
                }
            }

        });

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalScrollY += dy;
                scrollDelta += dy;

                // Example: dy of 40, 40 and 30 sends a single report of 110.
                if (Math.abs(scrollDelta) >= scrollThreshold) {
                    if (null != scrollListener) {
                        scrollListener.onScrollChanged(scrollDelta);
                    }

                    scrollDelta = 0;

                    // The button shows once the list has scrolled more than half the screen width,
                    // e.g. past 540 px on a 1080 px screen; visibility is only updated when a
                    // report fires.
                    binding.btnGotoTop.setVisibility(totalScrollY <= DisplayUtils.getScreenWidth(getContext()) / 2
                            ? View.GONE : View.VISIBLE);
                }
            }
        });

        gridAdapter = new HomeGridAdapter(R.color.color_black_900, HomeStylesAdapter.SIZE_MEDIUM,
                new HomeGridAdapter.GridListener() {

                    @Override
                    public void onStyleClick(String businessType, DisplayableStyle style) {
                        // Callbacks can arrive after the fragment has left its activity; they are
                        // dropped then, since every branch needs a context.
                        if (null == getContext() || isDetached() || isRemoving()) {
                            return;
                        }

                        if (style instanceof PhotoStyle) {
                            PhotoStyle photoStyle = (PhotoStyle) style;

                            // A pro style for a user without VIP opens the purchase screen instead
                            // of the style, and no click events are recorded.
                            if (style.isPro() && !AppSettings.hasVip(getContext())) {
                                BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), StringDecoder.decode("", "")));
                            } else {
                                EventLogger.getInstance().log(EventLogger.EventType.CLICK_STYLE);
                                StyleClickHandler.handleStyleClick(getContext(),
                                        getChildFragmentManager(),
                                        photoStyle, TabCategory.HOME);

                                EventTracker.track(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), businessType),
                                        new Pair<>(StringDecoder.decode("", ""), photoStyle.getStyleId()),
                                        new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                            }

                        } else if (style instanceof PhotoStyleGroup) {
                            PhotoStyleGroup styleGroup = (PhotoStyleGroup) style;

                            EventLogger.getInstance().log(EventLogger.EventType.CLICK_STYLE);
                            StyleClickHandler.handleStyleClick(getContext(),
                                    getChildFragmentManager(),
                                    styleGroup, TabCategory.HOME);

                            EventTracker.track(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), businessType),
                                    new Pair<>(StringDecoder.decode("", ""), styleGroup.getGroupId()),
                                    new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                        }
                    }

                    @Override
                    public void onItemSelected(PhotoStyleRecommend recommend) {
                        if (null == getContext() || isDetached() || isRemoving()) {
                            return;
                        }

                        EventLogger.getInstance().log(EventLogger.EventType.CLICK_RECOMMEND);

                        // The key returned by the handler is recorded with the event so the click
                        // can be matched to what it opened.
                        String uniqueKey = StyleClickHandler.handleStyleClick(getContext(),
                                getChildFragmentManager(),
                                recommend, TabCategory.HOME);

                        EventTracker.track(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), recommend.getActionType()),
                                new Pair<>(StringDecoder.decode("", ""), recommend.getActionUri()),
                                new Pair<>(StringDecoder.decode("", ""), recommend.getBusinessType()),
                                new Pair<>(StringDecoder.decode("", ""), recommend.getStyleId()),
                                new Pair<>(StringDecoder.decode("", ""), uniqueKey));
                    }

                    @Override
                    public void onBusinessClick(PhotoStyleBusiness business) {
                        // Records the tap, then opens the full list for this business type under a
                        // category built from a fixed key.
                        EventTracker.track(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), business.getBusinessType()),
                                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                        PhotoStyleListActivity.start(getContext(),
                                TabCategory.fromKey(StringDecoder.decode("", "")),
                                business.getBusinessType());
                    }
                });

        // Two columns; each item's width in columns comes from the adapter below.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // The adapter is asked for the item's span out of 2: 1 is half a row, 2 is a full
                // row. Until the adapter exists, every item gets the full row.
                return null != gridAdapter ? gridAdapter.getSpanSizeAt(2, position) : 2;
            }

        });

        // Declares that content changes do not change the list's own size, so the list can skip
        // relayout when items are updated.
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(gridAdapter);
    }

    private WindowInsets onApplyInsets(View view, WindowInsets insets) {
        // Pads the top by the system window inset so content starts below the status bar; the
        // insets are returned unchanged.
        binding.rootView.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);

        return insets;
    }

    private void onVipTypeChanged(Integer vipType) {
        // The billing button shows only for VIP type 0; any other type hides it.
        binding.btnBilling.setVisibility(vipType != 0 ? View.GONE : View.VISIBLE);

        // A null config makes only the VIP type count as a possible change.
        refreshData(vipType, null);
    }

    private void updateCountdown(androidx.core.util.Pair countdown) {
        // With this flag set, the countdown is ignored and the fixed label and active icon are
        // shown.
        if (MainActivity.sDefaultEnabled) {
            binding.tvProIcon.setText(StringDecoder.decode("", ""));
            binding.ivProIcon.setImageResource(R.drawable.ai_pro_active);
            return;
        }

        // The pair's second value is read as the remaining seconds, a Long.
        long totalSeconds = (Long) countdown.second;
        // Example: 3725 seconds gives hours 1, minutes 2, seconds 5, i.e. digits 0,1 0,2 0,5; 125
        // seconds gives digits 0,2 0,5.
        if (totalSeconds > 0) {
            // Split the remaining time into single digits for hours, minutes and seconds
            long seconds = totalSeconds % 60;
            long second1 = seconds / 10;
            long second2 = seconds % 10;
            long minutes = totalSeconds % 3600 / 60;
            long minute1 = minutes / 10;
            long minute2 = minutes % 10;
            long hours = totalSeconds / 3600;
            long hour1 = hours / 10;
            long hour2 = hours % 10;

            // Hour digits appear only when at least one hour remains; otherwise the shorter
            // four-digit format is used.
            if (hours > 0L) {
                binding.tvProIcon.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), hour1, hour2, minute1, minute2, second1, second2));
            } else {
                binding.tvProIcon.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), minute1, minute2, second1, second2));
            }

            binding.ivProIcon.setImageResource(R.drawable.ai_pro);
        } else {
            // Zero or negative remaining time shows the fixed label and the active icon.
            binding.tvProIcon.setText(StringDecoder.decode("", ""));
            binding.ivProIcon.setImageResource(R.drawable.ai_pro_active);
        }
    }

    private void refreshNewBadges(Boolean newBusiness) {
        // The Boolean value itself is not read; each change just triggers a rescan of every grid
        // position.
        for (int position = 0; position < gridAdapter.getItemCount(); position++) {
            PhotoStyleBusiness business = gridAdapter.getConfigAt(position);

            // Only positions holding a new business whose start prompt can no longer be shown are
            // rebound; the null payload asks for a full rebind of that item.
            if (business != null
                    && business.isNew()
                    && !AppSettings.BusinessFlagPrefs.canShowStartPrompt(getContext(), business.getBusinessType())) {
                gridAdapter.notifyItemChanged(position, null);
            }
        }
    }

    private void onConfigChanged(GlobalConfig config) {
        // -1 tells refreshData that the VIP type has not changed, so only the config is compared.
        refreshData(-1, config);
    }

    public static HomeAiPortraitFragment newInstance(MainActivity.OnScrollChangedListener listener) {
        HomeAiPortraitFragment fragment = new HomeAiPortraitFragment();
        // The listener is kept only on this instance; it is not put in the arguments bundle.
        fragment.scrollListener = listener;
        return fragment;
    }

    private void refreshData(@VipType int vipType, @Nullable GlobalConfig config) {
        // Lists are rebuilt only when the VIP type or the config actually changed
        boolean hasChanged = false;

        // A -1 or an unchanged type counts as no change.
        if (vipType != -1 && this.vipType != vipType) {
            this.vipType = vipType;
            hasChanged = true;
        }

        if (config != null && !Objects.equals(globalConfig, config)) {
            globalConfig = config;
            hasChanged = true;
        }

        if (!hasChanged) {
            return;
        }

        // The first refresh may come from either source alone; the missing half is filled from
        // AppSettings or StyleRepository.
        if (this.vipType == -1) {
            this.vipType = AppSettings.getVipType(getContext());
        }

        if (globalConfig == null) {
            globalConfig = StyleRepository.getInstance().getGlobalConfig();
        }

        ArrayList<PhotoStyleRecommend> bannerList = new ArrayList<>();

        if (globalConfig.getPortraitBanner() != null) {
            for (PhotoStyleRecommend banner : globalConfig.getPortraitBanner()) {
                // Users whose type is not 0 skip banners of one action type; type 0 users get
                // every banner.
                if (this.vipType != 0
                        && StringDecoder.decode("", "").equals(banner.getActionType())) {
                    continue;
                }

                bannerList.add(banner);
            }
        }

        // The carousel's loader, listener and images are set up again on every change.
        setupBanner(bannerList);

        ArrayList<PhotoStyleRecommend> recommendList = new ArrayList<>();

        if (globalConfig.getDynamicRecommend() != null) {
            for (PhotoStyleRecommend recommend : globalConfig.getDynamicRecommend()) {
                // A recommend is kept only if its dynamic tab category matches this tab, and the
                // same action-type exclusion applies for types other than 0.
                if (Objects.equals(recommend.getDynamicTabCategory(), TabCategory.fromKey(portraitCategory))
                        && (this.vipType == 0
                        || !StringDecoder.decode("", "").equals(recommend.getActionType()))) {
                    recommendList.add(recommend);
                }
            }
        }

        gridAdapter.setStyleRecommends(recommendList);

        ArrayList<PhotoStyleBusiness> businessList = new ArrayList<>();

        if (globalConfig.getMainConfig() != null) {
            for (PhotoStyleBusiness business : globalConfig.getMainConfig()) {
                // A business with no tab category list is left out.
                if (business.getTabCategoryList() != null
                        && business.getTabCategoryList().contains(TabCategory.fromKey(portraitCategory))) {
                    businessList.add(business);
                }
            }
        }

        gridAdapter.setConfigItems(businessList);
    }

    private void openSettings(View view) {
        SettingActivity.start(getContext());
    }

    private void openBilling(View view) {
        // With this flag set, the purchase screen opens directly and the paywall state is not
        // read.
        if (MainActivity.sDefaultEnabled) {
            BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), portraitCategory));
            return;
        }

        int billingStrategy = AppSettings.getPaywallState(getContext());

        // Paywall state 2 shows the discount dialog, 1 the retain dialog, 3 the gift screen; any
        // other value, including 0, opens the standard purchase screen.
        switch (billingStrategy) {
            case 2:
                BillingDiscountDialogFragment.show(getChildFragmentManager());
                break;
            case 1:
                BillingRetainDialogFragment.showDialog(getChildFragmentManager(), BillingUtm.obtain(getContext(), portraitCategory));
                break;
            case 3:
                BillingGiftActivity.start(getContext());
                break;
            default:
                BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), portraitCategory));
                break;
        }
    }

    private void scrollToTop(View view) {
        binding.recyclerView.scrollToPosition(0);

        // The jump to the top is not reported as a dy, so both counters are reset here to keep the
        // button and the reports in step.
        totalScrollY = 0;
        scrollDelta = 0;

        binding.btnGotoTop.setVisibility(View.GONE);

        if (null != scrollListener) {
            // -1 is sent to the listener as a small upward change.
            scrollListener.onScrollChanged(-1);
        }
    }

    private void onBannerClick(ArrayList<PhotoStyleRecommend> list, int position) {
        if (null == getContext() || isDetached() || isRemoving()) {
            return;
        }

        // The position indexes into the list that was captured when the carousel was set up.
        PhotoStyleRecommend recommend = list.get(position);
        EventLogger.getInstance().log(EventLogger.EventType.CLICK_BANNER);

        String uniqueKey = StyleClickHandler.handleStyleClick(getContext(),
                getChildFragmentManager(),
                recommend, TabCategory.HOME);

        EventTracker.track(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), recommend.getActionType()),
                new Pair<>(StringDecoder.decode("", ""), recommend.getActionUri()),
                new Pair<>(StringDecoder.decode("", ""), recommend.getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), recommend.getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), uniqueKey));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The binding is not attached to the container; the fragment manager adds the returned
        // root view.
        binding = FragmentHomeAiPortraitBinding.inflate(inflater, container, false);

        setupInsets();
        initViews();
        // A view made again (back from the back stack) has an empty grid and banner: the next refresh fills them
        vipType = -1;
        observeData();

        return binding.getRoot();
    }

    private void setupInsets() {
        binding.rootView.setOnApplyWindowInsetsListener(this::onApplyInsets);
    }

    private void setupBanner(ArrayList<PhotoStyleRecommend> bannerList) {
        // Each page is inflated from bannerList at its position, and the data passed later is not
        // used; the same list feeds the click handler and setImages.
        binding.recycleBanner.setViewLoader(new BannerViewLoader<View>() {

            @Override
            public View createView(Context context, int position) {
                PhotoStyleRecommend recommend = bannerList.get(position);

                ItemRecommendPortraitBannerBinding itemBinding = ItemRecommendPortraitBannerBinding.inflate(getLayoutInflater());

                Glide.with(context).load(recommend.getPromoteRes()).into(itemBinding.bannerImage);

                String titleText = recommend.getTitleText();

                if (TextUtils.isEmpty(titleText)) {
                    itemBinding.titleView.setVisibility(View.GONE);
                } else {
                    itemBinding.titleView.setVisibility(View.VISIBLE);
                    itemBinding.titleView.setText(titleText);
                }

                // The "new" badge wins over the AI badge; an item with neither flag shows no
                // badge.
                if (recommend.isNew()) {
                    itemBinding.newBadge.setVisibility(View.VISIBLE);
                    itemBinding.aiBadge.setVisibility(View.GONE);
                } else if (recommend.isAi()) {
                    itemBinding.newBadge.setVisibility(View.GONE);
                    itemBinding.aiBadge.setVisibility(View.VISIBLE);
                } else {
                    itemBinding.newBadge.setVisibility(View.GONE);
                    itemBinding.aiBadge.setVisibility(View.GONE);
                }

                return itemBinding.getRoot();
            }

            @Override
            public void displayView(Context context, Object data, View view) {

            }

            @Override
            public void prepareView(Context context, View bannerContainer) {

            }

        }).setOnBannerListener(position -> onBannerClick(bannerList, position)).setOffscreenPageLimit(3).setPageTransformer(
                true, new ViewPager.PageTransformer() {

                    // Scale of a page one or more positions away from the centre; the centred page
                    // is drawn at MAX_SCALE.
                    private static final float MIN_SCALE = 0.8666667f;
                    private static final float MAX_SCALE = 1.0f;

                    @Override
                    public void transformPage(@NonNull View page, float position) {
                        if (null == getContext() || isDetached() || isRemoving()) {
                            return;
                        }

                        // A NaN position is treated as the centred page.
                        if (Float.isNaN(position)) {
                            position = 0f;
                        }

                        // Pages more than one position away keep the smallest scale.
                        if (position < -1) {
                            page.setScaleX(MIN_SCALE);
                            page.setScaleY(MIN_SCALE);
                        } else if (position > 1) {
                            page.setScaleX(MIN_SCALE);
                            page.setScaleY(MIN_SCALE);
                        } else {
                            // Scale rises linearly towards the centre: at position 0.5, 0.8667 +
                            // 0.1333 × 0.5 ≈ 0.933.
                            float scale = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
                            page.setScaleX(scale);
                            page.setScaleY(scale);
                        }

                        // Side pages are pulled towards the centre to narrow the gap their
                        // shrinking leaves. Example: 1080 px screen at density 3: (1080 − 96) ×
                        // 0.1333 / 2 ≈ 65.6, minus 36 gives 29.6, so the page at position 1 moves
                        // 29.6 px left and the page at -1 moves right.
                        page.setTranslationX(-position * ((DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 32f)) * (MAX_SCALE - MIN_SCALE) / 2 - DisplayUtils.dpToPx(getContext(), 12f)));
                    }

                }
        ).setStyle(0).setImages(bannerList).setAutoPlay(true).setDelayTime(3000).start();
    }

    private void observeData() {
        // Observers are tied to the fragment's own lifecycle, and updates arrive only while it is
        // started.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipTypeChanged);
        AppSettings.getInstance().liveData.getCountdownLiveData().observe(this, this::updateCountdown);
        AppSettings.getInstance().liveData.getFlagLiveData().observe(this, this::refreshNewBadges);

        // The ViewModel is scoped to this fragment, and each config it publishes goes through
        // onConfigChanged into refreshData.
        new ViewModelProvider(this).get(GlobalConfigViewModel.class).getConfigLiveData().observe(this, this::onConfigChanged);
    }
}
