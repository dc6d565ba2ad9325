/*
 * Upload screen for a kiss generation. The user picks a scene style from a list and two photos,
 * can open CustomizeClothesDialog to choose clothing styles, and can adjust the output
 * configuration; all of it is then submitted to KissEverywhereUploadViewModel. onCreate first
 * restores the style, photo paths, clothing styles and output config from the saved bundle or the
 * launching intent, finishing if no style is found. It then sets up insets, views and observers,
 * in that order. Generation is enabled only when both photos are set and the credits view model
 * reports a positive value. A submitted task opens TaskProcessActivity, while a failure shows a
 * retry dialog handled by RetryDialogListener.
 */
package com.ai.photoart.fx.ui.kisseverywhere;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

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
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.databinding.ActivityKissEverywhereUploadBinding;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.kisseverywhere.adapter.KissSceneAdapter;
import com.ai.photoart.fx.ui.kisseverywhere.viewmodel.KissEverywhereUploadViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import java.util.ArrayList;

import app.config.GenerationOptions;
import picker.PickerContracts;

public class KissEverywhereUploadActivity extends BaseActivity implements OutputConfigView.OutputConfigListener {
    private static final String utmPageName = StringDecoder.decode("", "");
    /**
     * These keys name the launch intent extra, which carries only the style, and the saved-state
     * entries written by onSaveInstanceState and read by restoreState.
     */
    public static final String EXTRA_STYLE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_STYLE");
    public static final String EXTRA_FIRST_PHOTO_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_FIRST_PHOTO_PATH");
    public static final String EXTRA_SECOND_PHOTO_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_SECOND_PHOTO_PATH");
    public static final String EXTRA_MALE_STYLE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_MALE_STYLE");
    public static final String EXTRA_FEMALE_STYLE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_FEMALE_STYLE");
    public static final String EXTRA_OUTPUT_CONFIG = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_OUTPUT_CONFIG");

    private ActivityKissEverywhereUploadBinding binding;
    /**
     * Package-private so RetryDialogListener can rerun generation with this view model and the
     * fields below.
     */
    KissEverywhereUploadViewModel viewModel;

    private TaskCreditsViewModel creditsViewModel;

    PhotoStyle style;
    String firstPhotoPath;
    String secondPhotoPath;

    String maleClothesStyle, femaleClothesStyle;
    OutputConfig outputConfig;

    private KissSceneAdapter sceneAdapter;

