/*
 * Runs one image through a business analysis and routes the outcome. The business type and image
 * path come from saved state or the launching intent, and the activity closes at once if either is
 * missing. It submits the image to BusinessViewModel and maps its progress onto a bar and three
 * status texts. When a record arrives, a missing record offers a retry, an empty result shows a
 * failure dialog, and a result opens directly for VIP users or after an unlock dialog for others,
 * which for business types listed under B appears after a one-second delay and also goes through
 * checkLimit.
 */
package com.ai.photoart.fx.ui.lensiq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.IdentificationRecord;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.ActivityBussinessProcessBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.BusinessUnlockDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.lensiq.viewmodel.BusinessViewModel;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import app.business.SkinToneGroup;

import java.util.Arrays;
import java.util.List;

public class BusinessProcessActivity extends BaseActivity {

    private static final String analyticsScreen = StringDecoder.decode("", "");

    public static final String EXTRA_BUSINESS_TYPE= AppSettings.key(StringDecoder.decode("", ""), "EXTRA_BUSINESS_TYPE");

    public static final String EXTRA_IMAGE_PATH= AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");

    private ActivityBussinessProcessBinding binding;

    private String businessType;

    private String imagePath;

    private BusinessViewModel viewModel;

    /**
     * Both extras must be non-null, or onCreate finishes the activity before any view is built.
     */
    public static void start(Context context, String businessType, String imagePath) {
        Intent starter = new Intent(context, BusinessProcessActivity.class);
        starter.putExtra(EXTRA_BUSINESS_TYPE, businessType);
        starter.putExtra(EXTRA_IMAGE_PATH, imagePath);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before inflating, so nothing touches views or the view model when arguments are
        // missing.
        if (!restoreArguments(savedInstanceState, getIntent())) {
            finish();
            return;
        }
        binding = ActivityBussinessProcessBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupViews();
        setupObservers();
    }

