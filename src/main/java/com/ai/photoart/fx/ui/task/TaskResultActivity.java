/*
 * Shows the finished output of one task, found by its id from the intent or the saved state. The
 * AiPhotoTaskViewModel live data drives the screen. A saved task shows its picture or video, and a
 * failed one goes to TaskProcessActivity. Any other state shows loading and starts waiting polling
 * until the task changes again. The action buttons work on resultPath, so they do nothing until a
 * result is shown. Making a video goes through VideoCoupleUploadViewModel and opens the new task
 * on TaskProcessActivity.
 */
package com.ai.photoart.fx.ui.task;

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
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.databinding.ActivityTaskResultBinding;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.task.AiPhotoTaskHelper;
import com.ai.photoart.fx.task.TaskResultSyncer;
import com.ai.photoart.fx.ui.common.BaseResultActivity;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.ai.photoart.fx.ui.photo2video.viewmodel.VideoCoupleUploadViewModel;
import com.ai.photoart.fx.ui.task.viewmodel.AiPhotoTaskViewModel;
import com.bumptech.glide.Glide;

import java.util.concurrent.TimeUnit;

/**
 * The result of a finished task: the picture or video, saved to the gallery or shared (with the watermark for
 * users without VIP), reported, or taken on to a video, a longer video or an edit.
 */
public class TaskResultActivity extends BaseResultActivity {

    /**
     * Used both as the UTM tag prefix and as the source tag passed to the style template dialog.
     */
    private static final String TAG = StringDecoder.decode("", "");
    public static final String EXTRA_TASK_ID = "task_id";

    private ActivityTaskResultBinding binding;
    private AiPhotoTaskViewModel taskViewModel;
    private VideoCoupleUploadViewModel videoViewModel;
    private String taskId;
    @Nullable
    private AiPhotoTask task;
    /**
     * The path now shown, or null until a saved task arrives; showResult also uses it to skip
     * repeated work for the same path.
     */
    @Nullable
    private String resultPath;

    public static void start(@NonNull Context context, @NonNull String taskId) {
        Intent intent = new Intent(context, TaskResultActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state wins over the intent, so a recreated activity keeps the same task; both
        // use EXTRA_TASK_ID as key.
        taskId = savedInstanceState != null ? savedInstanceState.getString(EXTRA_TASK_ID)
                : getIntent().getStringExtra(EXTRA_TASK_ID);
        // Finishing before inflation leaves binding null, which is why onDestroy checks it.
        if (taskId == null) {
            finish();
            return;
        }
        binding = ActivityTaskResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applyWindowInsets);
        setupViews();
        bindViewModels();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TASK_ID, taskId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (binding != null) {
            binding.resultVideo.release();
        }
    }

    @NonNull
    @Override
    protected String getUtmTagPrefix() {
        return TAG;
    }

    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // System bars and display cutout are combined into one padding, and the insets are
        // returned unconsumed so child views still receive them.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        binding.getRoot().setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    private void setupViews() {
        binding.backButton.setOnClickListener(v -> onBackPressed());
        binding.reportButton.setOnClickListener(this::onReportClick);
        binding.saveButton.setOnClickListener(this::onSaveClick);
        binding.resultImage.setOnClickListener(this::onPreviewClick);
        binding.makeVideoButton.setOnClickListener(this::onMakeVideoClick);
        binding.extendVideoButton.setOnClickListener(this::onExtendVideoClick);
        binding.editButton.setOnClickListener(this::onEditClick);

