/*
 * Shows a nested pager inside the library page with two tabs, video effects and image effects,
 * each backed by a template list fragment for that category. Instances come from newInstance,
 * which stores a tab category on the new fragment before it is attached. After inflation,
 * onViewCreated runs setupEmpty and then setupViewPager, which links a tab strip and the pager so
 * each follows the other and fills both from one list of labels. The label at each index must
 * describe the page getItem returns for that index.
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
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.FragmentHomeLibraryBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class HomeLibraryFragment extends BaseFragment {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Assigned in onCreateView and read by setupViewPager and the listeners it installs.
     */
    private FragmentHomeLibraryBinding binding;
    /**
     * Set only by newInstance.
     */
    private TabCategory tabCategory;

    private HomeLibraryTabAdapter tabAdapter;

    private void setupEmpty() {
    }

    private void setupViewPager() {
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Tracks the pager's drag state so onPageScrolled can decide whether to slide the tab
            // indicator.
            private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While a drag or settle is under way the indicator is not moved here;
                // onPageSelected updates the tab once the page is chosen.
                if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    binding.tabLayout.setScrollPosition(position, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a tab that is already current is reported as a reselect, so the round
                // trip through onTabSelected and setCurrentItem stops after one step.
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pageScrollState = state;
            }
        });
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab's index becomes the pager item; tapping tab 1 while on page 0
                // scrolls to the image effects page.
                binding.viewPager.setCurrentItem(binding.tabLayout.getSelectedTabPosition());
                View customView = tab.getCustomView();
                if (customView != null) {
                    // The selected title is shown and the normal one hidden; INVISIBLE keeps its
                    // space so the tab width stays the same.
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
                // Same title swap as onTabSelected, without touching the pager.
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }
            }
        });
        // Child fragment manager ties the template pages to this fragment's lifecycle.
        tabAdapter = new HomeLibraryTabAdapter(getChildFragmentManager());
        binding.viewPager.setAdapter(tabAdapter);

        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.video_effects));
        tabs.add(getString(R.string.image_effects));

        // Must come before the tabs are built so the pager already has pages when the first tab's
        // selection calls setCurrentItem.
        tabAdapter.setTabs(tabs);

        // Starts from an empty strip so tab indices line up with adapter positions.
        binding.tabLayout.removeAllTabs();
        for (int i = 0; i < tabs.size(); i++) {
            String tabName = tabs.get(i);
            TabLayout.Tab tab = binding.tabLayout.newTab();
            tab.setCustomView(R.layout.tab_title_home_library);
            View customView = tab.getCustomView();
            if (null != customView) {
                ((TextView) customView.findViewById(R.id.tv_title_normal)).setText(tabName);
                ((TextView) customView.findViewById(R.id.tv_title_selected)).setText(tabName);
            }
            // The first tab added to an empty strip is selected at once, firing onTabSelected,
            // which is why the listeners are attached above this loop.
            binding.tabLayout.addTab(tab);
        }
    }

    public static HomeLibraryFragment newInstance(@NonNull TabCategory tabCategory) {
        HomeLibraryFragment f = new HomeLibraryFragment();
        // Stored on the instance before any lifecycle callback runs.
        f.tabCategory = tabCategory;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentHomeLibraryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupEmpty();
        setupViewPager();
    }

    private static class HomeLibraryTabAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> tabs;

        public HomeLibraryTabAdapter(@NonNull FragmentManager fm) {
            // Only the page on screen is resumed; off-screen pages kept by the pager stay at most
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public void setTabs(ArrayList<String> tabCategoryList) {
            this.tabs = tabCategoryList;
            // Keeps a reference to the caller's list; notifyDataSetChanged makes the pager read
            // getCount again.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero pages, so nothing is shown before setTabs.
            return null == tabs ? 0 : tabs.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Index 0 gets video effects; any other index gets image effects, so both pages are
            // the same fragment class with a different category.
            if (position == 0) {
                return HomeTemplatesFragment.newInstance(TabCategory.VIDEO_EFFECTS);
            } else {
                return HomeTemplatesFragment.newInstance(TabCategory.IMAGE_EFFECTS);
            }
        }

        /**
         * 防止数据更新后，成员还是原来的没有变化
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE forces every page to be rebuilt through getItem whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }
}
