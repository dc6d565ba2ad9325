/*
 * Shows the businesses of one tab category as swipeable pages, one PhotoStylesItemFragment per
 * business type, with a TabLayout kept in step with the ViewPager. Config LiveData feeds
 * updateTabs, which rebuilds the pages and tabs only when the config differs from the last one
 * applied. onResume asks the view model to load config each time the fragment resumes. App-bar
 * collapse is reported to the host's scroll listener in steps of at least scrollThreshold pixels.
 * Tabs for new businesses carry a dot that is hidden when the tab is selected while its start
 * prompt can still be shown, and that state is saved.
 */
package com.ai.photoart.fx.ui.home;

import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.IntroItemModel;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.databinding.FragmentHomeDiyLab2Binding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.photo.PhotoStylesItemFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Objects;

public class HomeDiyLabFragment2 extends BaseFragment {
    private static final String TAB_KEY = StringDecoder.decode("", "");
    private static final String TAB_CATEGORY = StringDecoder.decode("", "");

    /**
     * Smallest app-bar offset change, in pixels, that is reported to scrollListener.
     */
    private final int scrollThreshold = 100;
    private MainActivity.OnScrollChangedListener scrollListener;
    private StylesPagerAdapter pagerAdapter;
    /**
     * Last config turned into tabs; an equal config delivered again is ignored.
     */
    private GlobalConfig globalConfig;
    private FragmentHomeDiyLab2Binding binding;

    public static HomeDiyLabFragment2 newInstance(MainActivity.OnScrollChangedListener scrollListener) {
        HomeDiyLabFragment2 fragment = new HomeDiyLabFragment2();
        fragment.scrollListener = scrollListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeDiyLab2Binding.inflate(inflater, container, false);

        setupWindowInsets();
        setupViews();
        // A view made again (back from the back stack) has no tabs: the next config fills them
        globalConfig = null;
        observeData();
        return binding.getRoot();
    }

    private void setupWindowInsets() {
        binding.coordinatorLayout.setOnApplyWindowInsetsListener(this::onApplyWindowInsets);
    }

    private void observeData() {
        // The fragment itself is the lifecycle owner of this observer.
        new ViewModelProvider(this).get(GlobalConfigViewModel.class).getConfigLiveData().observe(this, this::onGlobalConfigChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads config on every resume; updateTabs skips a result equal to the current config, so
        // tabs are only rebuilt on a real change.
        new ViewModelProvider(this).get(GlobalConfigViewModel.class).loadConfig();
    }

    private void setupViews() {
        IntroItemModel topCover = IntroCatalog.createEmptyIntro(getContext());
        binding.videoTop.setHolderViewId(binding.ivTopCover.getId());
        topCover.setup(null, null, binding.videoTop);

        binding.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private int lastOffset;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toTopDistance = -verticalOffset;
                // Like the grid fragment, lastOffset moves only on a report, so moves under 100 px
                // add up until they pass the threshold.
                if (Math.abs(toTopDistance - lastOffset) >= scrollThreshold) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(toTopDistance - lastOffset);
                    }
                    lastOffset = toTopDistance;
                }

