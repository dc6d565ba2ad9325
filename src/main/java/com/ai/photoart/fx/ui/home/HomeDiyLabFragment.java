/*
 * Shows a two-column grid of recommended items and business sections, filtered to one tab
 * category, and passes scroll movement on to a listener supplied by the host. Three LiveData
 * observers feed the grid: the VIP type, a flag and the global config. The VIP type and config go
 * through updateStyleLists, which rebuilds the adapter's two lists only when one of them really
 * changed, while the flag only rebinds rows. Scroll from both the collapsing app bar and the list
 * is batched into steps of at least scrollThreshold pixels before it is reported. The back-to-top
 * button clears that running state.
 */
package com.ai.photoart.fx.ui.home;

import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.IntroItemModel;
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
import com.ai.photoart.fx.databinding.FragmentHomeDiyLabBinding;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.settings.VipType;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.home.adapter.HomeGridAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeStylesAdapter;
import com.ai.photoart.fx.ui.photo.PhotoStyleListActivity;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;
import com.google.android.material.appbar.AppBarLayout;
import analytics.EventLogger;

import java.util.ArrayList;
import java.util.Objects;

public class HomeDiyLabFragment extends BaseFragment {
    private static final String HOME_TAB_KEY = StringDecoder.decode("", "");
    private static final String tabCategory = StringDecoder.decode("", "");

    /**
     * Smallest pixel change that is reported to scrollListener; for example list dy values of 30,
     * 40 and 35 are held until the third, when 105 is reported at once.
     */
    private final int scrollThreshold = 100;
    /**
     * Running sum of list dy since the last back-to-top; only used to decide whether the
     * back-to-top button shows.
     */
    private int totalScrollY;
    /**
     * List dy gathered since the last report to scrollListener; it goes back to 0 after each
     * report.
     */
    private int scrollDelta;
    private MainActivity.OnScrollChangedListener scrollListener;
    private HomeGridAdapter gridAdapter;
    /**
     * -1 means no VIP type applied yet, so any real value from the observer counts as a change and
     * forces a refresh.
     */
    @VipType
    private int vipType = -1;
    /**
     * Last config applied to the grid, compared with Objects.equals so an equal config does not
     * rebuild the lists.
     */
    private GlobalConfig globalConfig;
    private FragmentHomeDiyLabBinding binding;

    /**
     * The listener is set only here, on the field, and every use of it is null-checked.
     */
    public static HomeDiyLabFragment newInstance(MainActivity.OnScrollChangedListener scrollListener) {
        HomeDiyLabFragment fragment = new HomeDiyLabFragment();
        fragment.scrollListener = scrollListener;
        return fragment;
    }

