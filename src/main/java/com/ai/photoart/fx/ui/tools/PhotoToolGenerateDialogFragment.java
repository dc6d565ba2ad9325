/*
 * Runs a full-screen dialog that generates a processed image from a photo through
 * PhotoToolViewModel, putting a rewarded ad from RewardAdViewModel in front of the result unless
 * the user has VIP. Once the view is laid out, startLoadingFlow shows a blurred copy of the photo
 * and resets the progress bar. It then either prepares the reward ad or starts generation
 * directly, while a 100 ms timer and then a ValueAnimator move the bar toward 99. Results, errors
 * and ad states all arrive as LiveData observed on this fragment. The result goes to
 * ResultCallback once the ad reports it finished or VIP is active, and errors open a dialog that
 * either closes the screen or reruns the loading flow. paramsOrigin must be set by showDialog or
 * restored from saved state before onCreateView runs.
 */
package com.ai.photoart.fx.ui.tools;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StringPicker;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.databinding.DialogPhotoToolGenerateBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.RewardAdViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.tools.viewmodel.PhotoToolViewModel;
import com.ai.photoart.fx.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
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

public class PhotoToolGenerateDialogFragment extends BaseDialogFragment {

    private static final String LOG_TAG = StringDecoder.decode("", "");

    /**
     * Bundle key under which onSaveInstanceState stores paramsOrigin and onCreateView reads it
     * back, since the fields assigned in showDialog do not survive recreation.
     */
    public static final String KEY_PARAMS = AppSettings.key(StringDecoder.decode("", ""), "KEY_PARAMS");

    private ResultCallback resultCallback;
    private PhotoToolViewModel photoToolViewModel;
    private RewardAdViewModel rewardAdViewModel;
    /**
     * Photo path, business type and tool config for the run; read by almost every step, and
     * validatePhotoAndStart closes the dialog when it is null.
     */
    private PhotoToolParamsOrigin paramsOrigin;
    /**
     * Generation output; it stays null until onResultReceived gets a non-null value, and
     * refreshContentState and onRewardEarned use that null check to tell "still generating" from
     * "result waiting for the ad".
     */
    private PhotoToolParamsResult paramsResult;

    private DialogPhotoToolGenerateBinding binding;

    /**
     * Decides whether the next load or retry goes through the reward ad first; starts true, is set
     * true again when a reward arrives, and after an error becomes the negation of isRewardEarned
     * so a user who already earned a reward retries without another ad.
     */
    private boolean canRetryWithAd = true;
    /**
     * VIP value read before subscribing; onUnlockStateChanged compares against it so the value
     * LiveData replays on observe does not rerun the flow.
     */
    private Integer vipTypeAtOpen;

    /**
     * Both view models are scoped to this fragment and every observer is bound to its lifecycle;
     * this must run before the posted startLoadingFlow, which uses both models.
     */
    private void observeViewModels() {
        vipTypeAtOpen = AppSettings.getInstance().liveData.getVipTypeLiveData().getValue();
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onUnlockStateChanged);

        rewardAdViewModel = new ViewModelProvider(this).get(RewardAdViewModel.class);
        rewardAdViewModel.setEntrance(StringDecoder.decode("", ""));

        photoToolViewModel = new ViewModelProvider(this)
                .get(PhotoToolViewModel.class);

        photoToolViewModel.getResult()
                .observe(this, this::onResultReceived);

        photoToolViewModel.getError()
                .observe(this, this::onErrorReceived);

        rewardAdViewModel
                .getCountdownLiveData()
                .observe(this, this::updateRewardCountdown);


