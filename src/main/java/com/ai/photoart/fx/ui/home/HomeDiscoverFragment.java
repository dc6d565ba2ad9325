/*
 * Shows the discover tab for one tab category. It has a prompt bar that opens a chat-to-generate
 * screen, a collapsible grid header of navbar styles, and a list of recommend and business styles,
 * all filtered from the global config. Tab category and material category arrive through
 * newInstance or the saved-instance bundle; without both, no view is created. Generation is a
 * chain: the button asks the credits view model for a cost, the credits callback runs a limit
 * check on the host activity, and that check's callback starts generation, whose result or error
 * LiveData opens a progress or retry dialog. The chat model is the shared draft that every step
 * reads.
 */
package com.ai.photoart.fx.ui.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentHomeDiscoverBinding;
import com.ai.photoart.fx.databinding.HeaderDiscoverBinding;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.StyleType;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.model.ChatToGenerateModel;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.TaskProcessDialogFragment;
import com.ai.photoart.fx.ui.home.adapter.BaseRecommendAdapter;
import com.ai.photoart.fx.ui.home.adapter.DiscoverHeaderAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeDiscoverAdapter;
import com.ai.photoart.fx.ui.home.adapter.HomeGridAdapter;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.ai.photoart.fx.ui.photo.PhotoStyleListActivity;
import com.ai.photoart.fx.ui.photo.RecommendInfoZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.GlobalConfigViewModel;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.text2video.ChatToGenerateActivity;
import com.ai.photoart.fx.ui.text2video.viewmodel.ChatToGenerateViewModel;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsManager;
import app.business.BusinessTypes;
import app.business.ModelDescriptor;

public class HomeDiscoverFragment extends BaseFragment {

    /**
     * Source label handed to BillingUtm when the limit check runs in requestGenerationWithCredits.
     */
    private static final String BILLING_SOURCE = StringDecoder.decode("", "");
    /**
     * Bundle keys for saved state; STATE_CATEGORY_ID and STATE_CHAT_MODEL are also the extras read
     * back from the chat screen's result intent in onChatResult.
     */
    public static final String STATE_TAB_CATEGORY = AppSettings.key(StringDecoder.decode("", ""), "STATE_TAB_CATEGORY");
    public static final String STATE_CATEGORY_ID = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_CATEGORY_ID");
    public static final String STATE_CHAT_MODEL = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_MODEL");
    public static final String STATE_EXPANDED = AppSettings.key(StringDecoder.decode("", ""), "STATE_EXPANDED");
    /**
     * Column count of the header grid, also the divisor for item width, row counts and the
     * collapse-button threshold.
     */
    private static final int SPAN_COUNT = 4;
    private static final int VERTICAL_ORIENTATION = RecyclerView.VERTICAL;

    /**
     * Assigned in onCreateView; headerBinding is inflated in setupViews and then used by the
     * expand animation and by applyGlobalConfig.
     */
    private FragmentHomeDiscoverBinding binding;
    private HeaderDiscoverBinding headerBinding;
    private DiscoverHeaderAdapter headerAdapter;
    private HomeDiscoverAdapter discoverAdapter;

    /**
     * Draft prompt, image paths, output config and utm tag; restoreState makes sure it is non-null
     * before any view code reads it.
     */
    private ChatToGenerateModel chatModel;
    private TabCategory tabCategory;
    /**
     * Chooses the hint text and billing scene, filters incoming recommends and is passed to the
     * chat screen intent.
     */
    private MaterialCategory categoryType;
    /**
     * Defaults to true and survives recreation; its value goes straight to
     * headerAdapter.setCollapsed and picks the arrow rotation and label text.
     */
    private boolean expanded = true;