    /**
     * Merges a new VIP type and/or config into the cached state and rebuilds both lists only if
     * either changed; -1 and null mean no new value for their argument. Example: the VIP observer
     * delivers 0 while vipType is -1, so refresh is set and vipType becomes 0; the config, still
     * null, is then read from StyleRepository before the lists are built.
     */
    private void updateStyleLists(@VipType int updatedVipType, @Nullable GlobalConfig globalConfig) {
        boolean refresh = false;
        if (updatedVipType != -1 && vipType != updatedVipType) {
            refresh = true;
            vipType = updatedVipType;
        }
        if (globalConfig != null && !Objects.equals(this.globalConfig, globalConfig)) {
            refresh = true;
            this.globalConfig = globalConfig;
        }

        if (!refresh) {
            return;
        }
        // If only the config has arrived since the view was made, vipType can still be -1, so the
        // filter below reads the real type from AppSettings.
        if (vipType == -1) {
            vipType = AppSettings.getVipType(getContext());
        }
        // Likewise, when only the VIP type has arrived the config comes from the repository, so
        // the loops below always have a config.
        if (this.globalConfig == null) {
            this.globalConfig = StyleRepository.getInstance().getGlobalConfig();
        }
        ArrayList<PhotoStyleRecommend> recommends = new ArrayList<>();
        if (this.globalConfig.getDynamicRecommend() != null) {
            for (PhotoStyleRecommend recommend : this.globalConfig.getDynamicRecommend()) {
                // Only recommends whose dynamic tab category matches this fragment's category are
                // kept.
                if (!Objects.equals(recommend.getDynamicTabCategory(), TabCategory.fromKey(tabCategory))) {
                    continue;
                }
                // For any VIP type other than 0, recommends with one particular action type are
                // dropped; with type 0 they stay.
                if (vipType != 0
                        && StringDecoder.decode("", "").equals(recommend.getActionType())) {
                    continue;
                }
                recommends.add(recommend);
            }
        }
        // Called even with an empty list, so recommends from an earlier config do not linger.
        gridAdapter.setStyleRecommends(recommends);

        ArrayList<PhotoStyleBusiness> businesses = new ArrayList<>();
        if (this.globalConfig.getMainConfig() != null) {
            for (PhotoStyleBusiness business : this.globalConfig.getMainConfig()) {
                // A business with a null category list is never listed.
                if (business.getTabCategoryList() != null
                        && business.getTabCategoryList().contains(TabCategory.fromKey(tabCategory))) {
                    businesses.add(business);
                }
            }
        }
        gridAdapter.setConfigItems(businesses);

        // Reuses the back-to-top handler so the rebuilt grid starts at position 0 with the scroll
        // counters cleared; an exception here is printed and the refresh still counts as done.
        try {
            binding.btnGotoTop.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGlobalConfigChanged(GlobalConfig config) {
        // -1 leaves the VIP type out of the change check, so only the config is compared.
        updateStyleLists(-1, config);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeDiyLabBinding.inflate(inflater, container, false);

        // setupViews must run before observeData: the observers call updateStyleLists and
        // refreshNewBadges, which use gridAdapter.
        setupWindowInsets();
        setupViews();
        // A view made again (back from the back stack) has an empty grid: the next refresh fills it
        vipType = -1;
        observeData();
        return binding.getRoot();
    }

    private void setupWindowInsets() {
        binding.root.setOnApplyWindowInsetsListener(this::onApplyWindowInsets);
    }

    private void observeData() {
        // The fragment itself is the lifecycle owner for all three observers.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipTypeChanged);
        AppSettings.getInstance().liveData.getFlagLiveData().observe(this, this::refreshNewBadges);
        new ViewModelProvider(this).get(GlobalConfigViewModel.class).getConfigLiveData().observe(this, this::onGlobalConfigChanged);
    }

    private void setupViews() {
        // An empty intro model drives the top video view, with ivTopCover as its holder view.
        IntroItemModel topCover = IntroCatalog.createEmptyIntro(getContext());
        binding.videoTop.setHolderViewId(binding.ivTopCover.getId());
        topCover.setup(null, null, binding.videoTop);

        binding.btnGotoTop.setOnClickListener(this::onBackToTopClick);

        binding.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private int lastOffset;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 with the app bar fully expanded and grows negative as it
                // collapses, so negating it gives the distance collapsed.
                int toTopDistance = -verticalOffset;
                // lastOffset moves only when a step is reported, so small moves add up: from
                // lastOffset 0, an offset of -60 reports nothing, then -130 reports 130 and
                // lastOffset becomes 130.
                if (Math.abs(toTopDistance - lastOffset) >= scrollThreshold) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(toTopDistance - lastOffset);
                    }
                    lastOffset = toTopDistance;
                }

                // show title once the content has scrolled up under it
                int contentHeight = binding.lyContent.getHeight();
                int titleHeight = binding.lyTitle.getHeight();
                // Example: content 300 px high and title 80 px switch to the title once
                // toTopDistance passes 218; if the content is not taller than the title, as with
                // zero heights before layout, the content stays shown.
                if (contentHeight > titleHeight
                        && toTopDistance > contentHeight - titleHeight - 2) {
                    binding.lyTitle.setVisibility(View.VISIBLE);
                    binding.lyContent.setVisibility(View.INVISIBLE);
                } else {
                    binding.lyTitle.setVisibility(View.INVISIBLE);
                    binding.lyContent.setVisibility(View.VISIBLE);
                }
            }
        });
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negative when the list scrolls back up, so both sums can shrink.
                totalScrollY += dy;
                scrollDelta += dy;
                if (Math.abs(scrollDelta) >= scrollThreshold) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(scrollDelta);
                    }
                    scrollDelta = 0;
                    // Visibility is only rechecked on a reported step; the button shows once the
                    // list is more than half a screen width down, for example past 540 px on a
                    // 1080 px-wide screen.
                    if (totalScrollY <= DisplayUtils.getScreenWidth(getContext()) / 2) {
                        binding.btnGotoTop.setVisibility(View.GONE);
                    } else {
                        binding.btnGotoTop.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The adapter calls back into this listener for style, recommend and business taps.
        gridAdapter = new HomeGridAdapter(R.color.color_black_900, HomeStylesAdapter.SIZE_MEDIUM, new HomeGridAdapter.GridListener() {
            @Override
            public void onStyleClick(String businessType, DisplayableStyle item) {
                // A tap can arrive after the fragment has left its host, when getContext is null,
                // so it is ignored then.
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                if (item instanceof PhotoStyle) {
                    PhotoStyle style = (PhotoStyle) item;
                    // A pro style tapped without VIP opens the purchase flow instead, and no click
                    // events are logged.
                    if (item.isPro() && !AppSettings.hasVip(getContext())) {
                        BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), StringDecoder.decode("", "")));
                    } else {
                        EventLogger.getInstance().log(EventLogger.EventType.ITEM_CLICK);
                        StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(),
                                style, TabCategory.HOME);
                        EventTracker.logEvent(StringDecoder.decode("", ""),
                                new Pair<>(StringDecoder.decode("", ""), businessType),
                                new Pair<>(StringDecoder.decode("", ""), style.getStyleId()),
                                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                    }
                } else if (item instanceof PhotoStyleGroup) {
                    // Groups are opened without the pro check that single styles get.
                    PhotoStyleGroup group = (PhotoStyleGroup) item;
                    EventLogger.getInstance().log(EventLogger.EventType.ITEM_CLICK);
                    StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(),
                            group, TabCategory.HOME);
                    EventTracker.logEvent(StringDecoder.decode("", ""),
                            new Pair<>(StringDecoder.decode("", ""), businessType),
                            new Pair<>(StringDecoder.decode("", ""), group.getGroupId()),
                            new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                }
            }

            @Override
            public void onItemSelected(PhotoStyleRecommend item) {
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                EventLogger.getInstance().log(EventLogger.EventType.RECOMMEND_CLICK);
                // handleStyleClick returns a source value, which is logged together with the
                // recommend's own fields.
                String styleSource = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(),
                        item, TabCategory.HOME);
                EventTracker.logEvent(StringDecoder.decode("", ""),
                        new Pair<>(StringDecoder.decode("", ""), item.getActionType()),
                        new Pair<>(StringDecoder.decode("", ""), item.getActionUri()),
                        new Pair<>(StringDecoder.decode("", ""), item.getBusinessType()),
                        new Pair<>(StringDecoder.decode("", ""), item.getStyleId()),
                        new Pair<>(StringDecoder.decode("", ""), styleSource));
            }

            @Override
            public void onBusinessClick(PhotoStyleBusiness item) {
                EventTracker.logEvent(StringDecoder.decode("", ""),
                        new Pair<>(StringDecoder.decode("", ""), item.getBusinessType()),
                        new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                // Logs the business type, then opens the full style list for that business.
                PhotoStyleListActivity.start(getContext(), TabCategory.fromKey(StringDecoder.decode("", "")),
                        item.getBusinessType());
            }
        });
        // Two spans per row; the adapter decides for each position whether an item takes one or
        // both.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Falls back to full width (2) when there is no adapter.
                return gridAdapter != null ? gridAdapter.getSpanSizeAt(2, position) : 2;
            }
        });
        // Content changes do not change the RecyclerView's own size, so it does not need a new
        // layout pass for them.
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(manager);
        binding.recyclerView.setAdapter(gridAdapter);
    }

    private WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // The top system inset becomes padding on the title bar so it sits below the status bar;
        // the insets are returned unchanged.
        binding.lyTitle.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
        return insets;
    }

    private void onVipTypeChanged(Integer type) {
        // null leaves the config out of the change check, so only the VIP type is compared.
        updateStyleLists(type, null);
    }

    private void refreshNewBadges(Boolean show) {
        // The observed Boolean is not read; each change rechecks every adapter position.
        for (int i = 0; i < gridAdapter.getItemCount(); i++) {
            PhotoStyleBusiness business = gridAdapter.getConfigAt(i);
            // Positions with no business give null and are skipped; a row is rebound only if it is
            // marked new and its start prompt can no longer be shown, so its badge is redrawn.
            if (business != null && business.isNew()
                    && !AppSettings.BusinessFlagPrefs.canShowStartPrompt(getContext(), business.getBusinessType())) {
                // A null payload asks for a full rebind of that row.
                gridAdapter.notifyItemChanged(i, null);
            }
        }
    }

    private void onBackToTopClick(View v) {
        binding.recyclerView.scrollToPosition(0);
        // Both counters restart so the next threshold and the button check are measured from the
        // top.
        totalScrollY = 0;
        scrollDelta = 0;
        binding.btnGotoTop.setVisibility(View.GONE);
        if (scrollListener != null) {
            // Reports -1 so the host sees a move back up, matching the negative sign the other
            // reports use for upward scroll.
            scrollListener.onScrollChanged(-1);
        }
    }
}
