/*
 * Shows a baby-prediction screen for two face image paths and a chosen gender. It asks
 * BabyPredictionViewModel for a generated image and displays it once it arrives. onCreate must run
 * loadState before setupViews and setupObservers, because both read the paths and gender that
 * loadState fills from the saved bundle or the start intent. Results come back through the view
 * model's LiveData keyed by gender and are kept in resultPaths, so switching gender either redraws
 * a stored result or starts a new generation. Failures open a retry dialog whose
 * RetryDialogListener reads and changes gender and resultPaths directly.
 */
package com.ai.photoart.fx.ui.baby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.databinding.ActivityBabyPredictionGenerateBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.baby.viewmodel.BabyPredictionViewModel;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.photo.SimpleCommonSaveActivity;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.quametix.common.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Objects;

public class BabyPredictionGenerateActivity extends BaseActivity {

    private final static String TAG = StringDecoder.decode("", "");

    /**
     * Each key names both an intent extra in start and a bundle entry in onSaveInstanceState, so
     * loadState can read either source with the same constants.
     */
    public static final String monthImagePathKey = AppSettings.key(StringDecoder.decode("", ""), "monthImagePathKey");
    public static final String fatherImagePathKey = AppSettings.key(StringDecoder.decode("", ""), "fatherImagePathKey");
    public static final String genderKey = AppSettings.key(StringDecoder.decode("", ""), "genderKey");

    private ActivityBabyPredictionGenerateBinding binding;

    private BabyPredictionViewModel viewModel;

    private String monthImagePath;

    private String fatherImagePath;

    /**
     * Package-private so RetryDialogListener can switch it; it selects which resultPaths entry
     * updateUi shows and which gender generate requests.
     */
    String gender;

    // generated result path per gender
    final HashMap<String, String> resultPaths = new HashMap<>();

    /**
     * Packs the three values under the same keys that loadState reads back.
     */
    public static void start(Context context, String monthImagePath, String fatherImagePath, String gender) {
        Intent intent = new Intent(context, BabyPredictionGenerateActivity.class);
        intent.putExtra(monthImagePathKey, monthImagePath);
        intent.putExtra(fatherImagePathKey, fatherImagePath);
        intent.putExtra(genderKey, gender);
        context.startActivity(intent);
    }

