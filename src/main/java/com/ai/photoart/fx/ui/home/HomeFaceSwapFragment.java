/*
 * Shows the user's custom face swap templates on a home tab, with an intro video when there are
 * none and a multi-select edit mode for removing them. loadRecords keeps one live subscription to
 * the repository's observeAll stream and pushes each emission into the adapter on the main thread.
 * enterEditMode drops that subscription so the list stays still while items are picked, and
 * exitEditMode restores the buttons and subscribes again. Taps and menu actions open dialogs whose
 * callbacks, in sibling classes, call back into exitEditMode or videoSwapLauncher. Edit mode has
 * no flag of its own: btnDelete's visibility is the state that isTabBarVisible reads.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainContractBuilder;
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig;
import com.ai.photoart.fx.contract.media.step.VideoSelectStep;
import com.ai.photoart.fx.contract.media.step.VideoTrimStep;
import com.ai.photoart.fx.databinding.FragmentHomeFaceswapBinding;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.custom.CustomSwapUploadActivity;
import com.ai.photoart.fx.ui.custom.UploadTemplateActivity;
import com.ai.photoart.fx.ui.custom.adpater.TemplateRecordAdapter;
import com.ai.photoart.fx.ui.custom.basic.TemplateStatus;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.CustomUploadDialogFragment;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

import analytics.AnalyticsManager;
import app.business.BusinessTypes;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeFaceSwapFragment extends BaseHomeFragment {

    private static final String TAG = StringDecoder.decode("", "");

    public static boolean autoRefresh = false;

    // View Binding
    private FragmentHomeFaceswapBinding binding;

    // Adapter
    private TemplateRecordAdapter templateAdapter;

    // Dispose
    private Disposable loadDisposable;


    /**
     * Registered as a field initializer, so it exists from construction. The chain first picks a
     * video, then trims it to at most 10 minutes (TimeUnit.MINUTES.toMillis(10) = 600000 ms), and
     * hands the trimmed result to onVideoTrimmed.
     */
    @NonNull
    final ContractResultLauncher<
            ChainContract<VideoSelectStep.Input, VideoTrimStep.Output>,
            VideoSelectStep.Input,
            VideoTrimStep.Output> videoSwapLauncher = registerContractLauncher(
            ChainContractBuilder
                    .start(VideoSelectStep.INSTANCE)
                    .then(VideoTrimStep.afterVideoSelect(new VideoTrimConfig(TimeUnit.MINUTES.toMillis(10))))
                    .build(),
            this::onVideoTrimmed
    );

    public HomeFaceSwapFragment() {
        // Required empty public constructor
    }

    //==============================================================
    // UI Setup
    //==============================================================

    private void setupInsets() {
        // The title bar's top margin is updated by onApplyInsets each time the system dispatches
        // insets to the root view.
        binding.getRoot().setOnApplyWindowInsetsListener(this::onApplyInsets);
    }


    private void initEmptyState() {

    }


    /**
     * Does nothing when no load was started or it has already ended; otherwise it stops further
     * emissions from reaching onRecordsLoaded.
     */
    private void cancelLoad() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Package-private because DeleteSelectedCallback calls it, posted to the UI thread since it
     * touches views. It reverses enterEditMode's button swap and calls notifyCategoryChanged once
     * btnDelete is hidden, which is the state isTabBarVisible checks. It then resubscribes through
     * loadRecords, because enterEditMode cancelled the stream.
     */
    void exitEditMode() {
        if (templateAdapter != null) {
            templateAdapter.setSelectionMode(false);
        }
        binding.btnOpenMenu.setVisibility(View.VISIBLE);
        binding.btnCloseMenu.setVisibility(View.INVISIBLE);
        binding.btnDelete.setVisibility(View.GONE);
        binding.btnUpload.setVisibility(View.VISIBLE);

        notifyCategoryChanged();

        loadRecords();
    }

    private void setupViews() {
        // Multi Edit
        templateAdapter = new TemplateRecordAdapter();
        // Taps go to onRecordClick, which picks a dialog or screen from the record's status.
        templateAdapter.setOnItemClickListener(this::onRecordClick);
        binding.recyclerView.setAdapter(templateAdapter);

        // Edit Mode
        binding.btnOpenMenu.setOnClickListener(this::onEditClick);
        binding.btnCloseMenu.setOnClickListener(this::onCancelClick);
        binding.btnDelete.setOnClickListener(this::onDeleteClick);

        // One listener serves both the empty-state upload button and the toolbar upload button, so
        // both open the same upload sheet.
        View.OnClickListener addListener = this::onAddClick;
        binding.btnEmptyUpload.setOnClickListener(addListener);
        binding.btnUpload.setOnClickListener(addListener);

        // First subscription to the records stream; it stays active until edit mode or onDestroy
        // cancels it.
        loadRecords();
    }

    private WindowInsets onApplyInsets(View v, WindowInsets insets) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.lyTitle.getLayoutParams();
        // Pushes the title below the status bar: a 24 px top inset gives the title a 24 px top
        // margin. The insets are returned as received.
        params.topMargin = insets.getSystemWindowInsetTop();
        binding.lyTitle.setLayoutParams(params);

        return insets;
    }

    private void onRecordClick(CustomTemplateRecord record) {
        // Only statuses 1 and 2 react to a tap; any other status falls through the switch and does
        // nothing. For status 1, an expired record gets a dialog whose callback can re-upload or
        // drop it, while a valid one goes straight to CustomSwapUploadActivity.
        switch (TemplateStatus.detectStatus(record)) {
            case 1:
                if (TemplateStatus.isExpired(record)) {
                    CommonDialogFragment.showExpiredDialog(getChildFragmentManager(), new RecordActionCallback(this, record));
                } else {
                    CustomSwapUploadActivity.startWithTemplate(getContext(), record);
                }
                break;
            case 2:

                // On a failed detection, the stored error code picks the dialog text. Two known
                // codes map to the prohibited-content and no-face messages; any other value,
                // including null, falls back to the generic failure text.
                String detectError = record.getDetectTaskError();

                int titleRes;
                int descRes;
                if (StringDecoder.decode("", "").equals(detectError)) {
                    titleRes = R.string.result_prohibited_content_title;
                    descRes = R.string.result_prohibited_content_desc;
                } else if (StringDecoder.decode("", "").equals(detectError)) {
                    titleRes = R.string.result_no_face_detected_title;
                    descRes = R.string.result_no_face_detected_desc;
                } else {
                    titleRes = R.string.result_failed_title;
                    descRes = R.string.result_failed_desc;
                }
                // The dialog's delete action for this one record is handled by
                // FailedRecordCallback.
                CommonDialogFragment.showTopImageDeleteDialog(getChildFragmentManager(),
                        R.drawable.img_photoart_fx,
                        titleRes,
                        descRes,
                        new FailedRecordCallback(HomeFaceSwapFragment.this, record));

                break;
        }
    }

    private void onEditClick(View view) {
        enterEditMode();
    }

    private void onCancelClick(View view) {
        exitEditMode();
    }

    private void onDeleteClick(View view) {
        // Pressing delete with nothing selected just leaves edit mode without asking.
        if (templateAdapter == null || templateAdapter.getSelectedRecords().isEmpty()) {
            exitEditMode();
            return;
        }

        ArrayList<CustomTemplateRecord> deleteItems =
                templateAdapter.getSelectedRecords();

        // Nothing happens to the selected records until the user confirms; DeleteSelectedCallback
        // then acts on this list.
        CommonDialogFragment.showTopImageDeleteDialog(getChildFragmentManager(),
                0,
                R.string.confirm_delete_,
                R.string.need_to_re_upload_after_deletion,
                new DeleteSelectedCallback(this, deleteItems)
        );
    }

    private void onAddClick(View view) {
        // The click is logged to analytics before the sheet opens; the sheet's two choices are
        // handled by UploadChoiceCallback.
        AnalyticsManager.getInstance().logAction(AnalyticsManager.ActionType.CUSTOM_UPLOAD_CLICK);
        CustomUploadDialogFragment.showUploadSheet(getChildFragmentManager(),
                new UploadChoiceCallback(this));
    }

    private void onVideoTrimmed(VideoTrimStep.Output output) {
        // End of the videoSwapLauncher chain: the trimmed video's path starts the upload screen.
        UploadTemplateActivity.start(getContext(), output.getVideoPath());
    }

    private void onRecordsLoaded(List<CustomTemplateRecord> list) throws Exception {
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + list);
        // A null or empty result shows the empty layout and starts the intro video in
        // binding.videoView, leaving the adapter unchanged.
        if (list == null || list.isEmpty()) {
            binding.lyEmpty.setVisibility(View.VISIBLE);
            binding.lyList.setVisibility(View.GONE);

            // Empty Intro
            IntroCatalog
                    .createCustomSwapIntro(getContext())
                    .setup(null, null, binding.videoView);

        } else {
            binding.lyEmpty.setVisibility(View.GONE);
            binding.lyList.setVisibility(View.VISIBLE);

            // Computed before setItems replaces the contents. Going from 3 shown items to 4 loaded
            // ones makes this true and scrolls to the top; an equal or smaller count keeps the
            // scroll position.
            boolean hasAddNewRecords = list.size() > templateAdapter.getItemCount();

            // The adapter gets its own copy of the emitted list.
            templateAdapter.setItems(new ArrayList<>(list));

            if (hasAddNewRecords) {
                binding.recyclerView.scrollToPosition(0);
            }
        }
    }

    private void loadRecords() {
        // Only one subscription may feed the adapter, so any earlier one is stopped before a new
        // one starts.
        cancelLoad();

        // Work runs on the io scheduler and results arrive on the main thread, since
        // onRecordsLoaded changes views.
        loadDisposable = CustomTemplateRepository.getInstance()
                .observeAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecordsLoaded);
    }

    private void enterEditMode() {
        // Stopping the stream keeps repository updates from replacing the adapter items while the
        // user is selecting; exitEditMode subscribes again.
        cancelLoad();

        if (templateAdapter != null) {
            templateAdapter.setSelectionMode(true);
        }

        binding.btnOpenMenu.setVisibility(View.INVISIBLE);
        binding.btnCloseMenu.setVisibility(View.VISIBLE);
        binding.btnDelete.setVisibility(View.VISIBLE);
        binding.btnUpload.setVisibility(View.GONE);

        // Called after the btnDelete visibility change that isTabBarVisible reads.
        notifyCategoryChanged();
    }

    //==============================================================
    // Overrides
    //==============================================================

    @Override
    public boolean isTabBarVisible() {
        // False while in edit mode
        return binding == null || binding.btnDelete.getVisibility() != View.VISIBLE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // view itself.
        binding = FragmentHomeFaceswapBinding.inflate(inflater, container, false);

        setupInsets();
        // setupViews needs the binding set just above, and it also starts the first load.
        setupViews();
        initEmptyState();

        // Opening this tab marks the start prompt as shown for both the custom video swap and the
        // custom photo swap business types.
        AppSettings.BusinessFlagPrefs.markStartPromptShown(getContext(), BusinessTypes.CUSTOM_VIDEO_SWAP.getId());
        AppSettings.BusinessFlagPrefs.markStartPromptShown(getContext(), BusinessTypes.CUSTOM_PHOTO_SWAP.getId());

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the records stream so no further emissions reach onRecordsLoaded once the fragment
        // is destroyed.
        cancelLoad();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (autoRefresh) {
            autoRefresh = false;
        }
    }
}
