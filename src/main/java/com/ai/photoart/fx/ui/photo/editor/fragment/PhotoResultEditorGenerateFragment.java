/*
 * Shows a progress screen while a photo is generated in one of two modes, a tool request or a
 * style request, and hands the result to a caller-supplied callback once the user is entitled to
 * it. A factory method fills in the mode's input and callback. onCreateView then wires views and
 * LiveData observers, checks the input and posts startGeneration to run after the preview has been
 * laid out. Unless a reward is already earned or the user has VIP, an ad is prepared first and
 * generation waits for an unlock; a timer and then an animator drive the progress bar meanwhile.
 * Results and ad events arrive through separate observers and meet in showResultIfReady and
 * onRewardDone, which deliver the result, clear the earned reward on the activity-scoped
 * RewardAdViewModel and hide the fragment.
 */
package com.ai.photoart.fx.ui.photo.editor.fragment;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.databinding.ActivityPhotoToolGenerateBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.RewardAdViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.viewmodel.PhotoStyleViewModel;
import com.ai.photoart.fx.ui.tools.viewmodel.PhotoToolViewModel;
import com.ai.photoart.fx.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

import app.business.BusinessTypes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Handles photo generation with ad support via reward ad flow
 */
public class PhotoResultEditorGenerateFragment extends BaseFragment {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    
    /**
     * Set in onCreateView; several handlers check it for null before touching views.
     */
    private ActivityPhotoToolGenerateBinding binding;
    /**
     * Obtained from the activity's ViewModelProvider, so the earned-reward and ad-finished state
     * is shared with the activity and outlives this fragment.
     */
    private RewardAdViewModel rewardAdViewModel;
    
    // Tool mode
    private PhotoToolViewModel toolViewModel;
    private PhotoToolParamsOrigin toolParamsOrigin;
    /**
     * Stays null until onToolParamsLoaded stores a result; resumeGeneration and onRewardDone read
     * null as "not generated yet".
     */
    private PhotoToolParamsResult toolParamsResult;
    private ResultCallback<PhotoToolParamsResult> toolCallback;
    
    // Style mode
    private PhotoStyleViewModel styleViewModel;
    private PhotoStyleParamsOrigin styleParamsOrigin;
    /**
     * Style-mode counterpart of toolParamsResult, filled by onStyleParamsLoaded.
     */
    private PhotoStyleParamsResult styleParamsResult;
    private ResultCallback<PhotoStyleParamsResult> styleCallback;

    /**
     * True means an ad must be watched before generating unless the user has VIP; it is recomputed
     * from isRewardEarned at setup, on retry and on failure, and onRewardDone sets it back to
     * true.
     */
    private boolean adPending = true;
    /**
     * Selects which origin, result, callback and view model the methods use; newStyleInstance sets
     * it to false.
     */
    private boolean isToolMode = true;
    /**
     * VIP value read before the observer is attached, so onUnlockChanged can ignore the value
     * LiveData replays to a new observer.
     */
    private Integer vipTypeAtOpen;
    
    // Progress animation
    private Disposable progressSubscription;
    private ValueAnimator progressAnimator;

    /**
     * Callback interface for result delivery
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Stores the input and callback directly on the instance. validateInput hides the fragment if
     * the origin's photo file is not valid.
     */
    public static PhotoResultEditorGenerateFragment newToolInstance(
            PhotoToolParamsOrigin origin,
            ResultCallback<PhotoToolParamsResult> callback) {
        PhotoResultEditorGenerateFragment fragment = new PhotoResultEditorGenerateFragment();
        fragment.toolParamsOrigin = origin;
        fragment.toolCallback = callback;
        fragment.isToolMode = true;
        return fragment;
    }

