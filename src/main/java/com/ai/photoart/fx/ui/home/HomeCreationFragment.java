/*
 * Hosts two home pages, AI video and discover, in a ViewPager paired with a TabLayout whose
 * listeners keep selection in step in both directions. onViewCreated installs a window-insets
 * handler, builds the adapter and tabs, then subscribes to activity-scoped style recommendations
 * that switch pages. The page listener and the insets handler both set lyTop's visibility, and
 * whichever runs last decides it. While the keyboard is visible the title bar is removed, swiping
 * is turned off and the pager is padded above the keyboard.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.databinding.FragmentHomeCreationBinding;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class HomeCreationFragment extends BaseHomeFragment {
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * This fixed-size list sets page and tab order: AI_VIDEO is index 0 and DISCOVER is index 1.
     * Every indexOf lookup below relies on both entries being present.
     */
    private static final List<TabCategory> tabCategories = Arrays.asList(
            TabCategory.AI_VIDEO,
            TabCategory.DISCOVER
    );

    private FragmentHomeCreationBinding binding;
    private CreationPagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = FragmentHomeCreationBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWindowInsets();
        setupPagerAndTabs();
        observeRecommend();
    }

    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applyWindowInsets);
    }

    private void observeRecommend() {
        HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        homeViewModel.getStyleRecommend().observe(getViewLifecycleOwner(), photoStyleRecommend ->
                selectRecommendedPage(photoStyleRecommend));
    }

    private void setupPagerAndTabs() {
        IntroCatalog.createSeedanceIntro(getContext())
                .setup(null,null,binding.videoBg);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The tab indicator tracks pager offsets only while the pager is idle. During a
                // drag or settle, onPageSelected moves it instead.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    binding.tabLayout.setScrollPosition(position, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position));
                // lyTop is shown only on the AI_VIDEO page (index 0). On the discover page it is
                // INVISIBLE and still takes its space.
                binding.lyTop.setVisibility(position ==tabCategories.indexOf(TabCategory.AI_VIDEO)?
                        View.VISIBLE:View.INVISIBLE);
            }
        });


        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moving the pager makes onPageSelected select this same tab again, which
                // TabLayout treats as a reselect, so selection does not loop.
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

        // Here the adapter is attached before the tabs are added. When the first tab is
        // auto-selected, its setCurrentItem(0) targets the page the pager is already on and fires
        // no onPageSelected.
        pagerAdapter = new CreationPagerAdapter(getChildFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);

        binding.tabLayout.removeAllTabs();
        for (int i = 0; i < tabCategories.size(); i++) {
            final TabCategory tab = tabCategories.get(i);
            TabLayout.Tab tabView = binding.tabLayout.newTab();
            tabView.setCustomView(R.layout.tab_title_bottom_star_creation);
            View decorView = tabView.getCustomView();
            if (null != decorView) {
                CharSequence titleStr = tab.getTitle(getContext());
                TextView tvTitleNormal = decorView.findViewById(R.id.tv_title_normal);
                tvTitleNormal.setText(titleStr);
                TextView tvTitleSelected = decorView.findViewById(R.id.tv_title_selected);
                tvTitleSelected.setText(titleStr);
            }
            binding.tabLayout.addTab(tabView);
        }
    }

    // Switches to the page that holds the recommended style
    private void selectRecommendedPage(PhotoStyleRecommend recommend) {
        if (null == recommend) {
            return;
        }
        // Any category other than CHAT_VIDEO goes to the AI video page, but only if its business
        // type appears in HomeSeedanceFragment.businessTypes. The found index is tested only
        // against -1 and picks no sub-page.
        if(recommend.getCategoryId()!=MaterialCategory.CHAT_VIDEO) {
            int targetIndex = -1;
            for (int i = 0; i < HomeSeedanceFragment.businessTypes.size(); i++) {
                if (Objects.equals(recommend.getBusinessType(), HomeSeedanceFragment.businessTypes.get(i).getName())) {
                    targetIndex = i;
                    break;
                }
            }

            if (targetIndex < 0) {
                return;
            }
            int tabIndex = tabCategories.indexOf(TabCategory.AI_VIDEO);
            binding.viewPager.setCurrentItem(tabIndex);
        }
        else {
            // CHAT_VIDEO recommendations always open the discover page, without any check on the
            // business type.
            int tabIndex = tabCategories.indexOf(TabCategory.DISCOVER);
            binding.viewPager.setCurrentItem(tabIndex);
        }


    }

    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Status bar and display cutout are combined, so the top padding clears whichever is
        // taller, for example a cutout deeper than the status bar.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout());

        binding.rootContainer.setPadding(0, systemBars.top, 0, 0);

        final boolean keyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        if (keyboardVisible) {
            // The bottom padding is the keyboard height above the navigation bar. For example, a
            // 48 px navigation bar and an 800 px keyboard inset give a union bottom of 800, so the
            // padding is 752 px. max(0, …) keeps the result from going negative.
            int bottomInset = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout()
                    | WindowInsetsCompat.Type.ime()).bottom - systemBars.bottom);
            binding.viewPager.setPadding(0, 0, 0, bottomInset);
        } else {
            binding.viewPager.setPadding(0, 0, 0, 0);
        }

        // INVISIBLE keeps lyTop's space while GONE removes lyTitle from layout. Swiping is
        // disabled so a drag cannot change page while typing.
        binding.lyTop.setVisibility(keyboardVisible ? View.INVISIBLE : View.VISIBLE);
        binding.lyTitle.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
        binding.viewPager.setScrollable(!keyboardVisible);

        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    private static class CreationPagerAdapter extends FragmentStatePagerAdapter {
        public CreationPagerAdapter(@NonNull FragmentManager fm) {
            // Only the visible page's fragment reaches RESUMED, and the other page stops at
            // STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return tabCategories.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            final TabCategory tab = tabCategories.get(position);
            // AI_VIDEO gets a fresh HomeSeedanceFragment. Any other category gets a discover page
            // for CHAT_VIDEO materials.
            return tab == TabCategory.AI_VIDEO ? new HomeSeedanceFragment()
                    : HomeDiscoverFragment.newInstance(tab, MaterialCategory.CHAT_VIDEO);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes each notifyDataSetChanged rebuild both pages.
            return POSITION_NONE;
        }
    }
}
