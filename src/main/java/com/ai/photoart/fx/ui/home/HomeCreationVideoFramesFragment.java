/*
 * Drives the home tab for the video-frames business: the user picks a first and a second image
 * through two pick-and-crop launchers, enters a prompt and output settings, and submits them to
 * VideoFramesViewModel.generateFrames. onViewCreated runs restoreState, setupViews and
 * observeViewModels in that order, so outputConfig and any restored paths exist before the views
 * and the credits request read them. Handlers that change an image path refresh the previews and
 * the generate button, and onPromptChanged does the same for the prompt. A submit passes through
 * BaseActivity.checkLimit first, and the outcome either opens TaskProcessActivity or shows a retry
 * dialog handled by ResultDialogCallback.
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

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.step.CropStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.databinding.FragmentHomeCreationVideoFramesBinding;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputView;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.PromptAssistantDialogFragment;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.tools.viewmodel.VideoFramesViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.Objects;

import app.business.ModelDescriptor;
import app.business.BusinessTypes;

import app.config.GenerationOptions;

import picker.PickerContracts;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * Registered in setupViews as the callback of both the prompt input view and the output config
 * view, so text and setting changes arrive through the listener methods.
 */
public class HomeCreationVideoFramesFragment extends BaseFragment 
    implements PromptInputView.PromptInputListener, OutputConfigView.OutputConfigListener {

    private static final String billingSource = StringDecoder.decode("", "");
    private static final String stateTabCategoryKey = AppSettings.key(StringDecoder.decode("", ""), "stateTabCategoryKey");

    /**
     * Bundle keys written in onSaveInstanceState and read back in restoreState; each must be
     * distinct or one saved value would overwrite another.
     */
    public static final String stateFirstImageKey = AppSettings.key(StringDecoder.decode("", ""), "stateFirstImageKey");
    public static final String stateSecondImageKey = AppSettings.key(StringDecoder.decode("", ""), "stateSecondImageKey");
    public static final String statePromptKey = AppSettings.key(StringDecoder.decode("", ""), "statePromptKey");
    public static final String stateOutputConfigKey = AppSettings.key(StringDecoder.decode("", ""), "stateOutputConfigKey");

    // 当前模块对应的特效
    static final ModelDescriptor businessType = BusinessTypes.VIDEO_FRAMES;

    private FragmentHomeCreationVideoFramesBinding binding;

    /**
     * Set by newInstance on first creation and afterwards carried only through onSaveInstanceState
     * and restoreState.
     */
    private TabCategory tabCategory;
    private TaskCreditsViewModel creditsViewModel;
    /**
     * Package-private so ResultDialogCallback can resubmit; it is null until observeViewModels
     * assigns it.
     */
    VideoFramesViewModel videoFramesViewModel;
    @NonNull
    private final ContractResultLauncher<ChainContract<PickerInput, CropStep.Output>, PickerInput, CropStep.Output> firstImagePicker;
    @NonNull
    private final ContractResultLauncher<ChainContract<PickerInput, CropStep.Output>, PickerInput, CropStep.Output> secondImagePicker;

    // 图片选择
    String firstImagePath;
    /**
     * Both paths stay null until a crop result, a two-image recommendation or a saved bundle
     * supplies them; the generate button needs both non-empty.
     */
    String secondImagePath;
    // 提示词
    String prompt;

    // 输出配置
    OutputConfig outputConfig;

    /**
     * Both launchers use the same pick-and-crop contract with the normal crop config; they differ
     * only in which handler, and so which path field, receives the cropped output.
     */
    public HomeCreationVideoFramesFragment() {
        super();
        this.firstImagePicker = registerLauncher(PickerContracts.pickAndCrop(com.ai.photoart.fx.contract.media.config.CropConfig.normal()),
            output -> onFirstImageCropped(output));
        this.secondImagePicker = registerLauncher(PickerContracts.pickAndCrop(com.ai.photoart.fx.contract.media.config.CropConfig.normal()),
            output -> onSecondImageCropped(output));
    }

    private void setupPlaceholder() {
        // 图片预览占位会在updateImagePreviews中设置
    }

    /**
     * Must run after restoreState, because the first credits request reads outputConfig's
     * resolution and duration and would fail on a null config.
     */
    private void observeViewModels() {
        videoFramesViewModel = new ViewModelProvider(this).get(VideoFramesViewModel.class);
        // Observed with the view lifecycle owner, so these observers are removed when the view is
        // destroyed and added again on the next onViewCreated.
        videoFramesViewModel.getResult().observe(getViewLifecycleOwner(), pair -> onTaskCreated(pair));
        videoFramesViewModel.getError().observe(getViewLifecycleOwner(), pair -> showError(pair));

        // 积分观察
        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        // Every credits update re-evaluates the generate button, which reads the current count
        // back from creditsViewModel.
        creditsViewModel.getCreditsLiveData().observe(getViewLifecycleOwner(), integer -> onCreditsChanged(integer));
        // 请求积分
        creditsViewModel.loadCredits(businessType.getName(), null, outputConfig.getResolution(),
            outputConfig.getDuration());

        // HomeVM
        final HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        // Scoped to the activity, so a recommendation set elsewhere in the activity reaches this
        // fragment, and LiveData redelivers the latest value when the view is recreated.
        homeViewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), photoStyleRecommend -> applyRecommend(homeViewModel, photoStyleRecommend));
    }

    /**
     * Reads prompt and outputConfig, so it must follow restoreState; its last updateGenerateButton
     * call runs before creditsViewModel exists, so the button starts disabled with credits taken
     * as -1.
     */
    private void setupViews() {
        // 视频预览
        binding.videoTop.bindLifecycle(getViewLifecycleOwner());
        IntroCatalog.createBusinessIntro(getContext(), businessType).setup(null, null, binding.videoTop);
        // 底部留白高度调整
        binding.spaceBottom.post(() -> adjustPreviewHeight());
        // 滚动监听
        binding.scrollView.setOnScrollChangeListener(
            (NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));

        // 第一张图片区域
        binding.lyEmptyStart.setOnClickListener(v -> pickFirstImage(v));
        binding.ivImageStart.setOnClickListener(v -> zoomFirstImage(v));
        binding.btnClearStart.setOnClickListener(v -> clearFirstImage(v));

        // 第二张图片区域
        binding.lyEmptyEnd.setOnClickListener(v -> pickSecondImage(v));
        binding.ivImageEnd.setOnClickListener(v -> zoomSecondImage(v));
        binding.btnClearEnd.setOnClickListener(v -> clearSecondImage(v));

        // 图片交换按钮
        binding.btnSwitch.setOnClickListener(v -> onSwapImages(v));

        // 输入框
        binding.promptInputView.setCallback(this);
        binding.promptInputView.setPromptHint(getString(R.string.what_do_you_want_to_create_with_the_video));
        binding.promptInputView.setTextAndSelect(prompt, true);

        // 输出配置
        binding.outputConfigView.setCallback(this);
        binding.outputConfigView.setTitles(getString(R.string.aspect_ratio),
            getString(R.string.resolution), getString(R.string.duration));
        // Options
        final PhotoStyleBusiness photoStyle = StyleRepository.getInstance().findBusinessOf(businessType);
        // Options are parsed from the extra config of the style registered for businessType; when
        // no such style exists they are null, which also hides the output config view.
        final GenerationOptions options =  photoStyle != null ? MaterialConfigParser.parseMaterialModel(photoStyle.getExtraConfig()) : null;
        binding.outputConfigView.applyOptions(options, outputConfig);
        binding.outputConfigView.setVisibility(options != null ? View.VISIBLE : View.GONE);

        // 生成按钮
        binding.btnGenerate.setOnClickListener(v -> onGenerateClick(v));

        // 初始化图片预览
        updateImagePreviews();
        // 初始化生成按钮状态
        updateGenerateButton();
    }

    /**
     * The pair's second element, cast to String, is handed to TaskProcessActivity.start; the
     * loading shown by generate or by a retry is then hidden.
     */
    private void onTaskCreated(Pair result) {
        TaskProcessActivity.start(getContext(), (String) result.second);
        hideLoading();
    }

    private void showError(Pair data) {
        hideLoading();
        // The pair's second element must be an ErrorCode; it selects the dialog's title and
        // description and is also passed to the activity along with a BillingUtm named after the
        // code.
        final ErrorConfig.ErrorDisplay errorDisplay = ErrorConfig.getDisplay((ErrorCode) data.second);
        CommonDialogFragment.showTwoButtonDialog(getChildFragmentManager(), errorDisplay.title,
            errorDisplay.desc,
            R.string.retry, R.string.cancel, new ResultDialogCallback(this));

        ((BaseActivity) getActivity()).handleErrorCode((ErrorCode) data.second,
            BillingUtm.obtain(getContext(), ((ErrorCode) data.second).name(), businessType));
    }

    /**
     * The new value itself is ignored; updateGenerateButton reads the count from creditsViewModel.
     */
    private void onCreditsChanged(Integer credits) {
        updateGenerateButton();
    }

    private void applyRecommend(HomeViewModel homeViewModel, PhotoStyleRecommend photoStyleRecommend) {
        if (photoStyleRecommend == null) {
            return;
        }

        // A recommendation for another business type is left untouched in HomeViewModel; a
        // matching one is cleared before use so the LiveData does not deliver it again when the
        // view is recreated.
        if (!Objects.equals(businessType.getName(), photoStyleRecommend.getBusinessType())) {
            return;
        }
        // 清空
        homeViewModel.setRecommend(null);
        // 应用图片
        if (photoStyleRecommend.getOriginPicList() != null && photoStyleRecommend.getOriginPicList().size() == 2) {
            // Only a list of exactly two paths is applied, element 0 as the first image and
            // element 1 as the second; any other size leaves the current images unchanged.
            firstImagePath = photoStyleRecommend.getOriginPicList().get(0);
            secondImagePath = photoStyleRecommend.getOriginPicList().get(1);
            updateImagePreviews();
            updateGenerateButton();
        }
        // 应用Prompt
        if (!TextUtils.isEmpty(photoStyleRecommend.getPrompt())) {
            // An empty or null recommended prompt keeps whatever the user already typed.
            binding.promptInputView.setTextAndSelect(photoStyleRecommend.getPrompt(), true);
        }
    }

    private void onSwapImages(View v) {
        // 切换图片
        if (!Objects.equals(firstImagePath, secondImagePath)) {
            final String temp = firstImagePath;
            firstImagePath = secondImagePath;
            secondImagePath = temp;
            updateImagePreviews();
            updateGenerateButton();
        }
    }

    private void onGenerateClick(View v) {
        checkLimitAndGenerate();
    }

    /**
     * Posted from setupViews so heights are already measured. bottomTop is the gap between the
     * video area's bottom and the spacer's top; the spacer grows to fill the rest of the visible
     * height but never shrinks. Example: a 2000 px scroll view with a 1200 px gap makes the spacer
     * 800 px if it was shorter.
     */
    private void adjustPreviewHeight() {
        final int parentVisible = binding.scrollView.getHeight();
        final int bottomTop = binding.spaceBottom.getTop() - binding.lyVideoTop.getBottom();
        binding.spaceBottom.getLayoutParams().height = Math.max(
            parentVisible - bottomTop, binding.spaceBottom.getHeight());
    }

    /**
     * Fades the video preview over the first half of the video area's height: with lyVideoTop's
     * bottom at 1000 px, scrollY 250 gives alpha 0.5, 500 gives 0, and larger offsets stay clamped
     * at 0.
     */
    private void onScrollChanged(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // t * 2表示前半程淡出， 二分之一比例则一半的底等于滑到顶
        final float alpha = Math.max(0f,
            1 - scrollY * 2.0f / binding.lyVideoTop.getBottom());
        binding.videoTop.setAlpha(alpha);
    }

    // 选择第一张图片
    private void pickFirstImage(View v) {
        // Both pickers send the business name and the standard picker config; the result comes
        // back through onFirstImageCropped.
        firstImagePicker.launch(new PickerInput(businessType.getName(),
            com.ai.photoart.fx.contract.media.config.PickerConfig.standard()));
    }

    // 缩放第一张图片
    private void zoomFirstImage(View v) {
        PictureZoomActivity.launch(getActivity(), v, firstImagePath);
    }

    // 清除第一张图片
    private void clearFirstImage(View v) {
        firstImagePath = null;
        updateImagePreviews();
        updateGenerateButton();
    }

    // 选择第二张图片
    private void pickSecondImage(View v) {
        secondImagePicker.launch(new PickerInput(businessType.getName(),
            com.ai.photoart.fx.contract.media.config.PickerConfig.standard()));
    }

    // 缩放第二张图片
    private void zoomSecondImage(View v) {
        PictureZoomActivity.launch(getActivity(), v, secondImagePath);
    }

    // 清除第二张图片
    private void clearSecondImage(View v) {
        secondImagePath = null;
        updateImagePreviews();
        updateGenerateButton();
    }

    @Override
    public void onPromptAction() {
        // The assistant dialog gets the bottom area's layout height and the current prompt; an
        // applied prompt is written back into the input view.
        PromptAssistantDialogFragment.show(getChildFragmentManager(), businessType,
            binding.lyBottom.getLayoutParams().height,
            prompt, new PromptAssistantDialogFragment.Callback() {
                @Override
                public void onPromptApplied(String photoPrompt) {
                    binding.promptInputView.setPromptText(photoPrompt);
                }

                @Override
                public void onDismiss() {

                }
            });
    }

    @Override
    public void onPromptChanged(@NonNull String s) {
        // Keeps prompt in step with the input view; generate and onSaveInstanceState read this
        // field rather than the view.
        prompt = s;
        updateGenerateButton();
    }

    public void checkLimitAndGenerate() {
        // Falls back to 1 when creditsViewModel is not yet created, unlike the -1 in
        // updateGenerateButton; generate is handed to checkLimit as the callback to run.
        final int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;
        ((BaseActivity) getActivity()).checkLimit(LimitCondition.obtain(true, credits),
            BillingUtm.obtain(getContext(), billingSource, businessType), () -> generate());
    }

    private void onFirstImageCropped(CropStep.Output output) {
        firstImagePath = output.getPhotoPath();
        updateImagePreviews();
        updateGenerateButton();
    }

    private void onSecondImageCropped(CropStep.Output output) {
        secondImagePath = output.getPhotoPath();
        updateImagePreviews();
        updateGenerateButton();
    }

    private void generate() {
        // Loading stays visible until onTaskCreated or showError hides it.
        showLoading();
        videoFramesViewModel.generateFrames(businessType, firstImagePath, secondImagePath,
            prompt, outputConfig);
    }

    /**
     * tabCategory is assigned directly rather than through arguments, so after the system
     * recreates the fragment with the no-arg constructor it comes back only from the saved state.
     */
    public static HomeCreationVideoFramesFragment newInstance(@NonNull TabCategory tabCategory) {
        final HomeCreationVideoFramesFragment fragment = new HomeCreationVideoFramesFragment();
        fragment.tabCategory = tabCategory;
        return fragment;
    }


    private void restoreState(@Nullable Bundle savedInstanceState) {
        // On a first start savedInstanceState is null and these fields keep whatever they already
        // hold.
        if (savedInstanceState != null) {
            tabCategory = (TabCategory) savedInstanceState.getSerializable(stateTabCategoryKey);
            firstImagePath = savedInstanceState.getString(stateFirstImageKey);
            secondImagePath = savedInstanceState.getString(stateSecondImageKey);
            prompt = savedInstanceState.getString(statePromptKey);
            outputConfig = savedInstanceState.getParcelable(stateOutputConfigKey);
        }

        // Guarantees a non-null outputConfig for setupViews, observeViewModels and generate, both
        // on first start and when the bundle held none.
        if (outputConfig == null) {
            outputConfig = new OutputConfig();
        }
    }

    /**
     * Credits are -1 until creditsViewModel exists. The button is enabled only when credits exceed
     * 0 and both image paths and the prompt are non-empty; for example 3 credits with an empty
     * prompt stays disabled.
     */
    private void updateGenerateButton() {
        final int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
        // 判断次数限制
        binding.btnGenerate.setLimitCondition(LimitCondition.obtain(true, credits));
        // 两张图片都需要上传，且次数足够
        binding.btnGenerate.setEnabled(credits > 0
            && !TextUtils.isEmpty(firstImagePath)
            && !TextUtils.isEmpty(secondImagePath)
            && !TextUtils.isEmpty(prompt));
    }

    /**
     * Each slot shows either its empty placeholder layout or its image layout, chosen by whether
     * its path is non-empty.
     */
    private void updateImagePreviews() {
        // 第一张图片
        final boolean firstImportImage = !TextUtils.isEmpty(firstImagePath);
        binding.lyEmptyStart.setVisibility(firstImportImage ? View.GONE : View.VISIBLE);
        binding.lyImageStart.setVisibility(firstImportImage ? View.VISIBLE : View.GONE);
        if (firstImportImage) {
            Glide.with(this).load(firstImagePath).priority(Priority.IMMEDIATE)
                .into(binding.ivImageStart);
        } else {
            // Clearing the Glide request removes the previous image so a cleared slot does not
            // keep showing it.
            Glide.with(this).clear(binding.ivImageStart);
        }

        // 第二张图片
        final boolean secondImportImage = !TextUtils.isEmpty(secondImagePath);
        binding.lyEmptyEnd.setVisibility(secondImportImage ? View.GONE : View.VISIBLE);
        binding.lyImageEnd.setVisibility(secondImportImage ? View.VISIBLE : View.GONE);
        if (secondImportImage) {
            Glide.with(this).load(secondImagePath).priority(Priority.IMMEDIATE)
                .into(binding.ivImageEnd);
        } else {
            Glide.with(this).clear(binding.ivImageEnd);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent container; the binding is kept and used by the view setup and
        // update methods.
        binding = FragmentHomeCreationVideoFramesBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 隐藏输入法
        final WindowInsetsControllerCompat controllerCompat = WindowCompat.getInsetsController(requireActivity().getWindow(),
            binding.promptInputView);
        // Hides the soft keyboard when the fragment pauses, using the prompt input view to obtain
        // the window's insets controller.
        controllerCompat.hide(WindowInsetsCompat.Type.ime());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(stateTabCategoryKey, tabCategory);
        outState.putString(stateFirstImageKey, firstImagePath);
        outState.putString(stateSecondImageKey, secondImagePath);
        outState.putString(statePromptKey, prompt);
        outState.putParcelable(stateOutputConfigKey, outputConfig);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreState(savedInstanceState);
        setupPlaceholder();
        setupViews();
        observeViewModels();
    }

    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig outputConfig,
                                      boolean onlyAspectRatio) {
        // Aspect-ratio-only changes skip the credits reload; creditsViewModel is only set by
        // observeViewModels, which runs after setupViews, so the null check covers a callback
        // arriving earlier.
        this.outputConfig = outputConfig;
        // 比例变更不需要查询积分
        if (!onlyAspectRatio && creditsViewModel != null) {
            // 配置有变化，请求积分
            creditsViewModel.loadCredits(businessType.getName(), null,
                outputConfig.getResolution(), outputConfig.getDuration());
        }
    }

}
