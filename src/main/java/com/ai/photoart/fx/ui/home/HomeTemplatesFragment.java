/*
 * Shows one tab category's share of the global configuration as a two-column grid: the recommends
 * whose dynamic tab category matches and the businesses whose tab list contains it. The category
 * arrives as a serializable argument and is read in onViewCreated. setupViews then builds the
 * adapter, the grid and a scroll listener, and GlobalConfigViewModel's live data drives
 * refreshList, which skips a config equal to the one already shown. Style and recommend clicks go
 * to StyleClickHandler with the child fragment manager, and business clicks open
 * PhotoStyleListActivity. A back-to-top button appears once the summed scroll passes half the
 * screen height.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentHomeTemplatesBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.home.adapter.HomeGridAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeStylesAdapter;
import com.ai.photoart.fx.ui.photo.PhotoStyleListActivity;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One page of the library tab (HomeLibraryFragment): the businesses and recommends of one tab
 * category in a grid. A style or recommend opens through StyleClickHandler, a business opens its
 * style list.
 */
public class HomeTemplatesFragment extends BaseFragment {

    /**
     * Written by newInstance and read back in onViewCreated.
     */
    private static final String KEY_TAB_CATEGORY = "KEY_TAB_CATEGORY";

    private FragmentHomeTemplatesBinding binding;
    private TabCategory tabCategory;
    private HomeGridAdapter adapter;
    /**
     * Sum of every vertical scroll delta since the view was built or since the last back-to-top.
     * It is not recalculated when the list content changes.
     */
    private int totalScrollY;
    @Nullable
    private GlobalConfig globalConfig;

    public static HomeTemplatesFragment newInstance(@NonNull TabCategory tabCategory) {
        HomeTemplatesFragment fragment = new HomeTemplatesFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TAB_CATEGORY, tabCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeTemplatesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the config observer is attached, because observe can deliver an existing
        // value immediately and refreshList filters by tabCategory.
        tabCategory = (TabCategory) requireArguments().getSerializable(KEY_TAB_CATEGORY);
        setupViews();
        new ViewModelProvider(this).get(GlobalConfigViewModel.class).getConfigLiveData().observe(getViewLifecycleOwner(), this::refreshList);
    }

    private void setupViews() {
        binding.btnGotoTop.setOnClickListener(this::onBackToTopClicked);

        adapter = new HomeGridAdapter(R.color.color_black_900, HomeStylesAdapter.SIZE_MEDIUM, new HomeGridAdapter.GridListener() {
            @Override
            public void onStyleClick(String businessType, DisplayableStyle item) {
                // Drops clicks that arrive while the fragment is detached or being removed.
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), item, tabCategory);
            }

            @Override
            public void onItemSelected(PhotoStyleRecommend item) {
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), item, tabCategory);
            }

            @Override
            public void onBusinessClick(PhotoStyleBusiness item) {
                // Opens the business's full style list, scoped to this tab category.
                PhotoStyleListActivity.start(getContext(), tabCategory, item.getBusinessType());
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter decides, for each position, how many of the 2 columns the item
                // takes, so full-width and single-column items can mix.
                return adapter.getSpanSizeAt(2, position);
            }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy is negative when scrolling up, so the sum falls back. On a 2000px-high screen
                // the button shows once the sum passes 1000 and hides again at 1000 or less.
                totalScrollY += dy;
                binding.btnGotoTop.setVisibility(totalScrollY <= DisplayUtils.getScreenHeight(getContext()) / 2
                        ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void refreshList(@Nullable GlobalConfig config) {
        // A null delivery always passes this check. An equal non-null config, compared with
        // GlobalConfig.equals, returns early and leaves the adapter untouched.
        if (config != null && Objects.equals(globalConfig, config)) {
            return;
        }
        // A null delivery is replaced by the repository's current config, and that config is
        // stored for the next comparison.
        globalConfig = config != null ? config : StyleRepository.getInstance().getGlobalConfig();

        ArrayList<PhotoStyleRecommend> recommends = new ArrayList<>();
        if (globalConfig.getDynamicRecommend() != null) {
            for (PhotoStyleRecommend recommend : globalConfig.getDynamicRecommend()) {
                // Recommends keep their config order and are matched by identity against the enum
                // value.
                if (recommend.getDynamicTabCategory() == tabCategory) {
                    recommends.add(recommend);
                }
            }
        }
        adapter.setStyleRecommends(recommends);

        ArrayList<PhotoStyleBusiness> businesses = new ArrayList<>();
        if (globalConfig.getMainConfig() != null) {
            for (PhotoStyleBusiness business : globalConfig.getMainConfig()) {
                // A business with no tab list never appears. A business that lists several
                // categories appears on each of those pages.
                if (business.getTabCategoryList() != null && business.getTabCategoryList().contains(tabCategory)) {
                    businesses.add(business);
                }
            }
        }
        adapter.setConfigItems(businesses);
    }

    private void onBackToTopClicked(View view) {
        // The jump does not report the distance it skipped through onScrolled, so the counter is
        // reset and the button hidden here.
        binding.recyclerView.scrollToPosition(0);
        totalScrollY = 0;
        binding.btnGotoTop.setVisibility(View.GONE);
    }
}
