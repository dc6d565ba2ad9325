/*
 * Lets the user pick one photo, write a prompt and choose output settings, then starts an
 * image-to-video task. All inputs live in one ChatToGenerateModel. It is restored from the saved
 * bundle, edited by the picker, prompt, recommendation and output-config callbacks, and written
 * back on state save. After a change to images, prompt or credits, the generate button is
 * re-evaluated. Pressing the button goes through the activity's limit check before startGeneration
 * asks ChatToGenerateViewModel to generate; success opens the task screen, and failure shows a
 * retry dialog backed by ErrorDialogListener.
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
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.IntroItemModel;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.contract.media.step.PickerOutput;
import com.ai.photoart.fx.databinding.FragmentHomeCreationImg2videoBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.IntroCatalog;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.List;
import java.util.Objects;

import app.business.ModelDescriptor;
import app.business.BusinessTypes;

import app.config.GenerationOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;
import com.ai.photoart.fx.settings.AppSettings;

public class HomeCreationImg2VideoFragment extends BaseFragment implements PromptInputView.PromptInputListener,
        OutputConfigView.OutputConfigListener {

    /**
     * Bundle keys for the category and the in-progress model; onSaveInstanceState writes with them
     * and restoreState reads with them, so both sides must use the same keys.
     */
    private static final String categoryStateKey = AppSettings.key(StringDecoder.decode("", ""), "categoryStateKey");
    private static final String modelStateKey = AppSettings.key(StringDecoder.decode("", ""), "modelStateKey");

    private static final String billingTag = StringDecoder.decode("", "");

    /**
     * Fixed business type used for credit lookups, picker input, analytics, billing tags and
     * generation calls throughout this fragment.
     */
    private static final ModelDescriptor businessType = BusinessTypes.IMAGE_TO_VIDEO;

    private FragmentHomeCreationImg2videoBinding binding;

    /**
     * Registered in the constructor, so it exists before the view is created; each picked photo is
     * delivered to onPhotoPicked.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, PickerOutput>, PickerInput, PickerOutput> pickerLauncher;

    /**
     * Set by newInstance as a plain field rather than through arguments, so after recreation it
     * comes back only through the saved bundle.
     */
    private TabCategory category;

    /**
     * Holds the images, prompt and output config; package-private because ErrorDialogListener
     * reads it for retries. Never null once restoreState has run.
     */
    ChatToGenerateModel generateModel;

    ChatToGenerateViewModel chatViewModel;
    private TaskCreditsViewModel creditsViewModel;

    public HomeCreationImg2VideoFragment() {
        pickerLauncher = registerContract(picker.PickerContracts.photoPicker(), this::onPhotoPicked);
    }

    public static HomeCreationImg2VideoFragment newInstance(@NonNull TabCategory category) {
        HomeCreationImg2VideoFragment fragment = new HomeCreationImg2VideoFragment();
        fragment.category = category;
        return fragment;
    }

    /**
     * A model found in the bundle wins; otherwise a fresh model is created, so code running after
     * this can use generateModel without null checks. On first creation the bundle is null and
     * category keeps the value set by newInstance.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            category = (TabCategory) savedInstanceState.getSerializable(categoryStateKey);
            generateModel = savedInstanceState.getParcelable(modelStateKey);
        }
        if (generateModel == null) {
            generateModel = new ChatToGenerateModel();
        }
    }

    private void preloadData() {

    }

    /**
     * Must run after restoreState, because the first credit query reads resolution and duration
     * from generateModel. The credits observer refreshes the generate button once a count arrives.
     */
    private void initViewModels() {
        chatViewModel = new ViewModelProvider(this).get(ChatToGenerateViewModel.class);
        chatViewModel.getResult().observe(getViewLifecycleOwner(), this::onGenerateSuccess);
        chatViewModel.getError().observe(getViewLifecycleOwner(), this::showError);

        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(getViewLifecycleOwner(), this::onCreditsChanged);
        creditsViewModel.loadCredits(businessType.getName(), null, generateModel.getOutputConfig().getResolution(), generateModel.getOutputConfig().getDuration());

        // Scoped to the activity, so a recommendation posted elsewhere in the same activity
        // reaches this fragment.
        HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        homeViewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), photoStyleRecommend -> applyRecommend(homeViewModel, photoStyleRecommend));
    }

    /**
     * Runs before initViewModels, so the first updateGenerateButton sees a null creditsViewModel,
     * uses -1 credits and leaves the button disabled until credits load.
     */
    private void initViews() {
        binding.videoTop.bindLifecycle(getViewLifecycleOwner());
        IntroItemModel introModel = IntroCatalog.createBusinessIntro(getContext(), businessType);
        introModel.setup(null, null, binding.videoTop);

        // Posted so the measurement happens after layout, when heights and positions are known.
        binding.spaceBottom.post(this::adjustPlaceholderHeight);
        binding.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollFade);

        binding.lyEmpty.setOnClickListener(this::pickImage);
        binding.btnClear.setOnClickListener(this::clearImages);
        binding.promptInputView.setCallback(this);
        binding.promptInputView.setPromptHint(getString(R.string.what_do_you_want_to_create_with_the_video));
        binding.promptInputView.setTextAndSelect(generateModel.getPrompt(), true);

        binding.outputConfigView.setCallback(this);
        binding.outputConfigView.setTitles(getString(R.string.aspect_ratio), getString(R.string.resolution), getString(R.string.duration));
        // Output options come from the business's extra config; without a matching business the
        // config view is hidden but still receives the model's current config.
        PhotoStyleBusiness styleBusiness = StyleRepository.getInstance().findBusinessOf(businessType);
        GenerationOptions materialModel = null;
        if (styleBusiness != null) {
            materialModel = MaterialConfigParser.parseMaterialModel(styleBusiness.getExtraConfig());
        }
        binding.outputConfigView.applyOptions(materialModel, generateModel.getOutputConfig());
        binding.outputConfigView.setVisibility(materialModel != null ? View.VISIBLE : View.GONE);

        binding.btnGenerate.setOnClickListener(this::onGenerateClick);

        updateImagePreview();
        updateGenerateButton();
    }

    /**
     * The pair's second value is passed on to start the task screen; loading is hidden after the
     * launch.
     */
    private void onGenerateSuccess(Pair<ModelDescriptor, String> result) {
        TaskProcessActivity.start(getContext(), result.second);
        hideLoading();
    }

    /**
     * The whole pair goes to the dialog listener so Retry can reuse its descriptor; the activity
     * also receives the error code, with a billing tag built from the code's name.
     */
    private void showError(Pair<ModelDescriptor, ErrorCode> result) {
        hideLoading();
        ErrorConfig.ErrorDisplay errorDisplay = ErrorConfig.getDisplay(result.second);
        CommonDialogFragment.showTwoButtonDialog(
                getChildFragmentManager(), errorDisplay.title,
                errorDisplay.desc,
                R.string.retry,
                R.string.cancel,
                new ErrorDialogListener(this, result));
        ((BaseActivity) getActivity()).handleErrorCode(result.second, BillingUtm.obtain(getContext(), result.second.name(), businessType));
    }

    private void onCreditsChanged(Integer credits) {
        updateGenerateButton();
    }

    /**
     * Ignores null recommendations and those for other business types. Setting the shared value to
     * null consumes it, so a later re-observation does not apply it again. Only the first origin
     * picture is used, replacing any current image; an empty prompt leaves the current text
     * untouched.
     */
    private void applyRecommend(HomeViewModel innerViewModel, PhotoStyleRecommend photoStyleRecommend) {
        if (photoStyleRecommend == null) {
            return;
        }
        if (!Objects.equals(businessType.getName(), photoStyleRecommend.getBusinessType())) {
            return;
        }
        innerViewModel.setRecommend(null);
        if (photoStyleRecommend.getOriginPicList() != null && !photoStyleRecommend.getOriginPicList().isEmpty()) {
            List<String> imagePathList = generateModel.getImagePaths();
            imagePathList.clear();
            imagePathList.add(photoStyleRecommend.getOriginPicList().get(0));
            updateImagePreview();
            updateGenerateButton();
        }
        if (!TextUtils.isEmpty(photoStyleRecommend.getPrompt())) {
            binding.promptInputView.setTextAndSelect(photoStyleRecommend.getPrompt(), true);
        }
    }

    // Stretches the bottom space so the content can scroll far enough to cover the header
    private void adjustPlaceholderHeight() {
        int scrollViewHeight = binding.scrollView.getHeight();
        // Example: a scroll view 1800 px tall, a space top at 1400 and a header bottom at 600 give
        // an offset of 800 and a target of 1000, unless the space is already taller.
        int bottomSpaceOffset = binding.spaceBottom.getTop() - binding.lyVideoTop.getBottom();
        ViewGroup.LayoutParams params = binding.spaceBottom.getLayoutParams();
        params.height = Math.max(scrollViewHeight - bottomSpaceOffset, binding.spaceBottom.getHeight());
    }

    // Fades out the header video while scrolling down
    private void onScrollFade(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Fades twice as fast as the scroll: with the header bottom at 600 px, scrollY 150 gives
        // alpha 0.5, and scrollY 300 or more is clamped to 0. The float cast avoids integer
        // division.
        float alpha = Math.max(0f, 1f - 2 * scrollY / (float)binding.lyVideoTop.getBottom());
        binding.videoTop.setAlpha(alpha);
    }

    private void pickImage(View v) {
        // Tags the picker request with this business type and uses the standard picker
        // configuration.
        pickerLauncher.launch(new PickerInput(businessType.getName(), PickerConfig.standard()));
    }

    private void clearImages(View v) {
        generateModel.getImagePaths().clear();
        updateImagePreview();
        updateGenerateButton();
    }

    private void onGenerateClick(View v) {
        checkCreditsAndGenerate();
    }

    /**
     * Keeps at most one image: any earlier path is replaced by the picked one.
     */
    private void onPhotoPicked(PickerOutput pickerOutput) {
        String imagePath = pickerOutput.getPhotoPath();
        List<String> imagePaths = generateModel.getImagePaths();
        imagePaths.clear();
        imagePaths.add(imagePath);

        updateImagePreview();
        updateGenerateButton();
    }

    /**
     * Reached through the limit check's callback in checkCreditsAndGenerate; loading stays visible
     * until onGenerateSuccess or showError hides it.
     */
    private void startGeneration() {
        showLoading();
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), generateModel.getUtmTag(),
                StringDecoder.decode("", ""),
                businessType.getName());
        chatViewModel.generate(requireContext(), businessType, generateModel);
    }

    @Override
    public void onPromptChanged(@NonNull String prompt) {
        // Every text change updates the model, so the button state and the saved state follow the
        // input.
        generateModel.setPrompt(prompt);
        updateGenerateButton();
    }

    @Override
    public void onPromptAction() {
        // The bottom panel's layout height is handed to the assistant dialog; an applied prompt is
        // set on the input view rather than written straight into the model.
        PromptAssistantDialogFragment.show(getChildFragmentManager(), businessType, binding.lyBottom.getLayoutParams().height,
                generateModel.getPrompt(), new PromptAssistantDialogFragment.Callback() {
                    @Override
                    public void onPromptApplied(String prompt) {
                        binding.promptInputView.setPromptText(prompt);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeCreationImg2videoBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the fragment leaves the foreground.
        WindowCompat.getInsetsController(requireActivity().getWindow(), binding.promptInputView)
                .hide(WindowInsetsCompat.Type.ime());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(categoryStateKey, category);
        outState.putParcelable(modelStateKey, generateModel);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: state first so generateModel exists, then the views that read it, then
        // the view models whose observers update those views.
        restoreState(savedInstanceState);
        preloadData();
        initViews();
        initViewModels();
    }

    private void updateGenerateButton() {
        int credits = -1;
        if (creditsViewModel != null) {
            credits = creditsViewModel.getCurrentCredits();
        }
        binding.btnGenerate.setLimitCondition(LimitCondition.obtain(true, credits));
        // Enabled only when a credit count is known (not -1), at least one image is picked and the
        // prompt is non-empty. Example: credits 0 with an image and a prompt still enables it, and
        // the limit check on click then decides.
        binding.btnGenerate.setEnabled(credits >= 0 && !generateModel.getImagePaths().isEmpty() && !TextUtils.isEmpty(generateModel.getPrompt()));
    }

    private void updateImagePreview() {
        // Switches between the empty placeholder and the preview. The first image is loaded twice,
        // once blurred as a backdrop and once sharp. With no image, both targets are cleared so
        // stale bitmaps are not shown.
        boolean hasData = !generateModel.getImagePaths().isEmpty();
        binding.lyEmpty.setVisibility(hasData ? View.GONE : View.VISIBLE);
        binding.lyImage.setVisibility(hasData ? View.VISIBLE : View.GONE);
        if (hasData) {
            Glide.with(this).load(generateModel.getImagePaths().get(0))
                    .transform(new BlurTransformation(25, 4))
                    .priority(Priority.IMMEDIATE)
                    .into(binding.ivBlur);
            Glide.with(this).load(generateModel.getImagePaths().get(0))
                    .priority(Priority.IMMEDIATE)
                    .into(binding.ivImage);
        } else {
            Glide.with(this).clear(binding.ivBlur);
            Glide.with(this).clear(binding.ivImage);
        }
    }

    public void checkCreditsAndGenerate() {
        // Unlike updateGenerateButton, this falls back to 1 credit when the view model is not yet
        // set.
        int credits = 1;
        if (creditsViewModel != null) {
            credits = creditsViewModel.getCurrentCredits();
        }
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), generateModel.getUtmTag(),
                StringDecoder.decode("", ""),
                businessType.getName());
        ((BaseActivity)getActivity()).checkLimitAndRun(
                LimitCondition.obtain(true, credits),
                BillingUtm.obtain(getContext(), billingTag, businessType),
                this::startGeneration);
    }

    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig outputConfig, boolean isAspectRatioChangedOnly) {
        // The config is stored on every change, but credits are reloaded only when resolution or
        // duration may have changed, since the credit query uses those two values and not the
        // aspect ratio; the button then refreshes through the credits observer.
        generateModel.setOutputConfig(outputConfig);
        if (!isAspectRatioChangedOnly && creditsViewModel != null) {
            creditsViewModel.loadCredits(businessType.getName(), null, outputConfig.getResolution(), outputConfig.getDuration());
        }
    }
}