    /**
     * Each launcher delivers its picker result to its own callback, which stores the path for that
     * photo slot.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output>
            firstPhotoPicker = registerLauncher(PickerContracts.pickerContract(),
            this::onFirstPhotoPicked);

    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output>
            secondPhotoPicker = registerLauncher(PickerContracts.pickerContract(),
            this::onSecondPhotoPicked);

    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.rewardButton, this::applyWindowInsets);
    }

    /**
     * Must run after restoreState, since loadCredits reads style and outputConfig. Until
     * creditsViewModel is assigned here, refreshGenerateButton treats credits as -1.
     */
    private void observeViewModels() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onCountChanged);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);

        viewModel = new ViewModelProvider(this).get(KissEverywhereUploadViewModel.class);
        viewModel.getResult().observe(this, this::onTaskSubmitted);
        viewModel.getError().observe(this, this::onTaskFailed);

        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(this, this::onCreditsUpdated);
        creditsViewModel.loadCredits(style.getBusinessType(), style.getStyleId(), outputConfig.getResolution(), outputConfig.getDuration());
    }

    private void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.upgradeButton.setOnClickListener(this::onUpgradeClicked);

        IntroCatalog.createKissIntro(this).setup(
                null,
                null,
                binding.introView
        );

        binding.unlockProButton.setOnScrollChangeListener(this::onContentScrolled);

        binding.redoButton.setOnClickListener(this::onFirstPhotoPickClicked);
        binding.makeVideoButton.setOnClickListener(this::onSecondPhotoPickClicked);

        binding.customButton.setOnClickListener(this::onCustomizeClothesClicked);

        sceneAdapter = new KissSceneAdapter();
        sceneAdapter.setOnItemClickListener(this::onStyleSelected);
        ArrayList<PhotoStyle> styles = StyleRepository.getInstance().getPhotoStylesByCategory(MaterialCategory.KISS);
        sceneAdapter.setItems(styles);
        binding.skipAdButton.setAdapter(sceneAdapter);

        binding.saveButton.setCallback(this);
        binding.saveButton.setTitles(
                getString(R.string.aspect_ratio),
                getString(R.string.resolution),
                getString(R.string.duration)
        );

        binding.customContainer.setOnClickListener(this::onGenerateButtonClicked);

        refreshStyleState();
        refreshFirstPhotoView();
        refreshSecondPhotoView();
        refreshGenerateButton();
    }

    /**
     * rewardButton gets its top padding from the system bars and display cutout. reportButton's
     * bottom padding also includes the keyboard, so the bottom area stays above it. The insets are
     * returned unchanged.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        binding.rewardButton.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                0
        );
        Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
        binding.reportButton.setPadding(navigationInsets.left, 0, navigationInsets.right, navigationInsets.bottom);
        return insets;
    }

    private void onCountChanged(Integer count) {
        // A nonzero value shows upgradeButton, and the same value is passed to the generate
        // control.
        binding.upgradeButton.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
        binding.customContainer.setVipType(count);
    }

    /**
     * A null user info shows 0 credits.
     */
    private void onUserInfoChanged(UserInfo userInfo) {
        if (userInfo != null) {
            binding.upgradeButton.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.upgradeButton.setCreditNum(0);
        }
    }

    /**
     * The loading shown by submitGeneration or by the retry path is hidden here on success, or in
     * onTaskFailed on failure.
     */
    private void onTaskSubmitted(Pair<PhotoStyle, String> taskInfo) {
        TaskProcessActivity.start(this, taskInfo.second);
        hideLoading();
    }

    /**
     * Retry reruns generation through RetryDialogListener, and cancel finishes the screen.
     * handleError also receives a billing utm tagged with the error code's name.
     */
    private void onTaskFailed(Pair<PhotoStyle, ErrorCode> taskInfo) {
        hideLoading();
        ErrorConfig.ErrorDisplay display = getErrorDisplay(taskInfo.second);
        CommonDialogFragment.showTwoButtonDialog(
                getSupportFragmentManager(),
                display.title,
                display.desc,
                R.string.retry,
                R.string.cancel,
                new RetryDialogListener(this)
        );

        handleError(taskInfo.second, BillingUtm.obtain(this, taskInfo.second.name(), style));
    }

    /**
     * The value is ignored; refreshGenerateButton reads the current credits from the view model
     * itself.
     */
    private void onCreditsUpdated(Integer credits) {
        refreshGenerateButton();
    }

    /**
     * Falls back to 1 credit as the limit input when the credits view model is absent.
     * checkLimitAndRun decides whether submitGeneration runs.
     */
    private void requestGeneration() {
        if (style == null) {
            return;
        }
        int credits = 1;
        if (creditsViewModel != null) {
            credits = creditsViewModel.getCurrentCredits();
        }
        checkLimitAndRun(LimitCondition.obtain(true, credits),
                BillingUtm.obtain(this, utmPageName, style),
                this::submitGeneration);
    }

    private void onStyleSelected(PhotoStyle photoStyle) {
        style = photoStyle;
        refreshStyleState();

        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                photoStyle.getBusinessType(),
                StringDecoder.decode("", ""),
                photoStyle.getStyleId()
        );
    }

    private void onGenerateButtonClicked(View v) {
        requestGeneration();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onUpgradeClicked(View v) {
        BillingManager.openCreditsActivity(
                this,
                BillingUtm.obtain(this, utmPageName, style)
        );
    }

    /**
     * Moves the intro up with the content and fades it at three times the scroll distance relative
     * to its height. With a height of 300, scrollY 50 gives alpha 1 - 150/300 = 0.5, and scrollY
     * 100 or more gives 0.
     */
    private void onContentScrolled(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        float alpha = Math.max(0, 1f - 3f * scrollY / binding.introView.getHeight());
        binding.introView.setAlpha(alpha);
        binding.introView.setTranslationY(-scrollY);
    }

    /**
     * The picker is given the current style's business type, so style must be non-null here.
     */
    private void onFirstPhotoPickClicked(View v) {
        firstPhotoPicker.launch(new PickerInput(
                style.getBusinessType(),
                PickerConfig.standard()
        ));
    }

    private void onSecondPhotoPickClicked(View v) {
        secondPhotoPicker.launch(new PickerInput(
                style.getBusinessType(),
                PickerConfig.standard()
        ));
    }

    private void onClothesStylesSelected(String maleStyle, String femaleStyle) {
        maleClothesStyle = maleStyle;
        femaleClothesStyle = femaleStyle;
        refreshGenerateButton();
    }

    private void onCustomizeClothesClicked(View v) {
        // The dialog needs both photos. The current clothing selections are passed in so both
        // wheels open on them.
        if (TextUtils.isEmpty(firstPhotoPath) || TextUtils.isEmpty(secondPhotoPath)) {
            Toast.makeText(this, R.string.please_upload_the_image_first, Toast.LENGTH_SHORT).show();
            return;
        }
        CustomizeClothesDialog.showDialog(getSupportFragmentManager(), firstPhotoPath, secondPhotoPath, maleClothesStyle, femaleClothesStyle, this::onClothesStylesSelected);
    }

    private void onFirstPhotoPicked(AnalyzeStep.Output result) {
        // Computed before the path is overwritten, so it is true only when this pick completes the
        // pair: the first slot was empty and the second already filled. Replacing the first photo,
        // or picking it while the second slot is empty, skips the scroll.
        boolean scrollGenerate = TextUtils.isEmpty(firstPhotoPath) && !TextUtils.isEmpty(secondPhotoPath);
        firstPhotoPath = result.getPhotoPath();
        refreshFirstPhotoView();
        if (scrollGenerate) {
            // Scrolls by the full content height, moving the scroll view toward its end. Then,
            // when RemoteConfigManager's isSplashAdEnabled is true, it opens the clothes dialog by
            // clicking customButton.
            binding.unlockProButton.scrollBy(0, binding.unlockProButton.getChildAt(0).getHeight());
            if (RemoteConfigManager.getInstance().isSplashAdEnabled()) {
                binding.customButton.callOnClick();
            }
        }
    }

    private void onSecondPhotoPicked(AnalyzeStep.Output result) {
        // Mirror of onFirstPhotoPicked: scrolls only when the second slot was empty and the first
        // was already filled.
        boolean scrollGenerate = !TextUtils.isEmpty(firstPhotoPath) && TextUtils.isEmpty(secondPhotoPath);
        secondPhotoPath = result.getPhotoPath();
        refreshSecondPhotoView();
        if (scrollGenerate) {
            binding.unlockProButton.scrollBy(0, binding.unlockProButton.getChildAt(0).getHeight());
            if (RemoteConfigManager.getInstance().isSplashAdEnabled()) {
                binding.customButton.callOnClick();
            }
        }
    }

    /**
     * Loading stays visible until onTaskSubmitted or onTaskFailed hides it.
     */
    private void submitGeneration() {
        showLoading();
        viewModel.startKissGeneration(style, firstPhotoPath, secondPhotoPath, maleClothesStyle, femaleClothesStyle, outputConfig);
    }

    /**
     * Saved state takes precedence over the intent, and the intent supplies only the style, so a
     * fresh launch has no photos or clothing styles. outputConfig always ends up non-null. Returns
     * false when no style was found, which makes onCreate finish.
     */
    private boolean restoreState(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            style = savedInstanceState.getParcelable(EXTRA_STYLE);
            firstPhotoPath = savedInstanceState.getString(EXTRA_FIRST_PHOTO_PATH);
            secondPhotoPath = savedInstanceState.getString(EXTRA_SECOND_PHOTO_PATH);
            maleClothesStyle = savedInstanceState.getString(EXTRA_MALE_STYLE);
            femaleClothesStyle = savedInstanceState.getString(EXTRA_FEMALE_STYLE);
            outputConfig = savedInstanceState.getParcelable(EXTRA_OUTPUT_CONFIG);
        } else if (intent != null){
            style = intent.getParcelableExtra(EXTRA_STYLE);
        }
        if (outputConfig == null) {
            outputConfig = new OutputConfig();
        }
        return style != null;
    }

    public static void startWithStyle(Context context, PhotoStyle style) {
        Intent intent = new Intent(context, KissEverywhereUploadActivity.class);
        intent.putExtra(EXTRA_STYLE, style);
        context.startActivity(intent);
    }

    /**
     * customButton turns yellow once both photos exist. credits stays -1 while creditsViewModel is
     * unassigned, as during setupViews, so the generate control stays disabled. With both photos
     * but credits 0, it is still disabled.
     */
    private void refreshGenerateButton() {
        boolean hasPhotos = !TextUtils.isEmpty(firstPhotoPath) && !TextUtils.isEmpty(secondPhotoPath);
        binding.customButton.setBackgroundResource(hasPhotos ? R.drawable.bg_yellow_round30_stroke1 : R.drawable.bg_black700_round30_stroke1);
        int credits = -1;
        if (creditsViewModel != null) {
            credits = creditsViewModel.getCurrentCredits();
        }
        binding.customContainer.setLimitCondition(LimitCondition.obtain(true, credits));
        boolean canGenerate = credits > 0 && hasPhotos;
        binding.customContainer.setEnabled(canGenerate);
    }

    /**
     * Loads the second photo into libraryButton and shows boostButton; with an empty path, it
     * clears the image and hides boostButton instead. Either way it ends by refreshing the
     * generate button.
     */
    public void refreshSecondPhotoView() {
        if (!TextUtils.isEmpty(secondPhotoPath)) {
            Glide.with(this)
                    .load(secondPhotoPath)
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.color.color_black_800)
                    .into(binding.libraryButton);
            binding.boostButton.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this)
                    .clear(binding.libraryButton);
            binding.boostButton.setVisibility(View.GONE);
        }
        refreshGenerateButton();
    }

    /**
     * Same pattern for the first photo, using business and changeOriginButton.
     */
    public void refreshFirstPhotoView() {
        if (!TextUtils.isEmpty(firstPhotoPath)) {
            Glide.with(this)
                    .load(firstPhotoPath)
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.color.color_black_800)
                    .into(binding.business);
            binding.changeOriginButton.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this)
                    .clear(binding.business);
            binding.changeOriginButton.setVisibility(View.GONE);
        }
        refreshGenerateButton();
    }

    /**
     * Requires a non-null style, which restoreState guarantees. The output options are parsed from
     * the style's business extra config. When no business is found or parsing gives null,
     * applyOptions receives null and the option view is hidden.
     */
    public void refreshStyleState() {
        sceneAdapter.setSelectedStyle(style);
        binding.skipAdButton.scrollToPosition(sceneAdapter.getItemPosition(style));
        refreshGenerateButton();
        AppSettings.BusinessFlagPrefs.markStartPromptShown(this, style.getBusinessType());

        PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(style.getBusinessType());
        GenerationOptions options = null;
        if (business != null) {
            options = MaterialConfigParser.parseMaterialModel(business.getExtraConfig());
        }
        binding.saveButton.applyOptions(options, outputConfig);
        binding.saveButton.setVisibility(options != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is inflated when no style is available, so binding stays null and the screen
        // simply closes.
        if (!restoreState(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityKissEverywhereUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Order matters: setupViews creates the adapter that refreshStyleState uses, and
        // observeViewModels runs last so loadCredits sees the restored config.
        setupWindowInsets();
        setupViews();
        observeViewModels();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys restoreState reads, keeping the style, photo paths, clothing styles
        // and output config across recreation.
        outState.putParcelable(EXTRA_STYLE, style);
        outState.putString(EXTRA_FIRST_PHOTO_PATH, firstPhotoPath);
        outState.putString(EXTRA_SECOND_PHOTO_PATH, secondPhotoPath);
        outState.putString(EXTRA_MALE_STYLE, maleClothesStyle);
        outState.putString(EXTRA_FEMALE_STYLE, femaleClothesStyle);
        outState.putParcelable(EXTRA_OUTPUT_CONFIG, outputConfig);
    }

    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig config, boolean isAspectRatioChanged) {
        // The new config is stored for the next generation. Credits are reloaded with its
        // resolution and duration only when the change was not an aspect ratio change.
        outputConfig = config;
        if (!isAspectRatioChanged && creditsViewModel != null) {
            creditsViewModel.loadCredits(style.getBusinessType(), style.getStyleId(), config.getResolution(), config.getDuration());
        }
    }
}