                // hide content once it has scrolled up under the tab bar
                int contentHeight = binding.lyContent.getHeight();
                int tabLayoutHeight = binding.lyTablayout.getHeight();
                // Example: content 300 px and tab bar 120 px hide the content once toTopDistance
                // passes 178; a content no taller than the tab bar stays visible.
                if (contentHeight > tabLayoutHeight
                        && toTopDistance > contentHeight - tabLayoutHeight - 2) {
                    binding.lyContent.setVisibility(View.INVISIBLE);
                } else {
                    binding.lyContent.setVisibility(View.VISIBLE);
                }
            }
        });

        // The child fragment manager ties the page fragments to this fragment.
        pagerAdapter = new StylesPagerAdapter(getChildFragmentManager(), scrollListener);
        binding.viewPager.setAdapter(pagerAdapter);

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator is moved here only while the pager is idle, so during a drag or
                // settle it is left to onPageSelected.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    binding.tabLayout.setScrollPosition(position, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab fires onTabSelected, which sets the pager to this same
                // position, so both stay in step.
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position));
            }
        });
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Uses the TabLayout's selected position as the page index, so tab order must
                // match the adapter's list order.
                binding.viewPager.setCurrentItem(binding.tabLayout.getSelectedTabPosition());
                // The tag is the business type set in updateTabs.
                if (tab.getTag() instanceof String) {
                    String businessType = (String) tab.getTag();
                    if (StyleBusinessHelper.isNewBusiness(businessType)) {
                        // The start prompt is marked shown only once per business; after that the
                        // dot stays hidden here and in updateTabs.
                        if (AppSettings.BusinessFlagPrefs.canShowStartPrompt(getContext(), businessType)) {
                            AppSettings.BusinessFlagPrefs.markStartPromptShown(getContext(), businessType);

                            if (tab.getCustomView() != null) {
                                tab.getCustomView().findViewById(R.id.view_dot)
                                        .setVisibility(View.GONE);
                            }
                        }
                    }
                }
                if (tab.getCustomView() != null) {
                    // Selection swaps between two title views, one normal and one selected style,
                    // instead of restyling one view.
                    tab.getCustomView().findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    tab.getCustomView().findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv_title_normal).setVisibility(View.VISIBLE);
                    tab.getCustomView().findViewById(R.id.tv_title_selected).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting keeps the selected title shown.
                if (tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    tab.getCustomView().findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // The top system inset pads the tab bar so it sits below the status bar.
        binding.lyTablayout.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
        return insets;
    }

    private void onGlobalConfigChanged(GlobalConfig config) {
        updateTabs(config);
    }

    private void selectFirstTab() {
        // Runs from a post, so the fragment may have been removed by then; views are only touched
        // while it is still attached.
        if (binding == null || isDetached() || isRemoving()) {
            return;
        }
        binding.viewPager.setCurrentItem(0);
        binding.tabLayout.setScrollPosition(0, 0, true);
    }

    private void updateTabs(@Nullable GlobalConfig config) {
        boolean refresh = false;
        // A null config never causes a rebuild, and neither does one equal to the last applied.
        if (config != null && !Objects.equals(this.globalConfig, config)) {
            refresh = true;
            this.globalConfig = config;
        }

        if (!refresh) {
            return;
        }
        if (this.globalConfig == null) {
            this.globalConfig = StyleRepository.getInstance().getGlobalConfig();
        }

        // Business types keep the order of the main config, which becomes the tab and page order.
        ArrayList<String> businessTypes = new ArrayList<>();
        if (globalConfig.getMainConfig() != null) {
            for (PhotoStyleBusiness business : globalConfig.getMainConfig()) {
                if (business.getTabCategoryList() != null
                        && business.getTabCategoryList().contains(TabCategory.fromKey(TAB_CATEGORY))) {
                    businessTypes.add(business.getBusinessType());
                }
            }
        }
        // Pages are set before tabs are added: adding the first tab selects it, and that listener
        // calls setCurrentItem on the pager.
        pagerAdapter.setBusinessTypes(businessTypes);
        binding.tabLayout.removeAllTabs();
        for (int i = 0; i < businessTypes.size(); i++) {
            String businessType = businessTypes.get(i);
            TabLayout.Tab tab = binding.tabLayout.newTab();
            tab.setTag(businessType);
            tab.setCustomView(R.layout.tab_title_categories_business);
            View tabCustomView = tab.getCustomView();
            if (tabCustomView != null) {
                String displayName = StyleBusinessHelper.getTitleText(getContext(), businessType);
                ((TextView) tabCustomView.findViewById(R.id.tv_title_normal)).setText(displayName);
                ((TextView) tabCustomView.findViewById(R.id.tv_title_selected)).setText(displayName);
                // The dot shows only for a new business whose start prompt has not yet been marked
                // shown.
                tabCustomView.findViewById(R.id.view_dot).setVisibility(
                        StyleBusinessHelper.isNewBusiness(businessType)
                                && AppSettings.BusinessFlagPrefs.canShowStartPrompt(getContext(), businessType)
                                ? View.VISIBLE : View.GONE);
            }
            binding.tabLayout.addTab(tab);
        }
        // Posted so the first page and indicator are set after the new tabs are laid out.
        binding.tabLayout.post(this::selectFirstTab);
    }

    /**
     * Creates one page fragment per business type; getItemPosition makes every page rebuild after
     * setBusinessTypes.
     */
    private static class StylesPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> businessTypes;
        private MainActivity.OnScrollChangedListener scrollListener;

        public StylesPagerAdapter(@NonNull FragmentManager fm, MainActivity.OnScrollChangedListener scrollListener) {
            super(fm);
            this.scrollListener = scrollListener;
        }

        public String getBusinessType(int position) {
            // Any position outside the list, or a list not set yet, gives "".
            if (businessTypes != null && position >= 0 && position < businessTypes.size()) {
                return businessTypes.get(position);
            }
            return "";
        }

        public void setBusinessTypes(ArrayList<String> businessTypes) {
            // The list is stored as given; updateTabs builds a new list for each call.
            this.businessTypes = businessTypes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero pages until setBusinessTypes is first called.
            return businessTypes == null ? 0 : businessTypes.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page is created with its business type and a tab category decoded from a
            // constant.
            return PhotoStylesItemFragment.newInstance(businessTypes.get(position), TabCategory.fromKey(StringDecoder.decode("", "")));
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE tells the pager no old page can be kept, so notifyDataSetChanged
            // recreates them all for the new business list.
            return POSITION_NONE;
        }
    }
}
