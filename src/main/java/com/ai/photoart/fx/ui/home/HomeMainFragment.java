/*
 * Hosts the home screen: a title bar with profile, upgrade and credit buttons, a countdown label,
 * and a TabLayout kept in step with a ViewPager whose pages are per-category fragments.
 * onCreateView builds the binding and wires insets, listeners and the pager adapter before it
 * starts observing LiveData, because the observers touch the binding and tabPagerAdapter. The VIP
 * type and global config observers both go through refreshTabs, which rebuilds the tabs only when
 * one of those values changed. The scroll listener given to newInstance reaches the app bar's
 * offset listener and each page fragment the adapter creates.
 */
package com.ai.photoart.fx.ui.home;

import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.databinding.FragmentHomeMainBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.settings.VipType;
import com.ai.photoart.fx.ui.billing.BillingDiscountDialogFragment;
import com.ai.photoart.fx.ui.billing.BillingGiftActivity;
import com.ai.photoart.fx.ui.billing.BillingRetainDialogFragment;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.setting.SettingActivity;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.generator.art.ai.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class HomeMainFragment extends BaseFragment {
    private FragmentHomeMainBinding binding;
    /**
     * Minimum change in app-bar offset, in pixels, before the scroll listener is told.
     */
    private final int scrollThreshold = 100;

    private static final String tagKey = StringDecoder.decode("", "");
    /**
     * Source key passed to BillingUtm.obtain by each billing entry point here that takes one.
     */
    private static final String upgradeSource = StringDecoder.decode("", "");

    @VipType
    private int vipType = -1;
    private MainActivity.OnScrollChangedListener scrollListener;
    /**
     * Created in setupListeners, so refreshTabs must not run before that.
     */
    private HomeTabAdapter tabPagerAdapter;
    private GlobalConfig globalConfig;

    public HomeMainFragment() {
    }

    /**
     * Puts the title bar below the status bar by using the top system inset as its top margin; the
     * insets are returned as received.
     */
    private WindowInsets onApplyWindowInsets(View v, @NonNull WindowInsets insets) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.lyTitle.getLayoutParams();
        layoutParams.topMargin = insets.getSystemWindowInsetTop();
        binding.lyTitle.setLayoutParams(layoutParams);
        return insets;
    }

    private void onVipTypeChanged(Integer type) {
        // VIP type 0 shows the upgrade button; any other type shows the credit counter instead.
        binding.btnBilling.setVisibility(type != 0 ? View.GONE : View.VISIBLE);

        binding.creditView.setVisibility(type != 0 ? View.VISIBLE : View.GONE);

        refreshTabs(type, null);
    }

    private void refreshTabs(@VipType int vipType, @Nullable GlobalConfig config) {
        boolean isConfigChanged = false;
        if (vipType != -1 && this.vipType != vipType) {
            isConfigChanged = true;
            this.vipType = vipType;
        }
        if (null != config && !Objects.equals(this.globalConfig, config)) {
            isConfigChanged = true;
            this.globalConfig = config;
        }
        if (!isConfigChanged) {
            return;
        }
        if (this.vipType == -1) {
            this.vipType = AppSettings.getVipType(getContext());
        }
        if (null == globalConfig) {
            globalConfig = StyleRepository.getInstance().getGlobalConfig();
        }

        ArrayList<String> fixedTabs = new ArrayList<>();
        // Candidate tab keys, tested in this order for each business; a key becomes a tab the
        // first time some business lists its category, e.g. if the first business lists only the
        // second key and the next lists the first, the tabs come out second key then first.
        List<String> searchTabs = Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        if (globalConfig.getMainConfig() != null && !globalConfig.getMainConfig().isEmpty()) {
            for (PhotoStyleBusiness styleBusiness : globalConfig.getMainConfig()) {
                for (String searchTab : searchTabs) {
                    // A key already added is skipped, so each tab appears at most once.
                    if (fixedTabs.contains(searchTab)) {
                        continue;
                    }

                    if (styleBusiness.getTabCategoryList() != null && styleBusiness.getTabCategoryList().contains(TabCategory.fromKey(searchTab))) {
                        fixedTabs.add(searchTab);
                    }
                }
            }
        }
        // The adapter gets the same list, so page i matches tab i; the tabs are then rebuilt from
        // scratch.
        tabPagerAdapter.setTabCategories(fixedTabs);
        binding.tabLayout.removeAllTabs();
        for (int i = 0; i < fixedTabs.size(); i++) {
            String fixedTab = fixedTabs.get(i);
            TabLayout.Tab tab = binding.tabLayout.newTab();
            // Each tab has a custom view with two overlaid titles, normal and selected; the tab
            // listener switches which one is visible.
            tab.setCustomView(R.layout.tab_title_home);
            View customView = tab.getCustomView();

            if (null != customView) {
                // Both titles get the same text, so only their visibility tells them apart.
                String tabName = StyleBusinessHelper.getTitleText(getContext(), fixedTab);
                ((TextView) customView.findViewById(R.id.tv_title_normal)).setText(tabName);
                ((TextView) customView.findViewById(R.id.tv_title_selected)).setText(tabName);
            }
            binding.tabLayout.addTab(tab);
        }
    }

    private void setupWindowInsets() {
        binding.root.setOnApplyWindowInsetsListener(this::onApplyWindowInsets);
    }

    private void observeData() {
        // All four observers follow the fragment's lifecycle; they are registered last in
        // onCreateView because their first values can arrive at once.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipTypeChanged);

        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);

        AppSettings.getInstance().liveData.getCountdownLiveData().observe(this, this::updateCountdown);

        new ViewModelProvider(this).get(GlobalConfigViewModel.class).getConfigLiveData().observe(this, this::onConfigChanged);
    }

    private void onUserInfoChanged(UserInfo userInfo) {
        // With no user, 0 credits are shown.
        if (userInfo != null) {
            binding.creditView.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.creditView.setCreditNum(0);
        }
    }

    /**
     * Only the second element is read, as the remaining time in seconds; the first is ignored.
     */
    private void updateCountdown(Pair<?, ?> totalAndExpire) {
        // With sDefaultEnabled the countdown is never shown: a fixed label and the inactive icon.
        if (MainActivity.sDefaultEnabled) {
            binding.tvProIcon.setText(StringDecoder.decode("", ""));
            binding.ivProIcon.setImageResource(R.drawable.ic_sub_diamond_inactive);
            return;
        }

        long expire = (Long) totalAndExpire.second;
        if (expire > 0) {
            // Split the remaining seconds into tens and ones digits of hours, minutes and seconds
            long seconds = expire % 60;
            long secondsTen = seconds / 10;
            long secondsOne = seconds % 10;

            long minutes = expire % 3600 / 60;
            long minutesTen = minutes / 10;
            long minutesOne = minutes % 10;

            // Hours do not wrap at 24; e.g. 3725 seconds gives hours 1, minutes 2 and seconds 5,
            // shown as digits 0 1, 0 2 and 0 5.
            long hours = expire / 3600;
            long hoursTen = hours / 10;
            long hoursOne = hours % 10;
            // The longer format takes six digits and is used only when at least one hour remains;
            // otherwise the shorter one takes four digits.
            if (hours > 0) {
                binding.tvProIcon.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), hoursTen, hoursOne, minutesTen, minutesOne, secondsTen, secondsOne));
            } else {
                binding.tvProIcon.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), minutesTen, minutesOne, secondsTen, secondsOne));
            }

            binding.ivProIcon.setImageResource(R.drawable.ic_sub_diamond_active);
        } else {
            // Zero or negative remaining time shows a fixed label and the inactive icon.
            binding.tvProIcon.setText(StringDecoder.decode("", ""));
            binding.ivProIcon.setImageResource(R.drawable.ic_sub_diamond_inactive);
        }
    }

    private void setupListeners() {
        binding.btnUserProfile.setOnClickListener(this::onSettingsClick);

        binding.btnBilling.setOnClickListener(this::onUpgradeClick);

        binding.creditView.setOnClickListener(this::onCreditClick);

        binding.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Offset at the last report, starting at 0 for the fully expanded bar.
            private int lastOffset;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is expanded and negative as it collapses, so
                // currOffset grows as it collapses.
                int currOffset = -verticalOffset;
                // Changes under the threshold are not reported and lastOffset is kept, so small
                // moves add up; e.g. from 0, offsets 60 then 130 give one report of 130.
                if (Math.abs(currOffset - lastOffset) < scrollThreshold) {
                    return;
                }

                if (null != scrollListener) {
                    scrollListener.onScrollChanged(currOffset - lastOffset);
                }

                lastOffset = currOffset;
            }
        });

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // onPageScrolled moves the tab indicator only while this state is idle.
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    binding.tabLayout.setScrollPosition(position, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected tab in step when the user swipes pages.
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab tap moves the pager; INVISIBLE, not GONE, keeps both titles' space, so the
                // tab's width does not change between states.
                binding.viewPager.setCurrentItem(binding.tabLayout.getSelectedTabPosition());
                View customView = tab.getCustomView();
                if (null != customView) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (null != customView) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.VISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (null != customView) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }
            }
        });

        // Uses the child fragment manager, so the pages belong to this fragment; the listener must
        // already be set by newInstance.
        tabPagerAdapter = new HomeTabAdapter(getChildFragmentManager(), scrollListener);

        binding.viewPager.setAdapter(tabPagerAdapter);
    }

    private void onUpgradeClick(View v) {
        // With sDefaultEnabled the purchase screen opens directly; otherwise the paywall state
        // picks the screen: 1 the retain dialog, 2 the discount dialog, 3 the gift screen, any
        // other value the purchase screen.
        if (MainActivity.sDefaultEnabled) {
            BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), upgradeSource));
            return;
        }

        int promotePlan = AppSettings.getPaywallState(getContext());
        switch (promotePlan) {
            case 1:
                BillingRetainDialogFragment.showDialog(getChildFragmentManager(), BillingUtm.obtain(getContext(), upgradeSource));
                break;
            case 2:
                BillingDiscountDialogFragment.show(getChildFragmentManager());
                break;
            case 3:
                BillingGiftActivity.start(getContext());
                break;
            default:
                BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), upgradeSource));
                break;
        }
    }

    private void onCreditClick(View v) {
        BillingManager.openCreditPurchase(getContext(), BillingUtm.obtain(getContext(), upgradeSource));
    }

    public static HomeMainFragment newInstance(MainActivity.OnScrollChangedListener scrollListener) {
        HomeMainFragment fragment = new HomeMainFragment();
        fragment.scrollListener = scrollListener;
        return fragment;
    }

    private void onConfigChanged(GlobalConfig config) {
        refreshTabs(-1, config);
    }

    private void onSettingsClick(View v) {
        SettingActivity.start(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the container's layout params apply but the fragment manager
        // adds the view itself.
        binding = FragmentHomeMainBinding.inflate(inflater, container, false);
        setupWindowInsets();
        setupListeners();
        observeData();
        return binding.getRoot();
    }

    /**
     * Turns the list of tab keys into page fragments, one per key, each sharing the scroll
     * listener.
     */
    private static class HomeTabAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> tabCategories;

        private MainActivity.OnScrollChangedListener scrollListener;

        public HomeTabAdapter(@NonNull FragmentManager fm, MainActivity.OnScrollChangedListener scrollListener) {
            super(fm);
            this.scrollListener = scrollListener;
        }

        public void setTabCategories(ArrayList<String> tabCategories) {
            this.tabCategories = tabCategories;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no list yet there are no pages, so the pager stays empty until refreshTabs
            // runs.
            return null == tabCategories ? 0 : tabCategories.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Each existing page counts as removed, so every setTabCategories call rebuilds all
            // pages even when the keys are unchanged.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            String category = tabCategories.get(position);

            // One fixed key gets the feed fragment; every other key gets a list fragment for that
            // category.
            if (StringDecoder.decode("", "").equals(category)) {
                return HomeForYouFragment.newInstance(scrollListener);
            }

            return HomePageListFragment.newInstance(category, scrollListener);
        }
    }
}