    /**
     * The view model answers asynchronously through onResultReceived or showRetryDialog, so
     * callers redraw with updateUi themselves rather than waiting here.
     */
    final void generate() {
        viewModel.generate(monthImagePath, fatherImagePath, gender);

        EventTracker.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), DeviceInfo.getSummary(this));
    }

    /**
     * Everything depends on whether the current gender has a non-empty path: with one, the loading
     * view hides and the faces, gender switch and save button appear; without one, a blurred
     * placeholder picked by gender is shown. INVISIBLE keeps each hidden view's space in the
     * layout.
     */
    final void updateUi() {
        String resultUri = resultPaths.get(gender);
        boolean hasResult = !TextUtils.isEmpty(resultUri);

        binding.tvTitle.setText(hasResult ? R.string.wow_ : R.string.waiting_);
        binding.tvDesc.setText(hasResult ? R.string.your_baby_is_amazing : R.string.about_to_generate);

        binding.lyLoading.setVisibility(hasResult ? View.INVISIBLE : View.VISIBLE);
        binding.lySwitchGender.setVisibility(hasResult ? View.VISIBLE : View.INVISIBLE);
        binding.ivMotherFace.setVisibility(hasResult ? View.VISIBLE : View.INVISIBLE);
        binding.ivFatherFace.setVisibility(hasResult ? View.VISIBLE : View.INVISIBLE);
        binding.btnSave.setVisibility(hasResult ? View.VISIBLE : View.INVISIBLE);

        if (hasResult) {
            Glide.with(this).load(resultUri).into(binding.ivResult);
        } else {
            Glide.with(this)
                    .load(StringDecoder.decode("", "").equals(gender)
                            ? R.drawable.img_blur_girl
                            : R.drawable.img_blur_boy)
                    .into(binding.ivResult);
        }

        // Only the item whose constant equals gender gets the highlight, and passing 0 to
        // setBackgroundResource clears the other one.
        binding.itemGenderFemale.setBackgroundResource(Objects.equals(gender, StringDecoder.decode("", "")) ? R.drawable.bg_btn_yellow_round30 : 0);
        binding.itemGenderMale.setBackgroundResource(Objects.equals(gender, StringDecoder.decode("", "")) ? R.drawable.bg_btn_yellow_round30 : 0);
    }

    /**
     * Observers are attached before generate is called, so a posted result or error reaches this
     * activity; LiveData delivers them only while the activity is active.
     */
    private void setupObservers() {
        this.viewModel = new ViewModelProvider(this).get(BabyPredictionViewModel.class);

        viewModel.getResultLiveData().observe(this, this::onResultReceived);
        viewModel.getErrorLiveData().observe(this, this::showRetryDialog);

        if (TextUtils.isEmpty(resultPaths.get(gender))) {
            generate();
        }
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.btnSave.setOnClickListener(this::onSaveClicked);

        Glide.with(this).load(monthImagePath).into(binding.ivMotherFace);
        Glide.with(this).load(fatherImagePath).into(binding.ivFatherFace);

        binding.itemGenderFemale.setOnClickListener(this::selectFirstGender);
        binding.itemGenderMale.setOnClickListener(this::selectSecondGender);

        updateUi();
    }

    /**
     * The result is stored under the gender it was requested for (result.first), not the current
     * one, so updateUi shows it only if that gender is still selected.
     */
    private void onResultReceived(Pair<String, String> result) {
        resultPaths.put(result.first, result.second);
        updateUi();
        if (AppSettings.isSkipFlagUnset(this)) {
            AppSettings.markSkipFlag(this);
        }
    }

    /**
     * The gender and error code are not read; every failure shows the same retry dialog.
     */
    private void showRetryDialog(Pair<String, ErrorCode> error) {
        CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(),
                R.string.please_retry,
                R.string.image_generate_retry_dialog,
                R.string.retry,
                new RetryDialogListener(this));
    }

    /**
     * Sends the on-screen back button through onBackPressed so it also asks for confirmation.
     */
    private void onBackClicked(View ignored) {
        onBackPressed();
    }

    /**
     * Does nothing while the current gender has no entry.
     */
    private void onSaveClicked(View ignored) {
        if (resultPaths.containsKey(gender)) {
            SimpleCommonSaveActivity.start(this, resultPaths.get(gender));
        }
    }

    /**
     * Does nothing when this gender is already selected; otherwise it redraws first, so the
     * placeholder or cached result shows at once, and generates only if nothing is cached. The
     * view model's generate cancels any request still running for the other gender.
     */
    private void selectFirstGender(View ignored) {
        if (!Objects.equals(gender, StringDecoder.decode("", ""))) {
            gender = StringDecoder.decode("", "");

            updateUi();

            if (TextUtils.isEmpty(resultPaths.get(gender))) {
                generate();
            }
        }
    }

    private void selectSecondGender(View view) {
        if (!Objects.equals(gender, StringDecoder.decode("", ""))) {
            gender = StringDecoder.decode("", "");

            updateUi();

            if (TextUtils.isEmpty(resultPaths.get(gender))) {
                generate();
            }
        }
    }

    /**
     * Saved state takes priority over the intent; if both are null the fields stay null, and the
     * view model's generate then posts an error for the empty input.
     */
    private void loadState(@Nullable Bundle savedInstanceState, @Nullable Intent dataIntent) {
        if (savedInstanceState != null) {
            monthImagePath = savedInstanceState.getString(monthImagePathKey);
            fatherImagePath = savedInstanceState.getString(fatherImagePathKey);
            gender = savedInstanceState.getString(genderKey);
        } else if (dataIntent != null) {
            monthImagePath = dataIntent.getStringExtra(monthImagePathKey);
            fatherImagePath = dataIntent.getStringExtra(fatherImagePathKey);
            gender = dataIntent.getStringExtra(genderKey);
        }
    }

    /**
     * The activity finishes only when the close dialog is confirmed.
     */
    @Override
    public void onBackPressed() {
        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityBabyPredictionGenerateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loadState(savedInstanceState, getIntent());

        setupViews();
        setupObservers();
    }

    /**
     * resultPaths is not saved, so after recreation the activity starts with no results and
     * generates again.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(monthImagePathKey, monthImagePath);
        outState.putString(fatherImagePathKey, fatherImagePath);
        outState.putString(genderKey, gender);
    }
}