        rewardAdViewModel.getUnlockedLiveData().observe(this, this::onRewardReadyChanged);
        rewardAdViewModel.getLoadingLiveData().observe(this, this::onAdVisibleChanged);
        rewardAdViewModel.getClosedLiveData().observe(this, this::onAdCompletedChanged);
        rewardAdViewModel.getAdFinishedLiveData().observe(this, this::onRewardEarned);
    }

    private void dismissSafely() {
        dismissAllowingStateLoss();
    }

    /**
     * Clears the earned flag on the reward model before handing paramsResult to the callback; with
     * a null callback the dialog only dismisses.
     */
    private void finishWithResult() {
        // 任务成功，直接返回结果
        rewardAdViewModel.setRewardEarned(false);
        if (resultCallback != null) {
            resultCallback.onResult(paramsResult);
        }
        dismissSafely();
    }

    private void onCloseRequested() {
        // While the ad loading overlay is visible, a close request is ignored instead of opening
        // the discard confirmation.
        if (binding != null && binding.adLoadingView.getVisibility() == View.VISIBLE) {
            return;
        }

        showCancelConfirm();
    }

    /**
     * Reached when the reward unlocks or VIP appears: with no result yet it starts generation if a
     * reward was earned or VIP is active and keeps the loading view up; with a result already
     * present it goes to showResultContent. The reward panel is hidden in both cases.
     */
    private void refreshContentState() {
        if (paramsResult == null) {
            if (rewardAdViewModel.isRewardEarned() || AppSettings.hasVip(getContext())) {
                startGeneration();
            }

            binding.loadingContainer.setVisibility(View.VISIBLE);
        } else {
            showResultContent();
        }

        binding.rewardContainer.setVisibility(View.GONE);
    }

    private void hideOverlay() {
        if (binding != null) {
            binding.adLoadingView.setVisibility(View.GONE);
        }
    }

    private void startGeneration() {
        String path = paramsOrigin.getPhotoPath();
        // A missing or deleted photo shows the UNKNOWN error dialog instead of calling the view
        // model.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            rewardAdViewModel.setPhotoState(0);
            // Direct-category business types pass only the tool config to convert; every other
            // type sends the photo path to startTask. Photo state 0 is set on the reward model
            // before either.
            if (BusinessTypes.getCategory(paramsOrigin.getBusinessType()) == BusinessTypes.CATEGORY_DIRECT) {
                photoToolViewModel.convert(paramsOrigin.getToolConfig());
            } else {
                photoToolViewModel.startTask(paramsOrigin.getBusinessType(), path, paramsOrigin.getToolConfig());
            }

        } else {
            showErrorDialog(ErrorCode.UNKNOWN);
        }
    }

    private void setupViews() {
        binding.titleText.setText(StyleBusinessHelper.getTitleText(getContext(), paramsOrigin.getBusinessType()));

        // The close button asks for discard confirmation; changeOriginButton shows the ad, while
        // customButton and customContainer both call onAdDismissed, the latter also opening the
        // billing screen.
        binding.closeButton.setOnClickListener(this::onCloseClick);
        binding.changeOriginButton.setOnClickListener(this::onWatchAdClick);
        binding.customButton.setOnClickListener(this::onRetryClick);
        binding.customContainer.setOnClickListener(this::onUpgradeClick);
    }

    private void onUnlockStateChanged(Integer vipState) {
        // the paid state the screen opened with unlocks nothing: startLoadingFlow has started the generation
        if (vipState != 0 && !vipState.equals(vipTypeAtOpen)) {
            // A new paid state hides the back button and the ad overlay, and refreshContentState
            // then sees VIP and either starts generation or delivers a waiting result.
            binding.backButton.setVisibility(View.INVISIBLE);
            hideOverlay();
            refreshContentState();
        }
    }

    private void onResultReceived(Pair<?, ?> data) {
        // The result sits in the pair's second slot; a null there is handled as an UNKNOWN failure
        // rather than a success.
        if (data.second != null) {
            paramsResult = (PhotoToolParamsResult) data.second;
            StringDecoder.decode("", "");
            showResultContent();
        } else {
            StringDecoder.decode("", "");
            onGenerateError(ErrorCode.UNKNOWN);

        }
    }

    private void onErrorReceived(Pair<?, ?> data) {
        StringDecoder.decode("", "");
        // The error LiveData carries the ErrorCode in the pair's second slot; the cast depends on
        // that.
        onGenerateError((ErrorCode) data.second);
    }

    private void updateRewardCountdown(Integer seconds) {
        if (binding == null) {
            return;
        }

        // Displays 5 minus the elapsed count, so a value of 2 shows 3.
        binding.countdownText.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), 5 - ((int) seconds)));

    }

    private void onRewardReadyChanged(Boolean ready) {
        if (ready == null) {
            return;
        }

        // true means the reward is unlocked, so the content flow continues; false returns to the
        // reward panel with its prompt.
        if (ready) {
            refreshContentState();
        } else {
            showIdleState();
        }
    }

    private void onAdVisibleChanged(Boolean visible) {
        if (visible == null) {
            return;
        }

        if (visible) {
            showOverlay();
        } else {
            hideOverlay();
        }
    }

    private void onAdCompletedChanged(Boolean completed) {
        if (completed == null) {
            return;
        }

        // After the ad closes, the tip and customButton are hidden and changeOriginButton, which
        // calls showAd, takes their place.
        if (completed) {
            hideOverlay();
            binding.rewardTipView.setVisibility(View.INVISIBLE);
            binding.customButton.setVisibility(View.INVISIBLE);
            binding.changeOriginButton.setVisibility(View.VISIBLE);
        }
    }

    private void onRewardEarned(Boolean rewarded) {
        // Only a non-null true counts. A reward re-enables the ad path, and if generation has
        // already finished, the waiting result is delivered here; a result that arrives later goes
        // through showResultContent instead.
        if (rewarded != null && rewarded) {
            canRetryWithAd = true;
            if (rewardAdViewModel.isRewardEarned() && paramsResult != null) {
                finishWithResult();
            }
        }
    }

    private void onWatchAdClick(@Nullable View view) {
        rewardAdViewModel.showAd();
    }

    private void onRetryClick(@Nullable View view) {
        // Ends the current ad step on the reward model without showing the ad.
        rewardAdViewModel.onAdDismissed();
    }

    private void onUpgradeClick(@Nullable View view) {
        // Ends the ad step, then opens the billing intro tagged with LOG_TAG and the business
        // type.
        rewardAdViewModel.onAdDismissed();
        BillingManager.openIntroActivity(getContext(),
                BillingUtm.obtain(getContext(), LOG_TAG, paramsOrigin.getBusinessType()));
    }

    private void onCloseClick(View view) {
        showCancelConfirm();
    }

    /**
     * Given to nativeAdView as its predicate, so the ad view acts only while this fragment is
     * resumed.
     */
    private boolean isResumedState() {
        return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }

    private void startLoadingFlow() {
        // 1. 获取photo blurred
        loadBlurredBackground();

        // 2. loading动画
        resetLoadingViews();
        // canRetryWithAd starts true, so a first run without VIP only prepares the ad here;
        // generation then starts from refreshContentState once the reward unlocks. The progress
        // timer below starts in both branches.
        if (canRetryWithAd && !AppSettings.hasVip(getContext())) {
            // 3. 广告页
            showRewardAd();
        } else {
            // 4. 开始任务
            startGeneration();
        }

        // 5. 开始loading进度
        startProgressTimer();
    }


    /**
     * Subscription of the 100 ms timer; disposed when the animator takes over, when the timer
     * restarts, and in cancelProgress.
     */
    private Disposable progressDisposable;

    /**
     * Animator that drives the bar after the timer; the previous one loses its update listeners
     * before a new one replaces it.
     */
    private ValueAnimator progressAnimator;

    private void onProgressTick(Long aLong) throws Exception {
        // Ticks come every 100 ms, so ticks 0 to 39 set the bar to the tick count over about 4 s;
        // at tick 40 startProgressAnimation(false) disposes the timer and animates from 40 onward.
        if (aLong >= 40) {
            // 超时，进度动画
            startProgressAnimation(false);
            if (aLong == 50) {
                binding.customCreditImage.setText(R.string.photo_loading_tips2);
            }
        } else {
            binding.progressBar.setProgress((int) aLong.longValue());
        }
    }

    /**
     * A timer failure hands the bar to the animator starting from 0.
     */
    private void onProgressError(Throwable throwable) throws Exception {
        // unknown error
        startProgressAnimation(true);
    }

    private void onProgressComplete() throws Exception {
        startProgressAnimation(true);
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        // Negative values are ignored. At 99 or more the animator is cancelled and the bar held at
        // 99, so only cancelProgress sets 100.
        if (value >= 0) {
            if (value >= 99) {
                // 只更新到99
                animation.cancel();
                value = 99;
            }
            binding.progressBar.setProgress(value);

            // A range is checked because animation frames can skip over a single exact value.
            if (value >= 90 && value <= 92) {
                // last
                binding.customCreditImage.setText(R.string.photo_loading_tips3);
            }
        }
    }

    private void loadBlurredBackground() {
        // Returns when the fragment has no context or is leaving, so Glide is not started for a
        // fragment on its way out.
        if (getContext() == null || isDetached() || isRemoving()) {
            return;
        }
        // 加载背景图
        Bitmap bitmap = BitmapUtils.decodeFileSafe(paramsOrigin.getPhotoPath());
        // An unreadable photo closes the dialog.
        if (bitmap == null) {
            LogUtils.debug(LOG_TAG, StringDecoder.decode("", ""));
            dismissSafely();
            return;
        }
        // Fits the photo's aspect ratio inside the container. Example: container 1000×1500, photo
        // 4000×3000 (ratio 1.333); 1000/1500 = 0.667 is not greater, so height becomes 1000/1.333
        // = 750, giving 1000×750, and the thumbnail below gets 250×187.
        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        float layoutWidth = binding.photoContainer.getWidth() ;
        float layoutHeight = binding.photoContainer.getHeight();
        if (layoutWidth / layoutHeight > ratio) {
            layoutWidth = layoutHeight * ratio;
        } else {
            layoutHeight = layoutWidth / ratio;
        }

        ViewGroup.LayoutParams layoutParams = binding.gridPhotoButton.getLayoutParams();
        layoutParams.width = (int) (layoutWidth / 4);
        layoutParams.height = (int) (layoutHeight / 4);

        binding.gridPhotoButton.setLayoutParams(layoutParams);

        // The background copy is blurred (radius 25, sampling 4) and loaded at immediate priority.
        Glide.with(this)
                .load(bitmap)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .transform(new BlurTransformation(25, 4))
                .into(binding.imageEditorButton);

        // The sharp copy is loaded at a quarter of the fitted size, matching the layout params set
        // just above.
        Glide.with(this)
                .load(bitmap)
                .placeholder(R.color.color_black_900)
                .override((int) (layoutWidth / 4), (int) (layoutHeight / 4))
                .into(binding.gridPhotoButton);
    }

    private void validatePhotoAndStart() {
        // Null params or a missing photo file closes the dialog before either view model is used.
        if (paramsOrigin == null || !FileUtils.isFileExists(paramsOrigin.getPhotoPath())) {
            LogUtils.debug(LOG_TAG, StringDecoder.decode("", ""));
            dismissSafely();
            return;
        }
        // Posted so photoContainer is laid out first; loadBlurredBackground divides by its
        // measured width and height.
        binding.photoContainer.post(this::startLoadingFlow);
    }

    /**
     * Returns the loading view to its start: bar at 0, first tip, reward panel hidden; used by the
     * first load and by retries.
     */
    private void resetLoadingViews() {
        binding.loadingContainer.setVisibility(View.VISIBLE);
        binding.progressBar.setProgress(0);
        binding.customCreditImage.setText(R.string.photo_loading_tips1);
        binding.rewardContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the reward panel with the countdown cleared, tip and customButton visible, and
     * changeOriginButton hidden until the ad closes.
     */
    private void showIdleState() {
        binding.loadingContainer.setVisibility(View.INVISIBLE);
        binding.rewardContainer.setVisibility(View.VISIBLE);
        binding.countdownText.setText(StringDecoder.decode("", ""));
        binding.rewardTipView.setVisibility(View.VISIBLE);
        binding.customButton.setVisibility(View.VISIBLE);
        binding.changeOriginButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Fields are assigned directly and only paramsOrigin is saved in onSaveInstanceState, so after
     * recreation resultCallback is null and finishWithResult just dismisses. An exception from
     * show is printed, and no dialog appears.
     */
    public static void showDialog(FragmentManager fm,
                                  PhotoToolParamsOrigin paramsOrigin,
                                  ResultCallback callback) {
        try {
            PhotoToolGenerateDialogFragment fragment = new PhotoToolGenerateDialogFragment();
            fragment.paramsOrigin = paramsOrigin;
            fragment.resultCallback = callback;
            fragment.show(fm, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ResultCallback {
        void onResult(PhotoToolParamsResult paramsResult);
    }

    /**
     * Confirming cancels the view model's requests before dismissing; declining leaves the current
     * flow running.
     */
    private void showCancelConfirm() {
        CommonDialogFragment.showDiscardPhotoDialog(getChildFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                photoToolViewModel.cancelRequests();
                dismissSafely();
            }
        });
    }

    private void showErrorDialog(ErrorCode errorCode) {
        int errorTitle;
        int errorDesc;
        int confirmBtnText = R.string.retry;

        BaseActivity baseActivity = (BaseActivity) getActivity();
        // A display configured on the host activity replaces title and description but keeps the
        // retry button text; the confirm action still follows the error code below.
        if (baseActivity != null && baseActivity.hasErrorDisplay(errorCode)) {
            ErrorConfig.ErrorDisplay errorDisplay = baseActivity.getErrorDisplay(errorCode);
            errorTitle = errorDisplay.title;
            errorDesc = errorDisplay.desc;
        } else {
            // Face and resolution problems ask for a retake; any other code asks for a retry, with
            // a description chosen by VIP status.
            switch (errorCode) {
                case NO_FACE:
                case UNCLEAR_FACE:
                case CARTOON_FACE:
                    errorTitle = R.string.error;
                    errorDesc = R.string.no_face_detect;
                    confirmBtnText = R.string.retake;
                    break;
                case MANY_FACE:
                    errorTitle = R.string.error;
                    errorDesc = R.string.face_oops_tip_more_faces;
                    confirmBtnText = R.string.retake;
                    break;
                case POOR_RESOLUTION:
                case POOR_FILE_SIZE:
                    errorTitle = R.string.error;
                    errorDesc = R.string.face_oops_tip_small_photo;
                    confirmBtnText = R.string.retake;
                    break;
                default:
                    errorTitle = R.string.please_retry;
                    errorDesc = AppSettings.hasVip(getContext())
                            ? R.string.image_generate_retry_dialog
                            : R.string.image_generate_retry_dialog_no_ad;
                    break;
            }
        }

        CommonDialogFragment.showThreeArgDialog(getChildFragmentManager(), errorTitle, errorDesc,
                confirmBtnText, new CommonDialogFragment.Callback() {

            @Override
            public void onCancel() {
                dismissSafely();
            }

            @Override
            public void onConfirm() {
                // Photo problems only dismiss. Other codes rerun the loading flow without
                // reloading the background, skipping the ad if a reward was already earned or VIP
                // is active, and restart the progress timer.
                switch (errorCode) {
                    case NO_FACE:
                    case UNCLEAR_FACE:
                    case CARTOON_FACE:
                    case MANY_FACE:
                    case POOR_RESOLUTION:
                    case POOR_FILE_SIZE:
                        dismissSafely();
                        break;
                    default:
                        canRetryWithAd = !rewardAdViewModel.isRewardEarned();
                        resetLoadingViews();
                        if (canRetryWithAd && !AppSettings.hasVip(getContext())) {
                            showRewardAd();
                        } else {
                            startGeneration();
                        }
                        // 开始loading进度
                        startProgressTimer();
                        break;
                }
            }
        });

        // An error event tagged with the code's name is logged each time this dialog is shown.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).logErrorEvent(errorCode, BillingUtm.obtain(getContext(), errorCode.name()));
        }
    }

    private void showOverlay() {
        if (binding != null) {
            binding.adLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only prepares the ad with the activity; loading, unlock and close states come back through
     * the observers.
     */
    private void showRewardAd() {
        rewardAdViewModel.prepareAd(getActivity());
    }

    private void cancelProgress() {
        // Wrapped so that a failure here, including during onDestroy, is printed instead of
        // thrown; on success the bar ends at 100 with the tip cleared.
        try {
            if (progressDisposable != null && !progressDisposable.isDisposed()) {
                progressDisposable.dispose();
            }

            if (progressAnimator != null) {
                progressAnimator.removeAllUpdateListeners();
            }
            binding.progressBar.setProgress(100);
            binding.customCreditImage.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void startProgressTimer() {
        // The bar is disabled so it cannot be dragged; the previous timer and animator are
        // detached first so a retry does not leave two of them driving the bar.
        binding.progressBar.setEnabled(false);
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }

        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
        }

        progressDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProgressTick, this::onProgressError, this::onProgressComplete);
    }

    private void startProgressAnimation(boolean unknownError) {
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }

        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
        }

        // A timeout continues from 40, where the timer stopped; errors and completion restart from
        // 0. The duration is the business type's processing timeout.
        if (unknownError) {
            progressAnimator = ValueAnimator.ofInt(0, 100);
        } else {
            progressAnimator = ValueAnimator.ofInt(40, 100);
        }

        progressAnimator.setDuration(StyleBusinessHelper.getProcessingTimeout(paramsOrigin.getBusinessType()));
        progressAnimator.addUpdateListener(this::onAnimationUpdate);
        progressAnimator.start();
    }

    protected void onGenerateError(ErrorCode errorCode) {
        LogUtils.debug(LOG_TAG, StringDecoder.decode("", "") + errorCode);

        // Reward model state is updated even when the view is gone; only the view work below stops
        // when binding is null.
        canRetryWithAd = !rewardAdViewModel.isRewardEarned();
        // Photo state -1 marks the failure, and onAdDismissed ends any ad step in progress.
        rewardAdViewModel.setPhotoState(-1);
        rewardAdViewModel.onAdDismissed();

        if (binding == null) {
            return;
        }

        binding.rewardContainer.setVisibility(View.INVISIBLE);
        cancelProgress();

        showErrorDialog(errorCode);

    }

    protected void showResultContent() {
        boolean hasVip = AppSettings.hasVip(getContext());
        // A reward or VIP keeps the loading view in front. Delivery also needs the ad to be
        // finished or VIP; otherwise paramsResult waits for onRewardEarned.
        if (rewardAdViewModel.isRewardEarned() || hasVip) {
            binding.loadingContainer.setVisibility(View.VISIBLE);
            binding.rewardContainer.setVisibility(View.INVISIBLE);
        }

        if (rewardAdViewModel.isAdFinished() || hasVip) {
            // 任务成功，直接返回结果
            finishWithResult();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Removes decor padding and sets MATCH_PARENT so the dialog fills the screen; any
            // failure goes to Crashlytics and inflation still proceeds.
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    decorView.setPadding(0, 0, 0, 0);

                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(attributes);
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        binding = DialogPhotoToolGenerateBinding.inflate(getLayoutInflater());

        // A recreated fragment reloads paramsOrigin here; if reading fails, the field keeps
        // whatever value it had.
        if (savedInstanceState != null) {
            try {
                paramsOrigin = savedInstanceState.getParcelable(KEY_PARAMS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Order matters: listeners first, then observers, then validation, which posts
        // startLoadingFlow.
        setupViews();

        observeViewModels();

        validatePhotoAndStart();

        // Starts loading the home native ad slot when the settings allow ads.
        if (AppSettings.shouldShowAd(getActivity())) {
            NativeAdSlot.getInstance(getString(R.string.slot_native_home),
                    StringPicker.getSixthOptionLabel(getContext())).loadNow(false);
        }

        binding.nativeAdView.setPredicate(this::isResumedState);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer and detaches the animator listener when the fragment is destroyed.
        cancelProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Users without VIP get a fresh native ad on every resume.
        if (binding != null && !AppSettings.hasVip(getContext())) {
            binding.nativeAdView.refreshAd();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Only paramsOrigin is saved; results and reward state are not kept here.
            outState.putParcelable(KEY_PARAMS, paramsOrigin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
