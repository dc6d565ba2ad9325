/*
 * Builds the video-extend creation screen: the user picks a clip, which is selected and then
 * trimmed to two minutes, writes a prompt and chooses output options, and the generate button
 * sends these to VideoExtendViewModel. onViewCreated runs restoreState, setupViews and
 * observeViewModels in that order, since the later two read outputConfig, videoPath and prompt.
 * Those three fields are the shared state: view callbacks write them, refreshGenerateState reads
 * them, and onSaveInstanceState keeps them across recreation. A result opens the task screen, and
 * an error opens a retry dialog driven by RetryDialogListener.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.IntroItemModel;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainContractBuilder;
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig;
import com.ai.photoart.fx.contract.media.step.VideoSelectStep;
import com.ai.photoart.fx.contract.media.step.VideoTrimStep;
import com.ai.photoart.fx.databinding.FragmentHomeCreationVideoExtendBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputView;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.PromptAssistantDialogFragment;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.ai.photoart.fx.ui.photo.basic.VideoZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.tools.viewmodel.VideoExtendViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.business.ModelDescriptor;
import app.business.BusinessTypes;

import app.config.GenerationOptions;
import com.ai.photoart.fx.settings.AppSettings;

public class HomeCreationVideoExtendFragment extends BaseFragment implements PromptInputView.PromptInputListener, OutputConfigView.OutputConfigListener {

    /**
     * Tag passed into BillingUtm.obtain when the generate button goes through the activity's limit
     * check.
     */
    private static final String billingUtmKey = StringDecoder.decode("", "");
    /**
     * Package-visible so RetryDialogListener can repeat the same extend request; it also keys the
     * credit lookup, the intro, the style lookup and recommendation matching.
     */
    static final ModelDescriptor businessType = BusinessTypes.VIDEO_EXTEND;

    /**
     * Bundle keys for the four fields written in onSaveInstanceState and read back in
     * restoreState; both methods must use the same key for each field.
     */
    private static final String stateTabCategoryKey = AppSettings.key(StringDecoder.decode("", ""), "stateTabCategoryKey");
    public static final String stateVideoPathKey = AppSettings.key(StringDecoder.decode("", ""), "stateVideoPathKey");
    public static final String statePromptKey = AppSettings.key(StringDecoder.decode("", ""), "statePromptKey");
    public static final String stateOutputConfigKey = AppSettings.key(StringDecoder.decode("", ""), "stateOutputConfigKey");

    private FragmentHomeCreationVideoExtendBinding binding;
    /**
     * Package-visible so RetryDialogListener can call extendVideo; it is assigned in
     * observeViewModels, so it stays null until the view has been created.
     */
    VideoExtendViewModel videoExtendViewModel;
    /**
     * Two-step chain of video selection followed by trimming, whose output is delivered to
     * onVideoTrimmed.
     */
    @NonNull
    private final ContractResultLauncher<ChainContract<VideoSelectStep.Input, VideoTrimStep.Output>,
            VideoSelectStep.Input, VideoTrimStep.Output> videoSelectLauncher;
    /**
     * Null until observeViewModels runs, so every method that reads it checks for null and falls
     * back to a default value.
     */
    private TaskCreditsViewModel creditsViewModel;

    /**
     * Set by newInstance and carried only through the saved-state bundle, because it is not placed
     * in fragment arguments.
     */
    private TabCategory tabCategory;
    /**
     * videoPath, prompt and outputConfig are the inputs of the extend request, written by the
     * picker, the prompt view and the output config view.
     */
    String videoPath;
    String prompt;
    OutputConfig outputConfig;

    public HomeCreationVideoExtendFragment() {
        // Built in the constructor so the launcher exists before the fragment reaches any
        // lifecycle callback. The trim limit is TimeUnit.MINUTES.toMillis(2) = 120000 ms, which
        // matches the 120 seconds shown in tvMaxDuration.
        videoSelectLauncher = registerContractLauncher(
                ChainContractBuilder.start(VideoSelectStep.INSTANCE)
                        .then(VideoTrimStep.afterVideoSelect(
                                new VideoTrimConfig(TimeUnit.MINUTES.toMillis(2))
                        ))
                        .build(),
                this::onVideoTrimmed);
    }

    /**
     * Assigns tabCategory on the instance rather than in arguments; after the system recreates the
     * fragment through the no-argument constructor, only restoreState brings the value back.
     */
    public static HomeCreationVideoExtendFragment newInstance(@NonNull TabCategory tabCategory) {
        HomeCreationVideoExtendFragment fragment = new HomeCreationVideoExtendFragment();
        fragment.tabCategory = tabCategory;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeCreationVideoExtendBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard opened by the prompt input so it does not stay on screen while
        // the fragment is paused.
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(requireActivity().getWindow(), binding.promptInputView);
        windowInsetsController.hide(WindowInsetsCompat.Type.ime());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(stateTabCategoryKey, tabCategory);
        outState.putString(stateVideoPathKey, videoPath);
        outState.putString(statePromptKey, prompt);
        outState.putParcelable(stateOutputConfigKey, outputConfig);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupViews and observeViewModels, because it guarantees that
        // outputConfig, which both of them read, is non-null.
        restoreState(savedInstanceState);

        initPlaceholder();
        setupViews();
        observeViewModels();
    }

    private void initPlaceholder() {

    }

    private void observeViewModels() {
        // Both view models are scoped to this fragment, while HomeViewModel below comes from the
        // activity so that recommendations are shared with the home screen.
        videoExtendViewModel = new ViewModelProvider(this).get(VideoExtendViewModel.class);
        videoExtendViewModel.getResult().observe(getViewLifecycleOwner(), result -> openTaskProcess(result));
        videoExtendViewModel.getError().observe(getViewLifecycleOwner(), error -> showErrorDialog((error)));

        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(getViewLifecycleOwner(), currentCredits -> onCreditsChanged(currentCredits));
        // The first credit lookup uses the restored or default outputConfig; later lookups come
        // from onOutputConfigChanged.
        creditsViewModel.loadCredits(businessType.getName(), null, outputConfig.getResolution(), outputConfig.getDuration());

        HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        homeViewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), photoStyleRecommend -> applyRecommend(homeViewModel, photoStyleRecommend));
    }

    private void setupViews() {
        binding.videoTop.bindLifecycle(getViewLifecycleOwner());
        IntroItemModel introItemModel = IntroCatalog.createBusinessIntro(getContext(), businessType);
        introItemModel.setup(null, null, binding.videoTop);
        // Posted so that adjustVideoHeight reads heights after the first layout pass; before that
        // pass they are zero.
        binding.spaceBottom.post(() -> adjustVideoHeight());

        binding.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY)
                -> fadePreviewOnScroll(v, scrollX, scrollY, oldScrollX, oldScrollY));

        binding.tvMaxDuration.setText(getString(R.string._max_sth_seconds_, String.valueOf(120)));
        binding.lyEmpty.setOnClickListener(v -> pickVideo(v));
        binding.videoView.bindLifecycle(getViewLifecycleOwner());
        binding.videoView.setOnClickListener(v -> previewVideo(v));
        binding.btnClear.setOnClickListener(v -> clearVideo(v));

        binding.promptInputView.setCallback(this);
        binding.promptInputView.setPromptHint(getString(R.string.what_do_you_want_to_create_with_the_video));
        // Puts a restored prompt back into the input; on a fresh start prompt is null.
        binding.promptInputView.setTextAndSelect(prompt, true);

        binding.outputConfigView.setCallback(this);
        binding.outputConfigView.setTitles(getString(R.string.aspect_ratio),
                getString(R.string.resolution),
                getString(R.string.extend_duration));
        PhotoStyleBusiness businessStyle = StyleRepository.getInstance().findBusinessOf(businessType);
        // When no business style is found or parsing gives null options, the output config view is
        // hidden and outputConfig keeps its default.
        GenerationOptions parseMaterialModel = businessStyle != null ? MaterialConfigParser.parseMaterialModel(businessStyle.getExtraConfig()) : null;
        binding.outputConfigView.applyOptions(parseMaterialModel, outputConfig);
        binding.outputConfigView.setVisibility(parseMaterialModel != null ? View.VISIBLE : View.GONE);

        binding.btnGenerate.setOnClickListener(v -> onGenerateClick(v));

        // Because this runs before observeViewModels, the refreshGenerateState reached from here
        // sees a null creditsViewModel, gets remain = -1 and leaves the button disabled until
        // credits arrive.
        refreshVideoPreview();
    }

    /**
     * Ignores null recommendations and those for other business types; a matching one is cleared
     * on the shared HomeViewModel, then its prompt, when non-empty, replaces the input text.
     */
    private void applyRecommend(HomeViewModel homeViewModel, PhotoStyleRecommend photoStyleRecommend) {
        if (photoStyleRecommend == null) {
            return;
        }
        if (!Objects.equals(businessType.getName(), photoStyleRecommend.getBusinessType())) {
            return;
        }

        homeViewModel.clearRecommend(null);
        if (!TextUtils.isEmpty(photoStyleRecommend.getPrompt())) {
            binding.promptInputView.setTextAndSelect(photoStyleRecommend.getPrompt(), true);
        }
    }

    /**
     * Passes the result pair's second element, cast to String, to the task screen, then ends the
     * loading state that generateVideo started.
     */
    private void openTaskProcess(Pair result) {
        TaskProcessActivity.start(getContext(), (String) result.second);
        hideLoading();
    }

    /**
     * Ends loading and shows the mapped title and description with Retry and Cancel; it also hands
     * the error code to the hosting BaseActivity, tagged with the code's name for billing.
     */
    private void showErrorDialog(Pair error) {
        hideLoading();
        ErrorConfig.ErrorDisplay errorDisplay = ErrorConfig.getDisplay((ErrorCode) error.second);
        CommonDialogFragment.showTwoButtonDialog(getChildFragmentManager(),
                errorDisplay.title,
                errorDisplay.desc,
                R.string.retry, R.string.cancel,
                new RetryDialogListener(this));
        ((BaseActivity) getActivity()).handleError((ErrorCode) error.second,
                BillingUtm.obtain(getContext(), ((ErrorCode) error.second).name(), businessType));
    }

    /**
     * The new value itself is ignored, because refreshGenerateState reads it again from the view
     * model.
     */
    private void onCreditsChanged(Integer currentCredits) {
        refreshGenerateState();
    }

    // Lets the bottom space fill the rest of the scroll view below the top preview
    private void adjustVideoHeight() {
        int scrollHeight = binding.scrollView.getHeight();
        int previewLayoutHeight = binding.spaceBottom.getTop() - binding.lyVideoTop.getBottom();
        ViewGroup.LayoutParams layoutParams = binding.spaceBottom.getLayoutParams();
        // Keeps the larger of the remaining space and the current height, so the space never
        // shrinks. Example: a 1800 px scroll view, a 1200 px gap and a 400 px current height give
        // 600 px.
        layoutParams.height = Math.max(scrollHeight - previewLayoutHeight, binding.spaceBottom.getHeight());
    }

    // Fades the top video out while the content scrolls over it
    private void fadePreviewOnScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The preview is fully transparent once scrollY reaches half of the preview's bottom edge.
        // Example: with bottom 600 px, scrollY 150 gives 1 - 300/600 = 0.5, and scrollY 300 or
        // more gives 0.
        float alpha = Math.max(0, 1 - (float) scrollY * 2 / binding.lyVideoTop.getBottom());
        binding.videoTop.setAlpha(alpha);
    }

    private void pickVideo(View view) {
        // Starts the select-then-trim chain; the trimmed path comes back in onVideoTrimmed.
        videoSelectLauncher.launch(new VideoSelectStep.Input(businessType.getName()));
    }

    private void previewVideo(View view) {
        VideoZoomActivity.start(getActivity(), view, videoPath);
    }

    private void clearVideo(View view) {
        // Clearing the path also releases the player and disables generate through
        // refreshVideoPreview.
        videoPath = null;
        refreshVideoPreview();
    }

    private void onGenerateClick(View view) {
        checkCreditsAndGenerate();
    }

    /**
     * Result callback of videoSelectLauncher; it stores the trimmed file's path, not the path of
     * the original pick.
     */
    private void onVideoTrimmed(VideoTrimStep.Output output) {
        videoPath = output.getVideoPath();
        refreshVideoPreview();
    }

    private void fillPrompt(String promptStyle) {
        binding.promptInputView.setPromptText(promptStyle);
    }

    /**
     * The loading state stays visible until the result or error observer hides it.
     */
    private void generateVideo() {
        showLoading();
        videoExtendViewModel.extendVideo(businessType, videoPath, prompt, outputConfig);
    }

    /**
     * Without a bundle the fields keep whatever newInstance set. outputConfig always ends
     * non-null, because a default OutputConfig replaces a missing one.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tabCategory = (TabCategory) savedInstanceState.getSerializable(stateTabCategoryKey);
            videoPath = savedInstanceState.getString(stateVideoPathKey);
            prompt = savedInstanceState.getString(statePromptKey);
            outputConfig = savedInstanceState.getParcelable(stateOutputConfigKey);
        }
        if (outputConfig == null) {
            outputConfig = new OutputConfig();
        }
    }

    private void refreshGenerateState() {
        int remain = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
        binding.btnGenerate.setLimitCondition(LimitCondition.obtain(true, remain));
        // Generate is enabled only with positive credits, a video and a non-empty prompt. Example:
        // 3 credits and a video with an empty prompt leave it disabled, and a null view model
        // gives -1, which also leaves it disabled.
        binding.btnGenerate.setEnabled(remain > 0 && !TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(prompt));
    }

    private void refreshVideoPreview() {
        boolean hasVideoPath = !TextUtils.isEmpty(videoPath);
        binding.lyEmpty.setVisibility(hasVideoPath ? View.GONE : View.VISIBLE);
        binding.lyVideo.setVisibility(hasVideoPath ? View.VISIBLE : View.GONE);
        if (hasVideoPath) {
            // Loads the clip's first frame, blurred, as a backdrop behind the player.
            Glide.with(this).load(videoPath).frame(0L).priority(Priority.IMMEDIATE)
                    .transform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 4))
                    .into(binding.ivBlur);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.videoView.getLayoutParams();
            // Sizes the player to the clip's aspect ratio from ImageAspectUtils before its URI is
            // set.
            layoutParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), ImageAspectUtils.getAspectRatio(videoPath));
            binding.videoView.setLayoutParams(layoutParams);
            binding.videoView.setVideoUri(videoPath);
            binding.videoView.play();
        } else {
            // With no video, the player is released and the empty placeholder is shown instead.
            binding.videoView.release();
        }
        refreshGenerateState();
    }

    public void checkCreditsAndGenerate() {
        // Falls back to 1 credit when the view model is missing, unlike the -1 used in
        // refreshGenerateState; generateVideo runs only from the checkLimitAndRun callback.
        int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;
        ((BaseActivity) getActivity()).checkLimitAndRun(
                LimitCondition.obtain(true, credits),
                BillingUtm.obtain(getContext(), billingUtmKey, businessType),
                () -> {
                    generateVideo();
                });
    }

    @Override
    public void onPromptAction() {
        // Opens the assistant sized to the bottom panel's layout height and seeded with the
        // current prompt; the chosen text goes to fillPrompt.
        PromptAssistantDialogFragment.show(getChildFragmentManager(), businessType, binding.lyBottom.getLayoutParams().height,
                prompt,
                s -> fillPrompt(s));
    }

    @Override
    public void onPromptChanged(@NonNull String value) {
        // Kept in sync on every edit so that generating and saving see the latest text.
        prompt = value;
        refreshGenerateState();
    }

    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig outputConfig, boolean onlyAspectRatioChanged) {
        this.outputConfig = outputConfig;
        // Credits here depend only on resolution and duration, so a change to the aspect ratio
        // alone skips the reload; the null check covers calls made before observeViewModels.
        if (!onlyAspectRatioChanged && creditsViewModel != null) {
            creditsViewModel.loadCredits(businessType.getName(), null, outputConfig.getResolution(), outputConfig.getDuration());
        }
    }
}