    private boolean restoreArguments(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state wins over the intent; with neither, both fields stay null and the method
        // returns false.
        if (savedInstanceState != null) {
            businessType = savedInstanceState.getString(EXTRA_BUSINESS_TYPE);
            imagePath = savedInstanceState.getString(EXTRA_IMAGE_PATH);
        } else if (intent != null) {
            businessType = intent.getStringExtra(EXTRA_BUSINESS_TYPE);
            imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        }
        return businessType != null && imagePath != null;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_BUSINESS_TYPE, businessType);
        outState.putString(EXTRA_IMAGE_PATH, imagePath);
    }

    private void setupViews() {
        binding.ivBack.setOnClickListener(this::onBackClicked);
        Glide.with(binding.ivPhoto)
                .load(imagePath)
                .into(binding.ivPhoto);
        binding.progressBar.setEnabled(false);
    }

    private void setupObservers() {
        // Observers are registered before startProcessing submits, so the first progress and
        // record updates reach this screen.
        viewModel = new ViewModelProvider(this).get(BusinessViewModel.class);
        viewModel.getRecord().observe(this, this::onRecordChanged);
        viewModel.getProgress().observe(this, this::onProgressChanged);
        startProcessing();
    }

    private void startProcessing() {
        // Always a single path, so the logged image count is 1.
        List<String> selectedImagePaths = Arrays.asList(imagePath);
        viewModel.submit(businessType,
                selectedImagePaths,
                AppSettings.LanguagePrefs.getLanguage(this));
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), businessType,
                StringDecoder.decode("", ""), String.valueOf(selectedImagePaths.size()),
                StringDecoder.decode("", ""), analyticsScreen);
    }

    private void onProgressChanged(Float progress) {
        // Progress is a fraction scaled to the bar's max; e.g. 0.5 with a max of 100 sets 50 and
        // shows the analyzing text, while exactly 0.3 moves to analyzing and 0.8 to finalizing.
        binding.progressBar.setProgress((int) (progress * binding.progressBar.getMax()));
        if (progress < 0.3) {
            binding.tvStatus.setText(R.string.processing_image_);
        } else if (progress < 0.8) {
            binding.tvStatus.setText(R.string.analyzing_objects_);
        } else {
            binding.tvStatus.setText(R.string.finalizing_result_);
        }
    }

    /**
     * Non-null while an unlock dialog is tracked; showUnlockDialog launches one only when this is
     * null, and dismissUnlockDialog clears it.
     */
    BusinessUnlockDialogFragment unlockDialog;
    private void onRecordChanged(IdentificationRecord record) {
        if (record == null) {
            showNoRecordDialog();
        } else if (TextUtils.isEmpty(record.getResult())) {
            showFailedDialog();
        } else {
            // Opening the result also finishes this activity; the same runnable serves the VIP
            // path and every unlock path.
            Runnable runnable = () -> openResult(record);
            if (AppSettings.hasVip(this)) {
                runnable.run();
            } else {
                // Non-VIP users see a finished scan with a full bar and the tip hidden while the
                // unlock dialog is pending.
                binding.tvStatus.setText(R.string.scan_complete_your_results_are_ready);
                binding.progressBar.setProgress(binding.progressBar.getMax());
                binding.layoutTip.setVisibility(View.GONE);
                boolean useB = RemoteConfigManager.getInstance().containsBusinessTypeB(businessType);
                // Group B waits 1000 ms before the dialog and others post with no delay;
                // retryUnlock rechecks the activity state because it runs later.
                ThreadUtils.postDelayed(() -> retryUnlock(useB, runnable), useB ? 1000 : 0);
            }
        }
    }

    private void showFailedDialog() {
        int tip = R.string.paternity_failed_tips;
        // Paternity text is the default; only the body and face groups swap in their own failure
        // text.
        switch (SkinToneGroup.fromBusinessType(businessType)) {
            case body -> tip = R.string.body_failed_tips;
            case face -> tip = R.string.face_failed_tips;
        }
        // Both buttons, including retry, just close the screen.
        CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), R.string.failed_, tip, R.string.retry, new CommonDialogFragment.Callback() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    private void showNoRecordDialog() {
        // Unlike the failure dialog, confirming here resubmits the same image instead of closing.
        CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), R.string.please_retry, R.string.failed_, R.string.retry, new CommonDialogFragment.Callback() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm() {
                startProcessing();
            }
        });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void retryUnlock(boolean useB, Runnable runnable) {
        if (!(isDestroyed() || isFinishing())) {
            showUnlockDialog(businessType,
                    Arrays.asList(imagePath),
                    useB, runnable);
        }
    }

    private void openResult(IdentificationRecord record) {
        BusinessResultActivity.start(this, record);
        // Finishing removes this processing screen from the back stack once the result is shown.
        finish();
    }

    private void showUnlockDialog(String businessType, List<String> imagePaths, boolean useB, Runnable unlockCallback) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // In group B, checkLimit is called right away with a billing source for this screen, and
        // its callback dismisses any tracked dialog and opens the result; the dialog below is
        // still launched in the same call.
        if (useB) {
            checkLimit(LimitCondition.obtain(true, 0), BillingUtm.obtain(this, analyticsScreen, businessType), () -> dismissUnlockDialogAndRun(unlockCallback));
        }
        // Guarded so repeated calls do not stack dialogs.
        if (unlockDialog == null) {
            AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), businessType,
                    StringDecoder.decode("", ""), analyticsScreen);
            unlockDialog = BusinessUnlockDialogFragment.launch(getSupportFragmentManager(), imagePaths, useB, new BusinessUnlockDialogFragment.UnlockListener() {
                @Override
                public void onPrimary() {
                    // The primary button leaves without opening the result.
                    dismissUnlockDialog();
                    finish();
                }

                @Override
                public void onSecondary() {
                    AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), businessType,
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    // Group B routes the secondary button through checkLimit before opening the
                    // result; other groups open it at once.
                    if (useB) {
                        checkLimit(LimitCondition.obtain(true, 0), BillingUtm.obtain(BusinessProcessActivity.this, StringDecoder.decode("", ""), businessType),
                                () -> dismissAndRun(unlockCallback));
                    } else {
                        dismissUnlockDialog();
                        unlockCallback.run();
                    }
                }

                private void dismissAndRun(Runnable runnable) {
                    dismissUnlockDialog();
                    runnable.run();
                }
            });
        }
    }

    private void dismissUnlockDialogAndRun(Runnable runnable) {
        dismissUnlockDialog();
        runnable.run();
    }

    private void dismissUnlockDialog() {
        if (!(isDestroyed() || isFinishing())) {
            if (unlockDialog != null) {
                // dismissAllowingStateLoss also works after state is saved, and clearing the field
                // lets a later showUnlockDialog launch a new dialog.
                unlockDialog.dismissAllowingStateLoss();
                unlockDialog = null;
            }
        }
    }
}
