/*
 * Collects a start image, an end image and a text prompt, plus model, duration, resolution and
 * aspect-ratio choices, and submits them as one video-generation request for the business in
 * BUSINESS. The image slots and the chosen output options live in fields and in chatModel.
 * refreshImages, refreshOutputLabels and updateGenerateEnabled redraw the screen from that state
 * after every change. Images come from the asset library through child-fragment results, or from a
 * home recommend. Generate first passes a credit limit check in the hosting BaseActivity, then
 * ChatToGenerateViewModel either returns a task id, which opens the task screen, or an error,
 * which opens a retry dialog.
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
import androidx.core.os.BundleCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.asset.model.AssetPickerResult;
import com.ai.photoart.fx.asset.ui.AssetLibraryDialogFragment;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.databinding.FragmentHomeSeedanceFirstLastFrameBinding;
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
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.text2video.viewmodel.ChatToGenerateViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;

import app.config.GenerationOptions;
import app.config.MaterialResult;
import app.config.ModelOption;
import app.config.ModelParams;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * Seedance 首尾帧视频。
 * 必填：图1、图2、提示词。
 */
public class HomeSeedanceFirstLastFrameFragment extends BaseFragment implements PromptInputAtView.MentionListener,
        OutputConfigView.OutputConfigListener {
    /**
     * Passed to BillingUtm.obtain in requestGenerate as the source of the limit check; the
     * business itself is passed separately.
     */
    private final static String BILLING_SOURCE = StringDecoder.decode("", "");
    private static final String STATE_TAB_CATEGORY = AppSettings.key(StringDecoder.decode("", ""), "STATE_TAB_CATEGORY");
    private static final String STATE_CHAT_MODEL = AppSettings.key(StringDecoder.decode("", ""), "STATE_CHAT_MODEL");
    public static final String STATE_FIRST_ID = AppSettings.key(StringDecoder.decode("", ""), "STATE_FIRST_ID");
    public static final String STATE_LAST_ID = AppSettings.key(StringDecoder.decode("", ""), "STATE_LAST_ID");
    public static final String STATE_FIRST_URL = AppSettings.key(StringDecoder.decode("", ""), "STATE_FIRST_URL");
    public static final String STATE_LAST_URL = AppSettings.key(StringDecoder.decode("", ""), "STATE_LAST_URL");

    /**
     * Slot tags used for the two image pickers. Any slot value other than SLOT_FIRST is treated as
     * the last image in applyAssetResult.
     */
    private final static String SLOT_FIRST = AppSettings.key(StringDecoder.decode("", ""), "first");
    private final static String SLOT_LAST = AppSettings.key(StringDecoder.decode("", ""), "last");
    private final static String RESULT_KEY_PREFIX = AppSettings.key(StringDecoder.decode("", ""), "asset_result_");

    /**
     * One descriptor is used throughout: for looking up model options, loading credits, logging
     * events and submitting the generation.
     */
    private final static ModelDescriptor BUSINESS = BusinessTypes.SEEDANCE_FIRST_LAST_FRAME;

    private FragmentHomeSeedanceFirstLastFrameBinding binding;
    private TabCategory tabCategory;

    /**
     * Created in observeViewModels, which runs after setupListeners. Until then it is null, and
     * startGeneration and the observers depend on it.
     */
    ChatToGenerateViewModel chatViewModel;
    private TaskCreditsViewModel creditsViewModel;
    /**
     * Holds the prompt, the OutputConfig and the image path list that is sent on generate. It is
     * restored from the saved state, or created empty in restoreState.
     */
    ChatToGenerateModel chatModel;

    /**
     * Slot identifiers are what the request uses and what decides whether a slot counts as filled.
     * An identifier is either the asset prefix plus an asset id, or a plain URL taken from a
     * recommend.
     */
    private String firstImageId;
    private String lastImageId;
    @Nullable
    private String firstImageUrl;
    @Nullable
    private String lastImageUrl;

    /**
     * Model choices parsed from the business extra config. The list stays null when
     * StyleRepository has no matching business, and then the option buttons do nothing.
     */
    ArrayList<ModelOption> modelOptions;

    /**
     * tabCategory is only set here on a fresh instance. After recreation it comes back from the
     * saved state in restoreState.
     */
    public static HomeSeedanceFirstLastFrameFragment newInstance(@NonNull TabCategory tabCategory) {
        HomeSeedanceFirstLastFrameFragment fragment = new HomeSeedanceFirstLastFrameFragment();
        fragment.tabCategory = tabCategory;
        return fragment;
    }

    private void setupOptionalViews() {
    }

    /**
     * The image slots are saved as ids and URLs, not as chatModel's image list, because
     * refreshImages rebuilds that list from these four fields.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_TAB_CATEGORY, tabCategory);
        outState.putParcelable(STATE_CHAT_MODEL, chatModel);
        outState.putString(STATE_FIRST_ID, firstImageId);
        outState.putString(STATE_LAST_ID, lastImageId);
        outState.putString(STATE_FIRST_URL, firstImageUrl);
        outState.putString(STATE_LAST_URL, lastImageUrl);
    }

    /**
     * The order matters. State must be restored before listeners read chatModel. setupListeners
     * redraws the screen before observeViewModels creates creditsViewModel, so the first
     * updateGenerateEnabled sees credit -1 and leaves Generate disabled.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreState(savedInstanceState);
        registerResultListeners();
        setupOptionalViews();
        setupListeners();
        observeViewModels();
    }

    /**
     * Restores fields from the bundle, makes sure chatModel exists, loads modelOptions, and fills
     * in defaults from the first model option only when no model has been chosen yet.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tabCategory = (TabCategory) savedInstanceState.getSerializable(STATE_TAB_CATEGORY);
            chatModel = savedInstanceState.getParcelable(STATE_CHAT_MODEL);
            firstImageId = savedInstanceState.getString(STATE_FIRST_ID);
            lastImageId = savedInstanceState.getString(STATE_LAST_ID);
            firstImageUrl = savedInstanceState.getString(STATE_FIRST_URL);
            lastImageUrl = savedInstanceState.getString(STATE_LAST_URL);
        }
        // This also covers a bundle that holds no parcelable under STATE_CHAT_MODEL.
        if (chatModel == null) {
            chatModel = new ChatToGenerateModel();
        }
        // The model options are re-parsed on every view creation and are not saved, so they always
        // reflect the current repository config.
        PhotoStyleBusiness business = StyleRepository.getInstance().findBusinessOf(BUSINESS);
        if (business != null) {
            modelOptions = MaterialConfigParser.parseItemList(business.getExtraConfig());
        }
        // A restored or recommended model is kept as it is. Defaults apply only when the model is
        // still null and at least one option exists.
        if (chatModel.getOutputConfig().getModel() == null
                && modelOptions != null && !modelOptions.isEmpty()) {
            // For each list the default value is used if it appears in the list, otherwise the
            // first entry is used. For example, with ratios ["16:9","9:16"] and a default of
            // "1:1", the result is "16:9". An empty or null list leaves that field untouched.
            ModelOption defaultModel = modelOptions.get(0);
            chatModel.getOutputConfig().setModel(defaultModel.getModelId());
            List<String> aspectRatios = defaultModel.getOptions().getAspectRatioList();
            if (aspectRatios != null && !aspectRatios.isEmpty()) {
                String defaultAspectRatio = defaultModel.getOptions().getDefaultAspectRatio();
                if (defaultAspectRatio != null && aspectRatios.contains(defaultAspectRatio)) {
                    chatModel.getOutputConfig().setAspectRatio(defaultAspectRatio);
                } else {
                    chatModel.getOutputConfig().setAspectRatio(aspectRatios.get(0));
                }
            }
            List<String> resolutions = defaultModel.getOptions().getResolutionList();
            if (resolutions != null && !resolutions.isEmpty()) {
                String defaultResolution = defaultModel.getOptions().getDefaultResolution();
                if (defaultResolution != null && resolutions.contains(defaultResolution)) {
                    chatModel.getOutputConfig().setResolution(defaultResolution);
                } else {
                    chatModel.getOutputConfig().setResolution(resolutions.get(0));
                }
            }
            // Durations are boxed Integers, so contains compares values. A default of 5 matches an
            // entry of 5.
            List<Integer> durations = defaultModel.getOptions().getDurationList();
            if (durations != null && !durations.isEmpty()) {
                Integer defaultDuration = defaultModel.getOptions().getDefaultDuration();
                if (defaultDuration != null && durations.contains(defaultDuration)) {
                    chatModel.getOutputConfig().setDuration(defaultDuration);
                } else {
                    chatModel.getOutputConfig().setDuration(durations.get(0));
                }
            }
        }
    }

    /**
     * Each listener is tied to the view lifecycle, so results are delivered only while the view
     * exists. The lambdas route to slot-specific handlers.
     */
    private void registerResultListeners() {
        getChildFragmentManager().setFragmentResultListener(AppSettings.key(StringDecoder.decode("", ""), "asset_result_first"), getViewLifecycleOwner(),
                (key, bundle) -> onFirstAssetResult(key, bundle));
        getChildFragmentManager().setFragmentResultListener(AppSettings.key(StringDecoder.decode("", ""), "asset_result_last"), getViewLifecycleOwner(),
                (key, bundle) -> onLastAssetResult(key, bundle));
    }

    /**
     * Wires every control, then redraws images, labels and the Generate state from the already
     * restored fields.
     */
    private void setupListeners() {
        binding.lyEmptyFirst.setOnClickListener(this::onFirstEmptyClick);
        binding.ivImageFirst.setOnClickListener(this::onFirstImageClick);
        binding.btnClearFirst.setOnClickListener(this::onClearFirstClick);
        binding.lyEmptyLast.setOnClickListener(this::onLastEmptyClick);
        binding.ivImageLast.setOnClickListener(this::onLastImageClick);
        binding.btnClearLast.setOnClickListener(this::onClearLastClick);
        binding.btnSwitch.setOnClickListener(this::onSwapClick);

        binding.promptInputView.setCallback(this);
        binding.promptInputView.setPromptHint(getString(R.string.what_do_you_want_to_create_with_the_video));
        // Puts the restored prompt back into the input so it matches chatModel.
        binding.promptInputView.setTextAndSelect(chatModel.getPrompt(), true);
        binding.btnClearAll.setOnClickListener(this::onClearPromptClick);

        binding.btnDuration.setOnClickListener(this::onDurationClick);
        binding.btnResolution.setOnClickListener(this::onResolutionClick);
        binding.btnRatio.setOnClickListener(this::onRatioClick);

        binding.btnGenerate.setOnClickListener(this::onGenerateClick);

        refreshImages();
        refreshOutputLabels();
        updateGenerateEnabled();
    }

    /**
     * Views created here read chatModel's output config, so it must already carry defaults.
     * Credits are requested at once for the current resolution, duration and model.
     */
    private void observeViewModels() {
        chatViewModel = new ViewModelProvider(this).get(ChatToGenerateViewModel.class);
        chatViewModel.getResult().observe(getViewLifecycleOwner(), this::onTaskIdReceived);
        chatViewModel.getError().observe(getViewLifecycleOwner(), this::showUploadError);

        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(getViewLifecycleOwner(), this::onCreditsChanged);
        creditsViewModel.loadCredits(BUSINESS.getName(),
                null,
                chatModel.getOutputConfig().getResolution(),
                chatModel.getOutputConfig().getDuration(),
                chatModel.getOutputConfig().getModel());

        // HomeViewModel is scoped to the activity, so the recommend is shared with the home screen
        // and not owned by this fragment.
        HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        homeViewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), recommend ->
                applyRecommend(homeViewModel, recommend));
    }

    /**
     * The task id is read from the pair's second element. The loading shown by startGeneration is
     * hidden after the task screen is started.
     */
    private void onTaskIdReceived(Pair pair) {
        TaskProcessActivity.start(getContext(), (String) pair.second);
        hideLoading();
    }

    /**
     * A change in credits can flip Generate, because updateGenerateEnabled requires credit >= 0.
     */
    private void onCreditsChanged(Integer credit) {
        updateCreditsUi(credit);
        updateGenerateEnabled();
    }

    /**
     * Hides loading, picks the dialog text from the activity's error tip for the code, or generic
     * upload-failure strings when the fragment has no activity, then shows a retry/cancel dialog
     * and passes the code to the activity.
     */
    private void showUploadError(Pair<ModelDescriptor, ErrorCode> pair) {
        hideLoading();
        int title;
        int desc;
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            title = activity.getErrorTip(pair.second).title;
            desc = activity.getErrorTip(pair.second).desc;
        } else {
            title = R.string.upload_failed_title;
            desc = R.string.upload_failed_desc;
        }
        CommonDialogFragment.showTwoButtonDialog(getChildFragmentManager(), title,
                desc, R.string.retry, R.string.cancel, new FirstLastFrameRetryDialogListener(this, pair));
        ((BaseActivity) getActivity()).handleErrorCode(pair.second,
                BillingUtm.obtain(getContext(), pair.second.name(), BUSINESS));
    }

    /**
     * Applies a recommend only when its business type matches BUSINESS. Images are set only when
     * exactly two origin pictures are given. The prompt is set only when it is non-empty, and the
     * model options are always checked.
     */
    private void applyRecommend(HomeViewModel homeViewModel, PhotoStyleRecommend recommend) {
        if (recommend == null) {
            return;
        }
        // A recommend for another business returns before setRecommend is called, so it is left in
        // the shared view model.
        if (!Objects.equals(BUSINESS.getName(), recommend.getBusinessType())) {
            return;
        }
        homeViewModel.setRecommend(null);
        // A list of one or three pictures fills no slots, but the prompt and model from the same
        // recommend are still applied below.
        if (recommend.getOriginPicList() != null && recommend.getOriginPicList().size() == 2) {
            firstImageUrl = recommend.getOriginPicList().get(0);
            lastImageUrl = recommend.getOriginPicList().get(1);
            // The URLs stand in as identifiers unless asset ids are given. For example, with one
            // asset id only the first slot gets the prefixed id, and the last slot keeps its URL.
            firstImageId = firstImageUrl;
            lastImageId = lastImageUrl;
            MaterialResult materialResult = MaterialConfigParser.parseMaterialConfig(recommend.getExtraConfig());
            if (materialResult != null && materialResult.getAssetIds() != null) {
                if (materialResult.getAssetIds().size() > 0) {
                    firstImageId = AppSettings.key(StringDecoder.decode("", ""), ChatToGenerateViewModel.ASSET_PREFIX) + materialResult.getAssetIds().get(0);
                }
                if (materialResult.getAssetIds().size() > 1) {
                    lastImageId = AppSettings.key(StringDecoder.decode("", ""), ChatToGenerateViewModel.ASSET_PREFIX) + materialResult.getAssetIds().get(1);
                }
            }
            refreshImages();
            updateGenerateEnabled();
        }
        if (!TextUtils.isEmpty(recommend.getPrompt())) {
            binding.promptInputView.setTextAndSelect(recommend.getPrompt(), true);
        }
        // Runs even when no images were applied, so model settings from the recommend can still
        // change the output config.
        applyModelFromRecommend(recommend);
    }

    private void onFirstEmptyClick(View v) {
        openAssetLibrary(SLOT_FIRST);
    }

    /**
     * Tapping a filled slot opens a zoom view of its URL. A slot filled with an id but no URL does
     * nothing here.
     */
    private void onFirstImageClick(View v) {
        if (firstImageUrl != null) {
            PictureZoomActivity.launch(getActivity(), v,
                    firstImageUrl);
        }
    }

    /**
     * Clearing drops both the id and the URL. refreshImages then removes the slot from chatModel's
     * image list, and Generate turns off.
     */
    private void onClearFirstClick(View v) {
        firstImageId = null;
        firstImageUrl = null;
        refreshImages();
        updateGenerateEnabled();
    }

    private void onLastEmptyClick(View v) {
        openAssetLibrary(SLOT_LAST);
    }

    private void onLastImageClick(View v) {
        if (lastImageUrl != null) {
            PictureZoomActivity.launch(getActivity(), v,
                    lastImageUrl);
        }
    }

    private void onClearLastClick(View v) {
        lastImageId = null;
        lastImageUrl = null;
        refreshImages();
        updateGenerateEnabled();
    }

    /**
     * Swaps ids and URLs together so each preview stays with its identifier. When the ids are
     * equal, including both null, nothing changes.
     */
    private void onSwapClick(View v) {
        if (!Objects.equals(firstImageId, lastImageId)) {
            String tempId = firstImageId;
            firstImageId = lastImageId;
            lastImageId = tempId;
            String tempUrl = firstImageUrl;
            firstImageUrl = lastImageUrl;
            lastImageUrl = tempUrl;
            refreshImages();
            updateGenerateEnabled();
        }
    }

    private void onClearPromptClick(View v) {
        binding.promptInputView.setPromptText("");
    }

    /**
     * The duration, resolution and ratio buttons all open the same config dialog on the current
     * output config. The keyboard is hidden first so the dialog is not covered.
     */
    private void onDurationClick(View v) {
        if (modelOptions == null || modelOptions.isEmpty()) {
            return;
        }
        WindowCompat.getInsetsController(requireActivity().getWindow(), binding.promptInputView)
                .hide(WindowInsetsCompat.Type.ime());
        ModelConfigDialog.showDialog(getChildFragmentManager(), chatModel.getOutputConfig(), modelOptions, this);
    }

    private void onResolutionClick(View v) {
        if (modelOptions == null || modelOptions.isEmpty()) {
            return;
        }
        WindowCompat.getInsetsController(requireActivity().getWindow(), binding.promptInputView)
                .hide(WindowInsetsCompat.Type.ime());
        ModelConfigDialog.showDialog(getChildFragmentManager(), chatModel.getOutputConfig(), modelOptions, this);
    }

    private void onRatioClick(View v) {
        if (modelOptions == null || modelOptions.isEmpty()) {
            return;
        }
        WindowCompat.getInsetsController(requireActivity().getWindow(), binding.promptInputView)
                .hide(WindowInsetsCompat.Type.ime());
        ModelConfigDialog.showDialog(getChildFragmentManager(), chatModel.getOutputConfig(), modelOptions, this);
    }

    private void onGenerateClick(View v) {
        requestGenerate();
    }

    /**
     * Every edit is copied into chatModel at once, so the prompt is current both for Generate and
     * for saving state.
     */
    @Override
    public void onTextChanged(@NonNull String text) {
        chatModel.setPrompt(text);
        updateGenerateEnabled();
        binding.btnClearAll.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Called by the config dialog and by applyModelFromRecommend. The config replaces chatModel's
     * config outright.
     */
    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig config, boolean onlyAspectRatio) {
        chatModel.setOutputConfig(config);
        // Credits are loaded with resolution, duration and model only, so a change to the aspect
        // ratio alone does not trigger a reload.
        if (!onlyAspectRatio && creditsViewModel != null) {
            creditsViewModel.loadCredits(BUSINESS.getName(),
                    null,
                    config.getResolution(),
                    config.getDuration(),
                    config.getModel());
        }
        refreshOutputLabels();
    }

    /**
     * Opens the prompt assistant on the current prompt. An applied prompt replaces the text in the
     * input view.
     */
    @Override
    public void onAtMenuRequested() {
        PromptAssistantDialogFragment.show(getChildFragmentManager(), BUSINESS,
                0,
                chatModel.getPrompt(),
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

    /**
     * Logs the tap, then asks the activity to check limits with the current cost. startGeneration
     * runs only if that check invokes the callback.
     */
    public void requestGenerate() {
        // When there is no credits model yet, a cost of 1 is passed to the limit check.
        int credit = creditsViewModel != null ?
                creditsViewModel.getCurrentCredits() : 1;
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                chatModel.getUtmTag(),
                StringDecoder.decode("", ""),
                BUSINESS.getName());

        ((BaseActivity) getActivity()).checkLimit(LimitCondition.obtain(true, credit),
                BillingUtm.obtain(getContext(), BILLING_SOURCE, BUSINESS),
                this::startGeneration);
    }

    /**
     * Shows loading before the request. The loading is hidden in onTaskIdReceived or in
     * showUploadError, depending on how the request ends.
     */
    private void startGeneration() {
        showLoading();
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                chatModel.getUtmTag(),
                StringDecoder.decode("", ""),
                BUSINESS.getName());
        // Sends chatModel as it is, with the prompt, output config and the image list that
        // refreshImages last built.
        chatViewModel.generate(requireContext(), BUSINESS, chatModel);
    }

    /**
     * Hides the keyboard whenever the fragment pauses, so it does not stay open over other
     * screens.
     */
    @Override
    public void onPause() {
        super.onPause();
        WindowCompat.getInsetsController(requireActivity().getWindow(), binding.promptInputView)
                .hide(WindowInsetsCompat.Type.ime());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The container is used only by the system when it attaches the
        // returned root.
        binding = FragmentHomeSeedanceFirstLastFrameBinding.inflate(inflater);
        return binding.getRoot();
    }

    private void onFirstAssetResult(String key, Bundle bundle) {
        onAssetPicked(SLOT_FIRST, bundle);
    }

    private void onLastAssetResult(String key, Bundle bundle) {
        onAssetPicked(SLOT_LAST, bundle);
    }

    /**
     * Reads the picker result from the bundle. A missing result is ignored and leaves the slot
     * unchanged.
     */
    private void onAssetPicked(@NonNull String slot, @NonNull Bundle bundle) {
        AssetPickerResult result = BundleCompat.getParcelable(bundle, AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PICKER_RESULT"), AssetPickerResult.class);
        if (result == null) return;
        applyAssetResult(slot, result);
    }

    /**
     * A picked asset always gets the asset prefix on its id, whichever way the slot was filled
     * before.
     */
    private void applyAssetResult(@NonNull String slot, @NonNull AssetPickerResult result) {
        if (SLOT_FIRST.equals(slot)) {
            firstImageId = AppSettings.key(StringDecoder.decode("", ""), ChatToGenerateViewModel.ASSET_PREFIX) + result.getVolcAssetId();
            firstImageUrl = result.getRemoteUrl();
        } else {
            lastImageId = AppSettings.key(StringDecoder.decode("", ""), ChatToGenerateViewModel.ASSET_PREFIX) + result.getVolcAssetId();
            lastImageUrl = result.getRemoteUrl();
        }
        refreshImages();
        updateGenerateEnabled();
    }

    /**
     * The result key is the prefix plus the slot name, so the listener registered for that slot
     * receives the picked asset.
     */
    private void openAssetLibrary(@NonNull String slot) {
        AssetLibraryDialogFragment.showAssetLibrary(getChildFragmentManager(),
                AppSettings.key(StringDecoder.decode("", ""), "image"),
                RESULT_KEY_PREFIX + slot);
    }

    /**
     * Each option button is shown only when its value is set. A duration of 0 or null hides the
     * duration button, which is what applyModelFromRecommend produces when a model offers no
     * durations.
     */
    private void refreshOutputLabels() {
        OutputConfig cfg = chatModel.getOutputConfig();
        // Durations are formatted with Locale.ENGLISH so the digits stay ASCII in any device
        // locale.
        if (cfg.getDuration() != null && cfg.getDuration() > 0) {
            binding.btnDuration.setText(String.format(Locale.ENGLISH, AppSettings.key(StringDecoder.decode("", ""), "%ds"), cfg.getDuration()));
            binding.btnDuration.setVisibility(View.VISIBLE);
        } else {
            binding.btnDuration.setVisibility(View.GONE);
        }
        if (cfg.getResolution() != null) {
            binding.btnResolution.setText(cfg.getResolution());
            binding.btnResolution.setVisibility(View.VISIBLE);
        } else {
            binding.btnResolution.setVisibility(View.GONE);
        }
        if (cfg.getAspectRatio() != null) {
            binding.btnRatio.setText(cfg.getAspectRatio());
            binding.btnRatio.setVisibility(View.VISIBLE);
        } else {
            binding.btnRatio.setVisibility(View.GONE);
        }
    }

    /**
     * -1 means credits are still loading and shows the spinner. A positive value shows the count.
     * A value of 0 or another negative hides both.
     */
    private void updateCreditsUi(int credit) {
        if (credit == -1) {
            binding.loadingCredit.setVisibility(View.VISIBLE);
            binding.lyCredit.setVisibility(View.GONE);
        } else if (credit > 0) {
            binding.loadingCredit.setVisibility(View.GONE);
            binding.lyCredit.setVisibility(View.VISIBLE);
            binding.tvCredit.setText(String.valueOf(credit));
        } else {
            binding.loadingCredit.setVisibility(View.GONE);
            binding.lyCredit.setVisibility(View.GONE);
        }
    }

    /**
     * Requires credit >= 0, a non-empty prompt and both slot ids. For example, credit -1 while
     * loading keeps Generate off even when the images and prompt are filled.
     */
    private void updateGenerateEnabled() {
        int credit = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
        boolean enable = credit >= 0 && !TextUtils.isEmpty(chatModel.getPrompt())
                && !TextUtils.isEmpty(firstImageId) && !TextUtils.isEmpty(lastImageId);
        binding.btnGenerate.setEnabled(enable);
    }

    /**
     * chatModel's image list is rebuilt in slot order, first then last, so after a swap the
     * request order follows the slots. A slot counts as shown only when its id is non-empty.
     */
    private void refreshImages() {
        List<String> images = chatModel.getImagePaths();
        images.clear();
        if (firstImageId != null) {
            images.add(firstImageId);
        }
        if (lastImageId != null) {
            images.add(lastImageId);
        }
        boolean hasFirst = !TextUtils.isEmpty(firstImageId);
        binding.lyEmptyFirst.setVisibility(hasFirst ? View.GONE : View.VISIBLE);
        binding.lyImageFirst.setVisibility(hasFirst ? View.VISIBLE : View.GONE);
        if (hasFirst) {
            Glide.with(this).load(firstImageUrl)
                    .priority(Priority.IMMEDIATE).into(binding.ivImageFirst);
        } else {
            Glide.with(this).clear(binding.ivImageFirst);
        }
        boolean hasLast = !TextUtils.isEmpty(lastImageId);
        binding.lyEmptyLast.setVisibility(hasLast ? View.GONE : View.VISIBLE);
        binding.lyImageLast.setVisibility(hasLast ? View.VISIBLE : View.GONE);
        if (hasLast) {
            Glide.with(this).load(lastImageUrl)
                    .priority(Priority.IMMEDIATE).into(binding.ivImageLast);
        } else {
            Glide.with(this).clear(binding.ivImageLast);
        }
    }

    /**
     * Maps model settings from a recommend onto an allowed option set. It starts from a copy of
     * the current config, overrides it with the recommend's values, corrects each value against
     * the chosen model's lists, and then applies the result like a dialog change.
     */
    private void applyModelFromRecommend(@NonNull PhotoStyleRecommend recommend) {
        ModelParams params = MaterialConfigParser.parseEntityConfig(recommend.getExtraConfig());
        if (params == null || modelOptions == null) {
            return;
        }
        // The recommended model is used when it is among modelOptions. Otherwise the current model
        // is used. If neither matches, the config is left unchanged.
        String model = params.getModelName();
        GenerationOptions options = null;
        if (model != null) {
            for (int i = 0; i < modelOptions.size(); i++) {
                ModelOption op = modelOptions.get(i);
                if (Objects.equals(op.getModelId(), model)) {
                    options = op.getOptions();
                    break;
                }
            }
        }
        // In this branch the model variable is reset to the current model, so newConfig never
        // carries an unknown model name.
        if (options == null) {
            model = chatModel.getOutputConfig().getModel();
            for (int i = 0; i < modelOptions.size(); i++) {
                ModelOption op = modelOptions.get(i);
                if (Objects.equals(op.getModelId(), model)) {
                    options = op.getOptions();
                    break;
                }
            }
        }
        if (options == null) {
            return;
        }
        // The copy keeps the original OutputConfig untouched until onOutputConfigChanged replaces
        // it as a whole.
        OutputConfig outputConfig = chatModel.getOutputConfig();
        OutputConfig newConfig = new OutputConfig(outputConfig.getAspectRatio(),
                outputConfig.getResolution(), outputConfig.getDuration(),
                outputConfig.getModel());
        // The recommend's ratio, resolution and duration override the copy, even when they are
        // null, and the checks below correct them.
        newConfig.setModel(model);
        newConfig.setAspectRatio(params.getAspectRatio());
        newConfig.setResolution(params.getResolution());
        newConfig.setDuration(params.getDuration());
        List<String> aspectRatios = options.getAspectRatioList();
        // A value that is null or not in the list falls back to the default if it is listed, else
        // to the first entry. A model with no ratio list gets a null ratio, which hides the ratio
        // button.
        if (aspectRatios != null && !aspectRatios.isEmpty()) {
            if (newConfig.getAspectRatio() == null
                    || !aspectRatios.contains(newConfig.getAspectRatio())) {
                String defaultAspectRatio = options.getDefaultAspectRatio();
                if (defaultAspectRatio != null && aspectRatios.contains(defaultAspectRatio)) {
                    newConfig.setAspectRatio(defaultAspectRatio);
                } else {
                    newConfig.setAspectRatio(aspectRatios.get(0));
                }
            }
        } else {
            newConfig.setAspectRatio(null);
        }
        List<String> resolutions = options.getResolutionList();
        if (resolutions != null && !resolutions.isEmpty()) {
            if (newConfig.getResolution() == null
                    || !resolutions.contains(newConfig.getResolution())) {
                String defaultResolution = options.getDefaultResolution();
                if (defaultResolution != null && resolutions.contains(defaultResolution)) {
                    newConfig.setResolution(defaultResolution);
                } else {
                    newConfig.setResolution(resolutions.get(0));
                }
            }
        } else {
            newConfig.setResolution(null);
        }
        // Durations differ from the other fields: a null duration takes the default, but an
        // unlisted one is moved to the nearest listed value.
        List<Integer> durations = options.getDurationList();
        if (durations != null && !durations.isEmpty()) {
            if (newConfig.getDuration() == null) {
                Integer defaultDuration = options.getDefaultDuration();
                if (defaultDuration != null && durations.contains(defaultDuration)) {
                    newConfig.setDuration(defaultDuration);
                } else {
                    newConfig.setDuration(durations.get(0));
                }
            } else {
                if (!durations.contains(newConfig.getDuration())) {
                    // 选取与推荐时长最接近的可选时长
                    int diff = Math.abs(durations.get(0) - newConfig.getDuration());
                    // Ties keep the earlier entry because the comparison is strict. For example,
                    // with [5,10] and 7, the diffs are 2 and 3, so 5 is chosen. With 8 they are 3
                    // and 2, so 10 is chosen. With [4,8] and 6, both diffs are 2, so 4 is chosen.
                    int pos = 0;
                    for (int i = 0; i < durations.size(); i++) {
                        int tempDiff = Math.abs(durations.get(i) - newConfig.getDuration());
                        if (tempDiff < diff) {
                            diff = tempDiff;
                            pos = i;
                        }
                    }
                    newConfig.setDuration(durations.get(pos));
                }
            }
        } else {
            // A model without durations gets 0 rather than null, and refreshOutputLabels hides the
            // duration button for 0.
            newConfig.setDuration(0);
        }
        // Passing false makes credits reload for the new model, resolution and duration, and then
        // the labels redraw.
        onOutputConfigChanged(newConfig, false);
    }

}