    /**
     * validateInput and loadPreviewImage both read the first PhotoBean, so the origin's list needs
     * at least one entry.
     */
    public static PhotoResultEditorGenerateFragment newStyleInstance(
            PhotoStyleParamsOrigin origin,
            ResultCallback<PhotoStyleParamsResult> callback) {
        PhotoResultEditorGenerateFragment fragment = new PhotoResultEditorGenerateFragment();
        fragment.styleParamsOrigin = origin;
        fragment.styleCallback = callback;
        fragment.isToolMode = false;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views and observers are set up before validateInput, because validateInput may post
        // startGeneration, which uses the view models.
        binding = ActivityPhotoToolGenerateBinding.inflate(inflater, container, false);
        setupInsets();
        setupViews();
        setupViewModels();
        validateInput();
        return binding.getRoot();
    }

    private void handleBack() {
        if (binding != null && binding.loadingOverlay.getVisibility() == View.VISIBLE) {
            // Overlay is visible, block back
            return;
        }
        showExitDialog();
    }

    /**
     * In style mode only the first photo is checked. Invalid input hides the fragment before any
     * request or progress timer starts.
     */
    private void validateInput() {
        boolean isValid;
        if (isToolMode) {
            isValid = toolParamsOrigin != null &&
                    FileUtils.isFileValid(toolParamsOrigin.getPhotoPath());
        } else {
            isValid = styleParamsOrigin != null &&
                    FileUtils.isFileValid(styleParamsOrigin.getPhotoBeanList().get(0).getPhotoPath());
        }

        if (!isValid) {
            LogUtils.debug(LOG_TAG, StringDecoder.decode("", ""));
            closeFragment();
            return;
        }

        // Posting defers the start until after layout, since loadPreviewImage sizes the preview
        // from layoutPreview's width and height, which are zero before the first layout pass.
        binding.layoutPreview.post(this::startGeneration);
    }

    private void setupInsets() {
        // Content gets top and bottom padding, the bottom bar only bottom padding and the top bar
        // only top padding.
        binding.layoutRoot.setOnApplyWindowInsetsListener((v, insets) -> {
            binding.layoutContent.setPadding(
                    0,
                    insets.getSystemWindowInsetTop(),
                    0,
                    insets.getSystemWindowInsetBottom());
            binding.layoutBottom.setPadding(0,
                    0,
                    0,
                    insets.getSystemWindowInsetBottom());
            binding.layoutTop.setPadding(0,
                    insets.getSystemWindowInsetTop(),
                    0,
                    0);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }

    private void setupViewModels() {
        // LiveData hands its current value to a newly active observer; capturing it here lets
        // onUnlockChanged ignore that replay instead of resuming a generation already under way.
        vipTypeAtOpen = AppSettings.getInstance().liveData.getVipTypeLiveData().getValue();
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(getViewLifecycleOwner(), this::onUnlockChanged);

        // Setup tool or style view model
        if (isToolMode) {
            // Only the view model for the active mode is created, so the other one stays null.
            // Both are scoped to this fragment.
            toolViewModel = new ViewModelProvider(this).get(PhotoToolViewModel.class);
            toolViewModel.getResult().observe(getViewLifecycleOwner(), this::onToolParamsLoaded);
            toolViewModel.getError().observe(getViewLifecycleOwner(), this::onToolError);
        } else {
            styleViewModel = new ViewModelProvider(this).get(PhotoStyleViewModel.class);
            styleViewModel.getResult().observe(getViewLifecycleOwner(), this::onStyleParamsLoaded);
            styleViewModel.getError().observe(getViewLifecycleOwner(), this::onStyleError);
        }

        // Setup reward ad view model
        rewardAdViewModel = new ViewModelProvider(getActivity()).get(RewardAdViewModel.class);
        rewardAdViewModel.setEntrance(StringDecoder.decode("", ""));
        // A reward earned earlier and not yet consumed by deliverResult lets this run skip the ad
        // and generate at once.
        adPending = !rewardAdViewModel.isRewardEarned();

        observeAdViewModel();
    }

    private void observeAdViewModel() {
        // Countdown updates the timer text. Unlocked resumes generation or shows the reward panel.
        // Loading toggles the overlay. Closed swaps the ad buttons. AdFinished may deliver the
        // result.
        rewardAdViewModel.getCountdownLiveData().observe(getViewLifecycleOwner(), this::updateCountdown);
        rewardAdViewModel.getUnlockedLiveData().observe(getViewLifecycleOwner(), this::onGenerateStateChanged);
        rewardAdViewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), this::onOverlayChanged);
        rewardAdViewModel.getClosedLiveData().observe(getViewLifecycleOwner(), this::onAdWatched);
        rewardAdViewModel.getAdFinishedLiveData().observe(getViewLifecycleOwner(), this::onRewardDone);
    }

