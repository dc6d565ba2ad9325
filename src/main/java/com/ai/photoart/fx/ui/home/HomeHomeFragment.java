/*
 * Builds a home tab from a global config: a rotating banner, a collapsible navbar grid and a
 * two-column grid of recommends and business entries, each filtered to this fragment's tab
 * category. onCreateView inflates the binding, wires insets and adapters, then subscribes to the
 * config LiveData and a settings flag LiveData. onResume asks the view model to load config, and
 * each emitted config goes through applyConfig, which rebuilds all three sections. Clicks set an
 * analytics action and then go to StyleClickHandler, except video-type recommends with a preview
 * video, which open a swipeable preview list. Banner playback follows the lifecycle: paused in
 * onPause, resumed in onResume, released in onDestroy.
 */
package com.ai.photoart.fx.ui.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentHomeHomeBinding;
import com.ai.photoart.fx.databinding.ItemRecommendBannerHomeBinding;
import com.ai.photoart.fx.databinding.ViewBtnSeeAllBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.home.adapter.BaseRecommendAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeGridAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeNavbarAdapter;
import com.ai.photoart.fx.ui.photo.PhotoStyleListActivity;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import analytics.AnalyticsManager;
import app.business.BusinessTypes;

import java.util.ArrayList;

public class HomeHomeFragment extends BaseHomeFragment {

    private static final String tag = StringDecoder.decode("", "");

    private FragmentHomeHomeBinding binding;
    private HomeNavbarAdapter navbarAdapter;
    private HomeGridAdapter gridAdapter;

    private GlobalConfigViewModel configViewModel;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // The root is not attached here because the fragment manager attaches the returned view
        // itself.
        binding = FragmentHomeHomeBinding.inflate(inflater, container, false);

