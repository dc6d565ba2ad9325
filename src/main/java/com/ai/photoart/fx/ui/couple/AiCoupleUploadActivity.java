/*
 * Lets the user upload two photos for a couple style and starts a generation task from them. The
 * style is read from saved state or the launching intent, and the screen closes at once if none is
 * found. Two picker launchers, registered in the constructor, feed the chosen paths into the
 * upload view as the male and female image. A generate request passes a limit check before the
 * view model starts work; a result opens the task progress screen and closes this one, while an
 * error shows a retry/cancel dialog handled by ResultDialogListener.
 */
package com.ai.photoart.fx.ui.couple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.databinding.ActivityAiCoupleUploadBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.couple.view.AiCoupleUploadView;
import com.ai.photoart.fx.ui.couple.viewmodel.AiCoupleUploadViewModel;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.generator.art.ai.R;

import picker.PickerContracts;

public class AiCoupleUploadActivity extends BaseActivity implements AiCoupleUploadView.UploadCallback {

    private static final String UTM_SOURCE = StringDecoder.decode("", "");

    public static final String EXTRA_PHOTO_STYLE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PHOTO_STYLE");

    /**
     * Package-private so ResultDialogListener can restart generation from the dialog using the
     * view model and the upload view's current paths.
     */
    ActivityAiCoupleUploadBinding binding;
    AiCoupleUploadViewModel viewModel;

    private PhotoStyle photoStyle;

    /**
     * Separate launchers keep the two picks apart, so each result reaches the right slot without
     * tracking which was requested.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> firstPickerLauncher;
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> secondPickerLauncher;


    public AiCoupleUploadActivity() {
        // Launchers are created during construction, before onCreate runs, and each routes its
        // analyzed photo to its own handler.
        firstPickerLauncher = registerLauncher(PickerContracts.pickAndAnalyze(), this::onFirstPhotoPicked);
        secondPickerLauncher = registerLauncher(PickerContracts.pickAndAnalyze(), this::onSecondPhotoPicked);
    }

    private void onFirstPhotoPicked(AnalyzeStep.Output output) {
        binding.uploadView.setMaleImagePath(output.getPhotoPath());
    }

    private void onSecondPhotoPicked(AnalyzeStep.Output output) {
        binding.uploadView.setFemaleImagePath(output.getPhotoPath());
    }

    private void startGeneration(String fromPath, String toPath) {
        showLoading();
        viewModel.startCoupleGeneration(photoStyle, fromPath, toPath);
    }

    private boolean restoreStyle(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state wins over the intent, so a style chosen through onStyleSelected survives
        // recreation instead of reverting to the launch extra.
        if (null != savedInstanceState) {
            photoStyle = savedInstanceState.getParcelable(EXTRA_PHOTO_STYLE);
        } else if (null != intent) {
            photoStyle = intent.getParcelableExtra(EXTRA_PHOTO_STYLE);
        }
        return null != photoStyle;
    }

    public static void launch(Context context,
                              PhotoStyle photoStyle) {
        Intent intent = new Intent(context, AiCoupleUploadActivity.class);
        intent.putExtra(EXTRA_PHOTO_STYLE, photoStyle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a style nothing can be picked or generated, so the activity finishes before
        // inflating any views.
        if (!restoreStyle(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityAiCoupleUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupInsets();
        setupViews();
        observeViewModel();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persists the current style, possibly changed since launch, for restoreStyle on
        // recreation.
        outState.putParcelable(EXTRA_PHOTO_STYLE, photoStyle);
    }

    private void setupInsets() {
        binding.rootLayout.setOnApplyWindowInsetsListener(this::applyWindowInsets);
    }

    private void observeViewModel() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onCoinsChanged);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);
        viewModel = new ViewModelProvider(this).get(AiCoupleUploadViewModel.class);
        viewModel.getResult().observe(this, this::onTaskReady);
        viewModel.getError().observe(this, this::showError);
    }

    private void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.boostButton.setOnClickListener(this::onVipClick);
        IntroCatalog.createAiCoupleIntro(this).setup(null, null, binding.imageEditorButton);

        binding.uploadView.setPhotoStyle(photoStyle);
        binding.uploadView.setCallback(this);
    }

    @NonNull
    private WindowInsets applyWindowInsets(View v, @NonNull WindowInsets windowInsets) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.changeOriginButton.getLayoutParams();
        // Top system inset becomes the change-origin button's top margin and the bottom inset
        // becomes root padding; the insets are returned unconsumed.
        params.topMargin = windowInsets.getSystemWindowInsetTop();
        binding.changeOriginButton.setLayoutParams(params);
        binding.rootLayout.setPadding(0,
                0,
                0,
                windowInsets.getSystemWindowInsetBottom());
        return windowInsets;
    }

    private void onCoinsChanged(Integer coins) {
        // Any non-zero value shows the boost button and the value is also passed on as the upload
        // view's VIP level.
        binding.boostButton.setVisibility(coins != 0 ? View.VISIBLE : View.GONE);
        binding.uploadView.setVipLevel(coins);
    }

    private void onUserInfoChanged(UserInfo userInfo) {
        if (null != userInfo) {
            binding.boostButton.setCreditNum(userInfo.getCreditNum());
        } else {
            // With no signed-in user the button shows zero credits.
            binding.boostButton.setCreditNum(0);
        }
    }

    private void onTaskReady(Pair<PhotoStyle, String> photoStyleIdPair) {
        // The pair's second element is handed to TaskProcessActivity as the task identifier, after
        // which this page is closed.
        TaskProcessActivity.start(this, photoStyleIdPair.second);
        closePage();
    }

    private void showError(Pair<PhotoStyle, ErrorCode> errorPair) {
        ErrorConfig.ErrorDisplay errorDisplay = getErrorDisplay(errorPair.second);
        CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(),
                errorDisplay.title,
                errorDisplay.desc,
                R.string.retry,
                R.string.cancel,
                new ResultDialogListener(this, errorPair)
        );
        // Besides the dialog, the error code is passed to handleError with a billing source built
        // from the error's name and current style.
        handleError(errorPair.second, BillingUtm.obtain(this, errorPair.second.name(), photoStyle));
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onVipClick(View view) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this,
                UTM_SOURCE,
                photoStyle));
    }

    @Override
    public void onFemaleUploadRequest() {
        // Both pickers use the style's business type and the standard picker configuration; only
        // the target slot differs.
        secondPickerLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
    }

    @Override
    public void onMaleUploadRequest() {
        firstPickerLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
    }

    @Override
    public void onGenerateRequest(String fromPath, String toPath) {
        // Generation is wrapped as the action handed to checkLimitAndRun, which receives the
        // style's limit condition and billing source first.
        checkLimitAndRun(LimitCondition.obtainStyle(photoStyle), BillingUtm.obtain(this,
                UTM_SOURCE,
                photoStyle), () -> startGeneration(fromPath, toPath));
    }

    @Override
    public void onStyleSelected(PhotoStyle photoStyle) {
        // Later picks, generation and saved state all use this replacement style.
        this.photoStyle = photoStyle;
    }
}