        // Share targets come from IntroCatalog.createShareItems, and each tap goes to
        // onShareClick.
        ShareAdapter shareAdapter = new ShareAdapter();
        shareAdapter.setShowTitle(true);
        shareAdapter.setDataList(IntroCatalog.createShareItems());
        shareAdapter.setOnItemClickListener(this::onShareClick);
        binding.shareList.setAdapter(shareAdapter);
    }

    private void bindViewModels() {
        taskViewModel = new ViewModelProvider(this).get(AiPhotoTaskViewModel.class);
        taskViewModel.getTaskLiveData().observe(this, this::onTaskChanged);
        taskViewModel.loadTask(taskId);

        videoViewModel = new ViewModelProvider(this).get(VideoCoupleUploadViewModel.class);
        // The result and the error arrive on separate live data, and both handlers hide the
        // loading that makeVideo shows.
        videoViewModel.getResult().observe(this, this::onVideoTaskCreated);
        videoViewModel.getError().observe(this, this::onVideoTaskError);
    }

    private void onTaskChanged(@Nullable AiPhotoTask task) {
        // A null task, such as none found for this id, closes the screen.
        if (task == null) {
            finish();
            return;
        }
        this.task = task;
        switch (AiPhotoTaskHelper.getStatusCode(task)) {
            case AiPhotoTaskHelper.STATUS_SAVED:
                showResult(task.getResultPath());
                break;
            case AiPhotoTaskHelper.STATUS_FAILED:
                TaskProcessActivity.start(this, task.getTaskId());
                finish();
                break;
            default:
                // the result is still on its way to the device
                binding.loadingView.setVisibility(View.VISIBLE);
                // Each emission in this state calls startWaitingPolling again with the same id.
                TaskResultSyncer.getInstance().startWaitingPolling(task.getTaskId(), 1L, 5L, TimeUnit.SECONDS);
                break;
        }
    }

    private void showResult(@NonNull String path) {
        // The live data can emit the same saved task more than once; without this check the video
        // would restart, or the image reload, on each emission.
        if (path.equals(resultPath)) {
            return;
        }
        resultPath = path;
        binding.loadingView.setVisibility(View.GONE);
        boolean isVideo = isVideoPath(path);
        if (isVideo) {
            binding.resultImage.setVisibility(View.GONE);
            binding.resultVideo.setVisibility(View.VISIBLE);
            binding.resultVideo.setVideoUri(path);
            binding.resultVideo.play();
        } else {
            binding.resultVideo.setVisibility(View.GONE);
            binding.resultImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(path).into(binding.resultImage);
        }
        // Make-video is offered for pictures, extend for videos and edit for pictures, each only
        // when its availability check also passes.
        binding.makeVideoButton.setVisibility(!isVideo && hasStyleTemplates() ? View.VISIBLE : View.GONE);
        binding.extendVideoButton.setVisibility(isVideo && isVideoExtendAvailable() ? View.VISIBLE : View.GONE);
        binding.editButton.setVisibility(!isVideo && isEditChatAvailable() ? View.VISIBLE : View.GONE);
    }

    /** Users without VIP save and share the result with the watermark. */
    private boolean needWatermark() {
        return !AppSettings.hasVip(this);
    }

    private void onSaveClick(View view) {
        if (resultPath != null) {
            // Only pictures can get the watermark flag; for videos it is always false, with or
            // without VIP.
            loadPathForCallback(resultPath, needWatermark() && !isVideoPath(resultPath), this::saveToGallery);
        }
    }

    private void onShareClick(ShareItemModel item) {
        if (resultPath != null) {
            // Uses the same watermark rule as saving, then sends the prepared path to the chosen
            // share target type.
            loadPathForCallback(resultPath, needWatermark() && !isVideoPath(resultPath),
                    path -> shareResult(path, item.getType()));
        }
    }

    private void onPreviewClick(View view) {
        if (resultPath != null) {
            openZoomPreview(resultPath, view);
        }
    }

    private void onReportClick(View view) {
        if (task != null) {
            showFeedbackDialog(task, () -> {
            });
        }
    }

    private void onMakeVideoClick(View view) {
        if (resultPath != null) {
            // The template the user picks comes back to makeVideo.
            showStyleTemplateDialog(resultPath, TAG, this::makeVideo);
        }
    }

    private void makeVideo(PhotoStyle style) {
        showLoading();
        // Starts a new video task from the current result and the chosen template; the outcome
        // arrives in onVideoTaskCreated or onVideoTaskError.
        videoViewModel.startCoupleUpload(style, resultPath);
    }

    private void onVideoTaskCreated(Pair<PhotoStyle, String> result) {
        hideLoading();
        // result.second is the id of the new task, which opens on the progress screen.
        TaskProcessActivity.start(this, result.second);
    }

    private void onVideoTaskError(Pair<PhotoStyle, ErrorCode> error) {
        hideLoading();
        // The error code goes to handleError, together with a billing UTM built from its name and
        // the template.
        handleError(error.second, BillingUtm.obtain(this, error.second.name(), error.first));
    }

    private void onExtendVideoClick(View view) {
        if (resultPath != null) {
            openVideoExtend(resultPath);
        }
    }

    private void onEditClick(View view) {
        // An empty path is treated the same as no result.
        if (!TextUtils.isEmpty(resultPath)) {
            openChatToGenerateWithGeneral(resultPath);
        }
    }
}
