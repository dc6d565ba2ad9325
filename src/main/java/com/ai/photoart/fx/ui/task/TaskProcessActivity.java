/*
 * Shows the progress screen for one AI photo task, identified by an id taken from the saved state
 * or the launch intent. onCreate reads the arguments, inflates the layout, wires insets and
 * buttons, and then binds the view model, whose task stream drives every update. Each emission
 * redraws the blurred preview and the source thumbnails, then routes by status code to an error
 * dialog, the result screen or a progress label. Delete and update outcomes arrive on separate
 * streams that hide the loading indicator and may show a toast. Result polling is started for this
 * task on bind, and the syncer is called again with a null id on destroy.
 */
package com.ai.photoart.fx.ui.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.databinding.ActivityTaskProcessBinding;
import com.ai.photoart.fx.databinding.ItemTaskOriginImgBinding;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.task.AiPhotoTaskHelper;
import com.ai.photoart.fx.task.TaskResultSyncer;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.task.viewmodel.AiPhotoTaskViewModel;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.business.BusinessTypes;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class TaskProcessActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * These extra keys double as the saved-state keys in onSaveInstanceState and
     * readTaskArguments.
     */
    public static final String EXTRA_TASK_ID = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_TASK_ID");
    public static final String EXTRA_FROM_HISTORY = AppSettings.key(StringDecoder.decode("", ""), "from_history");

    private ActivityTaskProcessBinding binding;
    /**
     * Package-private so ConfirmActionListener can call deleteTask on it.
     */
    AiPhotoTaskViewModel viewModel;
    private String taskId;
    private boolean fromHistory;

    // handle edge-to-edge insets
    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applyWindowInsets);
    }

    // bind viewmodel stream
    private void bindViewModel() {
        // The observers are registered before loadTask, so the first loaded task reaches
        // onTaskChanged; the view model is scoped to this activity and outlives configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(AiPhotoTaskViewModel.class);
        viewModel.getTaskLiveData().observe(this, this::onTaskChanged);
        viewModel.getUpdateState().observe(this, this::onCancelResult);
        viewModel.getDeleteState().observe(this, this::onDeleteResult);
        // Right after loading, the syncer polls for this taskId with 5 and 5 seconds; onDestroy
        // calls the same method with a null id and other timings.
        viewModel.loadTask(taskId);
        // start waiting
        TaskResultSyncer.getInstance().startWaitingPolling(taskId, 5L, 5L, TimeUnit.SECONDS);
    }

    private void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClick);
        // The format gets the yellow color with its alpha byte masked off (0xFFFFC107 becomes
        // 0xFFC107) and the gallery label; the formatted piece is inserted into the hint string,
        // which is then parsed as HTML.
        binding.creationsHintText.setText(Html.fromHtml(getString(
                R.string.find_your_creations_in_sth_later,
                String.format(Locale.getDefault(),
                        StringDecoder.decode("", ""), getColor(R.color.color_dark_yellow) & 0xFFFFFF,
                        getString(R.string.art_gallery)
                )
        )));
        binding.galleryButton.setOnClickListener(this::onGalleryClick);
    }

    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Padding the root by the system bars and display cutout keeps content clear of them; the
        // insets are returned unconsumed so child views still receive them.
        Insets bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout()
        );
        binding.getRoot().setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    private void onTaskChanged(AiPhotoTask task) {
        // A null emission finishes the activity instead of binding anything.
        if (null == task) {
            finish();
            return;
        }
        bindTask(task);
        // bindTask runs on every emission before status routing, so the preview and thumbnails
        // stay current whichever branch follows.
        switch (AiPhotoTaskHelper.getStatusCode(task)) {
            // For status 200 the task's error message picks the dialog title and text; pressing OK
            // deletes the task through ConfirmActionListener.
            case 200:
                // task error, show dialog
                ErrorConfig.ErrorDisplay errorDisplay = ErrorConfig.getDisplayByTaskError(task.getTaskErrorMsg());
                CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(),
                        errorDisplay.title,
                        errorDisplay.desc,
                        R.string.ok, 0,
                        new ConfirmActionListener(this, task)
                );
                break;
            // Statuses 102 and 103 open the result screen and finish this one, so back does not
            // return here.
            case 102:
            case 103:
                TaskResultActivity.start(this, task.getTaskId());
                finish();
                break;
            case 100:
                // Multi-reference tasks get their own creating label; every other category shows
                // the generic one.
                binding.libraryButton.setText(BusinessTypes.getCategory(task.getBusinessType()) == BusinessTypes.MULTI_REFERENCE ?
                        R.string.multi_ref_creating_ : R.string.ai_creating_);
                break;
            case 101:
                binding.libraryButton.setText(R.string.downloading_);
                break;
            default:
                break;
        }
    }

    private void onCancelResult(Boolean success) {
        // The loading indicator is hidden whatever the outcome, and only a failed update shows a
        // toast.
        hideLoading();
        if (!success) {
            Toast.makeText(this, R.string.failed_, Toast.LENGTH_SHORT).show();
        }
    }

    private void onDeleteResult(Boolean success) {
        hideLoading();
        // Unlike updates, a delete shows a toast on success as well as on failure.
        Toast.makeText(this, success ? R.string.successful_deleted_ : R.string.failed_, Toast.LENGTH_SHORT).show();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onGalleryClick(View view) {
        // When opened from history, back already returns to the gallery; otherwise MainActivity is
        // started.
        if (fromHistory) {
            onBackPressed();
            return;
        }
        MainActivity.startFromSource(this);
    }

    private boolean readTaskArguments(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state takes precedence over the intent: if a bundle exists but lacks the id,
        // taskId stays null and the intent is not read. A false result makes onCreate finish.
        if (null != savedInstanceState) {
            // restore from state
            taskId = savedInstanceState.getString(EXTRA_TASK_ID);
            fromHistory = savedInstanceState.getBoolean(EXTRA_FROM_HISTORY, false);
        } else if (null != intent) {
            taskId = intent.getStringExtra(EXTRA_TASK_ID);
            fromHistory = intent.getBooleanExtra(EXTRA_FROM_HISTORY, false);
        }
        return null != taskId;
    }

    public static void start(@NonNull Context context, @NonNull String taskId) {
        // Always passes fromHistory as false.
        startFromHistory(context, taskId, false);
    }

    public static void startFromHistory(@NonNull Context context, @NonNull String taskId, boolean fromHistory) {
        Intent intent = new Intent(context, TaskProcessActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_FROM_HISTORY, fromHistory);
        context.startActivity(intent);
    }

    private void bindTask(@NonNull AiPhotoTask task) {
        // blur bg
        Glide.with(this)
                .load(task.getPreviewUri())
                .frame(0L)
                .transform(new BlurTransformation(25, 4))
                .placeholder(R.drawable.img_blur_genvideo)
                .into(binding.blurBackground);
        // Source thumbnails are only built for categories other than multi-reference.
        if (BusinessTypes.getCategory(task.getBusinessType()) != BusinessTypes.MULTI_REFERENCE) {
            // images
            int[] referencedIds = binding.imgToImgButton.getReferencedIds();
            // clear sub views
            for (int id : referencedIds) {
                View childView = binding.imageEditorButton.findViewById(id);
                if (null != childView) {
                    binding.imageEditorButton.removeView(childView);
                }
            }
            List<String> uris = AiPhotoTaskHelper.resolveImagePaths(task);
            referencedIds = new int[uris.size()];
            for (int i = 0; i < uris.size(); i++) {
                String uri = uris.get(i);
                ItemTaskOriginImgBinding childViewBinding = ItemTaskOriginImgBinding.inflate(getLayoutInflater());
                // Each thumbnail gets a generated id so the helper can reference it; the ids are
                // collected and set once the loop ends.
                referencedIds[i] = View.generateViewId();
                childViewBinding.getRoot().setId(referencedIds[i]);
                Glide.with(this)
                        .load(uri)
                        .placeholder(R.color.color_black_800)
                        .into(childViewBinding.getRoot());
                // One image uses the larger w360dp_dp48 size; two or more use w360dp_dp42, e.g.
                // three images give three square views of that size.
                int size = getResources().getDimensionPixelSize(
                        uris.size() == 1 ? R.dimen.w360dp_dp48 : R.dimen.w360dp_dp42);
                // add to layout
                binding.imageEditorButton.addView(childViewBinding.getRoot(), size, size);
            }
            // The new id array replaces the old one, matching the views just added.
            binding.imgToImgButton.setReferencedIds(referencedIds);
        }
        // The hint text depends on whether the task's material is available.
        binding.business.setText(AiPhotoTaskHelper.isMaterialAvailable(task) ?
                R.string.your_creation_will_be_ready_doing_our_best : R.string.your_creation_will_be_ready);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a task id the activity finishes before the binding is inflated, so no other
        // setup runs.
        if (!readTaskArguments(savedInstanceState, getIntent())) {
            finish();
            return;
        }
        binding = ActivityTaskProcessBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupWindowInsets();
        setupViews();
        // bindViewModel comes last because its observers use the binding and views set up above.
        bindViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The syncer is called again with a null task id and 1 and 10 seconds, in place of this
        // task's id and the 5 and 5 used in bindViewModel.
        TaskResultSyncer.getInstance().startWaitingPolling(null, 1L, 10L, TimeUnit.SECONDS);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so a recreated activity restores them through readTaskArguments
        // instead of the intent.
        outState.putString(EXTRA_TASK_ID, taskId);
        outState.putBoolean(EXTRA_FROM_HISTORY, fromHistory);
    }

}
