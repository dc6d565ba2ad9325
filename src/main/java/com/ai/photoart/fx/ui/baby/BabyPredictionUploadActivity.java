/*
 * Screen where the user chooses a mother photo, a father photo and a baby gender, then starts a
 * prediction job. It reads a PhotoStyle from saved state or the launching intent, and closes at
 * once if it finds none. The embedded upload view calls pickMother and pickFather, which launch a
 * pick-and-analyze contract and hand the resulting path back to the view. Its generate button
 * calls requestGender, which shows a gender dialog, stores the inputs and runs the prediction
 * behind a usage-limit check. The view model's result opens the task screen, and its error shows a
 * retry dialog that reuses the stored inputs.
 */
package com.ai.photoart.fx.ui.baby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.ai.photoart.fx.databinding.ActivityBabyPredictionUploadBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.baby.view.BabyPredictionUploadView;
import com.ai.photoart.fx.ui.baby.viewmodel.BabyPredictionUploadViewModel;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.SelectBabyGenderDialog;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.generator.art.ai.R;

import picker.PickerContracts;

import java.util.Locale;

public class BabyPredictionUploadActivity extends BaseActivity implements BabyPredictionUploadView.OnUploadListener {
    /**
     * Page tag for every BillingUtm built here: the credits screen and the limit check both use
     * it.
     */
    private static final String utmPage = StringDecoder.decode("", "");
    /**
     * The same key is used for the intent extra written by start() and for the saved-state bundle,
     * so readPhotoStyle can read either source.
     */
    public static final String EXTRA_PHOTO_STYLE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PHOTO_STYLE");

    private ActivityBabyPredictionUploadBinding binding;
    PhotoStyle photoStyle;

    /**
     * These three fields are set only in onGenderChosen and read back by DialogCallback on retry,
     * so they stay null until the first generate attempt.
     */
    String motherPath;
    String fatherPath;
    String gender;

    /**
     * Created in bindViewModel during onCreate, before any button can start a prediction.
     */
    BabyPredictionUploadViewModel viewModel;

