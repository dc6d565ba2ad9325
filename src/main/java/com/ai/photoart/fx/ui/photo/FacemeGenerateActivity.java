/*
 * Generates a series of AI avatar styles for one face photo, using only styles that match the
 * chosen gender and skin tone. Styles move through a chain of queues: pending holds the shuffled
 * candidates, buffer feeds the preview list, ready holds the styles chosen for the main list, and
 * active holds the one style being generated. After the view model reports back, each style ends
 * up in the finished queue or the retry queue. For users without VIP, each round waits on a reward
 * ad: startGeneration prepares the ad, and the queue resumes only once the reward flag is set or
 * VIP is detected. Photo path, gender and skin tone can come from the launch intent, a new intent,
 * saved state or the change-face dialog, and every change must be followed by loadStyles and then
 * startGeneration.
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
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.ScreenTracker;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityFacemeGenerateBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.repository.ConfigRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.ChangeFaceDialog;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.RewardAdViewModel;
import com.ai.photoart.fx.ui.photo.adapter.FacemeStylesAdapter;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;
import com.ai.photoart.fx.ui.photo.basic.AiAvatarStyleRepository;
import com.ai.photoart.fx.ui.photo.viewmodel.PhotoStyleViewModel;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;

public class FacemeGenerateActivity extends BaseActivity {
    private static final String TAG = StringDecoder.decode("", "");

    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");

    public static final String EXTRA_GENDER = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_GENDER");

    public static final String EXTRA_SKIN_TONE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_SKIN_TONE");

    private ActivityFacemeGenerateBinding binding;

    String imagePath;
    String gender;
    String skinTone;

    /**
     * Candidate styles after filtering and group shuffling; only loadStyles refills it.
     */
    private Queue<PhotoStyle> pendingStyles = new LinkedList<>();
    /**
     * Styles drawn from pending to feed the preview list; fillBatch keeps it topped up to just
     * past its cap.
     */
    private Queue<PhotoStyle> bufferStyles = new LinkedList<>();
    /**
     * Styles chosen for the main list that are waiting for generation; retried styles rejoin here.
     */
    private Queue<PhotoStyle> readyStyles = new LinkedList<>();
    /**
     * Holds at most one style, the one sent to the view model; it stays at the head until its
     * result or error arrives.
     */
    private Queue<PhotoStyle> activeStyles = new LinkedList<>();
    /**
     * Generated styles; tapping one opens its stored result.
     */
    private Queue<PhotoStyle> doneStyles = new LinkedList<>();
    /**
     * Failed or skipped styles; tapping one moves it back to ready.
     */
    private Queue<PhotoStyle> retryStyles = new LinkedList<>();

    /**
     * Result per style; skipped styles are stored with a null value, so containsKey alone does not
     * mean success.
     */
    private final HashMap<PhotoStyle, PhotoStyleParamsResult> resultMap = new HashMap<>();

    /**
     * Every style ever moved into the main list, in order; nothing clears it, so it grows across
     * rounds and photo changes.
     */
    private ArrayList<PhotoStyle> selectedStyles = new ArrayList<>();
    /**
     * Preview-adapter mirror of bufferStyles; entries are removed as they move on to the main
     * list.
     */
    private ArrayList<PhotoStyle> displayedStyles = new ArrayList<>();

    /**
     * Size of each group in loadStyles and of each round in fillBatch.
     */
    int batchSize = 4;

    private PhotoStyleViewModel styleViewModel;
    private RewardAdViewModel rewardAdViewModel;

    private FacemeStylesAdapter mainAdapter;
    private FacemeStylesAdapter pendingAdapter;

    /**
     * Order matters: readArguments must run before loadStyles filters by its fields, and the
     * observers must be registered before startGeneration can produce results or ad callbacks.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFacemeGenerateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // systembar
        initInsets();

        readArguments(savedInstanceState);
        initViews();
        observeViewModels();
        loadStyles();
        startGeneration();
    }

    @Override
    protected void onDestroy() {
        // Stops the unlock panel's pop-in animation before the views are torn down.
        if (binding != null) {
            binding.lyUnlockButton.clearAnimation();
        }
        super.onDestroy();
    }

    /**
     * Reached when startNewTask brings an existing instance to the top; it replaces the photo and
     * filters and starts a new round with them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        gender = intent.getStringExtra(EXTRA_GENDER);
        skinTone = intent.getStringExtra(EXTRA_SKIN_TONE);
        loadStyles();
        startGeneration();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the ad-loading overlay is visible, so the user cannot leave in the
        // middle of an ad load.
        if (binding != null && binding.lyAdLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        confirmExit();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys as the intent extras, so readArguments can read them back
        // after recreation.
        try {
            outState.putString(EXTRA_IMAGE_PATH, imagePath);
            outState.putString(EXTRA_GENDER, gender);
            outState.putString(EXTRA_SKIN_TONE, skinTone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Saved state wins over the intent, so a recreated activity keeps a face swapped in
        // through the dialog instead of the one it was launched with.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString(EXTRA_IMAGE_PATH);
            gender = savedInstanceState.getString(EXTRA_GENDER);
            skinTone = savedInstanceState.getString(EXTRA_SKIN_TONE);
        } else if (intent != null) {
            imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
            gender = intent.getStringExtra(EXTRA_GENDER);
            skinTone = intent.getStringExtra(EXTRA_SKIN_TONE);
        }
        batchSize = 1; // the config of this version carries no batch size: one style at a time
    }


    private void initInsets() {
        // System-bar insets are applied by hand: the main layout gets top and bottom padding, and
        // the title gets a top margin.
        binding.rootFrame.setOnApplyWindowInsetsListener((v, insets) ->
                applyWindowInsets(v, insets)
        );
    }

    private void initViews() {
        binding.btnBack.setOnClickListener(v -> onBackClicked(v));
        binding.btnCustom.setOnClickListener(v -> onSwapClicked(v));
        mainAdapter = new FacemeStylesAdapter();
        mainAdapter.setClickListener((photoStyle, v) -> onStyleClicked(photoStyle, v));
        binding.generateRecyclerView.setAdapter(mainAdapter);
        pendingAdapter = new FacemeStylesAdapter();
        binding.previewRecyclerView.setAdapter(pendingAdapter);
        binding.btnChangeOrigin.setOnClickListener(v -> onChangeFaceClicked(v));
        binding.btnGenerateMore.setOnClickListener(v -> onContinueClicked(v));
        binding.btnReward.setOnClickListener(v -> onRewardClicked(v));
        binding.btnRewardCancel.setOnClickListener(v -> onRetryClicked(v));
        // underlined link text
        binding.btnSubs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.btnSubs.setOnClickListener(v -> onPurchaseClicked(v));
    }

    /**
     * Listen to ad, style, error states
     */
    private void observeViewModels() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, state -> {
            onAdStateChanged(state);
        });
        // The ad live data are routed as follows: unlocked goes to onLoadingState, loading goes to
        // the overlay in onPendingChanged, and closed goes to onCompleteChanged.
        rewardAdViewModel = new ViewModelProvider(this).get(RewardAdViewModel.class);
        rewardAdViewModel.setEntrance(StringDecoder.decode("", ""));
        rewardAdViewModel.getCountdownLiveData().observe(this, count -> {
            updateCountdown(count);
        });
        rewardAdViewModel.getUnlockedLiveData().observe(this, loading -> {
            onLoadingState(loading);
        });
        rewardAdViewModel.getLoadingLiveData().observe(this, pending -> {
            onPendingChanged(pending);
        });
        rewardAdViewModel.getClosedLiveData().observe(this, completed -> {
            onCompleteChanged(completed);
        });

        styleViewModel = new ViewModelProvider(this).get(PhotoStyleViewModel.class);
        // Both the result and the error carry the style they belong to, so the handlers can match
        // it against the active head.
        styleViewModel.getResult().observe(this, stylePair -> {
            onStyleResult(stylePair);
        });
        styleViewModel.getError().observe(this, stylePair -> {
            onStyleError(stylePair);
        });
    }

    private WindowInsets applyWindowInsets(View v, WindowInsets insets) {
        binding.lyMain.setPadding(0, insets.getSystemWindowInsetTop(), 0,
                insets.getSystemWindowInsetBottom());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.lyTitle.getLayoutParams();
        params.topMargin = insets.getSystemWindowInsetTop();
        binding.lyTitle.setLayoutParams(params);

        // Returned unchanged, so the insets still reach the child views.
        return insets;
    }

    private void onAdStateChanged(Integer state) {
        // Any VIP state other than 0 first clears the ad overlay, then runs showGenerating, which
        // resumes the queue now that hasVip allows it.
        if (state.intValue() != 0) {
            hideGenerating();
            showGenerating();
        }
    }

    /**
     * Update countdown
     *
     * @param countdown as time passes
     */
    private void updateCountdown(Integer countdown) {
        if (binding == null) {
            return;
        }
        // Shows the remaining count in the device locale; for example, a countdown of 2 displays
        // 3.
        binding.tvRewardInters.setText(String.format(
                Locale.getDefault(),
                StringDecoder.decode("", ""),
                5 - countdown
        ));
    }

    private void onLoadingState(Boolean loading) {
        if (loading == null) {
            return;
        }
        // True shows the generating panel, which resumes only if the reward flag or VIP allows it;
        // false brings up the unlock panel with the reward and subscription options.
        if (loading) {
            showGenerating();
        } else {
            showRetryPanel();
        }
    }

    private void onPendingChanged(Boolean pending) {
        if (pending == null) {
            return;
        }
        if (pending) {
            // 显示Loading
            showOverlay();
        } else {
            // 隐藏Loading
            hideGenerating();
        }
    }

    private void onCompleteChanged(Boolean completed) {
        // Only a true closed event acts: it drops the overlay and swaps the countdown row for the
        // reward button.
        if (completed == null || !completed) {
            return;
        }
        hideGenerating();
        binding.lyRewardInters.setVisibility(View.GONE);
        binding.btnReward.setVisibility(View.VISIBLE);
    }

    private void onStyleResult(Pair<PhotoStyle, PhotoStyleParamsResult> stylePair) {
        // A result without params is handled as an UNKNOWN error, which skips the style without a
        // dialog.
        if (stylePair.second != null) {
            onStyleSucceeded(stylePair.first, stylePair.second);
        } else {
            showErrorDialog(stylePair.first, ErrorCode.UNKNOWN);
        }
    }

    private void onStyleError(Pair<PhotoStyle, ErrorCode> errorPair) {
        showErrorDialog(errorPair.first, errorPair.second);
    }


    private void onStyleClicked(PhotoStyle photoStyle, View v) {
        // Only finished and retry styles react to taps; queued or active ones are ignored.
        if (doneStyles.contains(photoStyle)) {
            PhotoStyleSaveDialog.show(getSupportFragmentManager(), resultMap.get(photoStyle), false, null);
            ScreenTracker.logScreen(this, StringDecoder.decode("", ""));
        } else if (retryStyles.contains(photoStyle)) {
            retryStyle(photoStyle);
        }
    }

    private void onChangeFaceClicked(View v) {
        EventTracker.logEvent(StringDecoder.decode("", ""));
        // The listener writes any confirmed choice straight into this activity's fields.
        ChangeFaceDialog.showDialog(getSupportFragmentManager(), imagePath, gender, skinTone,
                new FaceChangeListener(this));
    }

    private void onContinueClicked(View v) {
        EventTracker.logEventParams(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), gender),
                new Pair<>(StringDecoder.decode("", ""), skinTone));
        // Starts another round with the same photo and filters; controls stay locked until it
        // drains.
        startGeneration();
    }

    private void onRewardClicked(View v) {
        rewardAdViewModel.showAd();
    }

    private void onRetryClicked(View v) {
        rewardAdViewModel.onAdDismissed();
    }

    private void onPurchaseClicked(View v) {
        // Dismisses the ad offer before opening the subscription screen.
        rewardAdViewModel.onAdDismissed();
        BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
    }

    private void onBackClicked(View v) {
        confirmExit();
    }

    private void onSwapClicked(View v) {
        EventTracker.logEventParam(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
        MainActivity.startFromSourceWithTab(this, TabCategory.FACE_SWAP);
    }

    private void showOverlay() {
        if (binding == null) {
            return;
        }
        binding.lyAdLoading.setVisibility(View.VISIBLE);
    }

    private void hideGenerating() {
        if (binding != null) binding.lyAdLoading.setVisibility(View.GONE);
    }

    /**
     * Show generating
     */
    private void showGenerating() {
        if (binding != null) {
            binding.lyUnlock.setVisibility(View.INVISIBLE);
            binding.lyBottom.setVisibility(View.VISIBLE);
        }
        // The reward flag is reset here, so a single earned reward resumes the queue once; VIP
        // users resume every time.
        if (rewardAdViewModel.isRewardEarned() || AppSettings.hasVip(this)) {
            rewardAdViewModel.setRewardEarned(false);
            resumeQueue();
        }
    }

    private void showRewardAd() {
        rewardAdViewModel.prepareAd(this);
    }

    private void fillBatch() {
        // Moves whole groups from pending to buffer while buffer holds no more than max(2 x
        // batchSize, 8). With batchSize 4 and plenty pending, buffer grows 0, 4, 8, 12 and then
        // stops; with batchSize 1 it stops at 9.
        while (pendingStyles.size() >= batchSize && bufferStyles.size() <= Math.max(batchSize * 2, 8)) {
            for (int i = 0; i < batchSize; i++) {
                PhotoStyle photoStyle = pendingStyles.poll();
                bufferStyles.offer(photoStyle);
                displayedStyles.add(photoStyle);
            }
        }
        // Then one group of batchSize moves from buffer to the main list, leaving the preview
        // list.
        if (bufferStyles.size() >= batchSize) {
            for (int i = 0; i < batchSize; i++) {
                PhotoStyle photoStyle = bufferStyles.poll();
                displayedStyles.remove(photoStyle);
                readyStyles.offer(photoStyle);
                selectedStyles.add(photoStyle);
            }
        }
        // Marks the first ready style active only if nothing is active; the request itself is sent
        // in advanceQueue.
        if (activeStyles.isEmpty() && !readyStyles.isEmpty()) {
            activeStyles.offer(readyStyles.poll());
        }
        mainAdapter.setProcessingStyles(activeStyles);
        mainAdapter.setQueuedStyles(readyStyles);
        mainAdapter.setItems(selectedStyles);
        pendingAdapter.setItems(displayedStyles);
        // Scrolls so the "more results" header sits a quarter of a 0.8-scaled screen width below
        // the top; for example, a width of 1080 gives 1080 / 0.8 / 4 = 337 px.
        int menuHeight = binding.tvMoreResult.getTop();
        int screenWidth = (DisplayUtils.getScreenWidth(this));
        screenWidth = (int) (screenWidth / 0.8f / 4.0f);
        binding.scrollView.smoothScrollTo(0, menuHeight - screenWidth);
    }

    final void loadStyles() {
        // Only pending, buffer and preview are reset; the ready, active, finished and retry queues
        // and the main list keep their styles.
        pendingStyles.clear();
        bufferStyles.clear();
        displayedStyles.clear();
        Glide.with(this)
                .load(imagePath)
                .placeholder(R.color.color_black_900)
                .into(binding.ivChangeIcon);

        ArrayList<List<PhotoStyle>> batchList = new ArrayList<>();
        ArrayList<PhotoStyle> styleList = new ArrayList<>();
        List<PhotoStyle> allStyles = AiAvatarStyleRepository.getInstance().getStyles();
        for (PhotoStyle photoStyle : allStyles) {
            String styleGender = photoStyle.getGenderStr();
            String styleSkinTone = photoStyle.getSkinTone();
            // A style passes a filter when the activity value equals the decoded constant, when
            // the style value equals its decoded constant, or when the two values are equal.
            boolean isGenderMatch =
                    Objects.equals(gender, StringDecoder.decode("", ""))
                            || Objects.equals(styleGender, StringDecoder.decode("", ""))
                            || Objects.equals(gender, styleGender);
            boolean isSkinToneMatch =
                    Objects.equals(skinTone, StringDecoder.decode("", ""))
                            || Objects.equals(styleSkinTone, StringDecoder.decode("", ""))
                            || Objects.equals(skinTone, styleSkinTone);
            if (isGenderMatch && isSkinToneMatch) {
                styleList.add(photoStyle);
            }
            // Matches are cut into groups of batchSize, and a final group smaller than that is
            // never queued. With batchSize 1, every match forms its own group.
            if (styleList.size() >= batchSize) {
                batchList.add(new ArrayList<>(styleList.subList(0, batchSize)));
                styleList.clear();
            }
        }
        // Groups are shuffled as whole units, so the order inside each group is kept.
        Collections.shuffle(batchList);
        for (List<PhotoStyle> batch : batchList) {
            for (PhotoStyle photoStyle : batch) {
                pendingStyles.offer(photoStyle);
            }
        }
    }

    private void showErrorDialog(PhotoStyle photoStyle, ErrorCode errorCode) {
        boolean showDialog = true;
        int title = R.string.error;
        int content;
        int btnText = R.string.retake;
        // Only face and photo-quality errors produce a dialog; the title and button values set
        // under default are not shown.
        switch (errorCode) {
            case MANY_FACE:
                content = R.string.face_oops_tip_more_faces;
                break;
            case NO_FACE:
            case CARTOON_FACE:
            case UNCLEAR_FACE:
                content = R.string.no_face_detect;
                break;
            case POOR_RESOLUTION:
            case POOR_FILE_SIZE:
                content = R.string.face_oops_tip_small_photo;
                break;
            default:
                showDialog = false;
                title = R.string.please_retry;
                btnText = R.string.retry;
                content = R.string.image_generate_retry_dialog;
                break;
        }
        if (showDialog) {
            // Confirm, the retake button, only skips the style; cancel opens the photo picker with
            // request code 211.
            CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), title, content, btnText,
                    new CommonDialogFragment.Callback() {
                        @Override
                        public void onConfirm() {
                            onStyleSkipped(photoStyle);
                        }

                        @Override
                        public void onCancel() {
                            PhotoSelectActivity.launch(FacemeGenerateActivity.this, EntryType.PICK_PHOTO, null, 211);
                        }
                    });
        } else {
            // Every other code skips the style at once and moves on to the next one.
            onStyleSkipped(photoStyle);
        }
    }

    /**
     * Locks the controls and starts generating the next batch
     */
    final void startGeneration() {
        // The controls stay disabled until advanceQueue finds nothing left to generate.
        binding.btnGenerateMore.setEnabled(false);
        binding.btnChangeOrigin.setEnabled(false);
        binding.ivChangeOrigin.setImageAlpha(64);
        binding.ivChangeIcon.setStrokeColor(getColorStateList(R.color.color_yellow_disable));
        fillBatch();
        // VIP users skip the ad and the queue starts at once.
        if (AppSettings.hasVip(this)) {
            // no reward ad needed
            resumeQueue();
        } else {
            showRewardAd();
        }
    }

    /**
     * Re-enables the generation controls.
     */
    private void enableControls() {
        binding.btnGenerateMore.setEnabled(true);
        binding.btnChangeOrigin.setEnabled(true);
        binding.ivChangeOrigin.setImageAlpha(255);
        binding.ivChangeIcon.setStrokeColor(getColorStateList(R.color.color_yellow));
    }

    /**
     * Rewarding done or already watched
     */
    private void resumeQueue() {
        advanceQueue();
    }

    /**
     * Moves the next ready style into generation, or re-enables the controls when none is left
     */
    private void advanceQueue() {
        // Each success or skip calls back into this method, so rounds proceed one style at a time
        // until ready is empty.
        if (activeStyles.isEmpty() && !readyStyles.isEmpty()) {
            activeStyles.offer(readyStyles.poll());
        }
        mainAdapter.setQueuedStyles(readyStyles);
        mainAdapter.setProcessingStyles(activeStyles);
        mainAdapter.notifyDataSetChanged();
        if (activeStyles.isEmpty()) {
            // no more
            enableControls();
        } else {
            // peek rather than poll: the style stays active until onStyleSucceeded or
            // onStyleSkipped removes it.
            generateStyle(activeStyles.peek());
        }
    }

    /**
     * Store the result and go on with the next
     */
    private void onStyleSucceeded(PhotoStyle photoStyle, PhotoStyleParamsResult result) {
        resultMap.put(photoStyle, result);
        // Identity check: the polled head goes to finished only when it is the same object the
        // result names.
        PhotoStyle polled = activeStyles.poll(); // done, poll
        if (photoStyle == polled) {
            doneStyles.offer(polled);
        }
        mainAdapter.setStyleParams(resultMap);
        mainAdapter.setFinishedStyles(doneStyles);
        advanceQueue();
    }

    /**
     * Mark failed, skip and next
     */
    private void onStyleSkipped(PhotoStyle photoStyle) {
        // A null entry marks the style as attempted without a result.
        resultMap.put(photoStyle, null);
        PhotoStyle polled = activeStyles.poll(); // skip, poll
        if (photoStyle == polled) {
            // Only the matching head goes to retry.
            retryStyles.offer(polled);
        }
        mainAdapter.setStyleParams(resultMap);
        mainAdapter.setNewStyles(retryStyles);
        advanceQueue();
    }

    private void retryStyle(PhotoStyle photoStyle) {
        // Only a style that is actually in retry is requeued, so repeated taps add it once.
        if (retryStyles.remove(photoStyle)) {
            readyStyles.offer(photoStyle);
        }
        mainAdapter.setNewStyles(retryStyles);
        mainAdapter.setQueuedStyles(readyStyles);
        mainAdapter.notifyDataSetChanged();
        // If another style is generating, the requeued one waits its turn in ready.
        if (activeStyles.isEmpty()) {
            advanceQueue();
        }
    }

    /**
     * Generate a style
     */
    private void generateStyle(PhotoStyle photoStyle) {
        // A null style, an empty path or a file that no longer exists is reported as UNKNOWN,
        // which skips without a dialog. With the file gone, each ready style fails in turn within
        // this same call chain.
        if (photoStyle == null || TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            showErrorDialog(photoStyle, ErrorCode.UNKNOWN);
            return;
        }
        ArrayList<PhotoBean> photoBeans = new ArrayList<>();
        // The request carries only the current photo path and gender; skin tone is used only for
        // filtering.
        photoBeans.add(new PhotoBean(imagePath, 0, gender));

        styleViewModel.startPhotoStyle(photoStyle, photoBeans);
    }


    private void showRetryPanel() {
        if (binding == null) {
            return;
        }
        // Shows the unlock panel and hides the bottom panel; the reward button stays hidden until
        // the closed event swaps it in.
        binding.lyUnlockButton.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.popup_enter));
        binding.lyUnlock.setVisibility(View.VISIBLE);
        binding.lyBottom.setVisibility(View.INVISIBLE);
        binding.tvRewardInters.setText(StringDecoder.decode("", ""));
        binding.lyRewardInters.setVisibility(View.VISIBLE);
        binding.btnReward.setVisibility(View.GONE);
    }

    // back confirm
    private void confirmExit() {
        // The activity exits only through the dialog's onCancel callback.
        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onCancel() {
                // cancel pending generation before leaving
                styleViewModel.cancelRequests();
                finish();
            }
        });
    }

    /**
     * The extras keys must match the ones read in readArguments and onNewIntent.
     */
    public static void start(Context context, String imagePath, String gender, String skinTone) {
        Intent intent = new Intent(context, FacemeGenerateActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        intent.putExtra(EXTRA_GENDER, gender);
        intent.putExtra(EXTRA_SKIN_TONE, skinTone);
        context.startActivity(intent);
    }

    public static void startNewTask(Context context, String imagePath, String gender, String skinTone) {
        Intent intent = new Intent(context, FacemeGenerateActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        intent.putExtra(EXTRA_GENDER, gender);
        intent.putExtra(EXTRA_SKIN_TONE, skinTone);
        // SINGLE_TOP with CLEAR_TOP reuses an instance already in the task and clears the
        // activities above it. The extras then arrive through onNewIntent instead of onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
