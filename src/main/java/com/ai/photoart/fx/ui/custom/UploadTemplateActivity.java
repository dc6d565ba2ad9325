/*
 * Shows upload progress for one image or video file being turned into a custom template, then
 * routes the user by the result. onCreate reads the file path and optional record, then starts the
 * upload through UploadTemplateViewModel alongside a simulated progress timer. The view model's
 * template LiveData is the shared state: while its value is null the screen counts as uploading.
 * handleRecord reacts to each emitted record, and the timer, back button and home button all read
 * that same value.
 */
package com.ai.photoart.fx.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.ActivityUploadTemplateBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.custom.basic.TemplateStatus;
import com.ai.photoart.fx.ui.custom.viewmodel.UploadTemplateViewModel;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UploadTemplateActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Key used both for intent extras in start() and for saved state, so readArguments can read
     * either source by one name.
     */
    public static final String EXTRA_FILE_PATH = AppSettings.key(StringDecoder.decode("", ""), "file_path");
    /**
     * Holds the CustomTemplateRecord; it is absent when the activity was started with only a file
     * path.
     */
    public static final String EXTRA_RECORD = AppSettings.key(StringDecoder.decode("", ""), "record");
    private ActivityUploadTemplateBinding binding;
    private UploadTemplateViewModel viewModel;
    private String filePath;
    private CustomTemplateRecord template;

    /**
     * Subscription of the running progress timer; it is null when no timer runs.
     */
    @Nullable
    private Disposable progressDisposable;

    private void observeViewModel() {
        // This runs on every onCreate, including recreation from saved state, so each build of the
        // activity starts an upload and a fresh timer.
        viewModel = new ViewModelProvider(this)
                .get(UploadTemplateViewModel.class);
        viewModel.getTemplateLiveData().observe(this, this::handleRecord);
        // start upload
        viewModel.startUpload(StringDecoder.decode("", ""), filePath, template);
        startProgressTimer();
    }

    private void resetUploadProgress() {
        // Disposing stops further updateProgress calls, so the next tick can't overwrite the
        // zeroed bar.
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
        // binding is null when onCreate finished early for a missing path, and onDestroy still
        // calls this method.
        if (binding != null) {
            binding.progressText.setText(String.format(Locale.getDefault(),
                    StringDecoder.decode("", ""), 0.f));
            binding.progressBar.setProgress(0);
            binding.titleText.setText(getString(R.string.uploading_));
            binding.tipsText.setText(R.string.uploading_tips);
            binding.homeButton.setEnabled(false);
            binding.homeButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setupClickListeners() {
        binding.closeButton.setOnClickListener(this::onCloseClick);
        binding.homeButton.setOnClickListener(this::onHomeClick);
    }

    private void handleRecord(CustomTemplateRecord record) {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + record);
        // A null record counts as a failed upload, so the timer stops and the retry dialog is
        // shown.
        if (record == null) {
            resetUploadProgress();
            showUploadFailedDialog();
        } else {
            // Status 1 hands the finished record to the swap screen and closes this one. Status 2
            // stops progress and shows the task error. Any other status leaves the timer running.
            switch (TemplateStatus.detectStatus(record)) {
                case 1:
                    CustomSwapUploadActivity.startWithTemplate(this, record);
                    finish();
                    break;
                case 2:
                    resetUploadProgress();
                    showErrorDialog(record);
                    break;
            }
        }
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onHomeClick(View view) {
        MainActivity.startFromSourceWithTab(this, TabCategory.HOME);
    }

    /**
     * Maps a timer tick to the displayed fraction. With the default DecelerateInterpolator,
     * 1-(1-t)^2, tick 500 of 1000 gives t 0.5 and progress 0.75, so the bar is set to 750 and the
     * text shows 75.
     */
    private void updateProgress(int max, DecelerateInterpolator decelerateInterpolator, Long tick) throws Exception {
        float progress = decelerateInterpolator.getInterpolation(tick * 1.f / max);
        // The cap keeps the bar short of full until a real result arrives. Tick 776 gives 0.9498,
        // and tick 777 gives 0.9503, which is clamped to 0.95.
        progress = Math.min(.95f, progress);

        binding.progressText.setText(String.format(Locale.getDefault(),
                StringDecoder.decode("", ""), 100.f * progress));
        binding.progressBar.setProgress((int) (progress * max));

        // Once a record has arrived, the title switches from uploading to analysing.
        boolean uploading = viewModel.getTemplateLiveData().getValue() == null;
        binding.titleText.setText(getString(uploading ? R.string.uploading_ : R.string.ai_analysing_));

        // open home
        boolean showHome = !uploading && progress > 0f;
        // The home button appears only after a record exists and the timer has moved past zero.
        if (showHome) {
            binding.tipsText.setText(R.string.you_can_leave_to_create_more);
        } else {
            binding.tipsText.setText(uploading ? R.string.uploading_tips : R.string.ai_analysing_tips);
        }
        binding.homeButton.setEnabled(showHome);
        binding.homeButton.setVisibility(showHome ? View.VISIBLE : View.INVISIBLE);
    }

    private void loadPreview() {
        if (!TextUtils.isEmpty(filePath)) {
            // update ratio
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.previewContainer.getLayoutParams();
            // The container ratio comes from the file's aspect ratio, so the preview keeps the
            // image's shape. Locale.US keeps the decimal separator a dot on every device.
            lp.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""),
                    ImageAspectUtils.getAspectRatio(filePath));
            binding.previewContainer.setLayoutParams(lp);
            // frame(0L) takes the first frame, so a video file also yields a still preview.
            Glide.with(this)
                    .load(filePath)
                    .frame(0L)
                    .into(binding.previewImage);
        }
    }

    /**
     * read arguments from bundle or intent
     *
     * @return true, if filePath not null; false if filePath is null
     */
    private boolean readArguments(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state wins over the intent, so a recreated activity keeps what onSaveInstanceState
        // stored. An empty path still returns true; only a null path makes onCreate finish.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString(EXTRA_FILE_PATH);
            template = savedInstanceState.getParcelable(EXTRA_RECORD);
        } else if (intent != null) {
            filePath = intent.getStringExtra(EXTRA_FILE_PATH);
            template = intent.getParcelableExtra(EXTRA_RECORD);
        }
        return filePath != null;
    }

    private void showErrorDialog(@NonNull CustomTemplateRecord record) {
        // Title and text come from the record's detect task error. Only confirm is handled; it
        // queues deleteRecordAndFile on ThreadUtils and closes the screen.
        ErrorConfig.ErrorDisplay errorDisplay = ErrorConfig.getDisplayByTaskError(record.getDetectTaskError());
        CommonDialogFragment.showTwoButtonDialog(
                getSupportFragmentManager(),
                errorDisplay.title,
                errorDisplay.desc,
                R.string.ok,
                0,
                new CommonDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        ThreadUtils.execute(() -> deleteRecordAndFile(record));
                        finish();
                    }
                }
        );
    }

    private static void deleteRecordAndFile(CustomTemplateRecord record) {
        CustomTemplateRepository.getInstance().insert(record);
        if (!TextUtils.isEmpty(record.getFilePath())) {
            new File(record.getFilePath()).delete();
        }
    }

    private void showUploadFailedDialog() {
        CommonDialogFragment.showTwoButtonDialog(
                getSupportFragmentManager(),
                R.string.upload_failed_title,
                R.string.upload_failed_desc,
                R.string.retry,
                R.string.cancel,
                new CommonDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        // start upload
                        viewModel.startUpload(StringDecoder.decode("", ""), filePath, template);
                        // Retry reuses the same path and template. The timer restarts from zero
                        // because startProgressTimer resets first.
                        startProgressTimer();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }
        );
    }

    public static void start(Context context, CustomTemplateRecord bodyTemplate) {
        Intent intent = new Intent(context, UploadTemplateActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, bodyTemplate.getFilePath());
        intent.putExtra(EXTRA_RECORD, bodyTemplate);
        context.startActivity(intent);
    }

    /**
     * The record extra is not set, so template stays null.
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, UploadTemplateActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        context.startActivity(intent);
    }

    private void startProgressTimer() {
        // Resetting disposes any earlier subscription, so two timers never drive the bar at once.
        resetUploadProgress();

        binding.progressBar.setEnabled(false);
        final int max = 1000;
        binding.progressBar.setMax(max);

        final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        final long duration = 1000;
        // Ticks 0 to 999 are emitted with no initial delay and a 60 ms period (60000 / 1000), so
        // the simulated progress runs for about 60 seconds. Ticks are observed on the main thread
        // because updateProgress touches views.
        progressDisposable = Observable.intervalRange(0, max, 0, 60000 / duration, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> this.updateProgress(max, decelerateInterpolator, tick));
    }

    @Override
    public void onBackPressed() {
        // While no record exists, a back press asks for confirmation before discarding. After a
        // record exists, back closes normally.
        if (viewModel.getTemplateLiveData().getValue() == null) {
            // uploading, show discard upload dialog
            CommonDialogFragment.showResDialog(
                    getSupportFragmentManager(),
                    R.string.discard_upload_title,
                    R.string.discard_upload_desc,
                    new CommonDialogFragment.Callback() {
                        @Override
                        public void onConfirm() {
                            if (viewModel != null && viewModel.getTemplateLiveData().getValue() != null) {
                                CustomTemplateRecord record = viewModel.getTemplateLiveData().getValue();
                                ThreadUtils.execute(() -> deleteRecordAndFile(record));
                            }
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a file path nothing can be uploaded, so the activity closes before inflating its
        // layout.
        if (!readArguments(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityUploadTemplateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupClickListeners();
        observeViewModel();
        loadPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetUploadProgress();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These use the same keys as the intent extras, so readArguments restores them after
        // recreation.
        outState.putString(EXTRA_FILE_PATH, filePath);
        outState.putParcelable(EXTRA_RECORD, template);
    }
}
