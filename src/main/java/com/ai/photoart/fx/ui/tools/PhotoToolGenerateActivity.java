/*
 * Shows a waiting screen while a photo tool turns the chosen photo into a result, then passes the
 * original parameters and the result to PhotoToolSaveActivity and closes. onCreate reads the
 * parameters, wires the views and LiveData observers, then posts startLoadingFlow. That flow shows
 * the photo blurred and centered, either prepares a reward ad or starts the generation, and runs a
 * timed progress bar. Callbacks from the reward ad, the VIP state and the tool view model all lead
 * into showLoadingState and handleResult, which read the shared adPending and paramsResult fields.
 * Errors stop the progress and show a dialog whose confirm button either retries the flow or
 * closes the screen.
 */
package com.ai.photoart.fx.ui.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StringPicker;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.databinding.ActivityPhotoToolGenerateBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.RewardAdViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.tools.viewmodel.PhotoToolViewModel;
import com.ai.photoart.fx.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.NativeAdSlot;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import app.business.BusinessTypes;

public class PhotoToolGenerateActivity extends BaseActivity {
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Key for the parameters in both the launch Intent and the saved state, so readParams finds
     * them either way.
     */
    public static final String paramsExtraKey = AppSettings.key(StringDecoder.decode("", ""), "paramsExtraKey");

    private ActivityPhotoToolGenerateBinding binding;
    private PhotoToolViewModel toolViewModel;
    private RewardAdViewModel rewardAdViewModel;

    private PhotoToolParamsOrigin paramsOrigin;
    private PhotoToolParamsResult paramsResult;
    private Disposable timerDisposable;
    private ValueAnimator progressAnimator;

    /**
     * True means the next start goes through the reward ad for users without VIP. It is set back
     * to true when a reward is earned, and recomputed from isRewardEarned on an error or a retry.
     */
    private boolean adPending = true;
    /**
     * Snapshot of the VIP type when the observer is attached; onRewardStatusChanged compares
     * against it so the value LiveData replays on observe does not count as a change.
     */
    private Integer vipTypeAtOpen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If neither the saved state nor the Intent yields parameters, the screen finishes before
        // binding is inflated, so binding stays null. onDestroy still calls cancelProgress, whose
        // catch block absorbs that.
        if (!readParams(savedInstanceState, getIntent())) {
            finish();
            return;
        }
        binding = ActivityPhotoToolGenerateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupWindowInsets();
        setupClickListeners();
        observeViewModels();
        checkPhotoAndStart();

        if (AppSettings.shouldShowAd(this)) {
            NativeAdSlot
                    .getInstance(getString(R.string.slot_native_home), StringPicker.getSixthOptionLabel(this))
                    .loadNow(false);
        }

