/*
 * Shows one home tab's styles in a two-column grid, filtered from the global config by the tab key
 * given to newInstance. Three LiveData sources drive it. VIP type and config changes both go
 * through refreshList, which rebuilds the adapter's recommend and business sections only when a
 * cached value actually changes. The flag source only rebinds rows whose new badge may have to go.
 * Clicks on styles, groups, recommends and business headers go to StyleClickHandler, the purchase
 * page or the style list activity, each with an analytics event, while scroll distance is summed,
 * reported to the host in steps and used to show the back-to-top button.
 */
package com.ai.photoart.fx.ui.home;

import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.MainActivity;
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
import com.ai.photoart.fx.databinding.FragmentHomePageListBinding;
import com.ai.photoart.fx.databinding.ViewBtnSeeAllBinding;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.settings.VipType;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.home.adapter.HomeGridAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeStylesAdapter;
import com.ai.photoart.fx.ui.photo.PhotoStyleListActivity;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;
import analytics.EventLogger;

import java.util.ArrayList;
import java.util.Objects;

public class HomePageListFragment extends BaseFragment {
    private static final String TAG = StringDecoder.decode("", "");

    private FragmentHomePageListBinding binding;
    /**
     * Set only by newInstance; each filter compares entries against TabCategory.fromKey of this
     * key.
     */
    private String tabCategory;

    private HomeGridAdapter adapter;

    /**
     * Host callback, also set only by newInstance; every use checks it for null.
     */
    private MainActivity.OnScrollChangedListener scrollListener;
    /**
     * Running sum of dy since the last back-to-top reset, compared with half the screen height to
     * decide whether the back-to-top button shows.
     */
    private int totalScrollY;
    /**
     * dy gathered since the last report; it is passed to scrollListener and cleared once its
     * magnitude reaches scrollThreshold.
     */
    private int pendingScrollDy;
    /**
     * In scroll pixels; for example dy of 40, 40 and 30 sums to 110 on the third event, which is
     * reported and reset to 0.
     */
    private final int scrollThreshold = 100;

    @VipType
    private int vipType = -1;
    @Nullable
    private GlobalConfig globalConfig;

    /**
     * The fields are assigned directly on the new instance, so callers must use this factory for
     * the tab and listener to be set.
     */
    public static HomePageListFragment newInstance(String tabCategory,
                                                   MainActivity.OnScrollChangedListener scrollListener) {
        HomePageListFragment fragment = new HomePageListFragment();
        fragment.tabCategory = tabCategory;
        fragment.scrollListener = scrollListener;
        return fragment;
    }

