/*
 * Runs the home-tab screen that turns a typed prompt plus chosen aspect ratio, resolution and
 * duration into a text-to-video generation job. onViewCreated runs restoreState, then initViews,
 * then initViewModels; this order matters because initViews already reads generateModel, so
 * restoreState must run first to guarantee it is non-null. One ChatToGenerateModel is shared
 * across the screen: the prompt and output-config callbacks write into it, and
 * chatViewModel.generate reads from it. A generate tap goes through the host activity's limit
 * check before proceedGeneration submits the job. A result then opens TaskProcessActivity, and an
 * error opens a retry dialog.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.databinding.FragmentHomeCreationText2videoBinding;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.model.ChatToGenerateModel;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputView;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.PromptAssistantDialogFragment;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.text2video.viewmodel.ChatToGenerateViewModel;
import com.generator.art.ai.R;

import java.util.Objects;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;
import app.config.GenerationOptions;

/**
 * Implements both view listener interfaces itself, so user edits arrive in onPromptChanged,
 * onPromptAction and onOutputConfigChanged.
 */
public class HomeCreationText2VideoFragment extends BaseFragment implements PromptInputView.PromptInputListener, OutputConfigView.OutputConfigListener {
    /**
     * Passed as the source label to BillingUtm when startGeneration asks the host activity for a
     * limit check.
     */
    private static final String billingSource = StringDecoder.decode(""
            , "");

    /**
     * The single business type used for the intro video, the style lookup, analytics, credit
     * queries and generation requests.
     */
    private static final ModelDescriptor businessType = BusinessTypes.TEXT_TO_VIDEO;
    private FragmentHomeCreationText2videoBinding binding;


    /**
     * Set only through newInstance and carried across recreation by onSaveInstanceState and
     * restoreState.
     */
    private TabCategory tabCategory;
    /**
     * Bundle keys for the category and the generation model in the saved state.
     */
    private static final String categoryStateKey = StringDecoder.decode(""
            , "");
    private static final String modelStateKey = StringDecoder.decode(""
            , "");
    /**
     * The mutable request the whole screen edits; restoreState replaces a null value with a fresh
     * instance.
     */
    ChatToGenerateModel generateModel;

    ChatToGenerateViewModel chatViewModel;
    /**
     * Stays null until initViewModels, so readers check for null and fall back to a default credit
     * count.
     */
    private TaskCreditsViewModel creditsViewModel;

    private void initViews() {
        binding.videoTop.bindLifecycle(getViewLifecycleOwner());
        IntroCatalog.createBusinessIntro(getContext(), businessType).setup(null, null, binding.videoTop);

        // Posted so the sizing runs after layout, when the scroll view and spacer have real
        // heights.
        binding.spaceBottom.post(this::adjustContentHeight);
        binding.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);

        binding.promptInputView.setCallback(this);
        binding.promptInputView.setPromptHint(getString(R.string.what_do_you_want_to_create_with_the_video));
        binding.promptInputView.setTextAndSelect(generateModel.getPrompt(), true);
        binding.outputConfigView.setCallback(this);
        binding.outputConfigView.setTitles(getString(R.string.aspect_ratio)
                , getString(R.string.resolution)
                , getString(R.string.duration));
        PhotoStyleBusiness styleBusiness = StyleRepository.getInstance().findBusinessOf(businessType);
        // The output options come from the style business's extra config; with no matching
        // business there are no options at all.
        GenerationOptions generationOptions = styleBusiness != null ? MaterialConfigParser.parseMaterialModel(styleBusiness.getExtraConfig()) : null;
        binding.outputConfigView.applyOptions(generationOptions, generateModel.getOutputConfig());

        // With no parsed options, such as when the business is missing, the config panel is hidden
        // entirely rather than shown empty.
        binding.outputConfigView.setVisibility(generationOptions != null ? View.VISIBLE : View.GONE);

