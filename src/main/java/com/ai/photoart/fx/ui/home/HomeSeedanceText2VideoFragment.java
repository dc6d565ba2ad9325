/*
 * Lets the user enter a text prompt, pick the model, duration, resolution and aspect ratio for a
 * text-to-video generation, see the credit cost and submit the job. onViewCreated runs
 * restoreState, setupViews and observeViewModels in that order, because the later two read the
 * generateModel and modelOptions that restoreState builds. Every settings change goes through
 * onOutputConfigChanged, which stores the config, reloads credits unless only the aspect ratio
 * changed, and refreshes the labels. Generate taps pass through BaseActivity.checkLimit to
 * startGenerate, and the chat view model then reports a task id, which opens the task screen, or
 * an error, which shows a retry dialog. A recommendation posted on the activity-scoped
 * HomeViewModel for this business type can overwrite the prompt and settings once.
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
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.databinding.FragmentHomeSeedanceText2videoBinding;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.model.ChatToGenerateModel;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputAtView;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.PromptAssistantDialogFragment;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.text2video.viewmodel.ChatToGenerateViewModel;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;

import app.config.GenerationOptions;
import app.config.ModelOption;
import app.config.ModelParams;
import com.ai.photoart.fx.settings.AppSettings;

public class HomeSeedanceText2VideoFragment extends BaseFragment implements PromptInputAtView.MentionListener, OutputConfigView.OutputConfigListener {
    /**
     * Billing source tag put into the BillingUtm that checkCreditsAndGenerate hands to checkLimit.
     */
    private static final String BILLING_SOURCE = StringDecoder.decode("", "");

    /**
     * Bundle key written in onSaveInstanceState and read in restoreState, so both sides must use
     * this same constant.
     */
    private static final String KEY_TAB_CATEGORY = AppSettings.key(StringDecoder.decode("", ""), "KEY_TAB_CATEGORY");

    /**
     * Bundle key for the parcelled generateModel, shared by onSaveInstanceState and restoreState.
     */
    private static final String KEY_GENERATE_MODEL = AppSettings.key(StringDecoder.decode("", ""), "KEY_GENERATE_MODEL");
    private FragmentHomeSeedanceText2videoBinding binding;

    /**
     * Fixed business descriptor whose name is used for the credit lookup, for filtering
     * recommendations, in analytics events and for the generation request.
     */
    private static final ModelDescriptor businessType = BusinessTypes.SEEDANCE_TEXT_TO_VIDEO;

    /**
     * In this class it is only set by newInstance and carried through the saved state.
     */
    private TabCategory tabCategory;

    /**
     * Created in observeViewModels; startGenerate relies on it already being set.
     */
    ChatToGenerateViewModel chatViewModel;

    /**
     * Stays null until observeViewModels runs, which is why updateGenerateButton and
     * onOutputConfigChanged check it for null: setupViews calls updateGenerateButton before it
     * exists.
     */
    private TaskCreditsViewModel creditsViewModel;

    /**
     * Holds the prompt and the OutputConfig sent to generation; restoreState guarantees it is
     * non-null from then on.
     */
    ChatToGenerateModel generateModel;
    /**
     * Parsed from the business extra config in restoreState and stays null if no business is
     * found, in which case the settings clicks and applyRecommend do nothing.
     */
    ArrayList<ModelOption> modelOptions;


    private void initExtras() {

    }


    private void observeViewModels() {

        // Scoped to the fragment, so the view model and any pending result outlive a view
        // recreation, while the observers below are tied to the view lifecycle and are removed
        // with the view.
        chatViewModel = new ViewModelProvider(this).get(ChatToGenerateViewModel.class);

        // 监听生成提交
        chatViewModel.getResult().observe(getViewLifecycleOwner(), pair -> {
            onTaskCreated(pair);
        });

        // 监听错误事件
        chatViewModel.getError().observe(getViewLifecycleOwner(), pair -> {
            onGenerateError(pair);
        });

        // 监听积分变化
        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        // Each new credit value updates the badge and re-evaluates whether the generate button is
        // enabled.
        creditsViewModel.getCreditsLiveData().observe(getViewLifecycleOwner(), this::onCreditsChanged);
        // 计算积分消耗
        creditsViewModel.loadCredits(businessType.getName(), null,
                generateModel.getOutputConfig().getResolution(),
                generateModel.getOutputConfig().getDuration(),
                generateModel.getOutputConfig().getModel());

        // 监听 模板点击跳转
        HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        // LiveData replays its latest value to a new observer, so a recommendation posted before
        // this view existed is still applied when the view is created.
        homeViewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), photoStyleRecommend -> {
            onRecommendLoaded(homeViewModel, photoStyleRecommend);
        });
    }

    private void setupViews() {

        // The fragment receives text changes and the mention request from this prompt input
        // through the MentionListener callbacks.
        binding.libraryButton.setCallback(this);
        binding.libraryButton.setPromptHint(getString(R.string.what_do_you_want_to_create_with_the_video));
        // Puts back the restored prompt, or the empty prompt of a fresh model.
        binding.libraryButton.setTextAndSelect(generateModel.getPrompt(), true);

        binding.backButton.setOnClickListener(this::clearPrompt);

        // Duration, resolution and aspect ratio labels all open the same model config dialog.
        binding.boostButton.setOnClickListener(this::onDurationClick);
        binding.customContainer.setOnClickListener(this::onResolutionClick);
        binding.customButton.setOnClickListener(this::onAspectRatioClick);

        binding.changeOriginButton.setOnClickListener(this::onGenerateClick);

        updateOutputLabels();

        // Runs before observeViewModels creates creditsViewModel, so currentCredits is -1 here and
        // the button starts disabled until credits arrive.
        updateGenerateButton();
    }

    /**
     * pair.second is the task id string that TaskProcessActivity is started with; the loading
     * shown by startGenerate is hidden after the launch.
     */
    private void onTaskCreated(Pair<ModelDescriptor, String> pair) {
        TaskProcessActivity.start(getContext(), pair.second);
        hideLoading();
    }

    /**
     * Hides loading first, then shows a retry/cancel dialog and also passes the error to the
     * activity's handleError with a BillingUtm named after the error code.
     */
    private void onGenerateError(Pair<ModelDescriptor, ErrorCode> pair) {
        hideLoading();
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // Title and description come from the activity's error info for this code; the
        // upload-failed strings are only a fallback when there is no BaseActivity.
        int dialogTitle = baseActivity != null ? baseActivity.getErrorInfo(pair.second).title : R.string.upload_failed_title;
        int dialogDesc = baseActivity != null ? baseActivity.getErrorInfo(pair.second).desc : R.string.upload_failed_desc;
        // The listener receives this fragment and the failed pair so a retry can act on the same
        // request.
        CommonDialogFragment.showTwoButtonDialog(
                getChildFragmentManager(),
                dialogTitle,
                dialogDesc,
                R.string.retry,
                R.string.cancel,
                new Text2VideoRetryDialogListener(this, pair)
        );
        ((BaseActivity) getActivity()).handleError(
                pair.second,
                BillingUtm.obtain(getContext(), pair.second.name(), businessType)
        );
    }

    private void onCreditsChanged(Integer credits) {
        updateCreditsView(credits);
        updateGenerateButton();
    }

    /**
     * Ignores null values and recommendations meant for another business type.
     */
    private void onRecommendLoaded(HomeViewModel homeViewModel, PhotoStyleRecommend recommend) {
        if (recommend == null) {
            return;
        }
        if (!Objects.equals(businessType.getName(), recommend.getBusinessType())){
            return;
        }

        // 每次点击只触发一次生效
        homeViewModel.setRecommend(null);

        // 模板推荐的 prompt
        if (!TextUtils.isEmpty(recommend.getPrompt()) ) {
            // The prompt is only replaced when the recommendation carries a non-empty one; the
            // settings are applied either way.
            binding.libraryButton.setTextAndSelect(recommend.getPrompt(), true);
        }
        // 模板推荐的 config
        applyRecommend(recommend);
    }

    private void clearPrompt(View view) {
        binding.libraryButton.setPromptText("");
    }

    private void onDurationClick(View view) {
        // Without parsed model options the dialog has nothing to offer, so the tap is ignored.
        if (modelOptions == null || modelOptions.isEmpty()) {
            return;
        }
        // Gets the insets controller for the window through the prompt view so the keyboard can be
        // closed before the dialog opens.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(
                requireActivity().getWindow(), binding.libraryButton
        );
        controller.hide(WindowInsetsCompat.Type.ime());

        // The dialog gets the current config and the options, and reports changes back through
        // onOutputConfigChanged because this fragment is the listener.
        ModelConfigDialog.showDialog(getChildFragmentManager(), generateModel.getOutputConfig(), modelOptions, this);
    }

    private void onResolutionClick(View view) {
        if (modelOptions == null || modelOptions.isEmpty()) {
            return;
        }

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(
                requireActivity().getWindow(), binding.libraryButton
        );
        controller.hide(WindowInsetsCompat.Type.ime());
        ModelConfigDialog.showDialog(getChildFragmentManager(), generateModel.getOutputConfig(), modelOptions, this);
    }

    private void onAspectRatioClick(View view) {
        if (modelOptions == null || modelOptions.isEmpty()) {
            return;
        }

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(
                requireActivity().getWindow(), binding.libraryButton
        );
        controller.hide(WindowInsetsCompat.Type.ime());
        ModelConfigDialog.showDialog(getChildFragmentManager(), generateModel.getOutputConfig(), modelOptions, this);
    }

    private void onGenerateClick(View view) {
        checkCreditsAndGenerate();
    }

    /**
     * Shows loading that onTaskCreated or onGenerateError hides, logs an event with the model's
     * UTM tag and the business name, then submits generateModel.
     */
    private void startGenerate() {
        showLoading();

        // 埋点
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                generateModel.getUtmTag(),
                StringDecoder.decode("", ""),
                businessType.getName()
        );

        chatViewModel.generate(requireContext(), businessType, generateModel);
    }

    /**
     * Replaces the model's config with the chosen one; loadCredits only takes resolution, duration
     * and model, so a change limited to the aspect ratio skips the reload.
     */
    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig outputConfig, boolean onlyAspectRatioChanged) {
        generateModel.setOutputConfig(outputConfig);
        if (!onlyAspectRatioChanged && creditsViewModel != null) {
            creditsViewModel.loadCredits(businessType.getName(), null,
                    outputConfig.getResolution(), outputConfig.getDuration(), outputConfig.getModel());
        }
        updateOutputLabels();
    }

    /**
     * The tab is stored on the field rather than in arguments; after recreation it comes back from
     * the bundle written in onSaveInstanceState.
     */
    public static HomeSeedanceText2VideoFragment newInstance(@NonNull TabCategory tabCategory) {
        HomeSeedanceText2VideoFragment fragment = new HomeSeedanceText2VideoFragment();
        fragment.tabCategory = tabCategory;
        return fragment;
    }

    /**
     * Saved values take precedence; a fresh ChatToGenerateModel is used when nothing was saved.
     * Model options are parsed again on every call, and defaults are only filled in when no model
     * is selected yet, so a restored selection is kept.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tabCategory = (TabCategory) savedInstanceState.getSerializable(KEY_TAB_CATEGORY);
            generateModel = savedInstanceState.getParcelable(KEY_GENERATE_MODEL);
        }
        if (generateModel == null) {
            generateModel = new ChatToGenerateModel();
        }

        PhotoStyleBusiness business = StyleRepository.getInstance().findBusinessOf(businessType);
        if (business != null) {
            modelOptions = MaterialConfigParser.parseItemList(business.getExtraConfig());
        }

        // Picks the first model and, for each setting, its declared default if the list contains
        // it, else the list's first entry.
        if (generateModel.getOutputConfig().getModel() == null && modelOptions != null && !modelOptions.isEmpty()) {
            // 默认使用第一个模型
            ModelOption defaultOption = modelOptions.get(0);

            generateModel.getOutputConfig().setModel(defaultOption.getModelId());
            // 宽高比
            List<String> aspectRatioList = defaultOption.getOptions().getAspectRatioList();
            if (aspectRatioList != null && !aspectRatioList.isEmpty()) {
                String defaultAspectRatio = defaultOption.getOptions().getDefaultAspectRatio();
                // Example: list ["16:9", "9:16"] with default "1:1" gives "16:9"; with default
                // "9:16" it gives "9:16".
                if (defaultAspectRatio != null && aspectRatioList.contains(defaultAspectRatio)) {
                    generateModel.getOutputConfig().setAspectRatio(defaultAspectRatio);
                } else {
                    generateModel.getOutputConfig().setAspectRatio(aspectRatioList.get(0));
                }
            }

            List<String> resolutionList = defaultOption.getOptions().getResolutionList();
            if (resolutionList != null && !resolutionList.isEmpty()) {
                String defaultResolution = defaultOption.getOptions().getDefaultResolution();
                if (defaultResolution != null && resolutionList.contains(defaultResolution)) {
                    generateModel.getOutputConfig().setResolution(defaultResolution);
                } else {
                    generateModel.getOutputConfig().setResolution(resolutionList.get(0));
                }
            }

            // Example: durations [5, 10] with default 8 gives 5, since 8 is not in the list; an
            // empty or missing list leaves duration unset.
            List<Integer> durationList = defaultOption.getOptions().getDurationList();
            if (durationList != null && !durationList.isEmpty()) {
                Integer defaultDuration = defaultOption.getOptions().getDefaultDuration();
                if (defaultDuration != null && durationList.contains(defaultDuration)) {
                    generateModel.getOutputConfig().setDuration(defaultDuration);
                } else {
                    generateModel.getOutputConfig().setDuration(durationList.get(0));
                }
            }
        }
    }

    /**
     * Reads the recommended model params, finds the options of the recommended model id or,
     * failing that, of the currently selected model, then builds a new config clamped to what
     * those options support. If neither model is found or the params don't parse, nothing changes.
     */
    private void applyRecommend(@NonNull PhotoStyleRecommend recommend) {
        ModelParams modelParams = MaterialConfigParser.parseEntityConfig(recommend.getExtraConfig());
        if (modelParams == null || modelOptions == null) {
            return;
        }
        GenerationOptions options = null;

        // 匹配 modelOptions 选项
        String modelName = modelParams.getModelName();
        if (modelName != null) {
            for (ModelOption item : modelOptions) {
                if (Objects.equals(item.getModelId(), modelName)){
                    options = item.getOptions();
                    break;
                }
            }
        }
        // 降级模式 使用当前选择的模型
        if (options == null) {
            // In this fallback modelName becomes the current model, so the setModel call below
            // keeps the current model.
            modelName = generateModel.getOutputConfig().getModel();
            for (ModelOption item : modelOptions) {
                if (Objects.equals(item.getModelId(), modelName)){
                    options = item.getOptions();
                    break;
                }
            }
        }
        if (options == null) {
            return;
        }

        // 对模型参数生效
        OutputConfig originOutputConfig = generateModel.getOutputConfig();
        // A new OutputConfig is filled and handed to onOutputConfigChanged instead of editing the
        // model's config in place.
        OutputConfig targetOutputConfig = new OutputConfig(
                originOutputConfig.getAspectRatio(),
                originOutputConfig.getResolution(),
                originOutputConfig.getDuration(),
                originOutputConfig.getModel()
        );
        // 推荐的模型
        targetOutputConfig.setModel(modelName);
        targetOutputConfig.setAspectRatio(modelParams.getAspectRatio());
        targetOutputConfig.setResolution(modelParams.getResolution());
        targetOutputConfig.setDuration(modelParams.getDuration());
        // 确保选择的参数在模型支持的范围内

        // aspectRatio
        List<String> aspectRatioList = options.getAspectRatioList();
        // A supported recommended ratio is kept; otherwise the options' default is used if listed,
        // else the first entry. A model with no ratios gets null, which hides the label.
        if (aspectRatioList != null && !aspectRatioList.isEmpty()) {
            if (targetOutputConfig.getAspectRatio() == null || !aspectRatioList.contains(targetOutputConfig.getAspectRatio())) {
                String defaultAspectRatio = options.getDefaultAspectRatio();
                if (defaultAspectRatio != null && aspectRatioList.contains(defaultAspectRatio)) {
                    targetOutputConfig.setAspectRatio(defaultAspectRatio);
                } else {
                    targetOutputConfig.setAspectRatio(aspectRatioList.get(0));
                }
            }
        } else {
            targetOutputConfig.setAspectRatio(null);
        }

        // resolution
        List<String> resolutionList = options.getResolutionList();
        // Same rule as the aspect ratio: keep if supported, else the listed default, else the
        // first; null when the model offers no resolutions.
        if (resolutionList != null && !resolutionList.isEmpty()) {
            if (targetOutputConfig.getResolution() == null || !resolutionList.contains(targetOutputConfig.getResolution())) {
                String defaultResolution = options.getDefaultResolution();
                if (defaultResolution != null && resolutionList.contains(defaultResolution)) {
                    targetOutputConfig.setResolution(defaultResolution);
                } else {
                    targetOutputConfig.setResolution(resolutionList.get(0));
                }
            }
        } else {
            targetOutputConfig.setResolution(null);
        }

        // duration
        List<Integer> durationList = options.getDurationList();
        if (durationList != null && !durationList.isEmpty()) {
            // A missing duration takes the listed default or the first entry; an unsupported one
            // is moved to the nearest listed value.
            if (targetOutputConfig.getDuration() == null) {
                Integer defaultDuration = options.getDefaultDuration();
                if (defaultDuration != null && durationList.contains(defaultDuration)) {
                    targetOutputConfig.setDuration(defaultDuration);
                } else {
                    targetOutputConfig.setDuration(durationList.get(0));
                }
            } else if (!durationList.contains(targetOutputConfig.getDuration())) {
                // 寻找最接近的一个
                int closestIndex = 0;
                // Example: list [5, 10, 15] with 12 gives differences 7, 2, 3, so 10 is chosen;
                // with [4, 8] and 6 both differ by 2 and the strict comparison keeps the earlier
                // 4.
                int minDiff = Math.abs(durationList.get(0) - targetOutputConfig.getDuration());
                for (int i = 1; i < durationList.size(); i++) {
                    int diff = Math.abs(durationList.get(i) - targetOutputConfig.getDuration());
                    if (diff < minDiff) {
                        minDiff = diff;
                        closestIndex = i;
                    }
                }
                targetOutputConfig.setDuration(durationList.get(closestIndex));
            }
        } else {
            // No durations gives 0, which updateOutputLabels treats as hidden because it only
            // shows values above zero.
            targetOutputConfig.setDuration(0);
        }
        // 参数变化触发更新
        onOutputConfigChanged(targetOutputConfig, false);
    }

    /**
     * Each label shows its value and is hidden when the value is missing; duration is also hidden
     * at zero or below.
     */
    private void updateOutputLabels() {
        OutputConfig outputConfig = generateModel.getOutputConfig();
        if (outputConfig.getDuration() != null && outputConfig.getDuration() > 0) {
            // Locale.ENGLISH keeps the formatted duration digits the same whatever the device
            // locale.
            binding.boostButton.setText(String.format(Locale.ENGLISH, AppSettings.key(StringDecoder.decode("", ""), "%ds"), generateModel.getOutputConfig().getDuration()));
            binding.boostButton.setVisibility(View.VISIBLE);
        } else {
            binding.boostButton.setVisibility(View.GONE);
        }
        if (outputConfig.getResolution() != null) {
            binding.customContainer.setText(outputConfig.getResolution());
            binding.customContainer.setVisibility(View.VISIBLE);
        } else {
            binding.customContainer.setVisibility(View.GONE);
        }
        if (outputConfig.getAspectRatio() != null) {
            binding.customButton.setText(outputConfig.getAspectRatio());
            binding.customButton.setVisibility(View.VISIBLE);
        } else {
            binding.customButton.setVisibility(View.GONE);
        }
    }

    /**
     * -1 shows only gridPhotoButton; a positive count shows imageEditorButton with the number;
     * zero and other negatives hide both.
     */
    private void updateCreditsView(int currentCredits) {
        if (currentCredits == -1) {
            binding.gridPhotoButton.setVisibility(View.VISIBLE);
            binding.imageEditorButton.setVisibility(View.GONE);
        } else if (currentCredits > 0) {
            binding.gridPhotoButton.setVisibility(View.GONE);
            binding.imageEditorButton.setVisibility(View.VISIBLE);
            binding.business.setText(String.valueOf(currentCredits));
        } else {
            binding.gridPhotoButton.setVisibility(View.GONE);
            binding.imageEditorButton.setVisibility(View.GONE);
        }
    }

    /**
     * Example: credits 0 with a non-empty prompt enables the button; credits -1 or an empty prompt
     * disables it.
     */
    private void updateGenerateButton() {
        int currentCredits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
        boolean enabled = currentCredits >= 0 && !TextUtils.isEmpty(generateModel.getPrompt());
        binding.changeOriginButton.setEnabled(enabled);
    }

    public void checkCreditsAndGenerate() {
        // 检查积分是否足够
        int totalCostCredits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;

        // 埋点
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                generateModel.getUtmTag(),
                StringDecoder.decode("", ""),
                businessType.getName()
        );
        ((BaseActivity) getActivity()).checkLimit(LimitCondition.obtain(true, totalCostCredits), BillingUtm.obtain(getContext(), BILLING_SOURCE, businessType), this::startGenerate);
    }

    @Override
    public void onAtMenuRequested() {

        // Opens the prompt assistant seeded with the current prompt; an applied prompt replaces
        // the text in the input, and dismissing does nothing.
        PromptAssistantDialogFragment.show(getChildFragmentManager(), businessType,0, generateModel.getPrompt(), new PromptAssistantDialogFragment.Callback() {
            @Override
            public void onPromptApplied(String prompt) {
                binding.libraryButton.setPromptText(prompt);
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void onTextChanged(@NonNull String text) {
        // Keeps the model's prompt in step with the input so generation and the saved state use
        // the latest text.
        generateModel.setPrompt(text);

        updateGenerateButton();
        // The clear button is shown only while there is text to clear.
        binding.backButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the binding is kept for all later view access.
        binding = FragmentHomeSeedanceText2videoBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard whenever the fragment pauses.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(
                requireActivity().getWindow(), binding.libraryButton
        );
        controller.hide(WindowInsetsCompat.Type.ime());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_TAB_CATEGORY, tabCategory);
        // generateModel is written as a Parcelable so the prompt and settings survive recreation.
        outState.putParcelable(KEY_GENERATE_MODEL, generateModel);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // restoreState must run first because setupViews and observeViewModels dereference
        // generateModel and its output config.
        restoreState(savedInstanceState);
        initExtras();
        setupViews();
        observeViewModels();
    }
}