    /**
     * Merges a new VIP type or config into the cached pair, where -1 or null mean no change on
     * that side, and returns early unless something differs; a config equal to the cached one with
     * newVipType -1 does nothing. Past that point any side still unknown is filled from
     * AppSettings or StyleRepository, so the first refresh works whichever source fires first.
     */
    private void refreshList(@VipType int newVipType, @Nullable GlobalConfig newGlobalConfig) {
        boolean needsRefresh = false;

        if (newVipType != -1 && vipType != newVipType) {
            needsRefresh = true;
            vipType = newVipType;
        }

        if (newGlobalConfig != null
                && !Objects.equals(globalConfig, newGlobalConfig)) {
            globalConfig = newGlobalConfig;
            needsRefresh = true;
        }

        if (!needsRefresh) {
            return;
        }

        if (vipType == -1) {
            vipType = AppSettings.getVipType(getContext());
        }

        if (globalConfig == null) {
            globalConfig = StyleRepository.getInstance().getGlobalConfig();
        }

        // A fresh list is built on every refresh, so the adapter always gets the full filtered
        // set, empty when the config has no dynamic recommends.
        ArrayList<PhotoStyleRecommend> dynamicRecommendList = new ArrayList<>();
        if (globalConfig.getDynamicRecommend() != null) {
            for (PhotoStyleRecommend recommend : globalConfig.getDynamicRecommend()) {
                if (!Objects.equals(recommend.getDynamicTabCategory(), TabCategory.fromKey(tabCategory))) {
                    continue;
                }
                // Vip type 0 keeps every recommend, the others skip one action type
                if (vipType == 0
                        || !StringDecoder.decode("", "").equals(recommend.getActionType())) {
                    dynamicRecommendList.add(recommend);
                }
            }
        }
        adapter.setStyleRecommends(dynamicRecommendList);

        // A business is kept only when its tab category list contains this tab; a business with a
        // null list shows on no tab.
        ArrayList<PhotoStyleBusiness> mainConfig = new ArrayList<>();
        if (globalConfig.getMainConfig() != null) {
            for (PhotoStyleBusiness business : globalConfig.getMainConfig()) {
                if (business.getTabCategoryList() != null
                        && business.getTabCategoryList().contains(TabCategory.fromKey(tabCategory))) {
                    mainConfig.add(business);
                }
            }
        }
        adapter.setConfigItems(mainConfig);

        // Clicking back-to-top after the data changes scrolls to the first row, clears both
        // counters and tells the host -1; any exception here is printed and ignored, and it is the
        // last step.
        try {
            binding.btnGotoTop.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; setupViews and observeLiveData in onViewCreated rely on this
        // binding being set.
        binding = FragmentHomePageListBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupViews creates the adapter that every observer callback uses, so it must run before
        // observing.
        setupViews();
        observeLiveData();
    }

    private void observeLiveData() {
        // VIP type and config both feed refreshList; the flag source only rebinds existing rows.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipTypeChanged);
        AppSettings.getInstance().liveData.getFlagLiveData().observe(this, this::onNewStatusChanged);
        new ViewModelProvider(this).get(GlobalConfigViewModel.class).getConfigLiveData().observe(this, this::onConfigChanged);
    }

    private void setupViews() {
        binding.btnGotoTop.setOnClickListener(this::onBackToTopClicked);

        // Two particular tab keys use medium style cells; every other tab uses small ones.
        int questionColumns = HomeStylesAdapter.SIZE_SMALL;
        if (StringDecoder.decode("", "").equals(tabCategory)
                || StringDecoder.decode("", "").equals(tabCategory)) {
            questionColumns = HomeStylesAdapter.SIZE_MEDIUM;
        }
        adapter = new HomeGridAdapter(R.color.color_black_900, questionColumns, new HomeGridAdapter.GridListener() {
            @Override
            public void onStyleClick(String businessType, DisplayableStyle displayableStyle) {
                // Clicks that arrive while the fragment is detached or being removed are dropped,
                // since getContext may then be null.
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }

                // Single styles go through a pro check first; groups reached in the else branch
                // skip that check.
                if (displayableStyle instanceof PhotoStyle) {
                    PhotoStyle photoStyle = (PhotoStyle) displayableStyle;

                    if (displayableStyle.isPro() && !AppSettings.hasVip(getContext())) {
                        // non-VIP 点 pro 的跳转 billing
                        BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), tabCategory));
                        return;
                    }

                    EventLogger.getInstance().record(EventLogger.EventType.STYLE_CLICK);
                    StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), photoStyle, TabCategory.HOME);