    /**
     * Both launchers are registered as field initializers, so they exist before the activity
     * starts; they differ only in which slot receives the analyzed photo path.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> motherPicker =
            registerLauncher(PickerContracts.pickAndAnalyze(),
                    this::onMotherPhotoSelected);
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> fatherPicker =
            registerLauncher(PickerContracts.pickAndAnalyze(),
                    this::onFatherPhotoSelected);

    /**
     * Saved state takes priority over the intent. If a bundle exists but lacks the key, the intent
     * is never consulted and the result is false. Returns whether photoStyle ended up non-null.
     */
    private boolean readPhotoStyle(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            photoStyle = savedInstanceState.getParcelable(EXTRA_PHOTO_STYLE);
        } else if (intent != null) {
            photoStyle = intent.getParcelableExtra(EXTRA_PHOTO_STYLE);
        }
        return photoStyle != null;
    }

    /**
     * Public entry point that puts the style under EXTRA_PHOTO_STYLE, the key onCreate later
     * requires.
     */
    public static void start(Context context, PhotoStyle photoStyle) {
        Intent intent = new Intent(context, BabyPredictionUploadActivity.class);
        intent.putExtra(EXTRA_PHOTO_STYLE, photoStyle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a style there is nothing to build the picker input or limit condition from, so
        // the screen finishes before inflating, and no view or observer setup runs.
        if (!readPhotoStyle(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityBabyPredictionUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupWindowInsets();
        setupViews();
        bindViewModel();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the style lets a recreated activity restore it from the bundle, which
        // readPhotoStyle checks first.
        outState.putParcelable(EXTRA_PHOTO_STYLE, photoStyle);
    }

    private void setupWindowInsets() {
        binding.contentLayout.setOnApplyWindowInsetsListener(this::applyInsets);
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.creditView.setOnClickListener(this::onVipClick);
        IntroCatalog.createFutureBabyIntro(this).setup(null, null, binding.videoView);
        // Title highlights the "future baby" part in the accent color (RGB only, alpha stripped)
        binding.tvTitle.setText(Html.fromHtml(
                getString(R.string.see_your_sth, String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                        getColor(R.color.color_yellow) & 0xFFFFFF,
                        getString(R.string.future_baby)))));

        // Routes the view's slot clicks and generate click back into pickMother, pickFather and
        // requestGender here.
        binding.viewUpload.setCallback(this);
        binding.viewUpload.setPhotoStyle(photoStyle);
    }

    @Override
    public void pickMother() {
        // Both pickers send the style's business type with the standard picker config.
        motherPicker.launch(new PickerInput(photoStyle.getBusinessType(),
                PickerConfig.standard()));
    }

    private void onMotherPhotoSelected(@NonNull AnalyzeStep.Output output) {
        binding.viewUpload.setMotherImage(output.getPhotoPath());
    }

    @Override
    public void pickFather() {
        fatherPicker.launch(new PickerInput(photoStyle.getBusinessType(),
                PickerConfig.standard()));
    }

    private void onFatherPhotoSelected(@NonNull AnalyzeStep.Output output) {
        binding.viewUpload.setFatherImage(output.getPhotoPath());
    }

    @Override
    public void requestGender(String motherPath, String fatherPath) {
        // The paths come from the view's generate click; the dialog supplies the gender string s.
        SelectBabyGenderDialog.show(getSupportFragmentManager(), photoStyle, s -> {
            onGenderChosen(motherPath, fatherPath, s);
        });
    }

    private void onGenderChosen(String motherPath, String fatherPath, String gender) {
        // Kept so the error dialog can retry with the same input
        this.motherPath = motherPath;
        this.fatherPath = fatherPath;
        this.gender = gender;

        // Generation is passed as the callback of the limit check, built from the same style,
        // rather than called directly.
        checkLimitAndRun(LimitCondition.obtainStyle(photoStyle),
                BillingUtm.obtain(this, utmPage, photoStyle), () -> {
                    generatePrediction(motherPath, fatherPath, gender);
                });
    }

    private void generatePrediction(String motherPath, String fatherPath, String gender) {
        // Loading is shown before the request and hidden in openTaskProcess or showErrorDialog,
        // whichever the view model emits.
        showLoading();
        viewModel.predictBabyFromParents(photoStyle, motherPath, fatherPath, gender);
    }

    /**
     * The top inset becomes the title's top margin and the bottom inset becomes the content's
     * bottom padding. The insets are returned unchanged so children still receive them.
     */
    private WindowInsets applyInsets(View v, WindowInsets windowInsets) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) binding.lyTitle.getLayoutParams();
        params.topMargin = windowInsets.getSystemWindowInsetTop();
        binding.lyTitle.setLayoutParams(params);

        binding.contentLayout.setPadding(0, 0,
                0, windowInsets.getSystemWindowInsetBottom());
        return windowInsets;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onVipClick(View view) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, utmPage, photoStyle));
    }

    private void bindViewModel() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipTypeChanged);

        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);

        // ViewModelProvider returns the same view model across configuration changes, so an
        // in-flight request survives recreation.
        viewModel = new ViewModelProvider(this).get(BabyPredictionUploadViewModel.class);
        viewModel.getResult().observe(this, this::openTaskProcess);
        viewModel.getError().observe(this, this::showErrorDialog);
    }

    /**
     * Only the pair's second value is used, as the argument for TaskProcessActivity; loading is
     * hidden after the next screen is launched.
     */
    private void openTaskProcess(@NonNull Pair<?, String> pair) {
        TaskProcessActivity.start(this, pair.second);
        hideLoading();
    }

    /**
     * Retry triggers DialogCallback.onConfirm, which resends the stored inputs, and Cancel
     * finishes this screen. The error code's name is used as the UTM page for handleError.
     */
    private void showErrorDialog(@NonNull Pair<?, ErrorCode> pair) {
        hideLoading();
        ErrorConfig.ErrorDisplay display = getErrorDisplay(pair.second);
        CommonDialogFragment.showTwoButtonDialog(
                getSupportFragmentManager(),
                display.title,
                display.desc,
                R.string.retry,
                R.string.cancel,
                new DialogCallback(this)
        );
        handleError(pair.second, BillingUtm.obtain(this, pair.second.name(), photoStyle));
    }

    private void onVipTypeChanged(Integer vipType) {
        // Any nonzero vip type shows the credit view; 0 hides it.
        binding.creditView.setVisibility(vipType != 0 ? View.VISIBLE : View.GONE);
        binding.viewUpload.setVipType(vipType);
    }

    private void onUserInfoChanged(UserInfo userInfo) {
        // With no user info the credit view shows 0.
        if (userInfo != null) {
            binding.creditView.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.creditView.setCreditNum(0);
        }
    }
}