        // The native ad view gets the page's resumed check as its predicate.
        binding.nativeAdView.setPredicate(this::isPageResumed);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the input parameters are saved; paramsResult is not, so a recreated screen runs the
        // whole flow again.
        outState.putParcelable(paramsExtraKey, paramsOrigin);
    }

    private void setupWindowInsets() {
        binding.layoutRoot.setOnApplyWindowInsetsListener(this::applyInsets);
    }

    private void setupClickListeners() {
        binding.tvTitle.setText(StyleBusinessHelper.getTitleText(this, paramsOrigin.getBusinessType()));
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.btnWatchAd.setOnClickListener(this::onWatchAdClicked);
        binding.btnCloseAd.setOnClickListener(this::onCloseAdClicked);
        binding.btnPurchase.setOnClickListener(this::onPurchaseClicked);
    }

    private void observeViewModels() {
        // Read before observe because observing delivers the current value at once.
        vipTypeAtOpen = AppSettings.getInstance().liveData.getVipTypeLiveData().getValue();
        AppSettings.getInstance().liveData
                .getVipTypeLiveData()
                .observe(this, this::onRewardStatusChanged);

        rewardAdViewModel = new ViewModelProvider(this)
                .get(RewardAdViewModel.class);
        rewardAdViewModel.setEntrance(StringDecoder.decode("", ""));

        toolViewModel = new ViewModelProvider(this)
                .get(PhotoToolViewModel.class);
        toolViewModel.getResult()
                .observe(this, this::onResultReceived);
        toolViewModel.getError()
                .observe(this, this::onErrorReceived);

        rewardAdViewModel.getCountdownLiveData()
                .observe(this, this::updateRemainingCount);

        rewardAdViewModel.getUnlockedLiveData()
                .observe(this, this::onAvailabilityChanged);

        rewardAdViewModel.getLoadingLiveData()
                .observe(this, this::onOverlayToggled);

        rewardAdViewModel.getClosedLiveData()
                .observe(this, this::onSaveButtonStateChanged);

        rewardAdViewModel.getAdFinishedLiveData()
                .observe(this, this::onRewardEarned);
    }

    /**
     * Content gets both top and bottom system insets, the bottom bar only the bottom inset and the
     * top bar only the top inset. The insets are returned unchanged so other views still receive
     * them.
     */
    private WindowInsets applyInsets(final View v, WindowInsets insets) {
        binding.layoutContent.setPadding(
                0,
                insets.getSystemWindowInsetTop(),
                0,
                insets.getSystemWindowInsetBottom()
        );
        binding.layoutBottom.setPadding(
                0,
                0,
                0,
                insets.getSystemWindowInsetBottom()
        );

        binding.layoutTop.setPadding(
                0,
                insets.getSystemWindowInsetTop(),
                0,
                0
        );
        return insets;
    }

    private void onRewardStatusChanged(Integer rewardStatus) {
        // the paid state the screen opened with unlocks nothing: startLoadingFlow has started the generation
        if (rewardStatus != 0 && !rewardStatus.equals(vipTypeAtOpen)) {
            // Hides the ad bar and overlay; showLoadingState then either starts the generation or,
            // if a result is already stored, goes on to handleResult.
            binding.layoutBottom.setVisibility(View.INVISIBLE);
            hideOverlay();
            showLoadingState();
        }
    }

    private void onResultReceived(Pair paramsPair) {
        // Only the second element of the pair is used. A null result is handled as an UNKNOWN
        // error, so the user still gets a dialog.
        PhotoToolParamsResult result = (PhotoToolParamsResult) paramsPair.second;
        if (result == null) {
            StringDecoder.decode("", "");
            handleError(ErrorCode.UNKNOWN);
            return;
        }
        paramsResult = result;
        StringDecoder.decode("", "");
        handleResult();
    }

    private void onErrorReceived(Pair errorPair) {
        StringDecoder.decode("", "");
        handleError((ErrorCode) errorPair.second);
    }

    private void updateRemainingCount(Integer tryCount) {
        if (binding == null) {
            return;
        }
        // The label shows five minus the count from the ad view model, e.g. a count of 2 shows 3.
        binding.tvRewardCount.setText(String.format(
                Locale.getDefault(),
                StringDecoder.decode("", ""),
                5 - tryCount));
    }

    private void onAvailabilityChanged(Boolean generationStarted) {
        if (generationStarted == null) {
            return;
        }
        // True switches to the loading layout, which may start the generation; false shows the
        // reward panel that asks for an ad.
        if (generationStarted) {
            showLoadingState();
        } else {
            showPreviewPanel();
        }
    }

    private void onOverlayToggled(Boolean visible) {
        if (visible == null) {
            return;
        }
        if (visible) {
            showOverlay();
        } else {
            hideOverlay();
        }
    }

    private void onSaveButtonStateChanged(Boolean enabled) {
        if (enabled == null || !enabled) {
            return;
        }
        // Once the ad is closed, the panel swaps the close button for the watch button so the user
        // can try the ad again.
        hideOverlay();
        binding.layoutRewardTip.setVisibility(View.INVISIBLE);
        binding.btnCloseAd.setVisibility(View.INVISIBLE);
        binding.btnWatchAd.setVisibility(View.VISIBLE);
    }

    private void onRewardEarned(Boolean rewardEarned) {
        if (rewardEarned == null || !rewardEarned) {
            return;
        }
        // The save screen opens here only if the result already arrived. Otherwise it waits until
        // onResultReceived calls handleResult.
        adPending = true;
        if (rewardAdViewModel.isRewardEarned() && paramsResult != null) {
            openSaveScreen();
        }
    }

    /* ---------------- UI Actions ---------------- */

    private void onBackClicked(View v) {
        showExitDialog();
    }

    private void onWatchAdClicked(View v) {
        rewardAdViewModel.showAd();
    }

    private void onCloseAdClicked(View v) {
        rewardAdViewModel.onAdDismissed();
    }

    private void onPurchaseClicked(View v) {
        // The ad flow is dismissed before the billing intro opens.
        rewardAdViewModel.onAdDismissed();
        BillingManager.openIntroActivity(this, BillingUtm.obtain(this, logTag, paramsOrigin.getBusinessType()));
    }

    private void showExitDialog() {
        CommonDialogFragment.showDiscardPhotoDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                // Pending requests are cancelled before finishing so no result arrives for a
                // closed screen.
                toolViewModel.cancelRequests();
                finish();
            }
        });
    }

    private boolean isPageResumed() {
        return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }

    /**
     * Load the reward ad if needed
     */
    private void startLoadingFlow() {
        // Runs after layout, so loadBlurredPhoto can read the preview size. A user without VIP on
        // the first run (adPending true) only prepares the ad here, and generation starts later
        // through showLoadingState. VIP users, and retries where the reward is already earned,
        // start generation at once. The progress timer runs in both cases.
        loadBlurredPhoto();
        resetLoadingUi();
        if (adPending && !AppSettings.hasVip(this)) {
            loadRewardAd();
        } else {
            startGeneration();
        }
        startProgressTimer();
    }

    private void loadRewardAd() {
        rewardAdViewModel.prepareAd(this);
    }

    private void startGeneration() {
        // Guards a posted or late call that runs after the screen began closing.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        String photoPath = paramsOrigin.getPhotoPath();
        // The file is checked again because it can disappear between launch and start; here the
        // user gets the error dialog instead of a silent finish.
        if (TextUtils.isEmpty(photoPath) || !new File(photoPath).exists()) {
            showErrorDialog(ErrorCode.UNKNOWN);
            return;
        }

        // Photo state 0 is set before a request and -1 in handleError.
        rewardAdViewModel.setPhotoState(0);

        // The direct category converts from the tool config alone, with no photo path. Every other
        // category sends the business type, the path and the config to startTask.
        if (BusinessTypes.getCategory(paramsOrigin.getBusinessType()) == BusinessTypes.CATEGORY_DIRECT) {
            toolViewModel.convert(paramsOrigin.getToolConfig());
        } else {
            toolViewModel.startTask(paramsOrigin.getBusinessType(), photoPath, paramsOrigin.getToolConfig());
        }
    }

    /**
     * Handle generation error
     */
    public void handleError(ErrorCode errorCode) {
        LogUtils.debug(logTag, StringDecoder.decode("", "") + errorCode);
        // adPending is true only if no reward was earned, so a retry after an earned reward skips
        // the ad.
        adPending = !rewardAdViewModel.isRewardEarned();
        rewardAdViewModel.setPhotoState(-1);

        rewardAdViewModel.onAdDismissed();

        // The view model state is updated even when there is no binding; only the view changes are
        // skipped.
        if (binding == null) {
            return;
        }

        binding.layoutReward.setVisibility(View.INVISIBLE);
        cancelProgress();
        showErrorDialog(errorCode);
    }

    /**
     * Handle generation success
     */
    protected void handleResult() {
        // The first branch switches to the loading layout. The second opens the save screen when
        // the ad has finished or the user has VIP. If neither holds, the result waits in
        // paramsResult until onRewardEarned sees it.
        boolean hasVip = AppSettings.hasVip(this);
        if (rewardAdViewModel.isRewardEarned() || hasVip) {
            binding.layoutLoading.setVisibility(View.VISIBLE);
            binding.layoutReward.setVisibility(View.INVISIBLE);
        }
        if (rewardAdViewModel.isAdFinished() || hasVip) {
            openSaveScreen();
        }
    }

    private void showLoadingState() {
        // Without a result, the loading layout is shown and generation starts only for an earned
        // reward or VIP. With a result, handleResult decides whether to open the save screen.
        if (paramsResult == null) {
            binding.layoutLoading.setVisibility(View.VISIBLE);
            if (rewardAdViewModel.isRewardEarned() || AppSettings.hasVip(this)) {
                startGeneration();
            }
        } else {
            handleResult();
        }
        // GONE, not INVISIBLE, so the reward panel also gives up its space.
        binding.layoutReward.setVisibility(View.GONE);
    }

    private void showOverlay() {
        if (binding == null) {
            return;
        }
        binding.loadingOverlay.setVisibility(View.VISIBLE);
    }

    private void hideOverlay() {
        if (binding == null) {
            return;
        }
        binding.loadingOverlay.setVisibility(View.GONE);
    }

    private void showPreviewPanel() {
        binding.layoutLoading.setVisibility(View.INVISIBLE);
        binding.layoutReward.setVisibility(View.VISIBLE);
        binding.tvRewardCount.setText(StringDecoder.decode("", ""));
        binding.layoutRewardTip.setVisibility(View.VISIBLE);
        binding.btnCloseAd.setVisibility(View.VISIBLE);
        binding.btnWatchAd.setVisibility(View.INVISIBLE);
    }

    private void showErrorDialog(ErrorCode errorCode) {
        int dialogTitleId;
        int dialogDescId;
        int dialogConfirmId = R.string.retry;
        // A display configured for the error code takes priority. Otherwise face and photo-quality
        // errors ask for a retake, and every other code asks for a retry.
        if (hasErrorDisplay(errorCode)) {
            ErrorConfig.ErrorDisplay errorDisplay = getErrorDisplay(errorCode);
            dialogTitleId = errorDisplay.title;
            dialogDescId = errorDisplay.desc;
        } else {
            switch (errorCode) {
                case NO_FACE:
                case CARTOON_FACE:
                case UNCLEAR_FACE:
                    dialogTitleId = R.string.error;
                    dialogDescId = R.string.no_face_detect;
                    dialogConfirmId = R.string.retake;
                    break;
                case MANY_FACE:
                    dialogTitleId = R.string.error;
                    dialogDescId = R.string.face_oops_tip_more_faces;
                    dialogConfirmId = R.string.retake;
                    break;
                case POOR_RESOLUTION:
                case POOR_FILE_SIZE:
                    dialogTitleId = R.string.error;
                    dialogDescId = R.string.face_oops_tip_small_photo;
                    dialogConfirmId = R.string.retake;
                    break;
                default:
                    dialogTitleId = R.string.please_retry;
                    // The description text depends on whether the user has VIP.
                    dialogDescId = AppSettings.hasVip(this) ? R.string.image_generate_retry_dialog : R.string.image_generate_retry_dialog_no_ad;
                    break;
            }
        }

        CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), dialogTitleId, dialogDescId, dialogConfirmId, new CommonDialogFragment.Callback() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm() {
                // Retake errors close the screen, because the same photo would fail again. Other
                // errors rerun startLoadingFlow's steps except reloading the blurred photo, which
                // is still shown.
                switch (errorCode) {
                    case NO_FACE:
                    case CARTOON_FACE:
                    case UNCLEAR_FACE:
                    case MANY_FACE:
                    case POOR_RESOLUTION:
                    case POOR_FILE_SIZE:
                        finish();
                        break;
                    default:
                        adPending = !rewardAdViewModel.isRewardEarned();
                        resetLoadingUi();
                        if (adPending && !AppSettings.hasVip(PhotoToolGenerateActivity.this)) {
                            loadRewardAd();
                        } else {
                            startGeneration();
                        }
                        startProgressTimer();
                }


            }
        });
        // An event is logged each time the dialog is shown, using the error code's name.
        logErrorEvent(errorCode, BillingUtm.obtain(this, errorCode.name()));
    }


    /* ---------------- Helpers ---------------- */

    private void startProgressTimer() {
        // Interval ticks every 100 ms on the main thread. Ticks 0 to 39 set the progress directly,
        // about 4 s to reach 39, and tick 40 hands over to animateProgress.
        binding.progressBar.setEnabled(false);

        // Any earlier timer is disposed and the animator is detached so a retry does not drive the
        // bar from two sources. Removing listeners detaches the animator from the bar; it does not
        // cancel it.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
        }

        timerDisposable = Observable
                .interval(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick, this::onTimerError, this::onTimerComplete);
    }

    private void animateProgress(boolean fast) {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
        }

        // A fast run restarts from 0 after the timer errors or completes. A normal run continues
        // from 40, where the timer stopped.
        if (fast) {
            progressAnimator = ValueAnimator.ofInt(0, 100);
        } else {
            progressAnimator = ValueAnimator.ofInt(40, 100);
        }

        // The animation lasts for the business type's processing timeout, so the bar climbs slowly
        // toward the end while the request runs.
        progressAnimator.setDuration(StyleBusinessHelper.getProcessingTimeout(paramsOrigin.getBusinessType()));
        progressAnimator.addUpdateListener(this::onProgressAnimated);
        progressAnimator.start();
    }

    private void cancelProgress() {
        try {
            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            if (progressAnimator != null) {
                progressAnimator.removeAllUpdateListeners();
            }
            // Progress is forced to 100 and the tip cleared. The try block also covers a null
            // binding when this runs from onDestroy after an early finish.
            binding.progressBar.setProgress(100);
            binding.tvLoadingTips.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTimerTick(Long aLong) throws Exception {
        if (aLong < 40) {
            binding.progressBar.setProgress(aLong.intValue());
            return;
        }
        animateProgress(false);
        if (aLong == 50) {
            binding.tvLoadingTips.setText(R.string.photo_loading_tips2);
        }
    }

    private void onTimerError(Throwable throwable) throws Exception {
        animateProgress(true);
    }

    private void onTimerComplete() throws Exception {
        animateProgress(true);
    }

    private void onProgressAnimated(ValueAnimator valueAnimator) {
        int progress = (int) valueAnimator.getAnimatedValue();
        if (progress < 0) {
            return;
        }

        // Progress is capped at 99 and the animator cancelled there, so the bar only reaches 100
        // through cancelProgress. The 90 to 92 window catches the tip change even if a frame skips
        // a value.
        int realProgress = progress < 99 ? progress : 99;
        if (progress >= 99) {
            valueAnimator.cancel();
        }
        binding.progressBar.setProgress(realProgress);
        if (realProgress >= 90 && realProgress <= 92) {
            binding.tvLoadingTips.setText(R.string.photo_loading_tips3);
        }
    }

    private void loadBlurredPhoto() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeFileSafe(paramsOrigin.getPhotoPath());
        if (bitmap == null) {
            LogUtils.debug(logTag, StringDecoder.decode("", ""));
            finish();
            return;
        }

        // Fits the image inside the preview. Example: preview 1080×1920 (ratio 0.5625), image
        // 4000×3000 (ratio 1.333). The difference is negative, so width fits: 1080×810.
        float imageRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        float previewWidth = binding.layoutPreview.getWidth();
        float previewHeight = binding.layoutPreview.getHeight();
        float previewRatio = previewWidth / previewHeight;
        float imageWidth;
        float imageHeight;
        if ((previewRatio - imageRatio) > 0) {
            imageHeight = previewHeight;
            imageWidth = imageHeight * imageRatio;
        } else {
            imageWidth = previewWidth;
            imageHeight = imageWidth / imageRatio;
        }

        //  Center Photo
        ViewGroup.LayoutParams layoutParams = binding.ivPhoto.getLayoutParams();
        // The sharp photo is a quarter of the fitted size, e.g. 270×202 for 1080×810.
        int centerWidth = (int) (imageWidth / 4);
        int centerHeight = (int) (imageHeight / 4);
        layoutParams.width = centerWidth;
        layoutParams.height = centerHeight;
        binding.ivPhoto.setLayoutParams(layoutParams);

        //  Blurred photo
        RequestBuilder<Drawable> bitmapGlideRequest = Glide.with(this)
                .load(bitmap)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .transform(new BlurTransformation(25, 4));

        bitmapGlideRequest.into(binding.ivBackground);


        // The sharp copy is resized to the quarter size computed above.
        bitmapGlideRequest = Glide.with(this)
                .load(bitmap)
                .placeholder(R.color.color_black_900)
                .override(centerWidth,centerHeight);

        bitmapGlideRequest.into(binding.ivPhoto);
    }

    private void checkPhotoAndStart() {
        if (paramsOrigin != null && FileUtils.exists(paramsOrigin.getPhotoPath())) {
            // Posting waits for layout, so layoutPreview has its real width and height when
            // loadBlurredPhoto reads them instead of 0.
            binding.layoutPreview.post(this::startLoadingFlow);
            return;
        }

        LogUtils.debug(logTag, StringDecoder.decode("", ""));
        finish();
    }

    private void resetLoadingUi() {
        binding.layoutLoading.setVisibility(View.VISIBLE);
        binding.progressBar.setProgress(0);
        binding.tvLoadingTips.setText(R.string.photo_loading_tips1);
        binding.layoutReward.setVisibility(View.INVISIBLE);
    }

    private boolean readParams(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            // Saved state wins over the Intent, so a recreated screen keeps the parameters it was
            // saved with.
            paramsOrigin = savedInstanceState.getParcelable(paramsExtraKey);
        } else if (intent != null) {
            paramsOrigin = intent.getParcelableExtra(paramsExtraKey);
        }

        return paramsOrigin != null;
    }

    @Override
    public void onBackPressed() {
        handleExitRequest();
    }

    private void openSaveScreen() {
        rewardAdViewModel.onAdDismissed();
        PhotoToolSaveActivity.startWithParams(this, paramsOrigin, paramsResult);
        finish();
    }

    private void handleExitRequest() {
        // Back does nothing while the loading overlay is visible; otherwise it asks for
        // confirmation before leaving.
        if (binding != null && binding.loadingOverlay.getVisibility() == View.VISIBLE) {
            return;
        }
        showExitDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The native ad refreshes on each resume for users without VIP.
        if (binding != null && !AppSettings.hasVip(this)) {
            binding.nativeAdView.refreshAd();
        }
    }

    public static void launch(@NonNull Context context, @NonNull PhotoToolParamsOrigin paramsOrigin) {
        // Parameters go under paramsExtraKey, the key readParams reads.
        Intent intent = new Intent(context, PhotoToolGenerateActivity.class);
        intent.putExtra(paramsExtraKey, paramsOrigin);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the interval and detaches the animator so no tick touches the views after
        // destruction.
        cancelProgress();
    }
}
