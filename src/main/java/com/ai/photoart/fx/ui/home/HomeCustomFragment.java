/*
 * Shows the home tab for user-made swap templates: a title bar with membership, credit, history
 * and upload controls, and a list of saved template records. onCreateView inflates the binding,
 * fits the title below the status bar, wires the clicks and subscribes to the record and
 * unread-count streams. LiveData observers keep the membership button, credit count, unread badge
 * and trial countdown current. Edit mode stops the record subscription while records are selected
 * and restarts it on exit, so the list is not replaced mid-selection. The static dialog callbacks
 * at the end run record removal off the main thread.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.contract.PhotoPickerActivity;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainContractBuilder;
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig;
import com.ai.photoart.fx.contract.media.step.VideoSelectStep;
import com.ai.photoart.fx.contract.media.step.VideoTrimStep;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.FragmentHomeCustomBinding;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.billing.BillingDiscountDialogFragment;
import com.ai.photoart.fx.ui.billing.BillingGiftActivity;
import com.ai.photoart.fx.ui.billing.BillingRetainDialogFragment;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.custom.CustomSwapUploadActivity;
import com.ai.photoart.fx.ui.custom.UploadTemplateActivity;
import com.ai.photoart.fx.ui.custom.adpater.TemplateRecordAdapter;
import com.ai.photoart.fx.ui.custom.basic.TemplateStatus;
import com.ai.photoart.fx.ui.custom.viewmodel.CustomViewModelHelper;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.CustomUploadDialogFragment;
import com.ai.photoart.fx.ui.photo.GenerateHistoryListActivity;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;
import analytics.EventLogger;
import app.business.BusinessTypes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HomeCustomFragment extends BaseFragment {

    private static final String logTag = StringDecoder.decode("", "");
    private static final String purchaseSku = StringDecoder.decode("", "");

    private FragmentHomeCustomBinding binding;
    private MainActivity.OnScrollChangedListener scrollListener;
    private TemplateRecordAdapter adapter;

    /**
     * Built as a field initializer, so the launcher exists as soon as the fragment is constructed,
     * before any click can use it. The chain first picks a video, then trims it to at most 10
     * minutes (TimeUnit.MINUTES.toMillis(10) = 600000 ms), and hands the trimmed result to
     * onVideoTrimmed.
     */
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

    /**
     * Held so each subscribe method can dispose the previous stream before starting a new one;
     * null until the first subscription.
     */
    @Nullable
    private Disposable bubbleSubscription;
    @Nullable
    private Disposable recordsSubscription;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The binding must exist before the steps below, since all of them reach views through it.
        binding = FragmentHomeCustomBinding.inflate(inflater, container, false);
        setupInsets();
        // bindListeners creates the adapter before it calls subscribeRecords, which matters
        // because onRecordsLoaded reads adapter.getItemCount().
        bindListeners();
        observeData();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeRecordsSubscription();
        disposeBubbleSubscription();
        binding.lyEntryBubble.clearAnimation();
        binding.lyEntryBubble.setVisibility(View.GONE);
    }

    private void setupInsets() {
        binding.rootView.setOnApplyWindowInsetsListener(this::applyTopInset);
    }

    private void observeData() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::updateMemberViews);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::updateCredits);
        CustomViewModelHelper.getInstance().getBadgeCount().observe(this, this::updateCountBadge);
        AppSettings.getInstance().liveData.getCountdownLiveData().observe(this, this::updateTimer);
    }

    private void bindListeners() {
        binding.btnHistory.setOnClickListener(this::onHistoryClicked);
        binding.btnCloseBubble.setOnClickListener(this::onDismissBubble);
        // Once history has been opened the bubble is never offered again on later view creations;
        // otherwise the unread stream decides whether it appears.
        if (AppSettings.isHistoryVisited(getContext())) {
            disposeBubbleSubscription();
            binding.lyEntryBubble.clearAnimation();
            binding.lyEntryBubble.setVisibility(View.GONE);
        } else {
            subscribeBubble();
        }
        binding.btnBilling.setOnClickListener(this::onVipClicked);
        binding.creditView.setOnClickListener(this::onRechargeClicked);

        adapter = new TemplateRecordAdapter();
        adapter.setOnItemClickListener(this::onRecordClicked);
        binding.recyclerView.setAdapter(adapter);

        binding.btnOpenMenu.setOnClickListener(this::onEditClicked);
        binding.btnCloseMenu.setOnClickListener(this::onCancelEditClicked);
        binding.btnDelete.setOnClickListener(this::onDeleteClicked);
        View.OnClickListener uploadClick = this::onUploadClicked;
        binding.btnEmptyUpload.setOnClickListener(uploadClick);
        binding.btnUpload.setOnClickListener(uploadClick);

        subscribeRecords();
    }

    private WindowInsets applyTopInset(View view, WindowInsets insets) {
        // Moves the title bar down by the top system inset so it is not drawn under the status
        // bar. The insets are returned unchanged, so child views still receive them.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.lyTitle.getLayoutParams();
        params.topMargin = insets.getSystemWindowInsetTop();
        binding.lyTitle.setLayoutParams(params);
        return insets;
    }

    /**
     * A state of 0 shows the membership purchase button; any other value hides it and shows the
     * credit counter instead, so exactly one of the two is visible.
     */
    private void updateMemberViews(Integer memberState) {
        binding.btnBilling.setVisibility(memberState == 0 ? View.VISIBLE : View.GONE);
        binding.creditView.setVisibility(memberState != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * With no user info the counter shows 0 rather than keeping a stale number.
     */
    private void updateCredits(@Nullable UserInfo userInfo) {
        if (null != userInfo) {
            binding.creditView.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.creditView.setCreditNum(0);
        }
    }

    /**
     * Counts above 99 show a fixed short text instead of the number. From 10 upward the badge is
     * 24dp wide with no end margin, below that 18dp with a 4dp end margin; for example 7 gives
     * 18dp/4dp and 42 gives 24dp/0dp. Zero, negative or no context hides the badge.
     */
    private void updateCountBadge(Integer unreadCount) {
        if (unreadCount > 0 && null != getContext()) {
            binding.tvUnreadCount.setText(unreadCount > 99 ? StringDecoder.decode("", "") :
                    String.valueOf(unreadCount));

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.tvUnreadCount.getLayoutParams();
            layoutParams.width = DisplayUtils.dpToPx(getContext(), unreadCount > 9 ? 24f : 18f);
            layoutParams.setMarginEnd(DisplayUtils.dpToPx(getContext(), unreadCount > 9 ? 0f : 4f));
            binding.tvUnreadCount.setLayoutParams(layoutParams);
            binding.tvUnreadCount.setVisibility(View.VISIBLE);
        } else {
            binding.tvUnreadCount.setVisibility(View.GONE);
        }
    }

    /**
     * The second element of the pair is read as the remaining trial time in seconds. When
     * sDefaultEnabled is set, the countdown is skipped and the plain pro label and icon are shown.
     */
    private void updateTimer(Pair trialInfo) {
        if (MainActivity.sDefaultEnabled) {
            binding.tvProIcon.setText(StringDecoder.decode("", ""));
            binding.ivProIcon.setImageResource(R.drawable.ic_vip_pro);
            return;
        }

        long trialLong = (Long) trialInfo.second;
        // Each time part is split into tens and units digits for the format string. For 3725
        // seconds: seconds = 5 (0, 5), minutes = 125 / 60 = 2 (0, 2), hours = 1 (0, 1), so the
        // hour form is used. Without hours, only minutes and seconds are passed.
        if (trialLong > 0) {
            long seconds = trialLong % 60;
            long secondUnits = seconds % 10;
            long secondDecade = seconds / 10;
            long minutes = (trialLong % 3600) / 60;
            long minutesUnits = minutes % 10;
            long minutesDecade = minutes / 10;
            long hours = trialLong / 3600;
            long hoursUnits = hours % 10;
            long hoursDecade = hours / 10;
            if (hours > 0) {
                binding.tvProIcon.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""),
                        hoursDecade, hoursUnits, minutesDecade, minutesUnits, secondDecade, secondUnits));
            } else {
                binding.tvProIcon.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""),
                        minutesDecade, minutesUnits, secondDecade, secondUnits));
            }
            binding.ivProIcon.setImageResource(R.drawable.ic_vip_pro_trial);
        } else {
            binding.tvProIcon.setText(StringDecoder.decode("", ""));
            binding.ivProIcon.setImageResource(R.drawable.ic_vip_pro);
        }
    }

    /**
     * Opening history hides the bubble and stores the visited flag, so later views never show the
     * bubble again.
     */
    private void onHistoryClicked(View v) {
        disposeBubbleSubscription();
        binding.lyEntryBubble.clearAnimation();
        binding.lyEntryBubble.setVisibility(View.GONE);
        AppSettings.setHistoryVisited(getContext());

        GenerateHistoryListActivity.start(getContext(), true);
    }

    /**
     * Unlike the history button, this hides the bubble only for the current view; no flag is
     * stored, so the bubble can come back when the view is created again.
     */
    private void onDismissBubble(View v) {
        disposeBubbleSubscription();
        binding.lyEntryBubble.clearAnimation();
        binding.lyEntryBubble.setVisibility(View.GONE);
    }

    /**
     * When sDefaultEnabled is set, the stored paywall state is ignored and the purchase screen
     * opens directly. Otherwise state 1 shows the retain dialog, 2 the discount dialog, 3 the gift
     * activity, and any other value falls through to the purchase screen.
     */
    private void onVipClicked(View v) {
        if (MainActivity.sDefaultEnabled) {
            BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), purchaseSku));
        } else {
            int retainBillingAbType = AppSettings.getPaywallState(getContext());
            switch (retainBillingAbType) {
                case 1:
                    BillingRetainDialogFragment.showDialog(getChildFragmentManager(), BillingUtm.obtain(getContext(), purchaseSku));
                    break;
                case 2:
                    BillingDiscountDialogFragment.show(getChildFragmentManager());
                    break;
                case 3:
                    BillingGiftActivity.start(getContext());
                    break;
                default:
                    BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), purchaseSku));
                    break;
            }
        }
    }

    private void onRechargeClicked(View v) {
        BillingManager.openCreditPurchase(getContext(), BillingUtm.obtain(getContext(), purchaseSku));
    }

    /**
     * Status 1 opens the template for swapping, or, if it has expired, a dialog whose confirm
     * starts a re-upload and whose cancel removes the record. Status 2 shows a failure dialog
     * whose title and text depend on the stored error code, with a generic message for unknown
     * codes. Any other status does nothing.
     */
    private void onRecordClicked(CustomTemplateRecord record) {
        switch (TemplateStatus.detectStatus(record)) {
            case 1:
                if (TemplateStatus.isExpired(record)) {
                    CommonDialogFragment.showExpiredDialog(getChildFragmentManager(),
                            new RecordActionListener(this, record));
                } else {
                    CustomSwapUploadActivity.startWithTemplate(getContext(), record);
                }
                break;
            case 2:
                String errorCode = record.getDetectTaskError();
                int titleResId, descResId;
                if (StringDecoder.decode("", "").equals(errorCode)) {
                    titleResId = R.string.result_prohibited_content_title;
                    descResId = R.string.result_prohibited_content_desc;
                } else if (StringDecoder.decode("", "").equals(errorCode)) {
                    titleResId = R.string.result_no_face_detected_title;
                    descResId = R.string.result_no_face_detected_desc;
                } else {
                    titleResId = R.string.result_failed_title;
                    descResId = R.string.result_failed_desc;
                }
                CommonDialogFragment.showTopImageDeleteDialog(getChildFragmentManager(),
                        R.drawable.bg_record_failed,
                        titleResId,
                        descResId,
                        new DeleteRecordListener(this, record));
                break;
        }
    }

    private void onEditClicked(View v) {
        enterEditMode();
    }

    private void onCancelEditClicked(View v) {
        exitEditMode();
    }

    /**
     * With no adapter or nothing selected, delete just leaves edit mode; otherwise the selection
     * is confirmed in a dialog before BatchDeleteListener acts on it.
     */
    private void onDeleteClicked(View v) {
        if (null == adapter || adapter.getSelectedRecords().isEmpty()) {
            exitEditMode();
            return;
        }

        ArrayList<CustomTemplateRecord> selectList = adapter.getSelectedRecords();
        CommonDialogFragment.showTopImageDeleteDialog(getChildFragmentManager(),
                0,
                R.string.confirm_delete_,
                R.string.need_to_re_upload_after_deletion,
                new BatchDeleteListener(this, selectList));
    }

    /**
     * The sheet's first option opens the photo picker for custom photo swap; the second starts the
     * select-then-trim video chain declared in videoSwapLauncher.
     */
    private void onUploadClicked(View v) {
        EventLogger.getInstance().logEvent(EventLogger.EventType.CLICK_CUSTOM_UPLOAD);
        CustomUploadDialogFragment.showUploadSheet(getChildFragmentManager(), new CustomUploadDialogFragment.CustomUploadCallback() {
            @Override
            public void onPrimary() {
                PhotoPickerActivity.start(getContext(), EntryType.CUSTOM_SWAP, BusinessTypes.CUSTOM_PHOTO_SWAP.getId(), 2);
            }

            @Override
            public void onSecondary() {
                videoSwapLauncher.launch(new VideoSelectStep.Input(BusinessTypes.CUSTOM_VIDEO_SWAP.getId()));
            }
        });
    }

    private void onVideoTrimmed(VideoTrimStep.Output output) {
        UploadTemplateActivity.start(getContext(), output.getVideoPath());
    }


    /**
     * Any earlier stream is disposed first so repeated calls never leave two subscriptions
     * updating the bubble. The count is read on the io scheduler and delivered on the main thread,
     * where views can be touched.
     */
    private void subscribeBubble() {
        disposeBubbleSubscription();
        bubbleSubscription = CustomRecordRepository.getInstance().getUnreadCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBubble);
    }

    private void disposeBubbleSubscription() {
        if (null != bubbleSubscription && !bubbleSubscription.isDisposed()) {
            bubbleSubscription.dispose();
        }
    }

    /**
     * The bubble is shown only when there are unread items, it is not already visible, and history
     * has not been visited. The visibility check keeps the float animation from restarting on each
     * new emission.
     */
    private void showBubble(Integer unreadCount) throws Exception {
        if (unreadCount > 0
                && binding.lyEntryBubble.getVisibility() != View.VISIBLE
                && !AppSettings.isHistoryVisited(getContext())) {
            binding.lyEntryBubble.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bubble_float));
            binding.lyEntryBubble.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each emission replaces the whole list on the main thread. enterEditMode disposes this
     * subscription and exitEditMode calls this method again to start a fresh one.
     */
    private void subscribeRecords() {
        disposeRecordsSubscription();
        recordsSubscription = CustomTemplateRepository.getInstance().observeAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecordsLoaded);
    }

    private void disposeRecordsSubscription() {
        if (null != recordsSubscription && !recordsSubscription.isDisposed()) {
            recordsSubscription.dispose();
        }
    }

    private void onRecordsLoaded(List<CustomTemplateRecord> records) throws Exception {
        LogUtils.debug(logTag, StringDecoder.decode("", "") + records);
        // A null or empty list switches to the empty layout and sets up the intro video, with
        // ivCover used as its placeholder view.
        if (null == records || records.isEmpty()) {
            binding.lyEmpty.setVisibility(View.VISIBLE);
            binding.lyList.setVisibility(View.GONE);
            binding.videoView.setHolderViewId(binding.ivCover.getId());
            IntroCatalog.createCustomSwapIntro(getContext()).setup(null, null, binding.videoView);
        } else {
            binding.lyEmpty.setVisibility(View.GONE);
            binding.lyList.setVisibility(View.VISIBLE);
            // The list scrolls to the top only when it grew, for example from 3 to 4 records, so a
            // newly added record is in view; same-size or shrinking updates keep the scroll
            // position. The records are copied into a new list before they are handed to the
            // adapter.
            boolean scrollToTop = records.size() > adapter.getItemCount();
            adapter.setItems(new ArrayList<>(records));
            if (scrollToTop) {
                binding.recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * The listener is set on the field rather than passed through arguments, so a fragment created
     * any other way has a null scrollListener; every use of it checks for null.
     */
    public static HomeCustomFragment newInstance(MainActivity.OnScrollChangedListener scrollListener) {
        HomeCustomFragment fragment = new HomeCustomFragment();
        fragment.scrollListener = scrollListener;
        return fragment;
    }

    /**
     * The record stream is stopped first so incoming updates cannot replace the list and drop the
     * current selection. The listener receives 10 here and -10 in exitEditMode.
     */
    private void enterEditMode() {
        disposeRecordsSubscription();
        if (null != adapter) {
            adapter.setSelectionMode(true);
        }
        if (null != scrollListener) {
            scrollListener.onScrollChanged(10);
        }
        binding.btnOpenMenu.setVisibility(View.INVISIBLE);
        binding.btnCloseMenu.setVisibility(View.VISIBLE);
        binding.btnDelete.setVisibility(View.VISIBLE);
        binding.btnUpload.setVisibility(View.GONE);
    }

    /**
     * Undoes every view change made by enterEditMode and then resubscribes, which also reloads the
     * list after a batch removal. Package-private so BatchDeleteListener can call it.
     */
    final void exitEditMode() {
        if (null != adapter) {
            adapter.setSelectionMode(false);
        }
        if (null != scrollListener) {
            scrollListener.onScrollChanged(-10);
        }
        binding.btnOpenMenu.setVisibility(View.VISIBLE);
        binding.btnCloseMenu.setVisibility(View.INVISIBLE);
        binding.btnDelete.setVisibility(View.GONE);
        binding.btnUpload.setVisibility(View.VISIBLE);
        subscribeRecords();
    }

    /**
     * Keeps the selected records and the fragment so that the confirm action can run in the
     * background and then return the fragment to normal mode.
     */
    private static class BatchDeleteListener implements CommonDialogFragment.Callback {
        final ArrayList<CustomTemplateRecord> records;
        final HomeCustomFragment fragment;

        BatchDeleteListener(final HomeCustomFragment fragment, final ArrayList<CustomTemplateRecord> selectList) {
            this.fragment = fragment;
            this.records = selectList;
        }

        @Override
        public void onConfirm() {
            ThreadUtils.runInBackground(() -> deleteRecords(records));
        }

        private void refreshAfterDelete() {
            fragment.exitEditMode();
        }

        /**
         * Runs on a background thread. It passes the records to insertAll on the repository and
         * then removes each record's local file when it has a non-empty path; the result of
         * File.delete is not checked. The UI is refreshed on the UI thread only while the fragment
         * is neither detached nor being removed and still has an activity.
         */
        private void deleteRecords(ArrayList<CustomTemplateRecord> records) {
            CustomTemplateRepository.getInstance().insertAll(records);
            for (CustomTemplateRecord record : records) {
                if (!TextUtils.isEmpty(record.getFilePath())) {
                    final File file = new File(record.getFilePath());
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
            if (!fragment.isDetached() && !fragment.isRemoving() && null != fragment.getActivity()) {
                fragment.getActivity().runOnUiThread(this::refreshAfterDelete);
            }
        }
    }

    /**
     * Acts on one record from the failure dialog. After its background work it makes no UI call of
     * its own.
     */
    private static class DeleteRecordListener implements CommonDialogFragment.Callback {
        final CustomTemplateRecord record;
        final HomeCustomFragment fragment;

        DeleteRecordListener(final HomeCustomFragment fragment, final CustomTemplateRecord record) {
            this.fragment = fragment;
            this.record = record;
        }

        /**
         * Passes the record to insert on the repository, then removes its local file when the path
         * is not empty.
         */
        private static void deleteRecord(CustomTemplateRecord record) {
            CustomTemplateRepository.getInstance().insert(record);
            if (!TextUtils.isEmpty(record.getFilePath())) {
                final File file = new File(record.getFilePath());
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }

        @Override
        public void onConfirm() {
            ThreadUtils.runInBackground(() -> deleteRecord(record));
        }
    }

    /**
     * Backs the expired-template dialog: confirm starts a new upload for the record, while cancel
     * runs the same repository call and file removal as DeleteRecordListener.
     */
    private static class RecordActionListener implements CommonDialogFragment.Callback {
        final CustomTemplateRecord record;
        final HomeCustomFragment fragment;

        RecordActionListener(final HomeCustomFragment fragment, final CustomTemplateRecord record) {
            this.fragment = fragment;
            this.record = record;
        }

        private static void deleteRecord(CustomTemplateRecord record) {
            CustomTemplateRepository.getInstance().insert(record);
            if (!TextUtils.isEmpty(record.getFilePath())) {
                final File file = new File(record.getFilePath());
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }

        /**
         * Cancel runs on a background thread because it touches the repository and the file
         * system.
         */
        @Override
        public void onCancel() {
            ThreadUtils.runInBackground(() -> deleteRecord(record));
        }

        @Override
        public void onConfirm() {
            UploadTemplateActivity.start(fragment.getContext(), record);
        }
    }
}