    private TaskCreditsViewModel creditsViewModel;
    private ChatToGenerateViewModel chatViewModel;
    private GlobalConfigViewModel globalConfigViewModel;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created; every result goes to onChatResult.
     */
    private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onChatResult
    );

    private void initExtras() {
    }

    private void initViewModels() {
        // All observers are tied to the view lifecycle, so they stop with the view and are
        // registered again each time onViewCreated runs.
        chatViewModel = new ViewModelProvider(this).get(ChatToGenerateViewModel.class);
        chatViewModel.getResult().observe(getViewLifecycleOwner(), this::showTaskProcess);
        chatViewModel.getError().observe(getViewLifecycleOwner(), this::showUploadError);

        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(getViewLifecycleOwner(), this::onCreditsLoaded);

        // Scoped to the activity so a recommend posted elsewhere in that activity reaches this
        // fragment; each instance then filters by its own category.
        HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        homeViewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), recommend -> onRecommendReceived(homeViewModel, recommend));

        globalConfigViewModel = new ViewModelProvider(this).get(GlobalConfigViewModel.class);
        globalConfigViewModel.getConfigLiveData().observe(getViewLifecycleOwner(), this::onGlobalConfigLoaded);
    }

    private void resetChatModel() {
        // Called after a task starts so the next prompt begins from an empty draft.
        this.chatModel = new ChatToGenerateModel();
        this.refreshPromptUi();
    }

    @NonNull
    private ModelDescriptor getBillingScene() {
        // Example: CHAT_VIDEO with one image path gives VIDEO_WITH_IMAGE, with none VIDEO_EMPTY;
        // categories other than the two chat ones give DEFAULT. The same scene feeds the credits
        // query, analytics, BillingUtm and the generate call.
        boolean hasImage = !chatModel.getImagePaths().isEmpty();
        switch (categoryType) {
            case CHAT_VIDEO:
                return hasImage ? BusinessTypes.VIDEO_WITH_IMAGE : BusinessTypes.VIDEO_EMPTY;
            case CHAT_IMAGE:
                return hasImage ? BusinessTypes.IMAGE_WITH_IMAGE : BusinessTypes.IMAGE_EMPTY;
            default:
                return BusinessTypes.DEFAULT;
        }
    }

    private void setupViews() {
        // CHAT_IMAGE gets the image hint; every other category gets the video hint.
        this.binding.tvInputPlaceHold.setHint(categoryType == MaterialCategory.CHAT_IMAGE ? R.string.chat_to_generate_image : R.string.chat_to_generate_video);
        this.binding.lyInput.setOnClickListener(this::onGenerateClicked);
        // The prompt text forwards its tap to the input bar, so both open the chat screen.
        this.binding.tvInputPlaceHold.setOnClickListener(this::onPromptBarClicked);
        this.binding.btnGenerate.setOnClickListener(this::onGenerateButtonClicked);
        // Each handler except onBusinessClick returns early when the fragment has no context or is
        // detached or being removed.
        HomeGridAdapter.GridListener gridListener = new HomeGridAdapter.GridListener() {
            @Override
            public void onStyleClick(String businessType, DisplayableStyle preset) {
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                // 打点-热门模板列表模版点击
                AnalyticsManager.getInstance().logAction(AnalyticsManager.ActionType.GRID_STYLE_CLICK);
                StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), preset, tabCategory);
            }

            @Override
            public void onItemSelected(PhotoStyleRecommend photoStyle) {
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                // 打点-热门模板列表模版点击
                AnalyticsManager.getInstance().logAction(AnalyticsManager.ActionType.RECOMMEND_CLICK);
                StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), photoStyle, tabCategory);
            }

            @Override
            public void onBusinessClick(PhotoStyleBusiness style) {
                // Logs the business type and tab value, then opens the style list for that
                // business type; this handler has no early-return guard.
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                        new Pair<>(StringDecoder.decode("", ""), style.getBusinessType())
                        , new Pair<>(StringDecoder.decode("", ""),tabCategory.getValue()));
                PhotoStyleListActivity.start(getContext(), tabCategory, style.getBusinessType());
            }

            @Override
            public void onItemInfo(PhotoStyleRecommend item, View view, String overlayReason) {
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                RecommendInfoZoomActivity.start(getActivity(), view, item, overlayReason);
            }
        };
        discoverAdapter = new HomeDiscoverAdapter(R.color.color_black_800, 2, gridListener);
        // Example: a 1080 px screen, a 48 px side margin and 4 dp = 12 px spacing give (1032 - 12
        // * 2 * 4) / 4 = 234 px per header item.
        int availableWidth = DisplayUtils.getScreenWidth(getContext()) - getResources().getDimensionPixelSize(R.dimen.margin_side16dp);
        int lineSpacing = DisplayUtils.dpToPx(getContext(), 4f);
        int itemWidth = (int) ((availableWidth - lineSpacing * 2 * SPAN_COUNT) / (float) SPAN_COUNT);
        // header 区域
        DiscoverHeaderAdapter.OnHeaderClickListener headerClickListener = new DiscoverHeaderAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderItemClick(PhotoStyleRecommend photoStyle) {
                if (getContext() == null || isDetached() || isRemoving()) {
                    return;
                }
                // 打点-热门模板背景点击
                AnalyticsManager.getInstance().logAction(AnalyticsManager.ActionType.HEADER_STYLE_CLICK);
                StyleClickHandler.handleStyleClick(getContext(), getChildFragmentManager(), photoStyle, tabCategory);
            }
        };
        // The header adapter is sized with the same item width that the expand animation uses to
        // compute row heights.
        headerAdapter = new DiscoverHeaderAdapter(SPAN_COUNT, itemWidth, 1.0f, R.color.color_black_800, headerClickListener);
        // Inflated against the main RecyclerView for layout params but not attached; the front
        // adapter shows it as its head holder.
        headerBinding = HeaderDiscoverBinding.inflate(getLayoutInflater(), binding.recyclerView, false);
        headerBinding.ivCollapse.setRotation(expanded ? 180f : 0);
        headerBinding.tvCollapse.setText(expanded ? R.string.more : R.string.collapse);
        headerAdapter.setCollapsed(expanded);
        headerBinding.btnCollapse.setOnClickListener(v -> onExpandToggled(itemWidth, lineSpacing, v));
        // A second HomeDiscoverAdapter with no listener, used here only to host the header view;
        // placed first in the ConcatAdapter so the header scrolls with the list.
        BaseRecommendAdapter<PhotoStyleBusiness> concatFrontAdapter = new HomeDiscoverAdapter(R.color.color_black_800, 2, null);
        concatFrontAdapter.setHeadHolder(new DataBoundViewHolder<>(headerBinding));

        // 设置 header 区域数据
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        layoutManager.setOrientation(VERTICAL_ORIENTATION);
        headerBinding.recyclerView.setLayoutManager(layoutManager);
        headerBinding.recyclerView.setAdapter(headerAdapter);
        // Header and toggle stay hidden until applyGlobalConfig finds navbar items for this tab.
        headerBinding.rootContainer.setVisibility(View.GONE);
        headerBinding.btnCollapse.setVisibility(View.GONE);

        // PREVENT_WHEN_EMPTY holds back the saved scroll position until the adapter has items, so
        // it is restored after config data arrives instead of being applied to an empty list.
        discoverAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        binding.recyclerView.setAdapter(new ConcatAdapter(concatFrontAdapter, discoverAdapter));
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Videos are started only once scrolling settles, not on every scroll frame.
                if (RecyclerView.SCROLL_STATE_IDLE == newState && discoverAdapter != null) {
                    discoverAdapter.playVisibleVideos(recyclerView);
                }
            }
        });
        // Draws the prompt bar from the draft, which may be one restored from saved state.
        refreshPromptUi();
    }

    /**
     * Animated values are pixel heights for animContainer; updates are ignored once headerBinding
     * is gone.
     */
    private void onHeaderAnimationUpdate(ValueAnimator anim) {
        int animatedHeight = (int) anim.getAnimatedValue();
        if (headerBinding == null) return;
        ViewGroup.LayoutParams params = headerBinding.animContainer.getLayoutParams();
        params.height = animatedHeight;
        headerBinding.animContainer.setLayoutParams(params);
    }

    private void onExpandToggled(int itemWidth, int lineSpacing, View v) {
        expanded = !expanded;
        headerBinding.ivCollapse.setRotation(expanded ? 180f : 0);
        headerBinding.tvCollapse.setText(expanded ? R.string.more : R.string.collapse);
        headerAdapter.setCollapsed(expanded);
        // Example with the 234 px item and 12 px spacing: 4 collapsed items give 1 row of 258 px,
        // 10 full items give 3 rows of 774 px.
        int collapsedRows = (int) Math.ceil(headerAdapter.getCollapsedItemCount() / (float) SPAN_COUNT);
        int fullRows = (int) Math.ceil(headerAdapter.getFullItemCount() / (float) SPAN_COUNT);
        ValueAnimator valueAnimator;
        int collapsedHeight = collapsedRows * (itemWidth + lineSpacing * 2);
        int fullHeight = fullRows * (itemWidth + lineSpacing * 2);
        // Direction is read from the adapter's state after setCollapsed, so the height moves
        // toward the state just applied.
        if (headerAdapter.isCollapsed()) {
            valueAnimator = ValueAnimator.ofInt(fullHeight, collapsedHeight);
        } else {
            valueAnimator = ValueAnimator.ofInt(collapsedHeight, fullHeight);
        }
        valueAnimator.addUpdateListener(this::onHeaderAnimationUpdate);
        // 300 ms with accelerate-decelerate easing; each toggle starts a new animator from the far
        // end of the range.
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
    }

    private void onGlobalConfigLoaded(GlobalConfig config) {
        applyGlobalConfig(config);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 进入页面检查配置
        globalConfigViewModel.loadConfig();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view, so onViewCreated, setupViews and the
        // observers are not run.
        if (!restoreState(savedInstanceState, getArguments())) {
            return null;
        }
        binding = FragmentHomeDiscoverBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // newInstance keeps both categories only in fields, so they are written here for
        // restoreState to read after recreation.
        outState.putSerializable(STATE_TAB_CATEGORY, tabCategory);
        outState.putSerializable(STATE_CATEGORY_ID, categoryType);
        outState.putParcelable(STATE_CHAT_MODEL, chatModel);
        outState.putBoolean(STATE_EXPANDED, expanded);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must run first: it creates the adapters and header binding that the observer
        // callbacks applyGlobalConfig and onRecommendReceived use.
        initExtras();
        setupViews();
        initViewModels();
    }

    private void onRecommendReceived(HomeViewModel homeViewModel, PhotoStyleRecommend data) {
        if (data == null) {
            return;
        }

        // A recommend for another category is ignored and left in the view model for the fragment
        // that matches it.
        if (data.getCategoryId() != categoryType) {
            return;
        }
        // 清理数据
        homeViewModel.setRecommend(null);
        // 检查是否有效
        boolean isValid = !TextUtils.isEmpty(data.getPrompt()) || (data.getOriginPicList() != null && !data.getOriginPicList().isEmpty());
        if (!isValid) {
            return;
        }
        // 进入生成页面
        this.chatModel = new ChatToGenerateModel();
        if (data.getPrompt() != null) {
            this.chatModel.setPrompt(data.getPrompt());
        }
        if (data.getOriginPicList() != null) {
            this.chatModel.setImagePaths(data.getOriginPicList());
        }
        // Tag is the recommend's tab value, a separator, then its op type value.
        String utmTag =  data.getDynamicTabCategory().getValue()+StringDecoder.decode("", "")+data.getOpType().getValue();
        this.chatModel.setUtmTag(utmTag);

        // Opens the chat screen with a fresh draft built only from the recommend.
        this.activityLauncher.launch(ChatToGenerateActivity.createIntent(getContext(), categoryType, chatModel));
    }

    private void onGenerateClicked(View v) {
        if (getContext() == null || isDetached() || isRemoving()) {
            return;
        }
        AnalyticsManager.getInstance().logAction(AnalyticsManager.ActionType.GENERATE_CLICK);
        // The utm tag is rebuilt from this fragment's tab, replacing any tag a recommend set
        // earlier.
        this.chatModel.setUtmTag(this.tabCategory.getValue() + StringDecoder.decode("", ""));
        this.activityLauncher.launch(ChatToGenerateActivity.createIntent(getContext(), categoryType, chatModel));
    }

    private void onPromptBarClicked(View v) {
        binding.lyInput.callOnClick();
    }

    private void onGenerateButtonClicked(View v) {
        String prompt = chatModel.getPrompt();
        // An empty prompt opens the chat editor instead of querying credits.
        if (TextUtils.isEmpty(prompt)) {
            binding.lyInput.callOnClick();
        } else {
            // 生成前需要检查积分是否充足
            creditsViewModel.loadCredits(getBillingScene().getName(), null,
                    chatModel.getOutputConfig().getResolution(), chatModel.getOutputConfig().getDuration());
        }
    }

    private void onCreditsLoaded(Integer credits) {
        // A negative value keeps the loading indicator shown; zero or more hides it and moves on
        // to the limit check.
        if (credits >= 0) {
            hideLoading();
            requestGenerationWithCredits();
        } else {
            showLoading();
        }
    }

    private void showTaskProcess(Pair pair) {
        // The second element, cast to String, is passed to the progress dialog; the draft is then
        // reset for the next prompt.
        TaskProcessDialogFragment.showDialog(getChildFragmentManager(), (String) pair.second);
        hideLoading();
        resetChatModel();
    }

    private void showUploadError(final Pair pair) {
        hideLoading();
        // The first element of the pair is the ModelDescriptor reused on retry, and the second is
        // the ErrorCode.
        CommonDialogFragment.showTwoButtonDialog(getChildFragmentManager(),
                R.string.upload_failed_title, R.string.upload_failed_desc, R.string.retry,
                R.string.cancel,
                new CommonDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        showLoading();
                        // 重试直接进入生图
                        chatViewModel.generate(requireContext(), (ModelDescriptor) pair.first, chatModel);
                    }

                    @Override
                    public void onCancel() {
                        hideLoading();
                    }
                });

        // The host activity also handles the error code, with a BillingUtm named after the error
        // and the current scene.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleErrorCode((ErrorCode) pair.second,
                    BillingUtm.obtain(getContext(), ((ErrorCode) pair.second).name(), getBillingScene()));
        }
    }

    private void onChatResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            // Category and draft are both replaced from the result extras; a cancelled result or
            // missing data keeps the current draft.
            this.categoryType = (MaterialCategory) result.getData().getSerializableExtra(STATE_CATEGORY_ID);
            this.chatModel = result.getData().getParcelableExtra(STATE_CHAT_MODEL);
            refreshPromptUi();
        }
    }

    private void autoExpandIfNeeded() {
        // Runs only while expanded is true and onboarding is pending; it clicks the toggle so the
        // normal animation runs, then marks onboarding done.
        if (expanded && AppSettings.isOnboardingPending(getContext())) {
            headerBinding.btnCollapse.callOnClick();
            AppSettings.markOnboardingDone(getContext());
        }
    }

    private void triggerVisibilityCheck() {
        if (discoverAdapter != null) {
            // Started from a post in applyGlobalConfig so the new items are laid out before
            // visible videos are played.
            discoverAdapter.playVisibleVideos(binding.recyclerView);
        }
    }

    public static HomeDiscoverFragment newInstance(@NonNull TabCategory tabCategory, @NonNull MaterialCategory categoryId) {
        HomeDiscoverFragment fragment = new HomeDiscoverFragment();
        // Both values are set directly on fields with no arguments bundle; restoreState reads them
        // back only from saved instance state.
        fragment.tabCategory = tabCategory;
        fragment.categoryType = categoryId;
        return fragment;
    }

    private void applyGlobalConfig(@NonNull GlobalConfig mGlobalConfig) {
        // Builds three lists from the config, each keeping only entries for this fragment's tab.
        final List<PhotoStyleRecommend> headerBeans = new ArrayList<>();
        if (mGlobalConfig.getDiscoverNavbar() != null) {
            for (PhotoStyleRecommend bean : mGlobalConfig.getDiscoverNavbar()) {
                if (bean.getDynamicTabCategory() == tabCategory) {
                    headerBeans.add(bean);
                }
            }
        }
        headerBinding.rootContainer.setVisibility(headerBeans.isEmpty() ? View.GONE : View.VISIBLE);
        // The toggle appears only with more than 4 items; for example, 5 items need a second row.
        headerBinding.btnCollapse.setVisibility(headerBeans.size() <= SPAN_COUNT ? View.GONE : View.VISIBLE);
        headerAdapter.setConfigItems(headerBeans);
        // Posted so the auto-expand runs after the header grid has laid out its new items.
        headerBinding.recyclerView.post(this::autoExpandIfNeeded);

        List<PhotoStyleRecommend> recommendBeans = new ArrayList<>();
        if (mGlobalConfig.getDiscoverList() != null) {
            for (PhotoStyleRecommend bean : mGlobalConfig.getDiscoverList()) {
                if (bean.getDynamicTabCategory() == tabCategory) {
                    // Style type is set on the config objects themselves before they are handed to
                    // the adapter.
                    bean.setStyleType(StyleType.DISCOVER);
                    recommendBeans.add(bean);
                }
            }
        }
        discoverAdapter.setStyleRecommends(recommendBeans);
        List<PhotoStyleBusiness> businessStyles = new ArrayList<>();
        if (mGlobalConfig.getMainConfig() != null) {
            for (PhotoStyleBusiness style : mGlobalConfig.getMainConfig()) {
                // A business style is kept when its tab list is non-null and contains this tab.
                if (style.getTabCategoryList() != null && style.getTabCategoryList().contains(tabCategory)) {
                    businessStyles.add(style);
                }
            }
        }
        discoverAdapter.setConfigItems(businessStyles);
        binding.recyclerView.post(this::triggerVisibilityCheck);
    }

    private boolean restoreState(@Nullable Bundle savedInstanceState, @Nullable Bundle bundle) {
        if (savedInstanceState != null) {
            this.tabCategory = (TabCategory) savedInstanceState.getSerializable(STATE_TAB_CATEGORY);
            this.categoryType = (MaterialCategory) savedInstanceState.getSerializable(STATE_CATEGORY_ID);
            this.chatModel = savedInstanceState.getParcelable(STATE_CHAT_MODEL);
            // expanded falls back to true when the key is missing.
            this.expanded = savedInstanceState.getBoolean(STATE_EXPANDED, true);
        }
        // After this check the draft is never null, so later code reads it without checks.
        if (chatModel == null) {
            this.chatModel = new ChatToGenerateModel();
        }
        // Both categories are required; a missing one makes onCreateView return no view.
        return tabCategory != null && categoryType != null;
    }

    private void refreshPromptUi() {
        String prompt = chatModel.getPrompt();
        this.binding.tvInputPlaceHold.setText(prompt);
        // With an empty prompt the image icon shows next to the off star and thin stroke;
        // otherwise the icon hides and the on star and thicker stroke appear.
        if (TextUtils.isEmpty(prompt)) {
            this.binding.ivImage.setVisibility(View.VISIBLE);
            this.binding.btnGenerate.setImageResource(R.drawable.icon_star_off);
            this.binding.lyInput.setBackgroundResource(R.drawable.bg_dark_yellow_round12_stroke1);
        } else {
            this.binding.ivImage.setVisibility(View.GONE);
            this.binding.btnGenerate.setImageResource(R.drawable.icon_start_on);
            this.binding.lyInput.setBackgroundResource(R.drawable.bg_yellow_black800_round12_stroke2);
        }
    }

    public void requestGenerationWithCredits() {
        // 避免 null 指针
        int requireCredits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;
        // Runs only when the host is a BaseActivity; otherwise nothing happens, and the loading
        // indicator was already hidden.
        if (getActivity() instanceof BaseActivity) {
            // 打点-用户点击实际触发生成操作
            AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    chatModel.getUtmTag(),
                    StringDecoder.decode("", ""),
                    getBillingScene().getName());
            ((BaseActivity) getActivity()).checkLimitAndRun(
                    LimitCondition.obtain(true, requireCredits),
                    BillingUtm.obtain(this.getContext(), BILLING_SOURCE, getBillingScene()),
                    this::startGeneration);
        }
    }

    private void startGeneration() {
        // Loading is shown before the asynchronous generate call; the result and error observers
        // hide it again.
        showLoading();
        // 打点-快捷生成页发起请求直接在当前页展示loading
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                chatModel.getUtmTag(),
                StringDecoder.decode("", ""),
                getBillingScene().getName());
        chatViewModel.generate(requireContext(), getBillingScene(), chatModel);
    }
}
