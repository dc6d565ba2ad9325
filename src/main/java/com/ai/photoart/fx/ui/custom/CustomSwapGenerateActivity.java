/*
 * Shows the waiting screen for a face-swap generation record. It reads the record from saved state
 * or the launching intent and asks the view model to generate by the record's primary key. It then
 * watches the record LiveData: a success status opens the save screen, and a failure status shows
 * an explanatory dialog. While it waits, a one-minute RxJava timer drives a decelerating progress
 * bar that stops at 95%. The tips and the wait-in-background button change once the record carries
 * a task id. Discarding, through the back dialog or the failure dialog, deletes the record and its
 * result file on a background thread and closes the screen.
 */
package com.ai.photoart.fx.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.ActivityCustomSwapGenerateBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.custom.basic.TemplateStatus;
import com.ai.photoart.fx.ui.custom.viewmodel.CustomSwapGenerateViewModel;
import com.ai.photoart.fx.ui.custom.viewmodel.CustomViewModelHelper;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * @desc 换脸生成中界面
 */
public class CustomSwapGenerateActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Key for the record both in the launch intent and in saved instance state.
     */
    public static final String EXTRA_RECORD = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_RECORD");
    private ActivityCustomSwapGenerateBinding binding;
    private CustomGenerateRecord generateRecord;
    private CustomSwapGenerateViewModel viewModel;
    /**
     * Timer subscription; resetProgressUi disposes and clears it, and startProgressTimer calls
     * that first, so only one timer runs at a time.
     */
    private Disposable progressSubscription;

    public static void start(Context context, CustomGenerateRecord record) {
        Intent intent = new Intent(context, CustomSwapGenerateActivity.class);
        intent.putExtra(EXTRA_RECORD, record);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityCustomSwapGenerateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must run before initViewModel and the image loaders, which all read generateRecord.
        restoreRecord(savedInstanceState, getIntent());

        bindClickListeners();

        initViewModel();

        loadFaceImage();

        loadTemplateImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomViewModelHelper.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomViewModelHelper.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the timer here stops ticks from writing to the views of a destroyed activity.
        resetProgressUi();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly; only
        // confirming this dialog does.
        CommonDialogFragment.showResDialog(getSupportFragmentManager(), R.string.discard_create_title, R.string.discard_create_desc, new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                // 删除生成中的页面
                if (viewModel != null && viewModel.getRecordLiveData().getValue() != null) {
                    // Deletes the view model's current record rather than the copy read from the
                    // intent.
                    CustomGenerateRecord record = viewModel.getRecordLiveData().getValue();
                    ThreadUtils.runInBackground(() -> deleteRecord(record));
                }
                // Finishes right away; the deletion keeps running in the background.
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the record as first received, not the latest LiveData value; after recreation
        // generate is called again with its primary key.
        outState.putParcelable(EXTRA_RECORD, generateRecord);
    }

    private void restoreRecord(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state takes precedence over the intent, so a recreated activity uses the record it
        // stored.
        if (savedInstanceState != null) {
            generateRecord = savedInstanceState.getParcelable(EXTRA_RECORD);
        } else if (intent != null) {
            generateRecord = intent.getParcelableExtra(EXTRA_RECORD);
        }
    }

    private void bindClickListeners() {
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.btnWaitInBackground.setOnClickListener(this::onHomeClicked);
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(CustomSwapGenerateViewModel.class);
        viewModel.getRecordLiveData().observe(this, this::onRecordChanged);
        if (generateRecord != null) {
            // The timer starts together with generation and does not follow real progress; only a
            // record update stops it.
            viewModel.generate(generateRecord.getPrimaryKey());
            startProgressTimer();
        } else {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startProgressTimer() {
        resetProgressUi();
        binding.pbLoading.setMax(1000);
        long duration = 60 * 1000L;
        final long frequency = 1000;
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        int progressDuration = 1000;
        // intervalRange(start 0, count 1000, delay 0, period 60000/1000 = 60 ms) emits ticks 0 to
        // 999, so the bar runs for about 60 seconds; ticks are observed on the main thread because
        // updateProgress changes views.
        progressSubscription = Observable.intervalRange(0L, frequency, 0L, duration / frequency, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> updateProgress(progressDuration, interpolator, aLong));
    }

    private void onRecordChanged(CustomGenerateRecord record) {
        if (record == null) {
            resetProgressUi();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Status 3 hands off to the save screen and closes this one; status 4 stops the timer and
        // shows the failure dialog; any other value leaves the timer running.
        int status = TemplateStatus.getStatus(record);
        switch (status) {
            case 3:
                CustomSwapSaveActivity.startWithRecord(this, record);
                finish();
                break;
            case 4:
                resetProgressUi();
                showFailureDialog(record);
                break;
            default:
                break;
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onHomeClicked(View view) {
        // Opens the main screen on the face-swap tab without finishing this activity.
        MainActivity.startFromSourceWithTab(this, TabCategory.FACE_SWAP);
    }

    private void updateProgress(int progressDuration, DecelerateInterpolator interpolator, Long progress) throws Exception {
        // The tick divided by 1000 is the input fraction; DecelerateInterpolator with its default
        // factor returns 1-(1-x)^2, so tick 500 gives 0.75, shown as 75 and set as 750 on the
        // 1000-max bar.
        float interpolation = interpolator.getInterpolation((progress * 1.0f) / progressDuration);
        // 限制最大进度
        interpolation = Math.min(0.95f, interpolation);
        binding.tvProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), interpolation * 100));
        // Because of the 0.95 cap the bar stops at 950 of 1000, reached near tick 776, about 47
        // seconds in, and stays there until the record changes.
        binding.pbLoading.setProgress((int) (progressDuration * interpolation));

        // 尚未拿到任务 id 时显示上传中文案
        boolean isLeaveLoading = viewModel.getRecordLiveData().getValue() == null
                || TextUtils.isEmpty(viewModel.getRecordLiveData().getValue().getFaceSwapTaskId());
        // 已有任务 id 且进度开始后允许离开
        boolean canLeave = !isLeaveLoading && interpolation > 0;
        // Tick 0 gives interpolation 0, so the leave option cannot appear on the first tick even
        // if a task id already exists.
        if (canLeave) {
            String leaveText = getString(R.string.you_can_leave_to_create_more);
            // Masking with 0xffffff drops the color's alpha byte and leaves its 24 RGB bits for
            // the format pattern.
            String inBox = getString(R.string.find_your_creations_in_sth_later, String.format(Locale.getDefault(),
                    StringDecoder.decode("", ""),
                    getColor(R.color.color_dark_yellow) & 0xffffff,
                    getString(R.string.art_gallery)));
            // Html.fromHtml turns the combined formatted text into styled spans for the TextView.
            binding.tvLoadingTips.setText(Html.fromHtml(String.format(Locale.getDefault(), StringDecoder.decode("", ""), leaveText, inBox)));
        } else {
            binding.tvLoadingTips.setText(isLeaveLoading ? R.string.uploading_tips : R.string.ai_analysing_tips);
        }

        binding.btnWaitInBackground.setEnabled(canLeave);
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the surrounding
        // views do not shift when it appears.
        binding.btnWaitInBackground.setVisibility(canLeave ? View.VISIBLE : View.INVISIBLE);
    }

    private void loadFaceImage() {
        // If initViewModel already called finish because the record was missing, isFinishing is
        // true and this returns before the null record is used.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Glide.with(this).load(generateRecord.getFaceImagePath()).into(binding.ivFace);
    }

    private void loadTemplateImage() {
        if (generateRecord == null || TextUtils.isEmpty(generateRecord.getTemplateFilePath())) {
            return;
        }
        // Sets the container's dimension ratio from the template file's aspect, so the layout has
        // the template's shape before the frame loads.
        ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams) binding.videoContainer.getLayoutParams();
        containerParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), ImageAspectUtils.getAspectRatio(generateRecord.getTemplateFilePath()));
        binding.videoContainer.setLayoutParams(containerParams);

        // frame(0L) asks Glide for the frame at time zero, so a video template is shown as a still
        // image.
        Glide.with(this)
                .load(generateRecord.getTemplateFilePath())
                .frame(0L)
                .into(binding.videoView);
    }

    private void resetProgressUi() {
        // Disposes and clears the timer, then returns the views to their starting state: zero
        // progress, the creating tip and a hidden, disabled leave button; the binding check guards
        // against a null binding.
        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
            progressSubscription = null;
        }
        if (binding != null) {
            binding.pbLoading.setProgress(0);
            binding.tvProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), 0f));
            binding.tvLoadingTips.setText(R.string.ai_creating_tips);
            binding.btnWaitInBackground.setEnabled(false);
            binding.btnWaitInBackground.setVisibility(View.INVISIBLE);
        }
    }

    private void showFailureDialog(@NonNull CustomGenerateRecord record) {
        int titleResId, descResId;
        String statusReason = record.getFaceSwapTaskError();
        // The task error reason is compared with two known values; anything else, including null,
        // gets the generic failure text.
        if (StringDecoder.decode("", "").equals(statusReason)) {
            titleResId = R.string.result_prohibited_content_title;
            descResId = R.string.result_prohibited_content_desc;
        } else if (StringDecoder.decode("", "").equals(statusReason)) {
            titleResId = R.string.result_no_face_detected_title;
            descResId = R.string.result_no_face_detected_desc;
        } else {
            titleResId = R.string.result_failed_title;
            descResId = R.string.result_failed_desc;
        }
        // Confirming deletes the failed record in the background and closes the screen.
        CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(), titleResId, descResId, R.string.ok, 0, new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                ThreadUtils.runInBackground(() -> deleteRecord(record));
                finish();
            }
        });
    }

    private void deleteRecord(CustomGenerateRecord record) {
        // blockingAwait waits for the repository deletion, so this must run off the main thread,
        // which both callers arrange through ThreadUtils.runInBackground; the result file is
        // removed only after that, and the outcome of the file delete is not checked.
        CustomRecordRepository.getInstance().delete(record).blockingAwait();

        if (!TextUtils.isEmpty(record.getResultFilePath())) {
            File resultFile = new File(record.getResultFilePath());
            resultFile.delete();
        }
    }
}
