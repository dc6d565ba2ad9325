/*
 * Hosts three library pages in a view pager with custom tab titles, and opens on the tab named in
 * the starting intent. Every page gets the same selected id. When a detail screen started from a
 * page returns a successful result with data, this activity passes that intent back to its own
 * caller and closes. A group chosen two screens deep thus reaches the editor in one step.
 */
package com.velritia.collage.ui.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ai.photoart.fx.databinding.ActivityMainLibraryBinding;
import com.ai.photoart.fx.databinding.TabTitleHomeLibraryBinding;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The material library: effects, filters and backgrounds, one page each. A page that returns a
 * choice finishes this screen with it (RESULT_KEY_EDITOR_TOOL / RESULT_KEY_INFO).
 */
public class MainLibraryActivity extends BaseActivity {

    /**
     * The request code under which start launches this screen, so the caller can recognize its
     * result.
     */
    public static final int REQUEST_CODE = 1006;
    private static final String KEY_TAB = "LIB_TAB";
    private static final String KEY_SELECTED_ID = "LIB_SELECTED_ID";
    /**
     * Tab names in page order; start's tab argument is looked up here, and TITLES must keep the
     * same order and length.
     */
    private static final String[] TABS = {"effect", "filter", "border"};
    private static final int[] TITLES = {R.string.effects, R.string.filter, R.string.backgrounds};

    private ActivityMainLibraryBinding binding;

    public static void start(Activity activity, String tab, int selectedId) {
        Intent intent = new Intent(activity, MainLibraryActivity.class);
        intent.putExtra(KEY_TAB, tab);
        intent.putExtra(KEY_SELECTED_ID, selectedId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainLibraryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.tvTitle.setText(R.string.library);

        // -1 when the caller gave no id.
        int selectedId = getIntent().getIntExtra(KEY_SELECTED_ID, -1);
        // With this behavior only the visible page is resumed. getItem builds a page only when the
        // fragment manager has none for that position.
        binding.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is effects, 1 is filters, and any other position is backgrounds.
                BaseLibFragment fragment = position == 0 ? new EffectLibFragment()
                        : position == 1 ? new FilterMaterialFragment() : new BackgroundLibFragment();
                fragment.setSelectedId(selectedId);
                return fragment;
            }

            @Override
            public int getCount() {
                return TABS.length;
            }
        });
        // Linking the tabs to the pager creates one tab per page, and the loop below then gives
        // each tab a custom view.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        for (int i = 0; i < TABS.length; i++) {
            TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
            if (tab != null) {
                // The same title goes into both the normal and the selected text of the custom tab
                // view.
                TabTitleHomeLibraryBinding title = TabTitleHomeLibraryBinding.inflate(getLayoutInflater());
                title.tvTitleNormal.setText(TITLES[i]);
                title.tvTitleSelected.setText(TITLES[i]);
                tab.setCustomView(title.getRoot());
            }
        }
        // A missing or unknown tab name makes indexOf return -1, which max turns into the first
        // tab; for example, "filter" opens page 1.
        binding.viewPager.setCurrentItem(Math.max(0, java.util.Arrays.asList(TABS).indexOf(getIntent().getStringExtra(KEY_TAB))));
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a group downloaded in its detail screen goes back to the editor as the choice
        if (requestCode == GroupInfoDetailActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // A successful result without data is not handled here and leaves the library open.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
