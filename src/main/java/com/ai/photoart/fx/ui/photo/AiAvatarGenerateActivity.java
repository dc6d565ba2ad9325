/*
 * Runs an AI avatar generation session for one photo. On open, and on each generate press by a VIP
 * user, the chosen photo, style, gender and skin tone become a batch of request origins. These are
 * fed one at a time to AiAvatarStyleViewModel. Four queues track each origin's state, and after
 * every change the queues and the result map are pushed to AiAvatarGenerateAdapter and the grid is
 * refreshed. A view-model result files the current origin as succeeded or failed and starts the
 * next pending one, and the controls stay disabled until nothing is left to run. Without VIP,
 * processing waits until a rewarded ad or a change of VIP type calls onUnlocked.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.beans.AiAvatarParamsOrigin;
import com.ai.photoart.fx.beans.AiAvatarParamsResult;
import com.ai.photoart.fx.beans.AiAvatarStyle;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.databinding.ActivityAiAvatarGenerateBinding;
import com.ai.photoart.fx.databinding.ViewAiAvatarMoreResultBinding;
import com.ai.photoart.fx.repository.ConfigRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.RegenerateAvatarDialogFragment;
import com.ai.photoart.fx.ui.dialog.RewardAdViewModel;
import com.ai.photoart.fx.ui.photo.adapter.AiAvatarGenerateAdapter;
import com.ai.photoart.fx.ui.photo.basic.AiAvatarStyleRepository;
import com.ai.photoart.fx.ui.photo.basic.PhotoOptions;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;
import com.ai.photoart.fx.ui.photo.viewmodel.AiAvatarStyleViewModel;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.Random;

public class AiAvatarGenerateActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * The same keys serve as intent extras in launch and as saved-state entries in
     * onSaveInstanceState, so restoreArguments can read either source with them.
     */
    public static final String EXTRA_PHOTO_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PHOTO_PATH");
    public static final String EXTRA_GENDER = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_GENDER");
    public static final String EXTRA_SKIN_TONE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_SKIN_TONE");
    public static final String EXTRA_STYLE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_STYLE");

    private ActivityAiAvatarGenerateBinding binding;
    private AiAvatarGenerateAdapter adapter;
    private AiAvatarStyleViewModel styleViewModel;
    private RewardAdViewModel rewardAdViewModel;
    private String photoPath;
    private String gender;
    private String skinTone;
    private AiAvatarStyle style;
    private ArrayList<AiAvatarStyle> randomStyles;
    /**
     * An origin moves from pending to generating and then to succeeded or failed, and a retry
     * moves it from succeeded or failed back to pending; generatingQueue holds at most one origin
     * because it is filled only when it is empty.
     */
    private final Queue<AiAvatarParamsOrigin> pendingQueue = new LinkedList<>();
    private final Queue<AiAvatarParamsOrigin> generatingQueue = new LinkedList<>();
    private final Queue<AiAvatarParamsOrigin> succeededQueue = new LinkedList<>();
    private final Queue<AiAvatarParamsOrigin> failedQueue = new LinkedList<>();
    /**
     * A failed origin maps to null. An entry survives requeueing, so regenerating a succeeded
     * origin can hand its old extra data back to the view model.
     */
    private final HashMap<AiAvatarParamsOrigin, AiAvatarParamsResult> results = new HashMap<>();
    /**
     * Every origin enqueued in this activity, in order, used as the adapter's item list; it is
     * never cleared, so each generation appends imageCount more and the footer position follows
     * its size.
     */
    private final ArrayList<AiAvatarParamsOrigin> origins = new ArrayList<>();

    /**
     * Overwritten in restoreArguments before enqueueOrigins first reads it.
     */
    int imageCount = 4;
    /**
     * Captured before the VIP observer is registered, so onUnlocked can tell a VIP type that
     * changed during the session from the one the screen opened with.
     */
    private Integer vipTypeAtOpen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAiAvatarGenerateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupWindowInsets();
        // Arguments must be restored before setupViews, which loads photoPath into the thumbnail,
        // and before beginGeneration builds origins from them.
        restoreArguments(savedInstanceState);

        setupViews();
        observeViewModels();

        // Runs on every creation, including recreation, because the queues and results are not
        // saved and a new batch is started.
        beginGeneration();
    }

    private void setupWindowInsets() {
        binding.rootContainer.setOnApplyWindowInsetsListener((v, insets) -> applyWindowInsets(v, insets));
    }

    private void observeViewModels() {
        vipTypeAtOpen = AppSettings.getInstance().liveData.getVipTypeLiveData().getValue();
        // LiveData hands its current value to a newly started observer, so onLimitReached also
        // runs once at open when a VIP type is already set.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onLimitReached);

        rewardAdViewModel = new ViewModelProvider(this).get(RewardAdViewModel.class);
        rewardAdViewModel.setEntrance(StringDecoder.decode("", ""));
        rewardAdViewModel.getCountdownLiveData().observe(this, this::updateRemainingCount);
        rewardAdViewModel.getUnlockedLiveData().observe(this, this::onRewardReady);
        rewardAdViewModel.getLoadingLiveData().observe(this, this::onLoadingChanged);
        rewardAdViewModel.getClosedLiveData().observe(this, this::onRewardCompleted);

        styleViewModel = new ViewModelProvider(this).get(AiAvatarStyleViewModel.class);
        styleViewModel.getResultLiveData().observe(this, this::onStyleResult);
        styleViewModel.getErrorLiveData().observe(this, this::onStyleError);
    }

    /**
     * Called for view-model errors, for missing photos and after a face error dialog is dismissed.
     */
    private void markFailed(AiAvatarParamsOrigin origin) {
        results.put(origin, null);
        // The head is removed in every case, but it is filed as failed only when it is the same
        // object as the reported origin.
        AiAvatarParamsOrigin head = generatingQueue.poll();
        if (origin == head) {
            failedQueue.offer(head);
        }
        adapter.setResultMap(results);
        adapter.setFailedQueue(failedQueue);
        processNextItem();
    }

    /**
     * Promotes the next pending origin when nothing is generating, then requests the head. The
     * head stays in generatingQueue until markSucceeded or markFailed polls it.
     */
    private void processNextItem() {
        if (generatingQueue.isEmpty() && !pendingQueue.isEmpty()) {
            AiAvatarParamsOrigin origin = pendingQueue.poll();
            generatingQueue.offer(origin);
        }

        adapter.setWaitingQueue(pendingQueue);
        adapter.setGeneratingQueue(generatingQueue);
        adapter.notifyDataSetChanged();

        // Empty here means the pending queue was empty too, so the batch is done and the controls
        // come back.
        if (generatingQueue.isEmpty()) {
            enableControls();
        } else {
            AiAvatarParamsOrigin source = generatingQueue.peek();
            generateForOrigin(source);
        }
    }

    /**
     * Reached after a succeeded avatar is saved or a regeneration is confirmed; the kept result
     * lets generateForOrigin pass its extra data back.
     */
    private void requeueFromSucceeded(AiAvatarParamsOrigin origin) {
        if (succeededQueue.remove(origin)) {
            pendingQueue.offer(origin);
        }
        adapter.setFailedQueue(failedQueue);
        adapter.setWaitingQueue(pendingQueue);
        adapter.notifyDataSetChanged();
        // Processing is kicked only when idle, so an origin already being generated is not
        // requested a second time; otherwise the requeued origin waits its turn.
        if (generatingQueue.isEmpty()) {
            processNextItem();
        }
    }

    /**
     * Reached when a failed cell is tapped; the origin joins the end of the pending queue.
     */
    private void requeueFromFailed(AiAvatarParamsOrigin origin) {
        if (failedQueue.remove(origin)) {
            pendingQueue.offer(origin);
        }
        adapter.setFailedQueue(failedQueue);
        adapter.setWaitingQueue(pendingQueue);
        adapter.notifyDataSetChanged();
        if (generatingQueue.isEmpty()) {
            processNextItem();
        }
    }

    /**
     * The stored result is also what the save and regenerate dialogs read for this origin.
     */
    private void markSucceeded(AiAvatarParamsOrigin origin, AiAvatarParamsResult result) {
        results.put(origin, result);
        AiAvatarParamsOrigin head = generatingQueue.poll();
        if (origin == head) {
            succeededQueue.offer(head);
        }
        adapter.setResultMap(results);
        adapter.setFinishedQueue(succeededQueue);
        processNextItem();
    }

    /**
     * Called when the ad reports unlocked and on any nonzero VIP type; in both cases it swaps the
     * unlock panel back for the bottom bar.
     */
    private void onUnlocked() {
        if (binding != null) {
            binding.lyUnlock.setVisibility(View.INVISIBLE);
            binding.lyBottom.setVisibility(View.VISIBLE);
        }
        // the paid state the screen opened with unlocks nothing: beginGeneration has started the generation
        if (rewardAdViewModel.isRewardEarned() || AppSettings.hasVip(this)
                && !Objects.equals(AppSettings.getInstance().liveData.getVipTypeLiveData().getValue(), vipTypeAtOpen)) {
            // Because && binds before ||, the condition means an earned reward, or VIP with a type
            // that differs from vipTypeAtOpen. Clearing the flag keeps a later unlocked callback
            // from restarting the queue for the same reward.
            rewardAdViewModel.setRewardEarned(false);
            continueQueue();
        }
    }

    private void hideLoadingOverlay() {
        if (binding != null) {
            binding.lyAdLoading.setVisibility(View.GONE);
        }
    }

    /**
     * A missing path or a file that no longer exists takes the UNKNOWN error path, which leads
     * straight to markFailed with no dialog.
     */
    private void generateForOrigin(AiAvatarParamsOrigin origin) {
        if (origin == null || TextUtils.isEmpty(origin.getPhotoPath()) || !new File(origin.getPhotoPath()).exists()) {
            showGenerationError(origin, ErrorCode.UNKNOWN);
            return;
        }
        // Stays null on a first generation and after a failure, since markFailed stores null for
        // the origin.
        String oldExtraData = null;
        if (results != null && results.get(origin) != null) {
            oldExtraData = results.get(origin).getExtraData();
        }
        styleViewModel.generateAvatar(origin, oldExtraData);
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onBackClick);

        binding.btnCustom.setOnClickListener(this::onSwapClick);

        adapter = new AiAvatarGenerateAdapter();
        adapter.setListener(new AiAvatarGenerateAdapter.GenerateActionListener() {

            @Override
            public void onAvatarRemoved(AiAvatarParamsOrigin origin) {
                if (succeededQueue.contains(origin)) {
                    RegenerateAvatarDialogFragment.show(getSupportFragmentManager(), null, results.get(origin).getPhotoPath(), () -> onRegenerateRequeue(origin));
                }
            }

            @Override
            public void onAvatarSelected(AiAvatarParamsOrigin origin) {
                // Succeeded cells open the save dialog and failed cells retry at once; pending and
                // generating cells ignore the tap.
                if (succeededQueue.contains(origin)) {
                    AiAvatarSaveDialog.showDialog(getSupportFragmentManager(), results.get(origin), () -> onSaveRequeue(origin));
                } else if (failedQueue.contains(origin)) {
                    requeueFromFailed(origin);
                }
            }

            private void onSaveRequeue(AiAvatarParamsOrigin origin) {
                requeueFromSucceeded(origin);
            }

            private void onRegenerateRequeue(AiAvatarParamsOrigin origin) {
                requeueFromSucceeded(origin);
            }

        });

        adapter.setFooter(new DataBoundViewHolder<>(ViewAiAvatarMoreResultBinding.inflate(getLayoutInflater(), binding.recyclerView, false)), true);

        // Two columns; the span lookup below lets the footer fill a whole row.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer after the last origin spans the full row
                return position == origins.size() ? 2 : 1;
            }
        });

        binding.recyclerView.setLayoutManager(manager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);

        Glide.with(this).load(photoPath).placeholder(R.color.color_black_900).into(binding.ivChangeOrigin);
        binding.btnChangeOrigin.setOnClickListener(this::onSelectPhotoClick);
        binding.btnGenerateMore.setOnClickListener(this::onGenerateClick);

        // VIP status at creation picks the generate button style; onLimitReached switches to the
        // VIP style later if the VIP type becomes nonzero.
        if (AppSettings.hasVip(this)) {
            binding.tvProIcon.setVisibility(View.GONE);
            binding.btnGenerateMore.setBackgroundResource(R.drawable.bg_btn_yellow_round30);
        } else {
            binding.tvProIcon.setVisibility(View.VISIBLE);
            binding.btnGenerateMore.setBackgroundResource(R.drawable.bg_btn_gradient_round30);
        }

        binding.btnReward.setOnClickListener(this::onWatchAdClick);
        binding.btnRewardCancel.setOnClickListener(this::onSkipAdClick);

        binding.btnSubs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.btnSubs.setOnClickListener(this::onUpgradeClick);
    }

    /**
     * The main layout is padded by the top and bottom system insets, while the title bar is pushed
     * down by the top inset as a margin. The insets are returned unconsumed.
     */
    private WindowInsets applyWindowInsets(View v, WindowInsets insets) {

        binding.lyMain.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.lyTitle.getLayoutParams();
        layoutParams.topMargin = insets.getSystemWindowInsetTop();
        binding.lyTitle.setLayoutParams(layoutParams);

        return insets;
    }

    /**
     * Fed by the VIP type LiveData despite its name. Any nonzero value counts as VIP: it hides the
     * loading overlay, runs onUnlocked and applies the VIP button style.
     */
    private void onLimitReached(Integer count) {
        if (count != 0) {
            hideLoadingOverlay();
            onUnlocked();
            binding.tvProIcon.setVisibility(View.GONE);
            binding.btnGenerateMore.setBackgroundResource(R.drawable.bg_btn_yellow_round30);
        }
    }

    private void updateRemainingCount(Integer count) {
        if (binding == null) {
            return;
        }
        // Shows what is left of five; a count of 2 formats as 3.
        binding.tvRewardInters.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), (5 - count)));
    }

    /**
     * False brings up the unlock panel; null is ignored.
     */
    private void onRewardReady(Boolean ready) {
        if (ready == null) {
            return;
        }
        if (ready) {
            onUnlocked();
        } else {
            showUnlockAdReward();
        }
    }

    /**
     * While the overlay is visible, onBackPressed swallows the back key.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading == null) {
            return;
        }
        if (loading) {
            showOverlay();
        } else {
            hideLoadingOverlay();
        }
    }

    /**
     * Only true acts: the countdown row is replaced by the reward button that showUnlockAdReward
     * hid.
     */
    private void onRewardCompleted(Boolean completed) {
        if (completed == null) {
            return;
        }
        if (completed) {
            hideLoadingOverlay();
            binding.lyRewardInters.setVisibility(View.GONE);
            binding.btnReward.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A success with no result is treated as an UNKNOWN error, so it is marked failed without a
     * dialog.
     */
    private void onStyleResult(Pair<AiAvatarParamsOrigin, AiAvatarParamsResult> pair) {
        if (pair.second != null) {
            markSucceeded(pair.first, pair.second);
        } else {
            showGenerationError(pair.first, ErrorCode.UNKNOWN);
        }
    }

    private void onStyleError(Pair<AiAvatarParamsOrigin, ErrorCode> pair) {
        showGenerationError(pair.first, pair.second);
    }

    private void onSelectPhotoClick(View view) {
        EventTracker.logEvent(StringDecoder.decode("", ""));
        PhotoSelectActivity.launch(this, EntryType.PICK_PHOTO, null, 202);
    }

    /**
     * Only VIP users start another batch here; others are sent to the billing intro and nothing is
     * queued.
     */
    private void onGenerateClick(View view) {
        if (AppSettings.hasVip(this)) {
            EventTracker.logEventWithParams(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), gender), new Pair<>(StringDecoder.decode("", ""), skinTone), new Pair<>(StringDecoder.decode("", ""), style.getStyleType()));
            beginGeneration();
        } else {
            BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
        }
    }

    private void onWatchAdClick(View view) {
        rewardAdViewModel.showAd();
    }

    private void onSkipAdClick(View view) {
        rewardAdViewModel.onAdDismissed();
    }

    private void onUpgradeClick(View view) {
        rewardAdViewModel.onAdDismissed();
        BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the ad loading overlay is up; otherwise leaving must go through
        // the exit dialog.
        if (binding != null && binding.lyAdLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        showExitDialog();
    }

    private void onBackClick(View view) {
        showExitDialog();
    }

    private void onSwapClick(View view) {
        EventTracker.logEventWithExtras(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        MainActivity.startFromSourceWithTab(this, TabCategory.FACE_SWAP);
    }

    /**
     * Builds imageCount origins from the current arguments and appends them to both pendingQueue
     * and origins, then promotes the first one if nothing is generating.
     */
    private void enqueueOrigins() {
        Random random = new Random();
        for (int i = 0; i < imageCount; i++) {
            AiAvatarParamsOrigin origin = new AiAvatarParamsOrigin();
            origin.setPhotoPath(photoPath);
            // With the random style and a non-empty filtered list, each origin draws its own
            // style; otherwise the chosen style is used, including the random style itself when
            // the list is empty.
            if (AiAvatarStyle.isRandomStyle(style) && randomStyles != null && !randomStyles.isEmpty()) {
                origin.setStyle(randomStyles.get(random.nextInt(randomStyles.size())));
            } else {
                origin.setStyle(style);
            }
            // When the gender matches the decoded value compared here, a gender is drawn from
            // indices 1 and 2; the skin tone below is drawn the same way from indices 1 to 4.
            if (Objects.equals(gender, StringDecoder.decode("", ""))) {
                origin.setGender(PhotoOptions.getGenderByIndex(random.nextInt(2) + 1));
            } else {
                origin.setGender(gender);
            }
            if (Objects.equals(skinTone, StringDecoder.decode("", ""))) {
                origin.setSkinTone(PhotoOptions.getSkinToneByIndex(random.nextInt(4) + 1));
            } else {
                origin.setSkinTone(skinTone);
            }
            pendingQueue.offer(origin);
            origins.add(origin);
        }
        if (generatingQueue.isEmpty() && !pendingQueue.isEmpty()) {
            AiAvatarParamsOrigin origin = pendingQueue.poll();
            generatingQueue.offer(origin);
        }
        adapter.setGeneratingQueue(generatingQueue);
        adapter.setWaitingQueue(pendingQueue);
        adapter.setItems(origins);
        // GridLayoutManager extends LinearLayoutManager, so only the count matters. From the fifth
        // origin on, the view scrolls so that the last four stay in view.
        if (binding.recyclerView.getLayoutManager() instanceof LinearLayoutManager && origins.size() > 4) {
            // Worked example: a 1080 px wide screen gives 1080 / 0.8 / 4 = 337 px of offset.
            int offset = (int) (DisplayUtils.getScreenWidth(this) / 0.8f / 4.0f);
            ((GridLayoutManager) binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(origins.size() - 4, offset);
        }

    }

    /**
     * Face and resolution errors show a dialog with a retake button. Every other code, including
     * UNKNOWN, calls markFailed at once.
     */
    private void showGenerationError(AiAvatarParamsOrigin origin, ErrorCode errorCode) {
        int title = R.string.error;
        int description = R.string.image_generate_retry_dialog;
        int button = R.string.retry;
        boolean resetInput = false;
        switch (errorCode) {
            case NO_FACE:
            case CARTOON_FACE:
            case UNCLEAR_FACE:
                resetInput = true;
                description = R.string.no_face_detect;
                break;
            case MANY_FACE:
                resetInput = true;
                description = R.string.face_oops_tip_more_faces;
                break;
            case POOR_RESOLUTION:
            case POOR_FILE_SIZE:
                resetInput = true;
                description = R.string.face_oops_tip_small_photo;
                break;
            default:
                title = R.string.please_retry;
                break;
        }
        if (resetInput) {
            button = R.string.retake;
            CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), title, description, button, new CommonDialogFragment.Callback() {
                @Override
                public void onDismiss() {
                    markFailed(origin);
                }

                // This path opens the photo picker with request code 202 instead of marking the
                // origin.
                @Override
                public void onCancel() {
                    PhotoSelectActivity.launch(AiAvatarGenerateActivity.this, EntryType.PICK_PHOTO, null, 202);
                }
            });
        } else {
            markFailed(origin);
        }
    }

    /**
     * The controls stay disabled until processNextItem finds nothing left to run and calls
     * enableControls.
     */
    private void beginGeneration() {
        binding.btnGenerateMore.setEnabled(false);
        binding.tvGenerateMore.setEnabled(false);
        binding.tvProIcon.setEnabled(false);
        binding.btnChangeOrigin.setEnabled(false);
        binding.ivChangeIcon.setImageAlpha(64);
        binding.ivChangeOrigin.setStrokeColor(getColorStateList(R.color.color_yellow_disable));
        enqueueOrigins();
        // VIP users start processing at once. Others get a rewarded ad prepared, and processing
        // waits for onUnlocked.
        if (AppSettings.hasVip(this)) {
            continueQueue();
        } else {
            showAdReward();
        }
    }

    private void enableControls() {
        binding.btnGenerateMore.setEnabled(true);
        binding.btnChangeOrigin.setEnabled(true);
        binding.tvGenerateMore.setEnabled(true);
        binding.tvProIcon.setEnabled(true);
        binding.ivChangeIcon.setImageAlpha(255);
        binding.ivChangeOrigin.setStrokeColor(getColorStateList(R.color.color_yellow));
    }

    private void continueQueue() {
        processNextItem();
    }

    /**
     * Saved state takes precedence over the intent, so a recreated screen keeps the arguments it
     * was started with.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(EXTRA_PHOTO_PATH);
            gender = savedInstanceState.getString(EXTRA_GENDER);
            skinTone = savedInstanceState.getString(EXTRA_SKIN_TONE);
            style = savedInstanceState.getParcelable(EXTRA_STYLE);
        } else if (intent != null) {
            photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH);
            gender = intent.getStringExtra(EXTRA_GENDER);
            skinTone = intent.getStringExtra(EXTRA_SKIN_TONE);
            style = intent.getParcelableExtra(EXTRA_STYLE);
        }
        randomStyles = new ArrayList<>();
        // Only the random style needs the pool. A style is kept if either gender matches the
        // decoded value compared here or both genders are equal.
        if (AiAvatarStyle.isRandomStyle(style)) {
            for (AiAvatarStyle item : AiAvatarStyleRepository.getInstance().getAvatarStyles()) {
                if (Objects.equals(gender, StringDecoder.decode("", "")) || Objects.equals(item.getGender(), StringDecoder.decode("", "")) || Objects.equals(gender, item.getGender())) {
                    randomStyles.add(item);
                }
            }
        }
        imageCount = 1; // the config of this version carries no image count: one avatar per try
    }

    /**
     * Replaces the bottom bar with the animated unlock panel and hides the reward button until
     * onRewardCompleted shows it.
     */
    private void showUnlockAdReward() {
        if (binding != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_enter);
            binding.unlockContainer.startAnimation(animation);
            binding.lyUnlock.setVisibility(View.VISIBLE);
            binding.lyBottom.setVisibility(View.INVISIBLE);
            binding.tvRewardInters.setText(StringDecoder.decode("", ""));
            binding.lyRewardInters.setVisibility(View.VISIBLE);
            binding.btnReward.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (binding != null) {
            // Stops the popup animation started by showUnlockAdReward.
            binding.unlockContainer.clearAnimation();
        }
        super.onDestroy();
    }

    private void showExitDialog() {
        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onCancel() {
                // The pending generation request is disposed before finishing, so no result
                // arrives for a closed screen.
                styleViewModel.disposeRequest();
                finish();
            }
        });
    }

    private void showOverlay() {
        if (binding != null) {
            binding.lyAdLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves only the four arguments that restoreArguments reads back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString(EXTRA_PHOTO_PATH, photoPath);
            outState.putString(EXTRA_GENDER, gender);
            outState.putString(EXTRA_SKIN_TONE, skinTone);
            outState.putParcelable(EXTRA_STYLE, style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the extras under the keys that restoreArguments reads.
     */
    public static void launch(Context context, String photoPath, String gender, String skinTone, AiAvatarStyle style) {
        Intent intent = new Intent(context, AiAvatarGenerateActivity.class);
        intent.putExtra(AiAvatarGenerateActivity.EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(AiAvatarGenerateActivity.EXTRA_GENDER, gender);
        intent.putExtra(AiAvatarGenerateActivity.EXTRA_SKIN_TONE, skinTone);
        intent.putExtra(AiAvatarGenerateActivity.EXTRA_STYLE, style);
        context.startActivity(intent);
    }

    /**
     * The outcome arrives through the LiveData observed in observeViewModels, not through a return
     * value.
     */
    private void showAdReward() {
        rewardAdViewModel.prepareAd(this);
    }

}
