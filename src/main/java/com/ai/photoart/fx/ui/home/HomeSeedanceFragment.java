/*
 * Hosts a tabbed pager of video-generation screens, one per business type in the shared static
 * list. The list is cut down to types the style repository can find and ordered by their position
 * in the repository's business list. After inflation, onViewCreated wires insets, builds the tabs
 * and pager, then observes the activity-scoped HomeViewModel so a selected recommend switches to
 * the page of its business type. Tab selection and page changes drive each other through two
 * listeners. While the soft keyboard is visible, the header areas are hidden and swiping is
 * disabled.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.databinding.FragmentHomeSeedanceBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class HomeSeedanceFragment extends BaseHomeFragment {

    private static final String tag = StringDecoder.decode("", "");

    /**
     * Static and mutable: setupTabs removes and reorders entries in place, so the result carries
     * over to later instances, and PagerAdapter reads the same list for its count and pages.
     */
    public static final List<ModelDescriptor> businessTypes = new ArrayList<>(Arrays.asList(BusinessTypes.TEXT_TO_VIDEO, BusinessTypes.IMAGE_TO_VIDEO,
            BusinessTypes.FIRST_LAST_FRAME, BusinessTypes.MULTI_REFERENCE));

    private FragmentHomeSeedanceBinding binding;
    private PagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeSeedanceBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupInsets();
        setupTabs();
        observeViewModel();
    }

    private static boolean isUnavailable(ModelDescriptor type) {
        // A type counts as unavailable when the repository has no business under its name.
        return StyleRepository.getInstance().findBusiness(type.getName()) == null;
    }

    /**
     * Returns the index of the first business with this type's name, or the list size when none
     * matches. For example, with 3 businesses an absent type gets 3 and sorts after all present
     * ones.
     */
    private static int indexOfType(ArrayList<PhotoStyleBusiness> businesses, ModelDescriptor type) {
        int sort = businesses.size();
        for (int i = 0; i < businesses.size(); i++) {
            if (Objects.equals(type.getName(), businesses.get(i).getBusinessType())) {
                sort = i;
                break;
            }
        }

        return sort;
    }

    private WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets) {
        boolean isKeyboardShow = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
        // Swiping between pages is turned off while the keyboard is up, and the four header areas
        // are collapsed to give the input more room.
        binding.viewPager.setScrollable(!isKeyboardShow);

        binding.lyPlaceholder.setVisibility(isKeyboardShow ? View.GONE : View.VISIBLE);
        binding.lyTop.setVisibility(isKeyboardShow ? View.GONE : View.VISIBLE);
        binding.lyTabLayout.setVisibility(isKeyboardShow ? View.GONE : View.VISIBLE);
        binding.lyTips.setVisibility(isKeyboardShow ? View.GONE : View.VISIBLE);

        return windowInsets;
    }

    private void setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (view, windowInsets) -> applyInsets(view, windowInsets));
    }

    private void scrollToRecommend(PhotoStyleRecommend item) {
        if (null == item) {
            return;
        }

        // Maps the recommend's business type to its page in the current, filtered and sorted
        // order; an unmatched type leaves the page unchanged.
        for (int i = 0; i < businessTypes.size(); i++) {
            if (Objects.equals(item.getBusinessType(), businessTypes.get(i).getName())) {
                binding.viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    private void observeViewModel() {
        // Uses the activity's view model so a selection posted by another fragment in the same
        // activity reaches this pager.
        new ViewModelProvider(getActivity()).get(HomeViewModel.class)
                .getSelectedRecommend()
                .observe(getViewLifecycleOwner(), this::scrollToRecommend);
    }

    private void setupTabs() {
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = binding.tabLayout.getSelectedTabPosition();
                binding.viewPager.setCurrentItem(position);

                // Each tab stacks a normal and a selected title. INVISIBLE, not GONE, keeps both
                // in layout so the tab width does not change on toggle.
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.VISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }
            }
        });

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows the scroll offset only while the recorded state is idle.
                // During a drag or settle, the tab moves only through onPageSelected.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    binding.tabLayout.setScrollPosition(position, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });

        // Clears existing tabs so a repeated setup does not duplicate them.
        binding.tabLayout.removeAllTabs();
        // Drop unavailable types and sort tabs by main config order
        businessTypes.removeIf(HomeSeedanceFragment::isUnavailable);

        ArrayList<PhotoStyleBusiness> mainConfig = StyleRepository.getInstance().getBusinesses();
        // List.sort is stable, so types with the same index keep their relative order.
        businessTypes.sort(Comparator.comparingInt(o -> indexOfType(mainConfig, o)));

        for (int i = 0; i < businessTypes.size(); i++) {
            ModelDescriptor businessType = businessTypes.get(i);
            TabLayout.Tab tab = binding.tabLayout.newTab();
            // The tab layout provides both title views that the selection listener toggles.
            tab.setCustomView(R.layout.tab_title_generate);
            View customView = tab.getCustomView();
            if (customView != null) {
                String titleText = StyleBusinessHelper.getTitleText(getContext(), businessType.getName());
                TextView tvTitleNormal = customView.findViewById(R.id.tv_title_normal);
                tvTitleNormal.setText(titleText);
                TextView tvTitleSelected = customView.findViewById(R.id.tv_title_selected);
                tvTitleSelected.setText(titleText);
            }
            binding.tabLayout.addTab(tab);
        }

        // Created after the tabs are built, so the page count matches the tab count from the same
        // list.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
    }

    public static class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(@NonNull FragmentManager fm) {
            // Only the visible page is moved to resumed; the other pages stay started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every page be rebuilt on a data-set change instead of being
            // reused at its old position.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return businessTypes.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Types are compared by identity with the shared constants. A type matching none of
            // the four falls back to the text-to-video page.
            ModelDescriptor type = businessTypes.get(position);
            if (type == BusinessTypes.TEXT_TO_VIDEO) {
                return HomeSeedanceText2VideoFragment.newInstance(TabCategory.SEEDANCE);
            } else if (type == BusinessTypes.IMAGE_TO_VIDEO) {
                return HomeSeedanceImg2VideoFragment.newInstance(TabCategory.SEEDANCE);
            } else if (type == BusinessTypes.FIRST_LAST_FRAME) {
                return HomeSeedanceFirstLastFrameFragment.newInstance(TabCategory.SEEDANCE);
            } else if (type == BusinessTypes.MULTI_REFERENCE) {
                return HomeSeedanceMultiRefFragment.newInstance(TabCategory.SEEDANCE);
            }

            return HomeSeedanceText2VideoFragment.newInstance(TabCategory.SEEDANCE);
        }
    }

}
