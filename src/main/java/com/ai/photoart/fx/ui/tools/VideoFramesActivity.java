/*
 * Screen where the user picks a start and an end image, writes a prompt and chooses output
 * options, then asks the view model to generate a video between the two frames. Its state lives in
 * four package-visible fields (two image paths, the prompt and the output config). restoreState
 * fills them from saved state or launch extras, clicks and callbacks update them, and
 * ErrorDialogListener reads them to retry. After each change, updateImagePreviews and
 * updateGenerateButton redraw the image slots and re-check whether generation is allowed. The view
 * model reports either a task id, which opens the progress screen, or an error, which opens a
 * retry dialog.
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
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.IntroItemModel;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.CropConfig;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.CropStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.databinding.ActivityVideoFramesBinding;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputView;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.PromptAssistantDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.tools.viewmodel.VideoFramesViewModel;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;
import app.config.GenerationOptions;
import picker.PickerContracts;

import java.util.Objects;

public class VideoFramesActivity extends BaseActivity implements PromptInputView.PromptInputListener, OutputConfigView.OutputConfigListener {

    private static final String utmSource = StringDecoder.decode("", "");

    /**
     * The same keys serve as intent extras and as saved-state keys, so restoreState can read
     * either source the same way.
     */
    public static final String EXTRA_START_IMAGE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_START_IMAGE");
    public static final String EXTRA_END_IMAGE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_END_IMAGE");
    public static final String EXTRA_PROMPT = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PROMPT");
    public static final String EXTRA_OUTPUT_CONFIG = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_OUTPUT_CONFIG");

    /**
     * Package-visible so ErrorDialogListener can resend the request for the same feature.
     */
    static final ModelDescriptor feature = BusinessTypes.VIDEO_FRAMES;

    private ActivityVideoFramesBinding binding;

    VideoFramesViewModel viewModel;

    /**
     * Package-visible, together with the next three fields, so ErrorDialogListener can read them;
     * an empty or null path means that image slot is unfilled.
     */
    String startImagePath;
    String endImagePath;
    String prompt;
    OutputConfig outputConfig;

    private TaskCreditsViewModel creditsViewModel;

    /**
     * Chains picking a photo with a normal crop and hands the cropped result to
     * onStartImageCropped.
     */
    @NonNull
    private final ContractResultLauncher<ChainContract<PickerInput, CropStep.Output>, PickerInput, CropStep.Output> startImagePicker = registerContract(PickerContracts.pickAndCrop(CropConfig.normal()),
            this::onStartImageCropped);

    /**
     * Same pick-and-crop chain as the start picker, but its result fills the end image slot.
     */
    @NonNull
    private final ContractResultLauncher<ChainContract<PickerInput, CropStep.Output>, PickerInput, CropStep.Output> endImagePicker = registerContract(PickerContracts.pickAndCrop(CropConfig.normal()),
            this::onEndImageCropped);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State must be restored before the views are built, because setupViews and
        // observeViewModels read the fields, including outputConfig.
        if (!restoreState(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityVideoFramesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupWindowInsets();
        // setupViews runs before observeViewModels creates creditsViewModel, so its first
        // updateGenerateButton sees -1 credits and leaves the button disabled until
        // onCreditsChanged fires.
        setupViews();
        observeViewModels();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current selections under the extra keys, so a recreated activity resumes with
        // the same images, prompt and options.
        outState.putString(EXTRA_START_IMAGE, startImagePath);
        outState.putString(EXTRA_END_IMAGE, endImagePath);
        outState.putString(EXTRA_PROMPT, prompt);
        outState.putParcelable(EXTRA_OUTPUT_CONFIG, outputConfig);
    }

    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applyWindowInsets);
    }

    private void observeViewModels() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onGenerationCountChanged);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);

        viewModel = new ViewModelProvider(this).get(VideoFramesViewModel.class);
        viewModel.getResult().observe(this, this::onTaskIdReceived);
        viewModel.getError().observe(this, this::onErrorReceived);

        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(this, this::onCreditsChanged);
        // Asks for the price of the initial output config; the result arrives through
        // onCreditsChanged.
        creditsViewModel.loadCredits(feature.getName(), null, outputConfig.getResolution(), outputConfig.getDuration());
    }

    private void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.imageEditorButton.setOnClickListener(this::onBillingClick);

        IntroItemModel introItemModel = IntroCatalog.createVideoFramesIntro(this);
        introItemModel.setup(null, null, binding.videoPlayer);
        binding.scrollView.setOnScrollChangeListener(this::onContentScrolled);

        binding.reportButton.setOnClickListener(this::onPickStartImageClick);
        binding.libraryButton.setOnClickListener(this::onStartImageZoomClick);
        binding.changeOriginButton.setOnClickListener(this::onStartImageClearClick);
        binding.redoButton.setOnClickListener(this::onPickEndImageClick);
        binding.imgToImgButton.setOnClickListener(this::onEndImageZoomClick);
        binding.endImageClearButton.setOnClickListener(this::onEndImageClearClick);
        binding.customContainer.setOnClickListener(this::onSwapImagesClick);

        binding.promptInputView.setCallback(this);
        binding.promptInputView.setPromptHint(getString(R.string.what_do_you_want_to_create_with_the_video));
        // Prefills the prompt restored from state or extras.
        binding.promptInputView.setTextAndSelect(prompt, true);
        // The keyboard is opened after a 150 ms delay, and only when both images are already
        // chosen, so the prompt is the next thing to fill in.
        if (!TextUtils.isEmpty(startImagePath) && !TextUtils.isEmpty(endImagePath)) {
            binding.promptInputView.showKeyboardDelayed(getWindow(), 150L);
        }

        binding.outputConfigView.setCallback(this);
        binding.outputConfigView.setTitles(
                getString(R.string.aspect_ratio),
                getString(R.string.resolution),
                getString(R.string.duration));
        PhotoStyleBusiness business = StyleRepository.getInstance().findBusinessOf(feature);
        // Stays null when the feature has no business entry, which hides the output options below.
        GenerationOptions options = null;
        if (business != null) {
            options = MaterialConfigParser.parseMaterialModel(business.getExtraConfig());
        }
        // The restored outputConfig is passed along with the options, so the view can reflect the
        // earlier choice.
        binding.outputConfigView.applyOptions(options, outputConfig);
        binding.outputConfigView.setVisibility(options != null ? View.VISIBLE : View.GONE);

        binding.generateButton.setOnClickListener(this::onGenerateClick);
        updateImagePreviews();
        updateGenerateButton();
    }

    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        // Combines system bars, display cutout and keyboard insets, so the padded content clears
        // all three.
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
        binding.gridPhotoButton.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        // Returns the insets unchanged, so other views still receive them.
        return windowInsets;
    }

    private void onGenerationCountChanged(Integer count) {
        // A value of 0 hides the credits button, and any other value shows it; the same value also
        // sets the generate button's VIP type.
        binding.imageEditorButton.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
        binding.generateButton.setVipType(count);
    }

    private void onUserInfoChanged(UserInfo userInfo) {
        if (userInfo != null) {
            // A null user (for example, when signed out) shows zero credits.
            binding.imageEditorButton.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.imageEditorButton.setCreditNum(0);
        }
    }

    private void onTaskIdReceived(Pair<?, String> result) {
        // The second element of the pair is the task id, which the progress screen uses to follow
        // the job.
        TaskProcessActivity.start(this, result.second);
        hideLoading();
    }

    private void onErrorReceived(Pair<?, ErrorCode> result) {
        ErrorConfig.ErrorDisplay errorDisplay = getErrorDisplay(result.second);
        // Offers retry and cancel; retry resends the request with the current fields through
        // ErrorDialogListener.
        CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(),
                errorDisplay.title, errorDisplay.desc,
                R.string.retry, R.string.cancel, new ErrorDialogListener(this));
        // Passes the error to the base handling, with a billing tag built from the error name and
        // the feature.
        handleError(result.second, BillingUtm.obtain(this, result.second.name(), feature));
    }

    private void onCreditsChanged(Integer credits) {
        // The credit count is part of whether generation is allowed, so the button state is
        // re-checked.
        updateGenerateButton();
    }

    private void onEndImageZoomClick(View view) {
        PictureZoomActivity.launch(this, view, endImagePath);
    }

    private void onEndImageClearClick(View v) {
        endImagePath = null;
        updateImagePreviews();
        updateGenerateButton();
    }

    private void onSwapImagesClick(View view) {
        // Equal paths, including both null, would swap to the same state, so the redraw is
        // skipped.
        if (Objects.equals(startImagePath, endImagePath)) return;

        String tempPath = startImagePath;
        startImagePath = endImagePath;
        endImagePath = tempPath;
        updateImagePreviews();
        updateGenerateButton();
    }

    private void onGenerateClick(View v) {
        generate();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onBillingClick(View v) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, utmSource, feature));
    }

    // Fades out and moves the title together with the scrolled content.
    private void onContentScrolled(NestedScrollView view, int scrollX, int scrollY, int oldX, int oldY) {
        // Fades out over the distance to the header's top. For example, with the header at 200 px
        // and a scroll of 50 px, alpha is 1 - 50/200 = 0.75; at 200 px or more it clamps to 0.
        float titleViewAlpha = Math.max(0f, 1f - (float) scrollY / binding.headerView.getTop());
        binding.titleView.setAlpha(titleViewAlpha);
        // Moves the title up by the scrolled amount, so it scrolls with the content.
        binding.titleView.setTranslationY(-scrollY);
    }

    private void onPickStartImageClick(View v) {
        startImagePicker.launch(new PickerInput(feature.getName(), PickerConfig.standard()));
    }

    private void onStartImageZoomClick(View v) {
        PictureZoomActivity.launch(this, v, startImagePath);
    }

    private void onStartImageClearClick(View v) {
        startImagePath = null;
        updateImagePreviews();
        updateGenerateButton();
    }

    private void onPickEndImageClick(View v) {
        endImagePicker.launch(new PickerInput(feature.getName(), PickerConfig.standard()));
    }

    private void onStartImageCropped(CropStep.Output output) {
        // A new crop replaces any earlier start image.
        startImagePath = output.getPhotoPath();
        updateImagePreviews();
        updateGenerateButton();
    }

    private void onEndImageCropped(CropStep.Output output) {
        endImagePath = output.getPhotoPath();
        updateImagePreviews();
        updateGenerateButton();
    }

    private void setPromptText(String text) {
        // Writes the assistant's suggestion into the input view.
        binding.promptInputView.setPromptText(text);
    }

    private void startGeneration() {
        // Loading stays visible until onTaskIdReceived hides it.
        showLoading();
        viewModel.generateFrames(feature, startImagePath, endImagePath, prompt, outputConfig);
    }

    private boolean restoreState(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state takes precedence over the launch intent, so a recreated activity keeps the
        // user's edits rather than the original extras.
        if (savedInstanceState != null) {
            this.startImagePath = savedInstanceState.getString(EXTRA_START_IMAGE);
            this.endImagePath = savedInstanceState.getString(EXTRA_END_IMAGE);
            this.prompt = savedInstanceState.getString(EXTRA_PROMPT);
            this.outputConfig = savedInstanceState.getParcelable(EXTRA_OUTPUT_CONFIG);
        } else if (intent != null) {
            String startImagePath = intent.getStringExtra(EXTRA_START_IMAGE);
            this.startImagePath = startImagePath;
            this.endImagePath = intent.getStringExtra(EXTRA_END_IMAGE);
            this.prompt = intent.getStringExtra(EXTRA_PROMPT);
            this.outputConfig = intent.getParcelableExtra(EXTRA_OUTPUT_CONFIG);
        }
        // Neither start method puts an output config into the intent, so a first launch always
        // gets a default one here; later code calls getResolution and getDuration on it without a
        // null check.
        if (outputConfig == null) {
            outputConfig = new OutputConfig();
        }

        // Returns true in every path, so onCreate continues.
        return true;
    }

    public static void start(@NonNull Context context) {
        // No extras are added, so every slot starts empty and outputConfig falls back to its
        // default.
        Intent intent = new Intent(context, VideoFramesActivity.class);
        context.startActivity(intent);
    }

    /**
     * Any null argument simply leaves that slot or prompt empty.
     */
    public static void startWithImages(@NonNull Context context, @Nullable String startImagePath, @Nullable String endImagePath, @Nullable String prompt) {
        Intent intent = new Intent(context, VideoFramesActivity.class);
        intent.putExtra(EXTRA_START_IMAGE, startImagePath);
        intent.putExtra(EXTRA_END_IMAGE, endImagePath);
        intent.putExtra(EXTRA_PROMPT, prompt);
        context.startActivity(intent);
    }

    private void updateGenerateButton() {
        // -1 stands in only until creditsViewModel exists, and it keeps the button disabled in the
        // meantime.
        int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
        binding.generateButton.setLimitCondition(LimitCondition.obtain(true, credits));
        // Enabled only when credits are above zero and both paths and the prompt are non-empty.
        // For example, 5 credits with both images but an empty prompt still leaves the button
        // disabled.
        binding.generateButton.setEnabled(!(credits <= 0 || TextUtils.isEmpty(startImagePath) || TextUtils.isEmpty(endImagePath) || TextUtils.isEmpty(prompt)));
    }

    private void updateImagePreviews() {
        boolean showStartImage = !TextUtils.isEmpty(startImagePath);
        // An empty slot shows its pick button, while a filled slot shows its preview group.
        binding.reportButton.setVisibility(showStartImage ? View.GONE : View.VISIBLE);
        binding.startImagePreviewGroup.setVisibility(showStartImage ? View.VISIBLE : View.GONE);
        if (showStartImage) {
            Glide.with(this)
                    .load(startImagePath)
                    .priority(Priority.IMMEDIATE)
                    .into(binding.libraryButton);
        } else {
            // Clearing the request keeps a removed image from staying on screen or finishing a
            // pending load into the view.
            Glide.with(this).clear(binding.libraryButton);
        }

        boolean showEndImage = !TextUtils.isEmpty(endImagePath);
        binding.redoButton.setVisibility(showEndImage ? View.GONE : View.VISIBLE);
        binding.endImagePreviewGroup.setVisibility(showEndImage ? View.VISIBLE : View.GONE);
        if (showEndImage) {
            Glide.with(this)
                    .load(endImagePath)
                    .priority(Priority.IMMEDIATE)
                    .into(binding.imgToImgButton);
        } else {
            // Same clearing as for the start slot, applied to the end preview.
            Glide.with(this).clear(binding.imgToImgButton);
        }
    }

    @Override
    public void onPromptAction() {
        // Sends the current container height and prompt to the assistant dialog; the chosen text
        // comes back through setPromptText.
        int height = binding.promptContainer.getLayoutParams().height;
        PromptAssistantDialogFragment.show(getSupportFragmentManager(), feature, height, prompt, this::setPromptText);
    }

    @Override
    public void onPromptChanged(@NonNull String prompt) {
        // Kept in the field because the generation request and the saved state both read it.
        this.prompt = prompt;
        updateGenerateButton();
    }

    public void generate() {
        // Falls back to 1 when creditsViewModel is missing; checkLimitAndRun decides whether
        // startGeneration runs.
        int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;
        checkLimitAndRun(LimitCondition.obtain(true, credits),
                BillingUtm.obtain(this, utmSource, feature),
                this::startGeneration);
    }

    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig outputConfig, boolean onlyAspectRatioChanged) {
        this.outputConfig = outputConfig;
        // loadCredits takes only the resolution and duration, so a change that touches nothing but
        // the aspect ratio does not reload the price.
        if (!onlyAspectRatioChanged && creditsViewModel != null) {
            creditsViewModel.loadCredits(feature.getName(), null, outputConfig.getResolution(), outputConfig.getDuration());
        }
    }
}