    private void setupViews() {
        // Update title based on mode
        if (isToolMode && toolParamsOrigin != null) {
            binding.tvTitle.setText(StyleBusinessHelper.getTitleText(
                    getActivity(), toolParamsOrigin.getBusinessType()));
        } else if (!isToolMode && styleParamsOrigin != null) {
            binding.tvTitle.setText(StyleBusinessHelper.getTitleText(
                    getActivity(), styleParamsOrigin.getPhotoStyle().getBusinessType()));
        }

        // The back button always asks for confirmation through the exit dialog.
        binding.btnBack.setOnClickListener(this::onCloseClicked);
        binding.btnWatchAd.setOnClickListener(this::onWatchAdClicked);
        binding.btnCloseAd.setOnClickListener(this::onRetryClicked);
        binding.btnPurchase.setOnClickListener(this::onUpgradeClicked);
    }

    /**
     * Runs once, from the post in validateInput. The retry path in showError repeats these steps
     * without reloading the preview.
     */
    private void startGeneration() {
        loadPreviewImage();
        showLoading();
        // A non-VIP user with no earned reward only gets an ad prepared here; the request is sent
        // later by resumeGeneration when the unlocked LiveData turns true. The progress timer
        // starts in every branch.
        if (adPending && !(AppSettings.hasVip(getContext()))) {
            openSubscription();
        } else if (isToolMode) {
            generateByTool();
        } else {
            generateByStyle(StringDecoder.decode("", ""));
        }
        startProgressTimer();
    }

