/*
 * Hosts a two-page ViewPager under a TabLayout, showing a creation feed and a library screen as
 * child fragments, and pads its root below the status bar and display cutout. onViewCreated
 * installs the insets listener and then builds the pager, so both steps run only after
 * onCreateView has set binding. A pair of listeners keeps the pager and the tab strip in step:
 * choosing a tab moves the pager, and settling on a page selects the matching tab. One list of
 * labels feeds both the adapter and the tab views, so the label order must match the page order in
 * getItem.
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
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.FragmentHomeAiImageBinding;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.TabCategory;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class HomeAiImageFragment extends BaseHomeFragment {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Set in onCreateView; every setup method reads it, so none of them may run before the view is
     * inflated.
     */
    private FragmentHomeAiImageBinding binding;

    private HomeAiImageTabAdapter tabAdapter;

    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(),
                (v, insets) -> applyWindowInsets(v, insets));
    }

    private void setupViewPager() {
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last state reported by onPageScrollStateChanged; it starts idle because no drag can
            // be under way when the listener is attached.
            private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows scroll offsets only while the pager is idle; during a drag
                // or settle it is left alone and is moved by selectTab once onPageSelected fires.
                if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    binding.tabLayout.setScrollPosition(position, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // If this tab is already selected, TabLayout reports a reselect instead of a new
                // selection, so the echo from onTabSelected calling setCurrentItem ends there
                // rather than looping.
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
                // INVISIBLE keeps the hidden title's layout space, so swapping the two titles does
                // not resize the tab.
                binding.viewPager.setCurrentItem(binding.tabLayout.getSelectedTabPosition());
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
                // Applies the same titles as onTabSelected but leaves the pager where it is.
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }
            }
        });
        // Pages are owned by the child fragment manager, so they live and die with this fragment.
        tabAdapter = new HomeAiImageTabAdapter(getChildFragmentManager());
        binding.viewPager.setAdapter(tabAdapter);

        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.creation));
        tabs.add(getString(R.string.library));

        tabAdapter.setTabs(tabs);

        // Clearing first keeps the number of tabs equal to the list size, which is also the
        // adapter's page count.
        binding.tabLayout.removeAllTabs();
        for (int i = 0; i < tabs.size(); i++) {
            String tabName = tabs.get(i);
            TabLayout.Tab tab = binding.tabLayout.newTab();
            tab.setCustomView(R.layout.tab_title_bottom_star_creation);
            View customView = tab.getCustomView();
            if (null != customView) {
                ((TextView) customView.findViewById(R.id.tv_title_normal)).setText(tabName);
                ((TextView) customView.findViewById(R.id.tv_title_selected)).setText(tabName);
            }
            // Adding the first tab to an empty TabLayout selects it automatically and calls
            // onTabSelected, so the listeners must be attached before this loop for tab 0 to show
            // its selected title.
            binding.tabLayout.addTab(tab);
        }
    }

    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Asking for both types gives, per side, the larger of the two; e.g. a 63 px status bar
        // and an 80 px cutout give a top of 80. Only the top becomes padding, and the insets are
        // returned unchanged so child views still receive them.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        binding.getRoot().setPadding(0, systemBars.top, 0, 0);
        return insets;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeAiImageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWindowInsets();
        setupViewPager();
    }

    private static class HomeAiImageTabAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> tabs;

        public HomeAiImageTabAdapter(@NonNull FragmentManager fm) {
            // Only the visible page reaches the resumed state; neighbouring pages the pager keeps
            // alive stay at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public void setTabs(ArrayList<String> tabCategoryList) {
            // Keeps the caller's list itself, not a copy; notifyDataSetChanged makes the pager ask
            // getCount again.
            this.tabs = tabCategoryList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Until setTabs is called the adapter reports zero pages, so the pager shows nothing.
            return null == tabs ? 0 : tabs.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the creation feed; every other position, not only 1, returns the
            // library page.
            if (position == 0) {
                return HomeDiscoverFragment.newInstance(TabCategory.CREATION, MaterialCategory.CREATION);
            } else {
                return HomeLibraryFragment.newInstance(TabCategory.LIBRARY);
            }
        }

        /**
         * 防止数据更新后，成员还是原来的没有变化
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes each notifyDataSetChanged drop every page and rebuild
            // it through getItem.
            return POSITION_NONE;
        }
    }
}