        setupWindowInsets();
        // Adapters are created before any observer is registered, because applyConfig and
        // refreshNewBadges dereference navbarAdapter and gridAdapter.
        setupRecyclerViews();
        observeData();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Guards the case where the view was never created, so binding is still null.
        if (null != binding) {
            binding.recycleBanner.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (null != binding) {
            binding.recycleBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Config is reloaded on every resume; configViewModel is assigned in observeData from
        // onCreateView, which runs before the first resume.
        super.onResume();
        // Load config
        configViewModel.loadConfig();
        if (null != binding) {
            binding.recycleBanner.resume();
        }
    }

    private void setupWindowInsets() {
        // Only the top inset is used, as padding on the root container.
        binding.rootContainer.setOnApplyWindowInsetsListener((v, insets) -> applyWindowInsets(v, insets));
    }

    private void observeData() {
        // Any flag change rescans the grid for badge updates; the view lifecycle owner detaches
        // the observer when the view is destroyed.
        AppSettings.getInstance().liveData.getFlagChangedLiveData().observe(getViewLifecycleOwner(), this::refreshNewBadges);

        // Scoped to this fragment, so the view model is not shared with sibling tabs.
        configViewModel = new ViewModelProvider(this).get(GlobalConfigViewModel.class);
        configViewModel.getConfigLiveData().observe(getViewLifecycleOwner(), this::onConfigChanged);
    }

    private void setupRecyclerViews() {
        binding.btnGotoTop.setOnClickListener(this::onBackToTopClick);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The go-to-top button appears once the list has scrolled past half the screen
                // height; on a 2000 px screen, an offset of 1001 shows it and 1000 hides it.
                if (recyclerView.computeVerticalScrollOffset() > DisplayUtils.getScreenHeight(getContext()) / 2) {
                    binding.btnGotoTop.setVisibility(View.VISIBLE);
                } else {
                    binding.btnGotoTop.setVisibility(View.GONE);
                }
            }
        });
        // Topbar
        navbarAdapter = new HomeNavbarAdapter(new HomeNavbarAdapter.NavbarListener() {
            @Override
            public void onCollapseChanged(boolean isCollapse) {
                animateNavbar(isCollapse);
            }

            @Override
            public void onItemClick(PhotoStyleRecommend item) {
                // Skips the click once the fragment is leaving, since handleStyleClick needs a
                // context and the child fragment manager.
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }

                // Analytics
                AnalyticsManager.getInstance().setAction(AnalyticsManager.ActionType.NAVBAR);

                StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), item, getTabCategory());
            }
        });
        binding.navbarRecyclerView.setAdapter(navbarAdapter);

        // Grid
        gridAdapter = new HomeGridAdapter(R.color.color_black_900, 2, new HomeGridAdapter.GridListener() {
            @Override
            public void onFooterTap() {
                // Opens the full style list with an empty business type, unlike onBusinessClick,
                // which passes the tapped type.
                PhotoStyleListActivity.start(getContext(), HomeHomeFragment.this.getTabCategory(), "");
            }

            @Override
            public void onItemSelected(PhotoStyleRecommend item) {
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                // Analytics
                AnalyticsManager.getInstance().setAction(AnalyticsManager.ActionType.RECOMMEND);

                // The four video-generation types open the preview screen when they have a preview
                // video; every other type goes straight to the generic handler below.
                switch (BusinessTypes.fromBusinessType(item.getBusinessType())) {
                    case MULTI_REFERENCE:
                    case IMAGE_TO_VIDEO:
                    case TEXT_TO_VIDEO:
                    case FIRST_LAST_FRAME:
                        if (!TextUtils.isEmpty(item.getPreviewVideo())) {
                            // The preview list is built from the tapped item and a snapshot of the
                            // grid's recommends; indexOf returns -1 if the item is absent, and
                            // Math.max turns that into page 0.
                            ArrayList<PhotoStyleRecommend> categories = BaseRecommendAdapter.buildRecommendList(item, gridAdapter.getRecommendsSnapshot());
                            int index = Math.max(0, categories.indexOf(item));
                            RecommendPreviewActivity.start(requireContext(), categories, index);
                            return;
                        }
                        // Without a preview video, a video type falls through to the generic click
                        // handling.
                        break;
                }

                StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), item, getTabCategory());
            }

            @Override
            public void onStyleClick(String businessType, DisplayableStyle item) {
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                // Analytics
                AnalyticsManager.getInstance().setAction(AnalyticsManager.ActionType.GRID_STYLE);

                StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), item, getTabCategory());
            }

            @Override
            public void onBusinessClick(PhotoStyleBusiness item) {
                // Logs the tapped business type together with this tab's category key before
                // opening the filtered list.
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), item.getBusinessType())
                        , new Pair<>(StringDecoder.decode("", ""), getTabCategory().getKey()));
                PhotoStyleListActivity.start(getContext(), HomeHomeFragment.this.getTabCategory(), item.getBusinessType());
            }
        });
        // Inflated against the RecyclerView, without attaching, so the footer gets layout params
        // suited to the grid.
        gridAdapter.setFootHolder(new DataBoundViewHolder<>(
                ViewBtnSeeAllBinding.inflate(getLayoutInflater(), binding.recyclerView, false)
        ));
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (gridAdapter != null) {
                    // Each position spans getSpanSizeAt(2, i) of the two columns: 1 puts items
                    // side by side, 2 makes a full-width row. The fallback of 2 makes rows full
                    // width if the adapter is not yet set.
                    return gridAdapter.getSpanSizeAt(2, i);
                }

                return 2;
            }
        });
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(manager);
        binding.recyclerView.setAdapter(gridAdapter);
    }

    private WindowInsets applyWindowInsets(View v, WindowInsets insets) {
        // The system window top inset, usually the status bar, becomes top padding. The insets are
        // returned unconsumed so child views still receive them.
        int top = insets.getSystemWindowInsetTop();
        binding.rootContainer.setPadding(0, top, 0, 0);
        return insets;
    }

    /**
     * The Boolean value is not read; every flag change rebinds each new business whose start
     * prompt can no longer be shown, so its badge state is refreshed.
     */
    private void refreshNewBadges(Boolean updateRequired) {
        for (int i = 0; i < gridAdapter.getItemCount(); i++) {
            PhotoStyleBusiness business = gridAdapter.getConfigAt(i);
            if (business == null || !business.isNew()) {
                continue;
            }

            if (!AppSettings.BusinessFlagPrefs.canShowStartPrompt(getContext(), business.getBusinessType())) {
                // A null payload makes the adapter rebind the whole item, not a partial update.
                gridAdapter.notifyItemChanged(i, null);
            }

        }
    }

    private void onConfigChanged(GlobalConfig config) {
        applyConfig(config);
    }

    private void onBannerClicked(ArrayList<PhotoStyleRecommend> list, int position) {
        if (getContext() == null || isDetached() || isRemoving()) {
            return;
        }

        // Analytics
        AnalyticsManager.getInstance().setAction(AnalyticsManager.ActionType.BANNER);

        // position indexes the same list the banner was given in setupBanner, so it maps straight
        // to the tapped recommend.
        StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), list.get(position), getTabCategory());
    }

    private void onBackToTopClick(View view) {
        // The app bar expands without animation before the jump, so the header is fully visible at
        // position 0; the button is hidden at once rather than waiting for the next scroll
        // callback.
        binding.appBarLayout.setExpanded(true, false);
        binding.recyclerView.scrollToPosition(0);
        binding.btnGotoTop.setVisibility(View.GONE);
    }

    private void updateNavbarHeight(ValueAnimator animator) {
        // ofInt animators produce Integer values, so the cast holds; the null check covers frames
        // that arrive after the view is gone.
        int height = (Integer) animator.getAnimatedValue();
        if (null != binding) {
            ViewGroup.LayoutParams params = binding.navbarRecyclerView.getLayoutParams();
            params.height = height;
            binding.navbarRecyclerView.setLayoutParams(params);
        }
    }

    private View createBannerView(ArrayList<PhotoStyleRecommend> uiAdViews, Context context, int position) {
        PhotoStyleRecommend item = uiAdViews.get(position);

        ItemRecommendBannerHomeBinding bannerBinding = ItemRecommendBannerHomeBinding.inflate(getLayoutInflater());
        // The preview video URL is stored under the banner's own tag id so the banner can find
        // which page has a video to play.
        bannerBinding.getRoot().setTag(binding.recycleBanner.getVideoUrlTagId(), item.getPreviewVideo());
        // Load pic
        Glide.with(context)
                .load(item.getPromoteRes())
                .into(bannerBinding.ivPic);
        // Intro
        bannerBinding.tvTitle.setText(item.getTitleText());
        bannerBinding.tvIntro.setText(item.getIntroText());
        bannerBinding.tvButton.setText(item.getButtonText());
        // Type
        if (item.isNew()) {
            bannerBinding.tagNew.setVisibility(View.VISIBLE);
            bannerBinding.tagAi.setVisibility(View.GONE);
        } else if (item.isAi()) {
            bannerBinding.tagNew.setVisibility(View.GONE);
            bannerBinding.tagAi.setVisibility(View.VISIBLE);
        } else {
            bannerBinding.tagNew.setVisibility(View.GONE);
            bannerBinding.tagAi.setVisibility(View.GONE);
        }

        return bannerBinding.getRoot();
    }

    /**
     * Each section keeps only items whose tab category matches this fragment. A null source list
     * leaves that section empty, and the banner is set up again on every config emission.
     */
    private void applyConfig(@NonNull GlobalConfig mGlobalConfig) {
        // Banner
        ArrayList<PhotoStyleRecommend> bannerList = new ArrayList<>();
        if (mGlobalConfig.getHomeBanner() != null) {
            for (PhotoStyleRecommend item : mGlobalConfig.getHomeBanner()) {
                if (item.getDynamicTabCategory() == getTabCategory()) {
                    bannerList.add(item);
                }
            }
        }
        setupBanner(bannerList);

        // Navbar
        ArrayList<PhotoStyleRecommend> navbarList = new ArrayList<>();
        if (mGlobalConfig.getHomeNavbar() != null) {
            for (PhotoStyleRecommend item : mGlobalConfig.getHomeNavbar()) {
                if (item.getDynamicTabCategory() == getTabCategory()) {
                    navbarList.add(item);
                }
            }
        }
        navbarAdapter.setItems(navbarList);
        // An empty navbar is hidden. Otherwise its height is reset to the collapsed 110 dp,
        // overriding any height left by an earlier expand animation.
        if (navbarList.isEmpty()) {
            binding.navbarRecyclerView.setVisibility(View.GONE);
        } else {
            binding.navbarRecyclerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = binding.navbarRecyclerView.getLayoutParams();
            params.height = DisplayUtils.dp2px(getContext(), 110f);
            binding.navbarRecyclerView.setLayoutParams(params);
        }

        // Grid Recommend
        ArrayList<PhotoStyleRecommend> recommendList = new ArrayList<>();
        if (mGlobalConfig.getDynamicRecommend() != null) {
            for (PhotoStyleRecommend item : mGlobalConfig.getDynamicRecommend()) {
                if (item.getDynamicTabCategory() == getTabCategory()) {
                    recommendList.add(item);
                }
            }
        }
        gridAdapter.setStyleRecommends(recommendList);

        // Grid Business
        ArrayList<PhotoStyleBusiness> businessList = new ArrayList<>();
        if (mGlobalConfig.getMainConfig() != null) {
            for (PhotoStyleBusiness business : mGlobalConfig.getMainConfig()) {
                // Businesses with no category list are skipped, not treated as belonging to every
                // tab.
                if (business.getTabCategoryList() == null) {
                    continue;
                }

                if (business.getTabCategoryList().contains(getTabCategory())) {
                    businessList.add(business);
                }

            }
        }
        gridAdapter.setConfigItems(businessList);
    }

    /**
     * Animates between the collapsed 110 dp and a height fitting every row of 5 items at 90 dp
     * each plus 20 dp. For example, 7 items give rows = 2 and a maximum of 200 dp, so collapsing
     * runs 200 to 110 dp over 300 ms. With 5 or fewer items, both ends are 110 dp.
     */
    private void animateNavbar(boolean isCollapse) {
        if (navbarAdapter == null || navbarAdapter.getItemCount() <= 0) {
            return;
        }

        final int defHeight = DisplayUtils.dp2px(getContext(), 110f);
        int childHeight = 90;

        // The float cast is needed; integer division would turn 7 / 5 into 1 before ceil runs,
        // losing the second row.
        int rows = (int) Math.ceil((float) navbarAdapter.getItemCount() / 5);
        int maxHeight = DisplayUtils.dp2px(getContext(), childHeight * rows + 20);
        ValueAnimator animator;
        if (isCollapse) {
            animator = ValueAnimator.ofInt(maxHeight, defHeight);
        } else {
            animator = ValueAnimator.ofInt(defHeight, maxHeight);
        }

        animator.addUpdateListener(this::updateNavbarHeight);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void setupBanner(ArrayList<PhotoStyleRecommend> photoStyleRecommends) {
        binding.recycleBanner.setImageViewId(R.id.iv_pic);
        // The creator and click listener capture this call's list, so each config emission
        // replaces both together with the data.
        binding.recycleBanner.setViewCreator((context, position) -> createBannerView(photoStyleRecommends, context, position));
        binding.recycleBanner
                .setOnItemClickListener(position -> onBannerClicked(photoStyleRecommends, position))
                .setOffscreenPageLimit(1)
                .setData(photoStyleRecommends)
                .setAutoPlay(true)
                .setInterval(4800)
                .start();
    }

}