    /**
     * Resets the bar to 0 and the first tip, so a retry starts the display from scratch.
     */
    public void showLoading() {
        binding.layoutLoading.setVisibility(View.VISIBLE);
        binding.progressBar.setProgress(0);
        binding.tvLoadingTips.setText(R.string.photo_loading_tips1);
        binding.layoutReward.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches from the progress display to the reward panel: the close-ad button is shown and the
     * watch-ad button is hidden until onAdWatched swaps them.
     */
    private void showResultState() {
        binding.layoutLoading.setVisibility(View.INVISIBLE);
        binding.layoutReward.setVisibility(View.VISIBLE);
        binding.tvRewardCount.setText(StringDecoder.decode("", ""));
        binding.layoutRewardTip.setVisibility(View.VISIBLE);
        binding.btnCloseAd.setVisibility(View.VISIBLE);
        binding.btnWatchAd.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns silently when the fragment is not attached or has no input. A missing photo file is
     * reported through showError as UNKNOWN.
     */
    private void generateByTool() {
        if (getContext() == null || isDetached() || isRemoving()) {
            return;
        }

        if (toolParamsOrigin == null) {
            return;
        }

        String photoPath = toolParamsOrigin.getPhotoPath();
        // Checked again because the file can disappear between validateInput and a retry.
        if (TextUtils.isEmpty(photoPath) || !new File(photoPath).exists()) {
            showError(ErrorCode.UNKNOWN);
            return;
        }

        // Tool business request
        rewardAdViewModel.setPhotoState(0);
        // Direct-category businesses are converted from the tool config alone; all other types
        // start a task that also receives the photo path.
        if (BusinessTypes.getCategory(toolParamsOrigin.getBusinessType()) == BusinessTypes.CATEGORY_DIRECT) {
            toolViewModel.convert(toolParamsOrigin.getToolConfig());
        } else {
            toolViewModel.startTask(toolParamsOrigin.getBusinessType(), photoPath, toolParamsOrigin.getToolConfig());
        }
    }

    /**
     * The action string is appended to the analytics value, which lets first runs and retries be
     * told apart in the logged event.
     */
    private void generateByStyle(String action) {
        if (getContext() == null || isDetached() || isRemoving()) {
            return;
        }

        if (styleParamsOrigin == null) {
            return;
        }

        PhotoStyle photoStyle = styleParamsOrigin.getPhotoStyle();
        List<PhotoBean> photoBeanList = styleParamsOrigin.getPhotoBeanList();

        if (photoStyle == null || photoBeanList == null || photoBeanList.isEmpty()) {
            showError(ErrorCode.UNKNOWN);
            return;
        }

        // Style business request
        rewardAdViewModel.setPhotoState(0);

        // With premium off and a single-photo business type, only the first photo's path is sent
        // to requestStyleParams; with premium on, or any other type, the whole list goes to
        // startPhotoStyle.
        boolean premiumEnabled = RemoteConfigManager.getInstance().isPremiumEnabled();
        BusinessTypes businessType = BusinessTypes.from(photoStyle.getBusinessType());
        boolean singlePhotoType = businessType == BusinessTypes.SINGLE_PHOTO_PRIMARY
                || businessType == BusinessTypes.SINGLE_PHOTO_SECONDARY;
        if (premiumEnabled || !singlePhotoType) {
            styleViewModel.startPhotoStyle(photoStyle, photoBeanList);
        } else {
            styleViewModel.requestStyleParams(photoStyle, photoBeanList.get(0).getPhotoPath());
        }

        // Log analytics
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), styleParamsOrigin.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), styleParamsOrigin.getPhotoStyle().getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "") + action));
    }

    /**
     * The earned reward is cleared before the callback runs, so each delivered result uses up one
     * reward and the next generation needs a new one unless the user has VIP.
     */
    private void deliverResult() {
        rewardAdViewModel.setRewardEarned(false);
        
        if (isToolMode) {
            if (toolCallback != null) {
                toolCallback.onResult(toolParamsResult);
            }
        } else {
            if (styleCallback != null) {
                styleCallback.onResult(styleParamsResult);
            }
        }
        closeFragment();
    }

    /**
     * Hides rather than removes, so the fragment and its view models stay in the manager.
     * commitAllowingStateLoss avoids the exception a plain commit throws after the activity's
     * state is saved.
     */
    public void closeFragment() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Confirming cancels the active mode's pending requests before hiding, so a late result is not
     * delivered through the observers.
     */
    private void showExitDialog() {
        CommonDialogFragment.showDiscardPhotoDialog(getChildFragmentManager(),
                new CommonDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        // User confirmed exit - cancel any ongoing request
                        if (isToolMode) {
                            toolViewModel.cancelRequests();
                        } else {
                            styleViewModel.cancelRequests();
                        }
                        closeFragment();
                    }
                });
    }

    /**
     * Picks the dialog texts, then wires the buttons. Face and photo-quality errors only offer to
     * close, and every other code offers a full retry. The error is logged in all cases.
     */
    private void showError(ErrorCode errorCode) {
        // Resolve error display from config or default
        BaseActivity activity = (BaseActivity) getActivity();
        int retryTextRes = R.string.retry;
        int titleRes;
        int descRes;

        // A display configured by the activity takes precedence; the button text then stays
        // R.string.retry.
        if (activity != null && activity.hasErrorDisplay(errorCode)) {

            ErrorConfig.ErrorDisplay errorDisplay = activity.getErrorDisplay(errorCode);
            titleRes = errorDisplay.title;
            descRes = errorDisplay.desc;

        } else {
            switch (errorCode) {
                case NO_FACE:
                case CARTOON_FACE:
                case UNCLEAR_FACE:
                    titleRes = R.string.error;
                    descRes = R.string.no_face_detect;
                    retryTextRes = R.string.retake;
                    break;

                case MANY_FACE:
                    titleRes = R.string.error;
                    descRes = R.string.face_oops_tip_more_faces;
                    retryTextRes = R.string.retake;
                    break;

                case POOR_RESOLUTION:
                case POOR_FILE_SIZE:
                    titleRes = R.string.error;
                    descRes = R.string.face_oops_tip_small_photo;
                    retryTextRes = R.string.retake;
                    break;

                // Any other code gets a generic retry dialog whose description depends on whether
                // the user has VIP.
                default:
                    titleRes = R.string.please_retry;
                    descRes = AppSettings.hasVip(getContext()) ?
                            R.string.image_generate_retry_dialog :
                            R.string.image_generate_retry_dialog_no_ad;
                    break;
            }
        }

        CommonDialogFragment.showThreeArgDialog(getChildFragmentManager(),
                titleRes, descRes, retryTextRes,
                new CommonDialogFragment.Callback() {
                    @Override
                    public void onCancel() {
                        closeFragment();
                    }

                    @Override
                    public void onConfirm() {
                        // Face and photo-quality codes close the screen, since retrying the same
                        // photo cannot help.
                        switch (errorCode) {
                            case NO_FACE:
                            case CARTOON_FACE:
                            case UNCLEAR_FACE:
                            case MANY_FACE:
                            case POOR_RESOLUTION:
                            case POOR_FILE_SIZE:
                                closeFragment();
                                break;

                            default:
                                // Recomputes adPending so a reward earned during the failed
                                // attempt still lets the retry generate without another ad.
                                adPending = !rewardAdViewModel.isRewardEarned();
                                showLoading();
                                if (adPending && !AppSettings.hasVip(getContext())) {
                                    openSubscription();
                                } else if (isToolMode) {
                                    generateByTool();
                                } else {
                                    generateByStyle(StringDecoder.decode("", ""));
                                }
                                startProgressTimer();
                                break;
                        }
                    }
                });

        // Logged only when the host is a BaseActivity, tagged with a BillingUtm built from the
        // error code's name.
        if (getActivity() instanceof BaseActivity) {
            BillingUtm utm = BillingUtm.obtain(getActivity(), errorCode.name());
            ((BaseActivity) getActivity()).logErrorEvent(errorCode, utm);
        }
    }

    private void showOverlay() {
        if (binding != null) {
            binding.loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void hideOverlay() {
        if (binding != null) {
            binding.loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Only prepares the ad; the generation request waits until the unlocked LiveData or a VIP
     * change calls resumeGeneration.
     */
    private void openSubscription() {
        rewardAdViewModel.prepareAd(getActivity());
    }

    /**
     * With no result yet, a request is sent only if a reward is earned or the user has VIP;
     * otherwise only the loading layout appears. With a result already stored, showResultIfReady
     * decides whether to deliver.
     */
    private void resumeGeneration() {
        if (isToolMode) {
            if (toolParamsResult == null) {
                binding.layoutLoading.setVisibility(View.VISIBLE);
                if (rewardAdViewModel.isRewardEarned() || AppSettings.hasVip(getContext())) {
                    generateByTool();
                }
            } else {
                showResultIfReady();
            }
        } else {
            if (styleParamsResult == null) {
                if (rewardAdViewModel.isRewardEarned() || AppSettings.hasVip(getContext())) {
                    generateByStyle(StringDecoder.decode("", ""));
                }
                binding.layoutLoading.setVisibility(View.VISIBLE);
            } else {
                showResultIfReady();
            }
        }
        // The reward panel is removed from layout in every branch.
        binding.layoutReward.setVisibility(View.GONE);
    }

    // Progress animation methods
    private void startProgressTimer() {
        // The previous subscription and the old animator's listeners are dropped first, so after a
        // retry only one source writes to the bar.
        binding.progressBar.setEnabled(false);

        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
        }

        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
        }

        // Emits 0, 1, 2, … every 100 ms; the ticks are observed on the main thread so onTick can
        // touch views.
        progressSubscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick, this::onTickError, this::onTickComplete);
    }

    /**
     * Tick n sets the bar to n percent, so the bar climbs from 0 to 39 in about four seconds; at
     * tick 40 animateProgress disposes this subscription.
     */
    private void onTick(Long tick) throws Exception {
        if (tick >= 40) {
            // Hand the remaining progress over to the animator
            animateProgress(false);
            if (tick == 50) {
                binding.tvLoadingTips.setText(R.string.photo_loading_tips2);
            }
        } else {
            binding.progressBar.setProgress(tick.intValue());
        }
    }

    /**
     * On the normal path the animator continues from 40, where the timer left off; after a timer
     * error or completion it restarts from 0.
     */
    private void animateProgress(boolean isError) {
        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
        }

        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
        }

        // Use different start value for error
        if (isError) {
            progressAnimator = ValueAnimator.ofInt(0, 100);
        } else {
            progressAnimator = ValueAnimator.ofInt(40, 100);
        }

        // The duration is the processing timeout for the active mode's business type, so the
        // origin for that mode must be present.
        if (isToolMode) {
            progressAnimator.setDuration(StyleBusinessHelper.getProcessingTimeout(toolParamsOrigin.getBusinessType()));
        } else {
            progressAnimator.setDuration(StyleBusinessHelper.getProcessingTimeout(styleParamsOrigin.getPhotoStyle().getBusinessType()));
        }

        progressAnimator.addUpdateListener(this::onAnimationUpdate);
        progressAnimator.start();
    }

    /**
     * Sets the bar to 100 and clears the tip. Listeners are removed first so a running animator
     * cannot pull the bar back down to 99. The try block keeps a failure here from stopping
     * onGenerateFailed before showError.
     */
    private void stopProgress() {
        try {
            if (progressSubscription != null && !progressSubscription.isDisposed()) {
                progressSubscription.dispose();
            }

            if (progressAnimator != null) {
                progressAnimator.removeAllUpdateListeners();
            }

            binding.progressBar.setProgress(100);
            binding.tvLoadingTips.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A photo that cannot be decoded hides the fragment.
     */
    private void loadPreviewImage() {
        if (getContext() == null || isDetached() || isRemoving()) {
            return;
        }

        Bitmap originalBitmap;
        if (isToolMode) {
            originalBitmap = BitmapUtils.decodeFileSafe(toolParamsOrigin.getPhotoPath());
        } else {
            PhotoBean photoBean = styleParamsOrigin.getPhotoBeanList().get(0);
            originalBitmap = BitmapUtils.decodeFileSafe(photoBean.getPhotoPath());
        }

        if (originalBitmap == null) {
            LogUtils.debug(LOG_TAG, StringDecoder.decode("", ""));
            closeFragment();
            return;
        }

        // Fits the photo into layoutPreview while keeping its shape: a 1080×1440 preview (0.75)
        // and a 3000×2000 photo (1.5) give 1080×720; a 1000×2000 photo (0.5) gives 720×1440.
        float photoAspectRatio = originalBitmap.getWidth() * 1f / originalBitmap.getHeight();
        float actualWidth = binding.layoutPreview.getWidth();
        float actualHeight = binding.layoutPreview.getHeight();
        float imageRatio = actualWidth / actualHeight;
        
        if (imageRatio > photoAspectRatio) {
            actualWidth = actualHeight * photoAspectRatio;
        } else {
            actualHeight = actualWidth / photoAspectRatio;
        }

        ViewGroup.LayoutParams layoutParams = binding.ivPhoto.getLayoutParams();
        // The foreground is a quarter of the fitted size, so 1080×720 becomes 270×180.
        layoutParams.width = (int) (actualWidth / 4);
        layoutParams.height = (int) (actualHeight / 4);
        binding.ivPhoto.setLayoutParams(layoutParams);

        // Full-size blurred copy behind the photo; the wasabeef BlurTransformation takes radius 25
        // and sampling 4.
        Glide.with(this)
                .load(originalBitmap)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .transform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 4))
                .into(binding.ivBackground);

        // override makes Glide decode at the quarter size set on ivPhoto above.
        Glide.with(this)
                .load(originalBitmap)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .override(layoutParams.width, layoutParams.height)
                .into(binding.ivPhoto);
    }

    // Event handlers
    private void onUnlockChanged(Integer state) {
        // the paid state the screen opened with unlocks nothing: startGeneration has started the generation
        if (state != 0 && !state.equals(vipTypeAtOpen)) {
            // Any non-zero value other than the one captured at open, for example a purchase made
            // while waiting, hides the bottom bar and the overlay and resumes generation without
            // the ad.
            binding.layoutBottom.setVisibility(View.INVISIBLE);
            hideOverlay();
            resumeGeneration();
        }
    }

    /**
     * Handles the ordering where the ad finishes after the result arrived; when the result comes
     * later, showResultIfReady delivers it instead.
     */
    private void onRewardDone(Boolean done) {
        if (done != null && done) {
            // Marks the next run as needing an ad again.
            adPending = true;
            boolean isRewardGranted = rewardAdViewModel.isRewardEarned();
            if (isRewardGranted) {
                if (toolParamsResult != null || styleParamsResult != null) {
                    deliverResult();
                }
            }
        }
    }

    /**
     * The Pair's second value carries the result; a null second value is treated as an UNKNOWN
     * failure.
     */
    private void onToolParamsLoaded(Pair result) {
        if (result.second != null) {
            toolParamsResult = (PhotoToolParamsResult) result.second;
            StringDecoder.decode("", "");
            showResultIfReady();
        } else {
            StringDecoder.decode("", "");
            onGenerateFailed(ErrorCode.UNKNOWN);
        }
    }

    /**
     * The Pair's second value is cast to ErrorCode and passed to onGenerateFailed.
     */
    private void onToolError(Pair error) {
        StringDecoder.decode("", "");
        onGenerateFailed((ErrorCode) error.second);
    }

    /**
     * Style-mode counterpart of onToolParamsLoaded.
     */
    private void onStyleParamsLoaded(Pair result) {
        if (result.second != null) {
            styleParamsResult = (PhotoStyleParamsResult) result.second;
            StringDecoder.decode("", "");
            showResultIfReady();
        } else {
            StringDecoder.decode("", "");
            onGenerateFailed(ErrorCode.UNKNOWN);
        }
    }

    /**
     * Style-mode counterpart of onToolError.
     */
    private void onStyleError(Pair error) {
        StringDecoder.decode("", "");
        onGenerateFailed((ErrorCode) error.second);
    }

    /**
     * With a reward or VIP the loading view stays up in place of the reward panel. Delivery needs
     * the ad to be finished, or VIP. Otherwise the stored result waits for onRewardDone.
     */
    protected void showResultIfReady() {
        boolean vipStatus = AppSettings.hasVip(getActivity());
        if (rewardAdViewModel.isRewardEarned() || vipStatus) {
            binding.layoutLoading.setVisibility(View.VISIBLE);
            binding.layoutReward.setVisibility(View.INVISIBLE);
        }
        if (rewardAdViewModel.isAdFinished() || vipStatus) {
            deliverResult();
        }
    }

    /**
     * Ad state is reset before the binding check, so the shared view model is updated even when
     * the view is gone; adPending is recomputed so an earned reward carries over to the retry.
     */
    protected void onGenerateFailed(ErrorCode code) {
        LogUtils.debug(LOG_TAG, StringDecoder.decode("", "") + code);
        adPending = !rewardAdViewModel.isRewardEarned();
        rewardAdViewModel.setPhotoState(-1);
        rewardAdViewModel.onAdDismissed();
        if (binding == null) {
            return;
        }
        binding.layoutReward.setVisibility(View.INVISIBLE);
        stopProgress();
        showError(code);
    }

    /**
     * The value shown counts down from 5: seconds = 2 is displayed through the format string as 3.
     */
    private void updateCountdown(Integer seconds) {
        if (binding == null) {
            return;
        }
        binding.tvRewardCount.setText(String.format(Locale.getDefault(), 
                StringDecoder.decode("", ""), 5 - seconds));
    }

    /**
     * A null value is ignored. True resumes generation, and false shows the reward panel.
     */
    private void onGenerateStateChanged(Boolean unlocked) {
        if (unlocked != null) {
            if (unlocked) {
                resumeGeneration();
            } else {
                showResultState();
            }
        }
    }

    /**
     * Mirrors the ad view model's loading state onto the overlay; a null value is ignored.
     */
    private void onOverlayChanged(Boolean show) {
        if (show != null) {
            if (show) {
                showOverlay();
            } else {
                hideOverlay();
            }
        }
    }

    /**
     * After the ad closes, the watch-ad button replaces the close-ad button and the tip is hidden.
     * False and null change nothing.
     */
    private void onAdWatched(Boolean closed) {
        if (closed != null) {
            if (closed) {
                hideOverlay();
                binding.layoutRewardTip.setVisibility(View.INVISIBLE);
                binding.btnCloseAd.setVisibility(View.INVISIBLE);
                binding.btnWatchAd.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onCloseClicked(View v) {
        showExitDialog();
    }

    private void onWatchAdClicked(View v) {
        // Shows the ad that openSubscription prepared.
        rewardAdViewModel.showAd();
    }

    /**
     * Wired to btnCloseAd; it only dismisses the ad state in the view model.
     */
    private void onRetryClicked(View v) {
        rewardAdViewModel.onAdDismissed();
    }

    /**
     * Dismisses the ad state, then opens the billing intro. The BillingUtm is built from the tool
     * business type, the photo style, or neither, depending on which origin is set.
     */
    private void onUpgradeClicked(View v) {
        rewardAdViewModel.onAdDismissed();
        if (toolParamsOrigin != null) {
            BillingManager.openIntroActivity(getActivity(),
                    BillingUtm.obtain(getActivity(), StringDecoder.decode("", ""),
                            toolParamsOrigin.getBusinessType()));
        } else if (styleParamsOrigin != null) {
            BillingManager.openIntroActivity(getActivity(),
                    BillingUtm.obtain(getActivity(), StringDecoder.decode("", ""),
                            styleParamsOrigin.getPhotoStyle()));
        } else {
            BillingManager.openIntroActivity(getActivity(),
                    BillingUtm.obtain(getActivity(), StringDecoder.decode("", "")));
        }
    }

    /**
     * Timer error or completion restarts the animated progress from 0 instead of 40.
     */
    private void onTickError(Throwable throwable) throws Exception {
        animateProgress(true);
    }

    private void onTickComplete() throws Exception {
        animateProgress(true);
    }

    /**
     * Values are capped at 99 and the animator is cancelled there, so only stopProgress shows 100.
     */
    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        int progress = (int) valueAnimator.getAnimatedValue();
        if (progress < 0) {
            return;
        }

        if (progress >= 99) {
            valueAnimator.cancel();
            progress = 99;
        }

        binding.progressBar.setProgress(progress);

        // A window of 90 to 92 rather than an exact value lets the third tip still appear when a
        // frame jumps past 91.
        if (progress >= 90 && progress <= 92) {
            binding.tvLoadingTips.setText(R.string.photo_loading_tips3);
        }
    }
}
