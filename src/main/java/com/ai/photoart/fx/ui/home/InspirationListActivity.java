/*
 * Shows a scrollable list of styles and recommendations, filtered to the single TabCategory passed
 * in at launch. onCreate first restores the category from saved state or the intent and finishes
 * if there is none. It then sets up insets, the adapter and the config observer, in that order.
 * Each onResume asks GlobalConfigViewModel to reload and requests a rewarded ad. Every config it
 * delivers is filtered by the category into the adapter. Style taps go to StyleClickHandler, and
 * recommendation taps open RecommendPreviewActivity with a list built from the adapter's snapshot.
 */
package com.ai.photoart.fx.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityInspirationListBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.home.adapter.BaseRecommendAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeStylesAdapter;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;

import analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;
import com.ai.photoart.fx.settings.AppSettings;

public class InspirationListActivity extends BaseActivity {

    /**
     * Page name passed to AdHelper with each rewarded-ad request in onResume.
     */
    private static final String PAGE_NAME = StringDecoder.decode("", "");

    /**
     * One key is used for both the launch extra and the saved-state entry, so restoreTabCategory
     * can read either source the same way.
     */
    public static final String EXTRA_TAB_CATEGORY =
            AppSettings.key(StringDecoder.decode("", ""), "EXTRA_TAB_CATEGORY");

    private ActivityInspirationListBinding binding;
    private GlobalConfigViewModel viewModel;

    /**
     * Filter for every config update. After onCreate it is never null, because onCreate finishes
     * the activity when it cannot be restored.
     */
    private TabCategory tabCategory;

    /**
     * Created in setupViews before bindViewModel registers the observer, so applyConfig never sees
     * it null.
     */
    private HomeStylesAdapter stylesAdapter;

