/*
 * Lists photo styles for one TabCategory, with one pager page and one tab for each business type
 * whose category list contains it. onCreate reads the category and the last business type from
 * saved state or the intent, and finishes when no category is found. Each resume reloads the
 * global config, and each config delivery rebuilds the adapter and tabs, then reselects the
 * remembered business type once the tabs are laid out. Two listeners keep the ViewPager and
 * TabLayout in step. Selecting a tab records its prompt as shown, which onNewDotState later uses
 * to hide that tab's dot.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.databinding.ActivityPhotoStyleListBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class PhotoStyleListActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Both keys serve as intent extras in start and as saved-state keys in onSaveInstanceState, so
     * one reader handles both sources.
     */
    public static final String EXTRA_TAB_CATEGORY = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_TAB_CATEGORY");
    public static final String EXTRA_BUSINESS_TYPE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_BUSINESS_TYPE");


    private ActivityPhotoStyleListBinding binding;

    private TabCategory tabCategory;

    /**
     * The business type to reselect after each rebuild. It comes from the arguments, is refreshed
     * in buildTabs and is saved with the instance state; it may be null.
     */
    private String currentBusinessType;

    private GlobalConfigViewModel globalConfigViewModel;

    private StyleTabPagerAdapter pagerAdapter;

    /**
     * LiveData delivers values only once the activity is at least started, so both observers run
     * after initViews has created the adapter and tab listeners.
     */
    private void initViewModel() {
        AppSettings.getInstance().liveData
                .getFlagChangedLiveData()
                .observe(this, this::onNewDotState);

        globalConfigViewModel = new ViewModelProvider(this).get(GlobalConfigViewModel.class);
        globalConfigViewModel.getConfigLiveData().observe(this, this::onConfigChanged);

    }

    private void initViews() {
        binding.changeOriginButton.setOnClickListener(this::onBackClick);
        binding.imageEditorButton.setText(tabCategory.getDisplayName(this));

        pagerAdapter = new StyleTabPagerAdapter(getSupportFragmentManager(), tabCategory);
        binding.imgToImgButton.setAdapter(pagerAdapter);
        binding.imgToImgButton.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Tracks the pager's scroll state so onPageScrolled can tell programmatic moves from
            // drags.
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows the pager offset only while idle, as during an instant
                // setCurrentItem; during a drag or settle it waits for onPageSelected.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    binding.gridPhotoButton.setScrollPosition(position, positionOffset, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // When the page change came from a tab tap, that tab is already selected and
                // TabLayout reports onTabReselected instead of onTabSelected.
                binding.gridPhotoButton.selectTab(binding.gridPhotoButton.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        binding.gridPhotoButton.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                binding.imgToImgButton.setCurrentItem(binding.gridPhotoButton.getSelectedTabPosition());
                // buildTabs sets every tab's tag to its business type; tabs without a String tag
                // are not marked.
                if (tab.getTag() instanceof String) {
                    String businessType = (String) tab.getTag();
                    // Mark tag selected
                    AppSettings.BusinessFlagPrefs.markStartPromptShown(PhotoStyleListActivity.this, businessType);
                }
                View customView = tab.getCustomView();
                if (null != customView) {
                    // INVISIBLE rather than GONE keeps both title views measured, so the tab width
                    // does not change between states.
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
                // A reselected tab gets the same title state as a newly selected one.
                View customView = tab.getCustomView();
                if (null != customView) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The Boolean is ignored; every tab is rechecked. This path only hides dots, while buildTabs
     * decides where a dot first appears.
     */
    private void onNewDotState(Boolean hasNewDot) {
        for (int i = 0; i < binding.gridPhotoButton.getTabCount(); i++) {
            TabLayout.Tab tab = binding.gridPhotoButton.getTabAt(i);
            // Skips tabs that lack a custom view or a String tag, since no dot or business type
            // can be read from them.
            if (null == tab || null == tab.getCustomView() || !(tab.getTag() instanceof String)) {
                continue;
            }
            View customView = tab.getCustomView();
            String businessType = (String) tab.getTag();
            // Check if is new business
            if (StyleBusinessHelper.isNewBusiness(businessType) && !AppSettings.BusinessFlagPrefs.canShowStartPrompt(this, businessType)) {
                // Prompt already seen, hide the dot
                customView.findViewById(R.id.view_dot).setVisibility(View.GONE);
            }
        }
    }

    private void onConfigChanged(GlobalConfig config) {
        buildTabs(config);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Runs from a posted runnable, so it may fire after the activity has started finishing and
     * must recheck before touching views.
     */
    private void restoreSelectedTab(ArrayList<String> businessTypes) {
        if (null == binding || isDestroyed() || isFinishing()) {
            return;
        }
        // Restore pager position
        int index = businessTypes.indexOf(currentBusinessType);
        // A null or vanished business type falls back to the first page; with an empty list this
        // is index 0 on an empty pager.
        if (index == -1) {
            index = 0;
        }
        // No smooth scroll, so the pager jumps and the idle-state onPageScrolled branch moves the
        // indicator too.
        binding.imgToImgButton.setCurrentItem(index, false);
        binding.gridPhotoButton.setScrollPosition(index, 0, true);
    }

    /**
     * Rebuilds everything from scratch on each config delivery, even when the list of business
     * types has not changed.
     */
    private void buildTabs(@NonNull GlobalConfig config) {
        // Cache current selected business type for rebuild
        String currentType = pagerAdapter.getBusinessTypeAt(binding.imgToImgButton.getCurrentItem());
        // The adapter returns an empty string before its first list is set, so the value from the
        // arguments survives the first build.
        if (!TextUtils.isEmpty(currentType)) {
            currentBusinessType = currentType;
        }

        ArrayList<String> businessTypes = new ArrayList<>();
        if (config.getMainConfig() != null) {
            // Tabs follow the order of the main config; a business type listed twice yields two
            // tabs, and restoreSelectedTab picks the first.
            for (PhotoStyleBusiness business : config.getMainConfig()) {
                if (business.getTabCategoryList() != null
                        && business.getTabCategoryList().contains(tabCategory)) {
                    String businessType = business.getBusinessType();
                    businessTypes.add(businessType);
                }
            }
        }
        // With POSITION_NONE, this notify recreates every page instead of reusing fragments bound
        // to the old list.
        pagerAdapter.setBusinessTypes(businessTypes);
        // Build tabs
        binding.gridPhotoButton.removeAllTabs();
        // Each tab carries its business type as its tag, which the selection and dot logic read
        // back.
        for (int i = 0; i < businessTypes.size(); i++) {
            String businessType = businessTypes.get(i);
            TabLayout.Tab tab = binding.gridPhotoButton.newTab();
            tab.setTag(businessType);
            tab.setCustomView(R.layout.tab_title_categories_business);
            View customView = tab.getCustomView();
            if (null != customView) {
                String title = StyleBusinessHelper.getTitleText(this, businessType);
                ((TextView) customView.findViewById(R.id.tv_title_normal)).setText(title);
                ((TextView) customView.findViewById(R.id.tv_title_selected)).setText(title);
                // The dot starts visible only for a new business whose start prompt can still be
                // shown.
                customView.findViewById(R.id.view_dot).setVisibility(StyleBusinessHelper.isNewBusiness(businessType)
                        && AppSettings.BusinessFlagPrefs.canShowStartPrompt(this, businessType) ? View.VISIBLE : View.GONE);
            }
            binding.gridPhotoButton.addTab(tab);
        }
        // Restore the selection once the tabs are laid out
        binding.gridPhotoButton.post(() -> restoreSelectedTab(businessTypes));
    }

    /**
     * Saved state takes priority, so on recreation the intent's values are ignored. Returns false
     * when neither source holds a category.
     */
    private boolean readArguments(@Nullable Bundle savedInstanceState, @Nullable Intent data) {
        // Restore previous state
        if (null != savedInstanceState) {
            tabCategory = (TabCategory) savedInstanceState.getSerializable(EXTRA_TAB_CATEGORY);
            currentBusinessType = savedInstanceState.getString(EXTRA_BUSINESS_TYPE);
        } else if (null != data) {
            tabCategory = (TabCategory) data.getSerializableExtra(EXTRA_TAB_CATEGORY);
            currentBusinessType = data.getStringExtra(EXTRA_BUSINESS_TYPE);
        }

        return tabCategory != null;
    }

    public static void start(@NonNull Context context, @NonNull TabCategory tabCategory, @Nullable String businessType) {
        Intent intent = new Intent(context, PhotoStyleListActivity.class);
        intent.putExtra(EXTRA_TAB_CATEGORY, tabCategory);
        intent.putExtra(EXTRA_BUSINESS_TYPE, businessType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a category there is nothing to list, so the activity finishes before inflating
        // any views.
        if (!readArguments(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityPhotoStyleListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();
        initViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the config, which in turn triggers a full tab rebuild through
        // onConfigChanged.
        globalConfigViewModel.loadConfig();
        AdHelper.showRewardedAd(this, TAG);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The category and last selected business type are what readArguments restores from saved
        // state on recreation.
        outState.putSerializable(EXTRA_TAB_CATEGORY, tabCategory);
        outState.putString(EXTRA_BUSINESS_TYPE, currentBusinessType);
    }

    /**
     * Builds one PhotoStylesItemFragment per business type, all sharing the activity's
     * TabCategory.
     */
    private static class StyleTabPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> businessTypes;

        @NonNull
        private final TabCategory tabCategory;

        public StyleTabPagerAdapter(@NonNull FragmentManager fm, @NonNull TabCategory tabCategory) {
            // Only the visible page reaches RESUMED; the pages kept beside it stay capped at
            // STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.tabCategory = tabCategory;
        }

        /**
         * Returns an empty string rather than null for any index outside the list or before a list
         * is set.
         */
        public String getBusinessTypeAt(int index) {
            if (null == businessTypes
                    || index < 0
                    || index >= businessTypes.size()) {
                return "";
            }

            return businessTypes.get(index);
        }

        public void setBusinessTypes(ArrayList<String> businessTypes) {
            // Keeps the given list itself, so the caller must not change it afterwards.
            this.businessTypes = businessTypes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == businessTypes ? 0 : businessTypes.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so the list is set whenever this
            // runs.
            return PhotoStylesItemFragment.newInstance(businessTypes.get(position), tabCategory);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marking every page as gone makes the pager drop and recreate all fragments on each
            // notifyDataSetChanged, so no page keeps an outdated business type.
            return POSITION_NONE;
        }
    }
}
