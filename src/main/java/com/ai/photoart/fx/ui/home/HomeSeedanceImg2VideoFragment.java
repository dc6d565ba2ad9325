/*
 * Drives the home screen that turns one picked image and a text prompt into a video generation
 * task. onViewCreated runs restoreState, the asset-picker listener, view binding and view-model
 * observation in that order. All of them share generateModel, which holds the image paths, prompt
 * and output config. Images arrive from the asset library or from a home recommendation. Config
 * changes come back from ModelConfigDialog through onOutputConfigChanged, which reloads the credit
 * cost unless only the aspect ratio changed. Generate goes through the activity's limit check and
 * then ChatToGenerateViewModel, whose result or error LiveData opens the task screen or a retry
 * dialog.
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
import com.ai.photoart.fx.databinding.FragmentHomeSeedanceImg2videoBinding;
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
 * Home fragment for Seedance image-to-video generation.
 */
public class HomeSeedanceImg2VideoFragment extends BaseFragment implements PromptInputAtView.MentionListener, OutputConfigView.OutputConfigListener {
    /**
     * Passed to BillingUtm as the tag in checkCreditsAndGenerate.
     */
    private static final String billingTag = StringDecoder.decode("", "");
    /**
     * Bundle key pairing onSaveInstanceState with restoreState; the keys on the next two lines
     * work the same way, and each pair must match or the value is lost on recreation.
     */
    private static final String tabCategoryStateKey = AppSettings.key(StringDecoder.decode("", ""), "tabCategoryStateKey");
    private static final String generateModelStateKey = AppSettings.key(StringDecoder.decode("", ""), "generateModelStateKey");
    private static final String imageUrlStateKey = AppSettings.key(StringDecoder.decode("", ""), "imageUrlStateKey");
    /**
     * Shared by openAssetLibrary and registerResultListener, so the picker's fragment result
     * reaches onAssetPicked only while both use this same key.
     */
    private static final String assetPickerRequestKey = AppSettings.key(StringDecoder.decode("", ""), "assetPickerRequestKey");
    /**
     * Identifies this screen in credit loading, analytics, billing UTM, style lookup and the
     * prompt assistant.
     */
    private static final ModelDescriptor businessType = BusinessTypes.SEEDANCE_IMAGE_TO_VIDEO;

    /**
     * Set directly by newInstance rather than through arguments, so it survives recreation only
     * through the saved-state bundle.
     */
    private TabCategory tabCategory;

    private FragmentHomeSeedanceImg2videoBinding binding;

    ChatToGenerateViewModel chatViewModel;
    private TaskCreditsViewModel creditsViewModel;

    /**
     * Remote URL used just for the preview and the zoom screen; the path actually sent lives in
     * generateModel's image paths and may be an asset-prefixed id instead.
     */
    @Nullable
    private String imageUrl;
    /**
     * Never null after restoreState, which creates an empty one when nothing was saved.
     */
    ChatToGenerateModel generateModel;
    /**
     * Stays null when StyleRepository has no business for this type, in which case the config
     * dialogs and applyRecommendConfig do nothing.
     */
    ArrayList<ModelOption> modelOptions;

    private void initExtras() {

    }