    private void initWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applyWindowInsets);
    }

    /**
     * Runs last in onCreate so that any config the LiveData delivers finds the adapter already
     * built.
     */
    private void bindViewModel() {
        viewModel = new ViewModelProvider(this)
                .get(GlobalConfigViewModel.class);
        viewModel.getConfigLiveData().observe(this, this::onConfigChanged);
    }

    private void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClicked);

        stylesAdapter = new HomeStylesAdapter(
                R.color.color_black_900,
                3,
                2,
                new HomeStylesAdapter.OnStyleClickListener() {
                    @Override
                    public void onStyleAction(DisplayableStyle item) {
                        // Both callbacks capture tabCategory, so a style click carries the same
                        // category the list was filtered by.
                        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ActionType.STYLE_CLICK);
                        StyleClickHandler.handleStyleClick(InspirationListActivity.this,
                                getSupportFragmentManager(), item, tabCategory);
                    }

                    @Override
                    public void onItemSelected(PhotoStyleRecommend recommend) {
                        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ActionType.RECOMMEND_CLICK);
                        // Builds the list the preview pages through from the tapped item and the
                        // adapter's current recommendations.
                        ArrayList<PhotoStyleRecommend> recommendsSnapshot =
                                BaseRecommendAdapter.buildRecommendList(recommend, stylesAdapter.getRecommendsSnapshot());
                        // indexOf returns -1 if the tapped item is not in the built list, and
                        // Math.max turns that into page 0.
                        int position = recommendsSnapshot.indexOf(recommend);
                        RecommendPreviewActivity.start(InspirationListActivity.this,
                                recommendsSnapshot,
                                Math.max(0, position));
                    }
                }
        );
        // The RecyclerView here is binding.customButton, and binding.boostButton acts as its
        // scroll-to-top button.
        stylesAdapter.configureRecyclerView(binding.customButton, 1, 2, true, true);
        binding.boostButton.setOnClickListener(this::onScrollTopClicked);
        binding.customButton.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button appears only past half the screen width of vertical scroll. On a 1080
                // px wide screen that is beyond 540 px, and it hides again when the user scrolls
                // back under that.
                binding.boostButton.setVisibility(
                        recyclerView.computeVerticalScrollOffset() > (DisplayUtils.getScreenWidth(InspirationListActivity.this) / 2)
                                ? View.VISIBLE
                                : View.GONE
                );
            }
        });
    }

    /**
     * Pads the root by the system bars and display cutout. The insets are returned unconsumed so
     * child views can still read them.
     */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout());
        binding.getRoot().setPadding(
                systemInsets.left,
                systemInsets.top,
                systemInsets.right,
                systemInsets.bottom
        );
        return insets;
    }

    private void onConfigChanged(GlobalConfig config) {
        applyConfig(config);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onScrollTopClicked(View view) {
        binding.customButton.scrollToPosition(0);
        // Hidden at once instead of waiting for the next onScrolled check.
        binding.boostButton.setVisibility(View.GONE);
    }

    /**
     * Both adapter lists are rebuilt from scratch on each config. A null recommend list or main
     * config gives an empty list, which clears stale items instead of keeping them.
     */
    private void applyConfig(@NonNull GlobalConfig mGlobalConfig) {
        ArrayList<PhotoStyleRecommend> photoStyleRecommends = new ArrayList<>();
        if (mGlobalConfig.getDynamicRecommend() != null) {
            for (PhotoStyleRecommend photoStyleRecommend : mGlobalConfig.getDynamicRecommend()) {
                // Compared with ==, so only the identical category object matches. An item with a
                // null category never matches, since tabCategory is non-null here.
                if (photoStyleRecommend.getDynamicTabCategory() == tabCategory) {
                    photoStyleRecommends.add(photoStyleRecommend);
                }
            }
        }
        stylesAdapter.setStyleRecommends(photoStyleRecommends);

        ArrayList<DisplayableStyle> photoStyleAlls = new ArrayList<>();
        if (mGlobalConfig.getMainConfig() != null) {
            for (PhotoStyleBusiness photoStyleBusiness : mGlobalConfig.getMainConfig()) {
                // Businesses with a null category list are skipped. The styles of every matching
                // business are appended in main-config order, one StyleRepository lookup per
                // business type.
                if (photoStyleBusiness.getTabCategoryList() != null && photoStyleBusiness.getTabCategoryList().contains(tabCategory)) {
                    List<DisplayableStyle> displayStyles = StyleRepository.getInstance()
                            .getStyles(photoStyleBusiness.getBusinessType());
                    photoStyleAlls.addAll(displayStyles);
                }
            }
        }
        stylesAdapter.setConfigItems(photoStyleAlls);
    }

    /**
     * Saved state wins over the intent, so after recreation the value written by
     * onSaveInstanceState is used. The method returns false when the chosen source has no entry
     * under EXTRA_TAB_CATEGORY.
     */
    private boolean restoreTabCategory(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            tabCategory = (TabCategory) savedInstanceState.getSerializable(EXTRA_TAB_CATEGORY);
        } else if (intent != null) {
            tabCategory = (TabCategory) intent.getSerializableExtra(EXTRA_TAB_CATEGORY);
        }
        return tabCategory != null;
    }

    // ==================== 跳转方法 ====================

    public static void start(@NonNull Context context, @NonNull TabCategory tabCategory) {
        Intent intent = new Intent(context, InspirationListActivity.class);
        // This is the one extra onCreate requires; without it the activity finishes immediately.
        intent.putExtra(EXTRA_TAB_CATEGORY, tabCategory);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android, calling finish inside onCreate skips onStart and onResume. That means
        // onResume never touches the viewModel, which is left unset on this path.
        if (!restoreTabCategory(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityInspirationListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initWindowInsets();
        setupViews();
        bindViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume; results reach the adapter through the observer and applyConfig.
        viewModel.loadConfig();
        AdHelper.showRewardedAd(this, PAGE_NAME);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreTabCategory, which prefers saved state over the intent.
        outState.putSerializable(EXTRA_TAB_CATEGORY, tabCategory);
    }
}
