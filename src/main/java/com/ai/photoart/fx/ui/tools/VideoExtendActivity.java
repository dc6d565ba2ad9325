/*
 * Screen where the user picks and trims a video of up to two minutes, writes a prompt and chooses
 * output settings, then submits a video-extend task through VideoExtendViewModel. onCreate
 * restores videoPath, prompt and outputConfig from saved state or the launching intent, builds the
 * views and only then starts observing view models, because observeViewModels reads outputConfig
 * to load the credit figure. That credit figure from TaskCreditsViewModel, the video path and the
 * prompt together decide whether the submit button is enabled. A result opens the task progress
 * screen and closes this one; an error shows a retry dialog whose RetryDialogListener reads the
 * package-visible fields directly.
 */
package com.ai.photoart.fx.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainContractBuilder;
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig;
import com.ai.photoart.fx.contract.media.step.VideoSelectStep;
import com.ai.photoart.fx.contract.media.step.VideoTrimStep;
import com.ai.photoart.fx.databinding.ActivityVideoExtendBinding;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputView;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.PromptAssistantDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo.basic.VideoZoomActivity;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.tools.viewmodel.VideoExtendViewModel;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;
import app.config.GenerationOptions;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class VideoExtendActivity extends BaseActivity implements PromptInputView.PromptInputListener, OutputConfigView.OutputConfigListener {

    /**
     * Source key handed to BillingUtm.obtain when the credit badge or the generate limit check
     * opens billing.
     */
    private static final String utmKey = StringDecoder.decode("", "");
    /**
     * These keys serve both as intent extras and as saved-instance-state keys, so both restore
     * paths read the same names.
     */
    public static final String EXTRA_VIDEO_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_VIDEO_PATH");
    public static final String EXTRA_PROMPT = AppSettings.key(StringDecoder.decode("", ""), "prompt");
    public static final String EXTRA_OUTPUT_CONFIG = AppSettings.key(StringDecoder.decode("", ""), "output_config");

    /**
     * Business type used for the style lookup, credit loading, video selection and submission;
     * package-visible so RetryDialogListener can resubmit with it.
     */
    static final ModelDescriptor featureType = BusinessTypes.VIDEO_EXTEND;

    private ActivityVideoExtendBinding binding;
    /**
     * Package-visible so RetryDialogListener can call extendVideo again after an error.
     */
    VideoExtendViewModel viewModel;
    private TaskCreditsViewModel creditsViewModel;


    /**
     * Current inputs, also read by RetryDialogListener; an empty or null videoPath means no video
     * is chosen.
     */
    String videoPath;
    String prompt;
    OutputConfig outputConfig;

    /**
     * Chains video selection with trimming capped at TimeUnit.MINUTES.toMillis(2) = 120000 ms, and
     * delivers the trimmed result to onVideoTrimmed.
     */
    @NonNull
    private final ContractResultLauncher<ChainContract<VideoSelectStep.Input, VideoTrimStep.Output>, VideoSelectStep.Input, VideoTrimStep.Output> videoSelectLauncher =
            registerLauncher(
                    ChainContractBuilder.start(VideoSelectStep.INSTANCE)
                            .then(VideoTrimStep.afterVideoSelect(new VideoTrimConfig(TimeUnit.MINUTES.toMillis(2L)))).build(),
                    this::onVideoTrimmed
            );

    /**
     * Must run after restoreArguments, since the credit load at the end dereferences outputConfig,
     * which restoreArguments guarantees is non-null.
     */
    private void observeViewModels() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onCreditsBalanceChanged);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);
        viewModel = new ViewModelProvider(this).get(VideoExtendViewModel.class);
        viewModel.getResult().observe(this, pair -> {
            openTaskProcess(pair);
        });
        viewModel.getError().observe(this, pair -> {
            showError(pair);
        });

        //observe task credits consumption
        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(this, this::onTaskCreditsChanged);
        // Initial credit load uses the restored resolution and duration; later changes reload
        // through onOutputConfigChanged.
        creditsViewModel.loadCredits(featureType.getName(), null, outputConfig.getResolution(), outputConfig.getDuration());
    }

    private void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.creditBadge.setOnClickListener(this::onMembershipClicked);
        // The shown limit of 120 seconds matches the two-minute trim cap of videoSelectLauncher.
        binding.maxDurationText.setText(getString(R.string._max_sth_seconds_, String.valueOf(120)));
        binding.imageEditorButton.setOnClickListener(this::onSelectVideoClicked);
        binding.videoView.setOnClickListener(this::onPreviewClicked);
        binding.clearVideoButton.setOnClickListener(this::onClearVideoClicked);

        binding.promptInputView.setCallback(this);
        binding.promptInputView.setPromptHint(getString(R.string.what_do_you_want_to_create_with_the_video));
        binding.promptInputView.setTextAndSelect(prompt, true);
        // The keyboard is raised after 150 ms only when a video is already present, e.g. when
        // opened through startWithVideo.
        if (!TextUtils.isEmpty(videoPath)) {
            binding.promptInputView.showKeyboardDelayed(getWindow(), 150L);
        }

        //output config view
        binding.outputConfigView.setCallback(this);
        binding.outputConfigView.setTitles(
                getString(R.string.aspect_ratio),
                getString(R.string.resolution),
                getString(R.string.extend_duration));

        PhotoStyleBusiness business = StyleRepository.getInstance().findBusinessOf(featureType);
        // With no business found, or when parsing yields null, the output config view is hidden
        // below.
        GenerationOptions generationOptions = business != null ? MaterialConfigParser.parseMaterialModel(business.getExtraConfig()) : null;
        binding.outputConfigView.applyOptions(generationOptions, outputConfig);
        binding.outputConfigView.setVisibility(generationOptions != null ? View.VISIBLE : View.GONE);

        binding.changeOriginButton.setOnClickListener(this::onSubmitClicked);

        // Runs before observeViewModels, so creditsViewModel is still null here and
        // updateSubmitState sees -1, keeping submit disabled until credits arrive.
        refreshVideoPreview();
    }

    //=======================================================
    //            Window Insets Handling
    //=======================================================


    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // 获取多类型的 Insets 信息
        Insets systemBarInsets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() |
                        WindowInsetsCompat.Type.displayCutout() |
                        WindowInsetsCompat.Type.ime()
        );

        // 为根布局设置 Padding
        binding.getRoot().setPadding(
                systemBarInsets.left,   // 左侧 Padding
                systemBarInsets.top,    // 顶部 Padding
                systemBarInsets.right,  // 右侧 Padding
                systemBarInsets.bottom  // 底部 Padding
        );

        // 不做任何处理
        return windowInsets;
    }


    /**
     * Hands the String half of the result to TaskProcessActivity, then closes this screen so back
     * does not return to the form.
     */
    private void openTaskProcess(Pair<?, String> pair) {
        TaskProcessActivity.start(this, pair.second);
        closePage();
    }

    /**
     * Shows a retry/cancel dialog, then passes the error to handleError with a billing UTM named
     * after the error code.
     */
    private void showError(Pair<?, ErrorCode> pair) {
        ErrorConfig.ErrorDisplay errorDisplay = getErrorDisplay(pair.second);
        CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(),
                errorDisplay.title,
                errorDisplay.desc,
                R.string.retry,
                R.string.cancel,
                new RetryDialogListener(this));
        handleError(pair.second, BillingUtm.obtain(this, pair.second.name(), featureType));
    }

    /**
     * The emitted value is ignored; updateSubmitState reads the current figure from
     * creditsViewModel instead.
     */
    private void onTaskCreditsChanged(Integer integer) {
        updateSubmitState();
    }

    /**
     * Value comes from the VIP-type LiveData; the badge is hidden when it is 0 and the submit
     * button is told the same value.
     */
    private void onCreditsBalanceChanged(Integer credits) {
        binding.creditBadge.setVisibility(credits != 0 ? View.VISIBLE : View.GONE);
        binding.changeOriginButton.setVipType(credits);
    }

    /**
     * A null user shows a credit count of 0.
     */
    private void onUserInfoChanged(UserInfo info) {
        if (info != null) {
            binding.creditBadge.setCreditNum(info.getCreditNum());
        } else {
            binding.creditBadge.setCreditNum(0);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onMembershipClicked(View view) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, utmKey, featureType));
    }

    private void onSelectVideoClicked(View view) {
        videoSelectLauncher.launch(new VideoSelectStep.Input(featureType.getName()));
    }

    private void onPreviewClicked(View view) {
        VideoZoomActivity.start(this, view, videoPath);
    }

    private void onClearVideoClicked(View view) {
        // Clearing the path makes refreshVideoPreview release the player and disable submit.
        videoPath = null;
        refreshVideoPreview();
    }

    private void onSubmitClicked(View view) {
        generate();
    }

    private void onVideoTrimmed(VideoTrimStep.Output output) {
        // The trimmed path replaces any earlier video; the preview and submit state are then
        // refreshed.
        videoPath = output.getVideoPath();
        refreshVideoPreview();
    }

    /**
     * Only the view's text is set here; the prompt field itself changes through onPromptChanged.
     */
    private void applyPrompt(String newPrompt) {
        binding.promptInputView.setPromptText(newPrompt);
    }


    /**
     * Runs as the action of checkLimitAndRun in generate, and is mirrored by
     * RetryDialogListener.onConfirm.
     */
    private void submitTask() {
        showLoading();
        viewModel.extendVideo(featureType, videoPath, prompt, outputConfig);
    }

    /**
     * Wired to saveButton in refreshVideoPreview, which also binds that button to the video view.
     */
    private void onTogglePlayback(View view) {
        if (binding.videoView.isPlaying()) {
            binding.videoView.pause();
        } else {
            binding.videoView.play();
        }
    }

    /**
     * Saved state takes precedence over the intent, so a recreated activity keeps edits made after
     * launch; outputConfig falls back to a new OutputConfig and the method returns true.
     */
    private boolean restoreArguments(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            //Restore from saved instance state
            videoPath = savedInstanceState.getString(EXTRA_VIDEO_PATH);
            prompt = savedInstanceState.getString(EXTRA_PROMPT);
            outputConfig = savedInstanceState.getParcelable(EXTRA_OUTPUT_CONFIG);
        } else if (intent != null) {
            videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
            prompt = intent.getStringExtra(EXTRA_PROMPT);
            outputConfig = intent.getParcelableExtra(EXTRA_OUTPUT_CONFIG);
        }
        if (null == outputConfig) {
            outputConfig = new OutputConfig();
        }

        return true;
    }

    /**
     * Opens with no video, so the picker button is shown and submit starts disabled.
     */
    public static void start(@NonNull Context context) {
        Intent intent = new Intent(context, VideoExtendActivity.class);
        context.startActivity(intent);
    }

    /**
     * No output config is passed, so restoreArguments falls back to a default OutputConfig.
     */
    public static void startWithVideo(@NonNull Context context, @NonNull String videoPath, @Nullable String prompt) {
        Intent intent = new Intent(context, VideoExtendActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_PROMPT, prompt);
        context.startActivity(intent);
    }

    /**
     * Uses -1 when creditsViewModel is not yet created; submit is enabled only with credits above
     * 0, a video and a non-empty prompt, e.g. credits 10 with a video but an empty prompt stays
     * disabled.
     */
    private void updateSubmitState() {
        int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
        binding.changeOriginButton.setLimitCondition(LimitCondition.obtain(true, credits));
        binding.changeOriginButton.setEnabled(credits > 0 && !TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(prompt));
    }

    /**
     * Toggles between the picker button and the library button, sets up the preview when a video
     * exists, and always ends by recomputing the submit state.
     */
    private void refreshVideoPreview() {
        boolean hasVideo = !TextUtils.isEmpty(videoPath);
        binding.imageEditorButton.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
        binding.libraryButton.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        if (hasVideo) {
            // Load background
            Glide.with(this)
                    .load(videoPath)
                    .frame(0L)
                    .priority(Priority.IMMEDIATE)
                    .transform(new BlurTransformation(25, 4))
                    .into(binding.customContainer);

            ConstraintLayout.LayoutParams videoViewLayoutParams = (ConstraintLayout.LayoutParams) binding.videoView.getLayoutParams();
            // Formatting with Locale.US keeps the ratio string independent of the device locale's
            // number format.
            videoViewLayoutParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), ImageAspectUtils.getVideoAspectRatio(videoPath));
            binding.videoView.setLayoutParams(videoViewLayoutParams);

            // saveButton acts as the play/pause control for the preview.
            binding.saveButton.bindVideoView(binding.videoView, false);
            binding.saveButton.setOnClickListener(this::onTogglePlayback);
            binding.videoView.setVideoUri(videoPath);
            binding.videoView.play();
        } else {
            // With no video the player is released rather than left paused.
            binding.videoView.release();
        }
        updateSubmitState();
    }

    private void setupWindowInsets() {
        // 应用动态的 Window Insets
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applyWindowInsets);
    }

    //=======================
    //  Prompt input view
    //=======================

    @Override
    public void onPromptAction() {
        // Opens the assistant with the current prompt and gridPhotoButton's height; the chosen
        // prompt comes back through applyPrompt.
        PromptAssistantDialogFragment.show(getSupportFragmentManager(), featureType, binding.gridPhotoButton.getLayoutParams().height, prompt, this::applyPrompt);
    }

    @Override
    public void onPromptChanged(@NonNull String changedPrompt) {
        // Every edit updates the field and rechecks whether submit may be enabled.
        prompt = changedPrompt;
        updateSubmitState();
    }

    //=================================================================
    //      Generate workflow:
    //      check credits, then submit the task
    //=================================================================

    public void generate() {
        // Falls back to 1 rather than the -1 used by updateSubmitState when creditsViewModel is
        // missing.
        int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;
        // The limit check gets the credit figure and a billing UTM, and submitTask is the action
        // it may run.
        checkLimitAndRun(LimitCondition.obtain(true, credits), BillingUtm.obtain(this, utmKey, featureType), this::submitTask);
    }

    //=================================================================
    //   Activity lifecycle methods
    //=================================================================

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are restored before any view work, because setupViews reads prompt, videoPath
        // and outputConfig.
        if (!restoreArguments(savedInstanceState, getIntent())) {
            finish();
            return;
        } else {
            binding = ActivityVideoExtendBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            setupWindowInsets();
            setupViews();
            // Last, so outputConfig is set and the views exist when the first LiveData values
            // arrive.
            observeViewModels();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that restoreArguments reads first.
        outState.putString(EXTRA_VIDEO_PATH, videoPath);
        outState.putString(EXTRA_PROMPT, prompt);
        outState.putParcelable(EXTRA_OUTPUT_CONFIG, outputConfig);
    }

    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig newOutputConfig, boolean onlyAspectRatioChanged) {
        this.outputConfig = newOutputConfig;
        // A pure aspect-ratio change keeps the current credit figure; a resolution or duration
        // change reloads it, e.g. switching duration triggers loadCredits with the new values.
        if (!onlyAspectRatioChanged) {
            TaskCreditsViewModel viewModel = this.creditsViewModel;
            if (viewModel != null) {
                viewModel.loadCredits(featureType.getName(), null, newOutputConfig.getResolution(), newOutputConfig.getDuration());
            }
        }
    }
}