        binding.btnGenerate.setOnClickListener(this::onGenerateClick);
        // This runs before initViewModels, so creditsViewModel is still null and the button starts
        // disabled with credits at -1.
        updateGenerateButton();
    }

    private void navigateToTask(Pair<ModelDescriptor, String> task) {
        // Only the string half of the result pair is forwarded; loading is hidden after the
        // activity is launched.
        TaskProcessActivity.start(getContext(), task.second);

        hideLoading();
    }

    private void showError(Pair<ModelDescriptor, ErrorCode> errorCodePair) {
        hideLoading();
        // Maps the error code to the dialog's title and description.
        ErrorConfig.ErrorDisplay commonErrorDisplay = ErrorConfig.getDisplay(errorCodePair.second);
        CommonDialogFragment.showTwoButtonDialog(getChildFragmentManager(), commonErrorDisplay.title, commonErrorDisplay.desc, R.string.retry, R.string.cancel, new CommonDialogFragment.Callback() {
            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onConfirm() {
                // Retry resubmits the current generateModel, so any edits made since the failure
                // are included, using the business type carried in the error pair.
                showLoading();


                chatViewModel.generate(requireContext(), errorCodePair.first, generateModel);

            }
        });
        ((BaseActivity) getActivity()).handleError(errorCodePair.second, BillingUtm.obtain(getContext(), errorCodePair.second.name(), businessType));

    }

    private void onCreditsChanged(Integer credits) {
        updateGenerateButton();
    }

    private void applyRecommend(HomeViewModel homeViewModel, PhotoStyleRecommend photoStyleRecommend) {
        if (photoStyleRecommend == null) {
            return;
        }

        // Recommendations meant for another business type are ignored and left in place for the
        // screen they target.
        if (!Objects.equals(businessType.getName(), photoStyleRecommend.getBusinessType())) {
            return;
        }

        // Clearing the activity-scoped value consumes the recommendation once, so a recreated view
        // will not apply it again. An empty prompt still clears it but leaves the text unchanged.
        homeViewModel.setRecommend(null);
        if (!TextUtils.isEmpty(photoStyleRecommend.getPrompt())) {
            binding.promptInputView.setTextAndSelect(photoStyleRecommend.getPrompt(), true);
        }
    }

    // Grows the bottom spacer so the content below the header video can fill the scroll view.
    private void adjustContentHeight() {
        int scrollViewHeight = binding.scrollView.getHeight();
        int bottomSpaceWithScrollHeight = binding.spaceBottom.getTop() - binding.lyVideoTop.getBottom();
        // Example: a 1000 px scroll view and 700 px from the header bottom to the spacer give a
        // 300 px spacer, unless it is already taller.
        binding.spaceBottom.getLayoutParams().height = Math.max(scrollViewHeight - bottomSpaceWithScrollHeight, binding.spaceBottom.getHeight());
    }

    // Fades the header video out as the content scrolls up.
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Example: with the header bottom at 600 px, scrollY 150 gives alpha 0.5, and any scroll
        // of 300 px or more clamps it to 0.
        float itemBitmapAlpha = Math.max(0, 1 - scrollY * 2.0f / binding.lyVideoTop.getBottom());
        binding.videoTop.setAlpha(itemBitmapAlpha);
    }

    private void onGenerateClick(View v) {
        startGeneration();
    }

    private void proceedGeneration() {
        // Loading stays visible until navigateToTask or showError hides it.
        showLoading();

        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", "")
                , StringDecoder.decode("", "")
                , generateModel.getUtmTag()
                , StringDecoder.decode("", "")
                , businessType.getName());
        chatViewModel.generate(requireContext(), businessType, generateModel);
    }

    public static HomeCreationText2VideoFragment newInstance(@NonNull TabCategory category) {
        HomeCreationText2VideoFragment fragment = new HomeCreationText2VideoFragment();
        // The category is kept in a field rather than in arguments, so after recreation it comes
        // back only through the saved state.
        fragment.tabCategory = category;
        return fragment;
    }

    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // When a bundle exists, these values overwrite the fields, including with null if a
            // key is absent.
            tabCategory = (TabCategory) savedInstanceState.getSerializable(categoryStateKey);
            generateModel = savedInstanceState.getParcelable(modelStateKey);
        }

        if (generateModel == null) {
            generateModel = new ChatToGenerateModel();
        }
    }

    private void updateGenerateButton() {
        // A missing view model yields -1, which keeps the button disabled.
        int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
        binding.btnGenerate.setLimitCondition(LimitCondition.obtain(true, credits));
        // Enabled only when credits are known (zero or more) and the prompt is non-empty.
        binding.btnGenerate.setEnabled(credits >= 0 && !TextUtils.isEmpty(generateModel.getPrompt()));
    }

    private void initPresenter() {

    }

    private void initViewModels() {
        // The chat and credits view models are scoped to this fragment; the home view model is
        // scoped to the activity so it can be shared with other screens.
        chatViewModel = new ViewModelProvider(this).get(ChatToGenerateViewModel.class);
        chatViewModel.getResult().observe(getViewLifecycleOwner(), this::navigateToTask);
        chatViewModel.getError().observe(getViewLifecycleOwner(), this::showError);

        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(getViewLifecycleOwner(), this::onCreditsChanged);
        // The first credit query uses the resolution and duration of the restored or default
        // output config.
        creditsViewModel.loadCredits(businessType.getName(), null, generateModel.getOutputConfig().getResolution(), generateModel.getOutputConfig().getDuration());

        ViewModelProvider homeViewModelProvider = new ViewModelProvider(getActivity());
        HomeViewModel homeViewModel = homeViewModelProvider.get(HomeViewModel.class);
        homeViewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), photoStyleRecommend -> applyRecommend(homeViewModel,photoStyleRecommend));
    }

    public void startGeneration() {
        // Unlike updateGenerateButton, a missing view model falls back to 1 here, so the limit
        // check still runs.
        int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                generateModel.getUtmTag(),
                StringDecoder.decode("", ""),
                businessType.getName());

        ((BaseActivity)getActivity()).checkLimitAndRun(LimitCondition.obtain(true, credits),
                BillingUtm.obtain(getContext(),
                        billingSource,
                        businessType),
                this::proceedGeneration);

    }

    @Override
    public void onPromptAction() {
        // The assistant dialog is sized from the bottom panel's height and seeded with the current
        // prompt. An applied prompt goes back into the input view.
        PromptAssistantDialogFragment.show(getChildFragmentManager(), businessType, binding.lyBottom.getLayoutParams().height,
                generateModel.getPrompt(),
                new PromptAssistantDialogFragment.Callback() {
                    @Override
                    public void onPromptApplied(String prompt) {
                        binding.promptInputView.setPromptText(prompt);
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
    }

    @Override
    public void onPromptChanged(@NonNull String text) {
        // Keeps the shared model in sync with every edit and re-evaluates whether generation is
        // allowed.
        generateModel.setPrompt(text);
        updateGenerateButton();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeCreationText2videoBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen pauses, using an insets controller tied to the
        // prompt input view.
        WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(requireActivity().getWindow(), binding.promptInputView);
        windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.ime());

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(categoryStateKey, tabCategory);
        outState.putParcelable(modelStateKey, generateModel);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        restoreState(savedInstanceState);
        initPresenter();
        initViews();
        initViewModels();
    }


    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig outputConfig, boolean aspectRatioOnly) {
        // The config is always stored, but credits are re-queried only when resolution or duration
        // may have changed, since the query takes only those two values.
        generateModel.setOutputConfig(outputConfig);
        if (!aspectRatioOnly) {
            if (creditsViewModel != null) {
                creditsViewModel.loadCredits(businessType.getName(), null,
                        outputConfig.getResolution(), outputConfig.getDuration());
            }
        }
    }
}
