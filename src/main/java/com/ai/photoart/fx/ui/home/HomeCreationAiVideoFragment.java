/*
 * Hosts the AI video creation tabs: a TabLayout and a ViewPager kept in step by paired listeners,
 * with one page per business type in the static creationVideoTabs list. Building the tabs first
 * prunes from that list every type that has no style. The adapter then reads the same pruned list
 * for its count and pages, so tab index and page index match. An activity-scoped HomeViewModel
 * supplies style recommendations, and each one that names a listed business type moves the pager
 * to that tab.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import app.business.BusinessTypes;
import app.business.ModelDescriptor;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.databinding.FragmentHomeCreationAiVideoBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class HomeCreationAiVideoFragment extends BaseHomeFragment {
    private static final String logTag = StringDecoder.decode("", "");

    private TabCategory tabCategory;
    private FragmentHomeCreationAiVideoBinding binding;
    private PagerAdapter pagerAdapter;
    /**
     * The list is shared across all instances and is mutable. removeIf in setupTabsAndPager
     * deletes entries in place, so a type dropped once stays out for later instances in the same
     * process. List order fixes tab and page order.
     */
    public static final List<ModelDescriptor> creationVideoTabs = new ArrayList<>(Arrays.asList(
            BusinessTypes.IMAGE_TO_VIDEO,
            BusinessTypes.TEXT_TO_VIDEO,
            BusinessTypes.VIDEO_EXTEND,
            BusinessTypes.VIDEO_FRAMES
    ));

    public static HomeCreationAiVideoFragment newInstance(@NonNull TabCategory tabCategory) {
        final HomeCreationAiVideoFragment fragment = new HomeCreationAiVideoFragment();
        fragment.tabCategory = tabCategory;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = FragmentHomeCreationAiVideoBinding.inflate(inflater, container, false);
        // Order matters here: the pager must already have its adapter when observeRecommend runs,
        // because a delivered recommendation calls setCurrentItem on it.
        setupViews();
        setupTabsAndPager();
        observeRecommend();
        return binding.getRoot();
    }

    private void setupViews() {

    }

    private void observeRecommend() {
        // The ViewModel is scoped to the activity, so the recommendation LiveData is shared beyond
        // this fragment. Observing with the view lifecycle owner removes the observer when this
        // view is destroyed.
        HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        homeViewModel.getStyleRecommend().observe(getViewLifecycleOwner(), photoStyleRecommend ->
                selectRecommendedTab(photoStyleRecommend));
    }

    private void setupTabsAndPager() {
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager, and the pager's onPageSelected then selects the
                // same tab again. TabLayout reports that as a reselect, so the two listeners do
                // not loop.
                binding.viewPager.setCurrentItem(binding.tabLayout.getSelectedTabPosition());

                // Both title views carry the same text, and swapping their visibility gives the
                // selected look.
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

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows pager offsets only while the pager reports idle. During a
                // drag or settle it stays put, and onPageSelected moves it instead.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    binding.tabLayout.setScrollPosition(position, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position));
            }
        });

        // Tabs are rebuilt from scratch. TabLayout auto-selects the first tab added, which fires
        // onTabSelected, so the listener above must already be registered for that tab to show its
        // selected title.
        binding.tabLayout.removeAllTabs();
        creationVideoTabs.removeIf(HomeCreationAiVideoFragment::isTabUnavailable);
        for (int i = 0; i < creationVideoTabs.size(); i++) {

            ModelDescriptor tab = creationVideoTabs.get(i);
            TabLayout.Tab tabView = binding.tabLayout.newTab();
            tabView.setCustomView(R.layout.tab_title_creation_ai_video);
            View decorView = tabView.getCustomView();
            if (null != decorView) {
                String titleStr = StyleBusinessHelper.getTitleText(getContext(), tab.getName());
                TextView tvTitleNormal = decorView.findViewById(R.id.tv_title_normal);
                tvTitleNormal.setText(titleStr);
                TextView tvTitleSelected = decorView.findViewById(R.id.tv_title_selected);
                tvTitleSelected.setText(titleStr);
            }
            binding.tabLayout.addTab(tabView);
        }

        // The adapter is attached after the tabs. The setCurrentItem fired by the first tab's
        // auto-selection therefore runs while the pager has no adapter, and it does not move the
        // pager.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
    }

    private void selectRecommendedTab(PhotoStyleRecommend recommend) {
        if (null == recommend) {
            return;
        }
        // Holds the first index whose business type name equals the recommendation's, or -1. For
        // example, a TEXT_TO_VIDEO recommendation gives 1, or 0 if IMAGE_TO_VIDEO was pruned.
        int targetIndex = -1;
        for (int i = 0; i < creationVideoTabs.size(); i++) {
            if (Objects.equals(recommend.getBusinessType(), creationVideoTabs.get(i).getName())) {
                targetIndex = i;
                break;
            }
        }

        if (targetIndex < 0) {
            return;
        }
        binding.viewPager.setCurrentItem(targetIndex);
    }

    // A tab is dropped when no style exists for its business type
    private static boolean isTabUnavailable(ModelDescriptor tab) {
        return null == StyleRepository.getInstance().findBusiness(tab.getName());
    }

    /**
     * Pages come from the same static list as the tabs. Only the visible page's fragment reaches
     * RESUMED, and the others are held at STARTED.
     */
    public static class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return creationVideoTabs.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            final ModelDescriptor tab = creationVideoTabs.get(position);
            // Entries are compared by reference against the BusinessTypes constants the list was
            // built from. Anything else falls through to the image-to-video page below.
            if (tab == BusinessTypes.IMAGE_TO_VIDEO) {
                return HomeCreationImg2VideoFragment.newInstance(TabCategory.AI_VIDEO);
            } else if (tab == BusinessTypes.TEXT_TO_VIDEO) {
                return HomeCreationText2VideoFragment.newInstance(TabCategory.AI_VIDEO);
            } else if (tab == BusinessTypes.VIDEO_EXTEND) {
                return HomeCreationVideoExtendFragment.newInstance(TabCategory.AI_VIDEO);
            } else if (tab == BusinessTypes.VIDEO_FRAMES) {
                return HomeCreationVideoFramesFragment.newInstance(TabCategory.AI_VIDEO);
            }

            return HomeCreationImg2VideoFragment.newInstance(TabCategory.AI_VIDEO);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged discard and recreate all pages
            // instead of keeping existing fragments.
            return POSITION_NONE;
        }
    }
}
