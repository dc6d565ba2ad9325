/*
 * Shows a two-column grid of recommendation entries and style items for one home tab, rebuilt when
 * the VIP type or the global config LiveData delivers a new value. Both observers go through
 * refreshData, which keeps the last seen VIP type and config and returns early when neither
 * changed. Otherwise it filters the config's dynamic recommends and main-config businesses by one
 * fixed tab category and hands the two lists to AllStylesAdapter. A scroll listener adds up dy,
 * reports it to the listener given to newInstance in steps of at least scrollThreshold pixels, and
 * toggles the back-to-top button. refreshData ends by clicking that button, so each rebuild starts
 * at the top.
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
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.material.model.TabCategory;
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
import com.ai.photoart.fx.databinding.FragmentHomeForYouBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.settings.VipType;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.photo.adapter.AllStylesAdapter;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;

import java.util.ArrayList;
import java.util.Objects;

import analytics.EventLogger;

public class HomeForYouFragment extends BaseFragment {
    private static final String placeholderKey = StringDecoder.decode("", "");
    /**
     * Key of the tab category this feed shows; TabCategory.fromKey turns it into the category that
     * both filters in refreshData match against.
     */
    private static final String dynamicTabCategory = StringDecoder.decode("", "");
    private FragmentHomeForYouBinding binding;
    private AllStylesAdapter stylesAdapter;
    /**
     * Minimum scroll, in pixels, before the scroll listener is told; smaller moves are summed in
     * scrollOffset until they reach it.
     */
    private final int scrollThreshold = 100;
    /**
     * Running vertical position of the list, built from onScrolled deltas; onBackToTopClick resets
     * it, and it is compared with half the screen height to show the back-to-top button.
     */
    private int totalScrollY;
    /**
     * Scroll not yet reported to scrollListener, cleared after each report; e.g. deltas 40, 40 and
     * 30 sum to 110 and go out as one call with 110.
     */
    private int scrollOffset;
    /**
     * Set only through newInstance, not through arguments, so every use checks it for null.
     */
    private MainActivity.OnScrollChangedListener scrollListener;

    /**
     * Last VIP type applied; -1 means none seen yet, and refreshData then reads the current type
     * from AppSettings.
     */
    @VipType
    private int vipType = -1;
    /**
     * Last config applied; compared with Objects.equals, so an equal config delivered again does
     * not rebuild the lists.
     */
    private GlobalConfig globalConfig;

    public HomeForYouFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeForYouBinding.inflate(inflater);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views and adapter must exist before observing, because LiveData can deliver its current
        // value at once and refreshData writes to stylesAdapter and binding.
        setupViews();
        // A view made again (back from the back stack) has an empty list: the next refresh fills it
        vipType = -1;
        observeData();
    }

    private void observeData() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipTypeChanged);
        // The view model is scoped to this fragment, and both observers follow the fragment's
        // lifecycle.
        new ViewModelProvider(this).get(GlobalConfigViewModel.class).getConfigLiveData().observe(this, this::onConfigChanged);
    }

    private void setupViews() {
        binding.btnGotoTop.setOnClickListener(this::onBackToTopClick);

        stylesAdapter = new AllStylesAdapter(new AllStylesAdapter.OnAllStyleClickListener() {

            @Override
            public void onStyleClick(DisplayableStyle data) {
                // A click can arrive after the fragment has left its host; every call below needs
                // a context.
                if (null == getContext() || isDetached() || isRemoving()) {
                    return;
                }

                // Only single styles go through the pro check; a group goes straight to the click
                // handler.
                if (data instanceof PhotoStyle) {
                    PhotoStyle photoStyle = (PhotoStyle) data;
                    // A pro style opens the purchase screen for users without VIP and stops there,
                    // so no click is handled or logged.
                    if (data.isPro() && !AppSettings.hasVip(getContext())) {
                        BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), StringDecoder.decode("", "")));
                        return;
                    }

                    EventLogger.getInstance().log(EventLogger.EventType.AI_STYLE_CLICK);

                    StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), photoStyle, TabCategory.HOME);

                    // Logged after the handler runs, with the business type, the style id and one
                    // fixed value as parameters.
                    EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), photoStyle.getBusinessType()), new Pair<>(StringDecoder.decode("", ""), photoStyle.getStyleId()), new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                } else if (data instanceof PhotoStyleGroup) {
                    PhotoStyleGroup styleGroup = (PhotoStyleGroup) data;
                    EventLogger.getInstance().log(EventLogger.EventType.AI_STYLE_CLICK);

                    StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), styleGroup, TabCategory.HOME);
                    EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), styleGroup.getBusinessType()), new Pair<>(StringDecoder.decode("", ""), styleGroup.getGroupId()), new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                }


            }

            @Override
            public void onItemSelected(PhotoStyleRecommend recommend) {
                if (null == getContext() || isDetached() || isRemoving()) {
                    return;
                }

                EventLogger.getInstance().log(EventLogger.EventType.AI_RECOMMENDATION_CLICK);

                // handleStyleClick returns a source label, which is sent as the event's last
                // parameter.
                String from = StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), recommend, TabCategory.HOME);

                EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), recommend.getActionType()), new Pair<>(StringDecoder.decode("", ""), recommend.getActionUri()), new Pair<>(StringDecoder.decode("", ""), recommend.getBusinessType()), new Pair<>(StringDecoder.decode("", ""), recommend.getStyleId()), new Pair<>(StringDecoder.decode("", ""), from));
            }
        });

        // Two columns; each adapter position reports its own span width, so a position can take
        // one column or both.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Before the adapter exists, every position takes the full width of 2 spans.
                return null != stylesAdapter ? stylesAdapter.getSpanSizeAt(2, position) : 2;
            }
        });
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(stylesAdapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so
                // totalScrollY follows the offset from the top.
                totalScrollY += dy;
                scrollOffset += dy;
                // The check uses the absolute value, so movement in either direction counts; e.g.
                // a single dy of -120 is reported at once as -120.
                if (Math.abs(scrollOffset) >= scrollThreshold) {
                    if (null != scrollListener) {
                        scrollListener.onScrollChanged(scrollOffset);
                    }
                    scrollOffset = 0;

                    // The back-to-top button appears once the list is scrolled past half a screen
                    binding.btnGotoTop.setVisibility(totalScrollY <= (DisplayUtils.getScreenHeight(getContext()) / 2) ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * A null config tells refreshData to keep its stored config.
     */
    private void onVipTypeChanged(Integer type) {
        refreshData(type, null);
    }

    private void onConfigChanged(GlobalConfig config) {
        // -1 tells refreshData that the VIP type did not change.
        refreshData(-1, config);
    }

    private void onBackToTopClick(View view) {
        binding.recyclerView.scrollToPosition(0);
        // Counters are zeroed so the next scroll is measured from the top again.
        totalScrollY = 0;
        scrollOffset = 0;

        binding.btnGotoTop.setVisibility(View.GONE);

        if (null != scrollListener) {
            // A fixed -1 goes to the listener, a small upward offset by the dy sign convention.
            scrollListener.onScrollChanged(-1);
        }
    }

    /**
     * The only way the fragment gets a scroll listener.
     */
    public static HomeForYouFragment newInstance(MainActivity.OnScrollChangedListener scrollListener) {
        HomeForYouFragment fragment = new HomeForYouFragment();
        fragment.scrollListener = scrollListener;

        return fragment;
    }

    private void refreshData(@VipType int vipType, @Nullable GlobalConfig config) {
        boolean isConfigChanged = false;
        // -1 from the config observer never counts as a VIP change.
        if (vipType != -1 && this.vipType != vipType) {
            isConfigChanged = true;
            this.vipType = vipType;
        }
        if (null != config && !Objects.equals(this.globalConfig, config)) {
            isConfigChanged = true;
            this.globalConfig = config;
        }
        // Nothing new: the lists, scroll position and button stay as they are.
        if (!isConfigChanged) {
            return;
        }
        // A config arrived before any VIP value, so the current type is read from AppSettings.
        if (this.vipType == -1) {
            this.vipType = AppSettings.getVipType(getContext());
        }
        // A VIP change arrived before any config, so the repository's config is used.
        if (null == globalConfig) {
            globalConfig = StyleRepository.getInstance().getGlobalConfig();
        }

        ArrayList<PhotoStyleRecommend> recommends = new ArrayList<>();
        if (globalConfig.getDynamicRecommend() != null && !globalConfig.getDynamicRecommend().isEmpty()) {
            for (PhotoStyleRecommend recommend : globalConfig.getDynamicRecommend()) {
                // A recommend is kept when its category matches this tab and either the VIP type
                // is 0 or its action type differs from one fixed value; for any other VIP type,
                // recommends with that action type are dropped.
                if (Objects.equals(recommend.getDynamicTabCategory(), TabCategory.fromKey(dynamicTabCategory)) && (this.vipType == 0 || !StringDecoder.decode("", "").equals(recommend.getActionType()))) {
                    recommends.add(recommend);
                }
            }
        }
        stylesAdapter.setStyleRecommends(recommends);

        ArrayList<DisplayableStyle> styles = new ArrayList<>();
        if (globalConfig.getMainConfig() != null && !globalConfig.getMainConfig().isEmpty()) {
            for (PhotoStyleBusiness styleBusiness : globalConfig.getMainConfig()) {
                // Styles of each business whose tab list holds this tab are appended in
                // main-config order, so a business listed twice adds its styles twice.
                if (styleBusiness.getTabCategoryList() != null && styleBusiness.getTabCategoryList().contains(TabCategory.fromKey(dynamicTabCategory))) {
                    styles.addAll(StyleRepository.getInstance().getStyles(styleBusiness.getBusinessType()));
                }
            }
        }
        stylesAdapter.setConfigItems(styles);

        try {
            // The click runs onBackToTopClick, which scrolls to the top, resets the counters,
            // hides the button and notifies the listener after each rebuild.
            binding.btnGotoTop.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