                    // One event carries the business type, the style id and the tab key.
                    EventTracker.logEvent(StringDecoder.decode("", ""),
                            new Pair<>(StringDecoder.decode("", ""), businessType),
                            new Pair<>(StringDecoder.decode("", ""), photoStyle.getStyleId()),
                            new Pair<>(StringDecoder.decode("", ""), tabCategory));
                } else if (displayableStyle instanceof PhotoStyleGroup) {
                    PhotoStyleGroup photoStyleGroup = (PhotoStyleGroup) displayableStyle;
                    EventLogger.getInstance().record(EventLogger.EventType.STYLE_CLICK);

                    StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), photoStyleGroup
                            , TabCategory.HOME);

                    EventTracker.logEvent(StringDecoder.decode("", ""),
                            new Pair<>(StringDecoder.decode("", ""), businessType),
                            new Pair<>(StringDecoder.decode("", ""), photoStyleGroup.getGroupId()),
                            new Pair<>(StringDecoder.decode("", ""), tabCategory));
                }
            }

            @Override
            public void onFooterTap() {
                // Opens the full style list for this tab with an empty business type, meaning no
                // business is picked.
                PhotoStyleListActivity.start(getContext(), TabCategory.fromKey(tabCategory), "");
            }

            @Override
            public void onItemSelected(PhotoStyleRecommend photoStyleRecommend) {
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }

                EventLogger.getInstance().record(EventLogger.EventType.DYNAMIC_RECOMMEND_CLICK);
                // handleStyleClick returns a style name, which becomes the last parameter of the
                // event below.
                String styleName = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(),
                        photoStyleRecommend, TabCategory.HOME);

                EventTracker.logEvent(StringDecoder.decode("", ""),
                        new Pair<>(StringDecoder.decode("", ""), photoStyleRecommend.getActionType()),
                        new Pair<>(StringDecoder.decode("", ""), photoStyleRecommend.getActionUri()),
                        new Pair<>(StringDecoder.decode("", ""), photoStyleRecommend.getBusinessType()),
                        new Pair<>(StringDecoder.decode("", ""), photoStyleRecommend.getStyleId()),
                        new Pair<>(StringDecoder.decode("", ""), styleName));
            }

            @Override
            public void onBusinessClick(PhotoStyleBusiness item) {
                // Logs the header click, then opens the style list limited to this business type
                // within this tab.
                EventTracker.logEvent(StringDecoder.decode("", ""),
                        new Pair<>(StringDecoder.decode("", ""), item.getBusinessType()),
                        new Pair<>(StringDecoder.decode("", ""), tabCategory));

                PhotoStyleListActivity.start(getContext(), TabCategory.fromKey(tabCategory), item.getBusinessType());
            }
        });
        // The foot holder holds the see-all button row, inflated against the RecyclerView without
        // being attached to it.
        adapter.setFootHolder(new DataBoundViewHolder<>(ViewBtnSeeAllBinding.inflate(getLayoutInflater(), binding.recyclerView, false)));

        // Two spans per row; the adapter decides per position whether an item takes one or both,
        // and while the adapter is null every row takes the full width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    return adapter.getSpanSizeAt(2, position);
                }
                return 2;
            }
        });
        // The list's own size does not depend on its content, so adapter changes need not
        // re-measure the RecyclerView.
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down, so totalScrollY tracks the distance from the
                // top.
                totalScrollY += dy;
                pendingScrollDy += dy;
                // Report scrolling in steps and show the back-to-top button past half a screen
                if (Math.abs(pendingScrollDy) >= scrollThreshold) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(pendingScrollDy);
                    }
                    pendingScrollDy = 0;

                    // On a screen 2000 px tall the button shows once totalScrollY passes 1000 and
                    // hides again at 1000 or less, checked only when a step is reported.
                    binding.btnGotoTop.setVisibility(
                            totalScrollY <= DisplayUtils.getScreenHeight(getContext()) / 2 ? View.GONE :
                                    View.VISIBLE);
                }
            }
        });
    }

    /**
     * Passes no config, so only the VIP type is compared in refreshList.
     */
    private void onVipTypeChanged(Integer newVipType) {
        refreshList(newVipType, null);
    }

    /**
     * The flag value itself is unused; each change rechecks every row and rebinds, with a null
     * payload, only rows whose business is marked new and whose start prompt may no longer be
     * shown.
     */
    private void onNewStatusChanged(Boolean isNewEnabled) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            PhotoStyleBusiness business = adapter.getConfigAt(i);
            if (business != null && business.isNew()
                    && !AppSettings.BusinessFlagPrefs.canShowStartPrompt(getContext(), business.getBusinessType())) {
                adapter.notifyItemChanged(i, null);
            }
        }
    }

    /**
     * -1 keeps the cached VIP type, so only the config is compared.
     */
    private void onConfigChanged(GlobalConfig newGlobalConfig) {
        refreshList(-1, newGlobalConfig);
    }

    /**
     * Also reached from refreshList through performClick; -1 tells the host the list is back at
     * the top rather than giving a scroll distance.
     */
    private void onBackToTopClicked(View view) {
        binding.recyclerView.scrollToPosition(0);
        totalScrollY = 0;
        pendingScrollDy = 0;
        binding.btnGotoTop.setVisibility(View.GONE);

        if (scrollListener != null) {
            scrollListener.onScrollChanged(-1);
        }
    }
}