    /**
     * Must run after restoreState, because the first loadCredits reads generateModel's output
     * config. Observers use the view lifecycle owner, so they detach when the view is destroyed.
     */
    private void observeViewModels() {
        chatViewModel = new ViewModelProvider(this).get(ChatToGenerateViewModel.class);
        chatViewModel.getResult().observe(getViewLifecycleOwner(), this::onTaskCreated);
        chatViewModel.getError().observe(getViewLifecycleOwner(), this::onUploadError);

        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(getViewLifecycleOwner(), this::onCreditsChanged);
        // First credit load for the restored or default config; later loads come from
        // onOutputConfigChanged.
        creditsViewModel.loadCredits(businessType.getName(), null, generateModel.getOutputConfig().getResolution(), generateModel.getOutputConfig().getDuration(), generateModel.getOutputConfig().getModel());

        // Scoped to the activity, so a recommendation posted elsewhere on the home screen reaches
        // this fragment.
        HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        homeViewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), photoStyleRecommend -> {
            applyRecommend(homeViewModel, photoStyleRecommend);
        });

    }

    /**
     * Reads generateModel's prompt, so restoreState must have run first.
     */
    private void bindViews() {
        binding.business.setOnClickListener(this::onAddImageClick);
        binding.imageEditorButton.setOnClickListener(this::onPreviewImageClick);
        binding.backButton.setOnClickListener(this::onClearImageClick);
        binding.reportButton.setCallback(this);
        binding.reportButton.setPromptHint(getString(R.string.what_do_you_want_to_create_with_the_video));
        binding.reportButton.setTextAndSelect(generateModel.getPrompt(), true);
        binding.boostButton.setOnClickListener(this::onClearPromptClick);
        binding.changeOriginButton.setOnClickListener(this::onOutputConfigClick);
        binding.gridPhotoButton.setOnClickListener(this::onResolutionClick);
        binding.customContainer.setOnClickListener(this::onAspectRatioClick);
        binding.customButton.setOnClickListener(this::onGenerateClick);

        // creditsViewModel is still null here because observeViewModels runs later, so
        // updateGenerateButton sees credits -1 and disables the button until onCreditsChanged
        // fires.
        updateImagePreview();
        refreshOutputLabels();
        updateGenerateButton();
    }

    /**
     * Called for each credit LiveData update; the button check reads the view model's current
     * credits rather than this argument.
     */
    private void onCreditsChanged(Integer credits) {
        updateCreditsView(credits);
        updateGenerateButton();
    }

    /**
     * Consumes a home recommendation meant for this business: it replaces the image, the prompt
     * and then the output config.
     */
    private void applyRecommend(HomeViewModel model, PhotoStyleRecommend photoStyleRecommend) {
        if (photoStyleRecommend == null) {
            return;
        }
        if (!Objects.equals(businessType.getName(), photoStyleRecommend.getBusinessType())
        ) {
            return;
        }
        // Cleared only after the business check, so recommendations for other businesses stay for
        // their own fragments and this one is applied once.
        model.setRecommend(null);
        // handle url
        if (photoStyleRecommend.getOriginPicList() != null && !photoStyleRecommend.getOriginPicList().isEmpty()) {
            String remoteUrl = photoStyleRecommend.getOriginPicList().get(0);
            String volcImageUri = null;
            MaterialResult parsed = MaterialConfigParser.parseMaterialConfig(photoStyleRecommend.getExtraConfig());
            if (parsed != null && parsed.getAssetIds() != null && !parsed.getAssetIds().isEmpty()) {
                // When the recommendation's extra config lists asset ids, the first id with the
                // asset prefix is sent instead of the remote URL.
                volcImageUri = AppSettings.key(StringDecoder.decode("", ""), ChatToGenerateViewModel.ASSET_PREFIX) + parsed.getAssetIds().get(0);
            }
            List<String> imagePaths = generateModel.getImagePaths();
            imagePaths.clear();
            // Example: an origin list of one URL plus an asset id list gives paths of just the
            // prefixed id, while imageUrl keeps the URL for the preview.
            imagePaths.add(volcImageUri != null ? volcImageUri : remoteUrl);
            imageUrl = remoteUrl;

            updateImagePreview();
            updateGenerateButton();
        }

        // handle prompt
        if (!TextUtils.isEmpty(photoStyleRecommend.getPrompt())) {
            // An empty recommended prompt keeps whatever the user already typed.
            binding.reportButton.setTextAndSelect(photoStyleRecommend.getPrompt(), true);
        }

        // handle config
        applyRecommendConfig(photoStyleRecommend);
    }

    /**
     * The pair's second value is the remote task id handed to the task screen.
     */
    private void onTaskCreated(Pair<ModelDescriptor, String> remoteIdResult) {
        TaskProcessActivity.start(getContext(), remoteIdResult.second);
        hideLoading();
    }

    private void onUploadError(Pair<ModelDescriptor, ErrorCode> errorInfo) {
        hideLoading();
        BaseActivity activity = (BaseActivity) getActivity();
        // Falls back to the generic upload-failed strings when the fragment has no activity.
        int errorTitle = activity != null ? activity.getErrorTip(errorInfo.second).title : R.string.upload_failed_title;
        int errorDesc = activity != null ? activity.getErrorTip(errorInfo.second).desc : R.string.upload_failed_desc;

        CommonDialogFragment.showTwoButtonDialog(getChildFragmentManager(),
                errorTitle, errorDesc,
                R.string.retry, R.string.cancel, new CommonDialogFragment.Callback() {
                    @Override
                    public void onCancel() {
                        hideLoading();
                    }

                    @Override
                    public void onConfirm() {
                        showLoading();
                        // Retry reuses the business type carried by the error and the current
                        // generateModel, so edits made since the failure are included.
                        chatViewModel.generate(requireContext(), errorInfo.first, generateModel);
                    }
                });
        ((BaseActivity) getActivity()).handleErrorCode(errorInfo.second, BillingUtm.obtain(getContext(), errorInfo.second.name(), businessType));
    }

    private void onAddImageClick(View view) {
        openAssetLibrary();
    }

    private void onPreviewImageClick(View view) {
        if (null != imageUrl) {
            PictureZoomActivity.launch(getActivity(), view, imageUrl);
        }
    }

    /**
     * Empties the sent paths and the preview URL together so the preview and button state stay
     * consistent.
     */
    private void onClearImageClick(View view) {
        generateModel.getImagePaths().clear();
        imageUrl = null;
        updateImagePreview();
        updateGenerateButton();
    }

    /**
     * Clears the field; onTextChanged then updates the model and hides this button.
     */
    private void onClearPromptClick(View view) {
        binding.reportButton.setPromptText("");
    }

    /**
     * Hides the soft keyboard before showing the dialog; the dialog gets the current config and
     * the options, and reports back through onOutputConfigChanged.
     */
    private void onOutputConfigClick(View view) {
        if (null == modelOptions || modelOptions.isEmpty()) {
            return;
        }
        WindowCompat.getInsetsController(requireActivity().getWindow(), binding.reportButton).hide(WindowInsetsCompat.Type.ime());

        ModelConfigDialog.showDialog(getChildFragmentManager(), generateModel.getOutputConfig(), modelOptions, this);
    }

    /**
     * Opens the same config dialog as onOutputConfigClick, under the same empty-options guard.
     */
    private void onResolutionClick(View view) {
        if (null == modelOptions || modelOptions.isEmpty()) {
            return;
        }
        WindowCompat.getInsetsController(requireActivity().getWindow(), binding.reportButton).hide(WindowInsetsCompat.Type.ime());

        ModelConfigDialog.showDialog(getChildFragmentManager(), generateModel.getOutputConfig(), modelOptions, this);
    }

    /**
     * Opens the same config dialog as onOutputConfigClick, under the same empty-options guard.
     */
    private void onAspectRatioClick(View view) {
        if (null == modelOptions || modelOptions.isEmpty()) {
            return;
        }
        WindowCompat.getInsetsController(requireActivity().getWindow(), binding.reportButton).hide(WindowInsetsCompat.Type.ime());

        ModelConfigDialog.showDialog(getChildFragmentManager(), generateModel.getOutputConfig(), modelOptions, this);
    }

    private void onGenerateClick(View view) {
        checkCreditsAndGenerate();
    }

    /**
     * Runs only as the continuation given to checkLimit; the loading UI is hidden again by
     * onTaskCreated or onUploadError.
     */
    private void generate() {
        showLoading();

        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""), new String[]{
                StringDecoder.decode("", ""),
                generateModel.getUtmTag(),
                StringDecoder.decode("", ""),
                businessType.getName()});

        chatViewModel.generate(requireContext(), businessType, generateModel);
    }

    /**
     * Replaces any earlier image with the picked one, so the model always holds at most one image
     * path.
     */
    private void onAssetPicked(String key, Bundle bundle) {
        AssetPickerResult result = BundleCompat.getParcelable(bundle, AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PICKER_RESULT"), AssetPickerResult.class);
        if (null == result) {
            return;
        }
        List<String> imagePaths = generateModel.getImagePaths();
        imagePaths.clear();
        imagePaths.add(AppSettings.key(StringDecoder.decode("", ""), ChatToGenerateViewModel.ASSET_PREFIX) + result.getVolcAssetId());
        imageUrl = result.getRemoteUrl();
        updateImagePreview();
        updateGenerateButton();
    }

    /**
     * Use this instead of the constructor so tabCategory is set.
     */
    public static HomeSeedanceImg2VideoFragment newInstance(@NonNull TabCategory category) {
        HomeSeedanceImg2VideoFragment fragment = new HomeSeedanceImg2VideoFragment();
        fragment.tabCategory = category;
        return fragment;
    }

    /**
     * The request key tells the dialog where to post its result, which registerResultListener
     * routes to onAssetPicked.
     */
    private void openAssetLibrary() {
        AssetLibraryDialogFragment.showAssetLibrary(getChildFragmentManager(), AppSettings.key(StringDecoder.decode("", ""), "image"), assetPickerRequestKey);
    }

    /**
     * Restores saved fields and then fills any missing model choice from the business's model
     * options.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            tabCategory = (TabCategory) savedInstanceState.getSerializable(tabCategoryStateKey);
            generateModel = savedInstanceState.getParcelable(generateModelStateKey);
            imageUrl = savedInstanceState.getString(imageUrlStateKey);
        }
        if (null == generateModel) {
            generateModel = new ChatToGenerateModel();
        }

        // The option list comes from the business's extra config in StyleRepository, not from
        // saved state, so it is rebuilt on every view creation.
        PhotoStyleBusiness photoStyleBusiness = StyleRepository.getInstance().findBusinessOf(businessType);
        if (null != photoStyleBusiness) {
            modelOptions = MaterialConfigParser.parseItemList(photoStyleBusiness.getExtraConfig());
        }

        // Only runs when no model is set, so a restored or previously chosen config is kept. Each
        // value takes the option's default if the list contains it, else the first entry; e.g.
        // resolutions 480p and 720p with default 1080p give 480p.
        if (generateModel.getOutputConfig().getModel() == null && modelOptions != null && !modelOptions.isEmpty()) {
            ModelOption target = modelOptions.get(0);
            generateModel.getOutputConfig().setModel(target.getModel());
            List<String> aspectList = target.getOptions().getAspectRatioList();
            if (aspectList != null && !aspectList.isEmpty()) {
                String aspectRatio = target.getOptions().getDefaultAspectRatio();
                if (aspectRatio != null && aspectList.contains(aspectRatio)) {
                    generateModel.getOutputConfig().setAspectRatio(aspectRatio);
                } else {
                    generateModel.getOutputConfig().setAspectRatio(aspectList.get(0));
                }
            }
            List<String> resolutionList = target.getOptions().getResolutionList();
            if (resolutionList != null && !resolutionList.isEmpty()) {
                String resolution = target.getOptions().getDefaultResolution();
                if (resolution != null && resolutionList.contains(resolution)) {
                    generateModel.getOutputConfig().setResolution(resolution);
                } else {
                    generateModel.getOutputConfig().setResolution(resolutionList.get(0));
                }
            }
            List<Integer> durationList = target.getOptions().getDurationList();
            if (durationList != null && !durationList.isEmpty()) {
                Integer duration = target.getOptions().getDefaultDuration();
                if (duration != null && durationList.contains(duration)) {
                    generateModel.getOutputConfig().setDuration(duration);
                } else {
                    generateModel.getOutputConfig().setDuration(durationList.get(0));
                }
            }
        }
    }

    /**
     * Tied to the view lifecycle owner, so it is registered anew each time the view is created.
     */
    private void registerResultListener() {
        getChildFragmentManager().setFragmentResultListener(assetPickerRequestKey, getViewLifecycleOwner(), this::onAssetPicked);
    }

    /**
     * Builds a new output config from a recommendation's entity config, fitted to what the chosen
     * model supports, and applies it through onOutputConfigChanged.
     */
    private void applyRecommendConfig(@NonNull PhotoStyleRecommend photoStyleRecommend) {
        ModelParams modelParams = MaterialConfigParser.parseEntityConfig(photoStyleRecommend.getExtraConfig());
        if (modelParams == null || modelOptions == null) {
            return;
        }
        String targetModel = modelParams.getModelName();
        GenerationOptions itemOption = null;
        if (targetModel != null) {
            for (ModelOption item : modelOptions) {
                if (Objects.equals(item.getModel(), targetModel)) {
                    itemOption = item.getOptions();
                    break;
                }
            }
        }

        // fall back to the currently selected model
        if (itemOption == null) {
            // When the recommended model is absent or unknown, the current model's options are
            // used for fitting.
            targetModel = generateModel.getOutputConfig().getModel();
            for (ModelOption item : modelOptions) {
                if (Objects.equals(item.getModel(), targetModel)) {
                    itemOption = item.getOptions();
                    break;
                }
            }
        }

        if (itemOption == null) {
            return;
        }

        OutputConfig currentConfig = generateModel.getOutputConfig();
        // A copy, so the current config is untouched until onOutputConfigChanged swaps in the
        // finished one.
        OutputConfig newConfig = new OutputConfig(currentConfig.getAspectRatio(), currentConfig.getResolution(), currentConfig.getDuration(), currentConfig.getModel());

        // check model
        newConfig.setModel(targetModel);

        // check aspect ratio
        List<String> aspectList = itemOption.getAspectRatioList();
        // The recommended value is tried first; an unsupported or null value falls back to the
        // default and then to the first entry.
        newConfig.setAspectRatio(modelParams.getAspectRatio());
        if (aspectList != null && !aspectList.isEmpty()) {
            if (newConfig.getAspectRatio() == null || !aspectList.contains(newConfig.getAspectRatio())) {
                String aspectRatio = itemOption.getDefaultAspectRatio();
                if (aspectRatio != null && aspectList.contains(aspectRatio)) {
                    newConfig.setAspectRatio(aspectRatio);
                } else {
                    newConfig.setAspectRatio(aspectList.get(0));
                }
            }
        } else {
            // A model with no aspect list gets null, which hides the aspect label.
            newConfig.setAspectRatio(null);
        }

        // check resolution
        newConfig.setResolution(modelParams.getResolution());
        List<String> resolutionList = itemOption.getResolutionList();
        if (resolutionList != null && !resolutionList.isEmpty()) {
            if (newConfig.getResolution() == null || !resolutionList.contains(newConfig.getResolution())) {
                String resolution = itemOption.getDefaultResolution();
                if (resolution != null && resolutionList.contains(resolution)) {
                    newConfig.setResolution(resolution);
                } else {
                    newConfig.setResolution(resolutionList.get(0));
                }
            }
        } else {
            newConfig.setResolution(null);
        }

        // check duration: pick the nearest supported value
        newConfig.setDuration(modelParams.getDuration());
        List<Integer> durationList = itemOption.getDurationList();
        if (durationList != null && !durationList.isEmpty()) {
            if (newConfig.getDuration() == null) {
                Integer duration = itemOption.getDefaultDuration();
                if (duration != null && durationList.contains(duration)) {
                    newConfig.setDuration(duration);
                } else {
                    newConfig.setDuration(durationList.get(0));
                }
            } else if (!durationList.contains(newConfig.getDuration())) {
                // Picks the supported duration closest to the requested one. Example: list 5 and
                // 10 with request 7 gives distances 2 and 3, so 5.
                int min = Math.abs(durationList.get(0) - newConfig.getDuration());
                int minIndex = 0;
                for (int i = 0; i < durationList.size(); i++) {
                    int dis = Math.abs(durationList.get(i) - newConfig.getDuration());
                    // Strict less-than keeps the earlier entry on ties; list 4 and 8 with request
                    // 6 gives 4.
                    if (dis < min) {
                        min = dis;
                        minIndex = i;
                    }
                }
                newConfig.setDuration(durationList.get(minIndex));
            }
        } else {
            // Zero, not null, so refreshOutputLabels hides the duration label.
            newConfig.setDuration(0);
        }

        // Passing false makes this change reload the credit cost.
        onOutputConfigChanged(newConfig, false);
    }

    /**
     * Each label is shown only while its config value is present, and duration also needs to be
     * above zero.
     */
    private void refreshOutputLabels() {
        OutputConfig config = generateModel.getOutputConfig();
        if (config.getDuration() != null && config.getDuration() > 0) {
            binding.changeOriginButton.setText(String.format(Locale.ENGLISH, AppSettings.key(StringDecoder.decode("", ""), "%ds"), config.getDuration()));
            binding.changeOriginButton.setVisibility(View.VISIBLE);
        } else {
            binding.changeOriginButton.setVisibility(View.GONE);
        }
        if (config.getResolution() != null) {
            binding.gridPhotoButton.setText(config.getResolution());
            binding.gridPhotoButton.setVisibility(View.VISIBLE);
        } else {
            binding.gridPhotoButton.setVisibility(View.GONE);
        }
        if (config.getAspectRatio() != null) {
            binding.customContainer.setText(config.getAspectRatio());
            binding.customContainer.setVisibility(View.VISIBLE);
        } else {
            binding.customContainer.setVisibility(View.GONE);
        }
    }

    /**
     * -1 shows imgToImgButton, a positive count shows libraryButton with the number, and zero or
     * any other negative hides both.
     */
    private void updateCreditsView(int credits) {
        if (credits == -1) {
            binding.imgToImgButton.setVisibility(View.VISIBLE);
            binding.libraryButton.setVisibility(View.GONE);
        } else if (credits > 0) {
            binding.imgToImgButton.setVisibility(View.GONE);
            binding.libraryButton.setVisibility(View.VISIBLE);
            binding.tvCreditNum.setText(String.valueOf(credits));
        } else {
            binding.imgToImgButton.setVisibility(View.GONE);
            binding.libraryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Enabled only with non-negative credits, at least one image path and a non-empty prompt; a
     * missing view model counts as -1.
     */
    private void updateGenerateButton() {
        int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
        binding.customButton.setEnabled(credits >= 0 && !generateModel.getImagePaths().isEmpty() && !TextUtils.isEmpty(generateModel.getPrompt()));
    }

    /**
     * Loads from imageUrl but decides visibility from the image paths, so both must be updated
     * together.
     */
    private void updateImagePreview() {
        boolean hasImage = !generateModel.getImagePaths().isEmpty();
        binding.business.setVisibility(hasImage ? View.GONE : View.VISIBLE);
        binding.redoButton.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage) {
            Glide.with(this).load(imageUrl).priority(Priority.IMMEDIATE).into(binding.imageEditorButton);
        } else {
            Glide.with(this).clear(binding.imageEditorButton);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Binding is created here but used only from onViewCreated on, once restoreState has
        // filled generateModel.
        binding = FragmentHomeSeedanceImg2videoBinding.inflate(inflater);
        return binding.getRoot();
    }

    /**
     * Hides the keyboard so it does not stay open when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        WindowCompat.getInsetsController(requireActivity().getWindow(), binding.reportButton).hide(WindowInsetsCompat.Type.ime());
    }

    /**
     * Saves tabCategory, generateModel and imageUrl; modelOptions is rebuilt in restoreState
     * instead.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(tabCategoryStateKey, tabCategory);
        outState.putParcelable(generateModelStateKey, generateModel);
        outState.putString(imageUrlStateKey, imageUrl);
    }

    /**
     * Order matters: state before binding, because binding reads generateModel, and binding before
     * observing, because observeViewModels creates creditsViewModel.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreState(savedInstanceState);
        registerResultListener();
        initExtras();
        bindViews();
        observeViewModels();
    }

    /**
     * Called by ModelConfigDialog and applyRecommendConfig. Credits reload only when more than the
     * aspect ratio changed, since loadCredits takes resolution, duration and model but no aspect
     * ratio.
     */
    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig outputConfig, boolean aspectRatioOnly) {
        generateModel.setOutputConfig(outputConfig);
        if (!aspectRatioOnly) {
            if (null != creditsViewModel) {
                creditsViewModel.loadCredits(businessType.getName(), null, outputConfig.getResolution(), outputConfig.getDuration(), outputConfig.getModel());
            }
        }
        refreshOutputLabels();
    }

    /**
     * A missing view model counts as one credit here.
     */
    public void checkCreditsAndGenerate() {
        int availableCredits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;

        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""), new String[]{
                StringDecoder.decode("", ""),
                generateModel.getUtmTag(),
                StringDecoder.decode("", ""),
                businessType.getName()});

        ((BaseActivity) getActivity()).checkLimit(LimitCondition.obtain(true, availableCredits),
                BillingUtm.obtain(getContext(),
                        billingTag, businessType), () -> generate());
    }

    /**
     * Opens the prompt assistant seeded with the current prompt; an applied prompt replaces the
     * text field's content.
     */
    @Override
    public void onAtMenuRequested() {
        PromptAssistantDialogFragment.show(getChildFragmentManager(),
                businessType,
                0,
                generateModel.getPrompt(),
                new PromptAssistantDialogFragment.Callback() {
                    @Override
                    public void onPromptApplied(String content) {
                        binding.reportButton.setPromptText(content);
                    }

                    @Override
                    public void onDismiss() {

                    }
                }
        );
    }

    /**
     * Keeps the model's prompt in step with the text field; the clear button shows only while
     * there is text.
     */
    @Override
    public void onTextChanged(@NonNull String content) {
        generateModel.setPrompt(content);
        updateGenerateButton();
        binding.boostButton.setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
