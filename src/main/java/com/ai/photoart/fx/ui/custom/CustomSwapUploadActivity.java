/*
 * Lets the user choose a face photo and start a face swap onto either a single image or a video
 * template, gating the start behind credits, VIP status, a daily free quota or a rewarded ad.
 * readArguments picks the mode from the saved state or the intent, and LiveData from AppSettings,
 * UserManager and the view models keeps the thumbnail strip and the generate button label current.
 * A generate tap goes through tryGenerateImage or tryGenerateVideo to startSwapTask, which hands
 * selectedPath to CustomSwapUploadViewModel. A result opens TaskProcessActivity and an error opens
 * a retry dialog. States from RewardAdFlowViewModel drive the ad loading and reward dialogs, and
 * REWARDED also starts the task.
 */
package com.ai.photoart.fx.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.ad.reward.AdCallbacks;
import com.ai.photoart.fx.ad.reward.RewardAdFlowViewModel;
import com.ai.photoart.fx.ad.reward.RewardAdShowRequest;
import com.ai.photoart.fx.ad.reward.RewardAdUiState;
import com.ai.photoart.fx.ad.reward.RewardConfig;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.databinding.ActivityCustomSwapUploadBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.custom.viewmodel.CustomSwapUploadViewModel;
import com.ai.photoart.fx.ui.dialog.AdLoadingDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.LimitCustomSwapDialogFragment;
import com.ai.photoart.fx.ui.dialog.RewardAdDialogFragment;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;

import picker.PickerContracts;

import java.util.ArrayList;
import java.util.Locale;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;

public class CustomSwapUploadActivity extends BaseActivity {

    /**
     * Source tag passed to BillingUtm.obtain by openMembership, tryGenerateImage and
     * tryGenerateVideo.
     */
    private static final String SOURCE_NAME = StringDecoder.decode("", "");
    /**
     * 图片路径
     */
    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "image_path");
    /**
     * 视频模版
     */
    public static final String EXTRA_TEMPLATE = AppSettings.key(StringDecoder.decode("", ""), "template");

    /**
     * Stays null when onCreate finishes early on invalid arguments, which is why onDestroy checks
     * it.
     */
    private ActivityCustomSwapUploadBinding binding;

    /**
     * 图片路径
     */
    private String imagePath;

    /**
     * 视频模版
     */
    private CustomTemplateRecord template;

    /**
     * 选中的脸部
     */
    private String selectedPath;

    private CustomSwapUploadViewModel viewModel;

    /**
     * Drives the rewarded-ad path: startFlow begins it, and its state, show-request and toast
     * LiveData are handled by handleRewardFlowEvent, showRewardAd and showFlowMessage.
     */
    private RewardAdFlowViewModel rewardAdViewModel;

    /**
     * Non-null only while the ad loading dialog is shown; it is cleared on dismiss so the next
     * LOADING state can create a new one.
     */
    private AdLoadingDialogFragment adLoadingDialog;

    /**
     * IMAGE_SWAP unless a template was supplied; it is sent with credit loading, picker input and
     * every BillingUtm.
     */
    @NonNull
    private ModelDescriptor mode = BusinessTypes.IMAGE_SWAP;

    /**
     * 选图
     */
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output>
            pickerLauncher = registerContract(PickerContracts.pickAndAnalyzePhoto(),
            this::onPhotoPicked);

    /**
     * Set by launchPicker; once true, a back press goes to MainActivity instead of the default
     * back handling.
     */
    private boolean pickingPhoto = false;

    /**
     * Only created in image mode, so in template mode it stays null and credit reads elsewhere
     * fall back to 0.
     */
    private TaskCreditsViewModel creditsViewModel;

    /**
     * Remaining free count at the moment the limit dialog was last shown, and -1 until then;
     * tryGenerateImage uses it so the dialog is not shown twice for the same count.
     */
    private int lastFreeQuota = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before inflating, so a launch with neither an image path nor a
        // template finishes without building any views.
        if (!readArguments(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityCustomSwapUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Observers can deliver stored values at once and those handlers touch binding, so binding
        // must be set before bindObservers runs.
        bindClickListeners();
        bindObservers();
        refreshPreview();
        updateGenerateButton();

        AdHelper.showRewardedAd(this, StringDecoder.decode("", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 参数无效时 onCreate 提前结束，binding 未初始化
        if (binding == null) {
            return;
        }
        // Stops the floating hint animation started in showFaceThumbnails.
        binding.imgToImgButton.clearAnimation();
        binding.imgToImgButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (pickingPhoto) {
            MainActivity.startFromSource(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both extras are saved under the same keys the intent uses, so readArguments can restore
        // them and mode after recreation.
        outState.putString(EXTRA_IMAGE_PATH, imagePath);
        outState.putParcelable(EXTRA_TEMPLATE, template);
    }

    /**
     * Saved state takes priority over the intent. A template always selects VIDEO_SWAP, even if an
     * image path is present too. Returns false only when both values are null.
     */
    private boolean readArguments(@Nullable Bundle savedInstanceState,
                                  @Nullable Intent intent) {
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString(EXTRA_IMAGE_PATH);
            template = savedInstanceState.getParcelable(EXTRA_TEMPLATE);
        } else if (intent != null) {
            imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
            template = intent.getParcelableExtra(EXTRA_TEMPLATE);
        }

        mode = template != null ? BusinessTypes.VIDEO_SWAP : BusinessTypes.IMAGE_SWAP;
        return imagePath != null || template != null;
    }

    /**
     * Maps the views: boostButton goes back, customButton opens the credits page, backButton
     * launches the picker and changeOriginButton starts generation.
     */
    private void bindClickListeners() {
        binding.boostButton.setOnClickListener(this::onBackClicked);
        binding.customButton.setOnClickListener(this::openMembership);

        binding.backButton.setOnClickListener(this::launchPicker);
        binding.changeOriginButton.setOnClickListener(this::onGenerateClicked);
    }
    private void bindObservers() {
        // Despite the handler name, this observes the VIP type; onCreditsChanged hides
        // customButton when the value is 0.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onCreditsChanged);
        // User info is observed twice: this observer shows the credit number and the one below
        // refreshes the generate button.
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::updateCreditDisplay);
        AppSettings.getInstance().liveData.getPhotoPathsLiveData().observe(this, this::showFaceThumbnails);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserUpdated);

        viewModel = new ViewModelProvider(this).get(CustomSwapUploadViewModel.class);
        viewModel.getResult().observe(this, this::openTaskProcess);
        viewModel.getError().observe(this, this::showTaskError);

        rewardAdViewModel = new ViewModelProvider(this).get(RewardAdFlowViewModel.class);
        rewardAdViewModel.setEntrance(StringDecoder.decode("", ""));

        rewardAdViewModel.getStateLiveData().observe(this, this::handleRewardFlowEvent);
        rewardAdViewModel.getResultEvent().observe(this, this::showRewardAd);
        rewardAdViewModel.getToastEvent().observe(this, this::showFlowMessage);

        // 图片换脸流程才需要额度控制
        if (template == null) {
            // Scoped to this activity through ViewModelProvider; loadCredits fills
            // getCreditsLiveData, which in turn refreshes the button.
            creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
            creditsViewModel.getCreditsLiveData().observe(this, this::onCreditsRefreshed);
            creditsViewModel.loadCredits(mode.getName(), null, null, null);
        }

    }

    private void onCreditsRefreshed(Integer credits) {
        updateGenerateButton();
    }

    private void onCreditsChanged(Integer credits) {

        // The Integer here is the VIP type from AppSettings, and customButton is shown for any
        // value other than 0.
        boolean changePotVisible = credits != 0;
        binding.customButton.setVisibility(changePotVisible ? View.VISIBLE : View.GONE);

        // The null check makes this a no-op in template mode, where no credits view model exists.
        if (creditsViewModel != null && template == null) {
            //刷新积分
            creditsViewModel.loadCredits(mode.getName(), null, null, null);
        }

        updateGenerateButton();
    }


    private void updateCreditDisplay(UserInfo userInfo) {
        if (userInfo != null) {
            // A null user shows 0 credits.
            binding.customButton.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.customButton.setCreditNum(0);
        }
    }

    private void onUserUpdated(UserInfo userInfo) {
        updateGenerateButton();
    }

    private void openTaskProcess(Pair<Object, String> result) {
        // result.second is the only part used and is passed straight to TaskProcessActivity before
        // this page closes.
        TaskProcessActivity.start(this, result.second);
        closePage();
    }

    private void showTaskError(Pair<Object, ErrorCode> error) {
        // The same error code builds the dialog text and the BillingUtm source name given to
        // handleError. Retry reruns startSwapTask and cancel finishes the activity, both through
        // RetryDialogCallback.
        ErrorConfig.ErrorDisplay errorDisplay = getErrorDisplay(error.second);
        CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(),
                errorDisplay.title,
                errorDisplay.desc,
                R.string.retry,
                R.string.cancel,
                new RetryDialogCallback(this));
        handleError(error.second,
                BillingUtm.obtain(this, error.second.name(), mode)
        );
    }

    private void showAdLoading() {
        // The null check keeps repeated LOADING states from stacking several loading dialogs.
        if (adLoadingDialog == null) {
            adLoadingDialog = AdLoadingDialogFragment.launch(getSupportFragmentManager());
        }
    }

    private void dismissAdLoading() {
        if (adLoadingDialog != null) {
            // dismissAllowingStateLoss lets this run even after the activity state has been saved.
            adLoadingDialog.dismissAllowingStateLoss();
            adLoadingDialog = null;
        }
    }

    private void showRewardAdDialog() {
        // The tag lookup keeps UNAVAILABLE and COUNTDOWN from opening a second reward dialog. The
        // dialog's callback is retryAfterBilling.
        if (getSupportFragmentManager().findFragmentByTag(AppSettings.key(StringDecoder.decode("", ""), "RewardAdDialogFragment")) == null) {
            RewardAdDialogFragment.show(getSupportFragmentManager(), this::retryAfterBilling);
        }
    }

    private void dismissRewardAdDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AppSettings.key(StringDecoder.decode("", ""), "RewardAdDialogFragment"));
        if (fragment instanceof RewardAdDialogFragment) {
            ((RewardAdDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    private void handleRewardFlowEvent(RewardAdUiState state) {
        // LOADING shows the spinner. UNAVAILABLE and COUNTDOWN replace it with the reward dialog,
        // SHOWING only removes it, and REWARDED clears both dialogs and starts the swap.
        switch (state.getState()) {
            case LOADING:
                showAdLoading();
                break;
            case UNAVAILABLE:
                dismissAdLoading();
                showRewardAdDialog();
                break;
            case SHOWING:
                dismissAdLoading();
                break;
            case COUNTDOWN:
                dismissAdLoading();
                showRewardAdDialog();
                break;
            case REWARDED:
                dismissAdLoading();
                dismissRewardAdDialog();
                startSwapTask();
                // Reset comes after startSwapTask, so the flow view model is returned to its start
                // only once the rewarded swap has been sent.
                rewardAdViewModel.reset();
                break;
            default:
                break;
        }
    }

    private void showRewardAd(RewardAdShowRequest request) {
        // The callbacks come from the flow view model, so the ad's outcome is reported there and
        // reaches this activity only through getStateLiveData.
        AdCallbacks callbacks = rewardAdViewModel.createCallbacks();
        request.getAd().show(this, request.getPlacement(), callbacks);
    }

    private void showFlowMessage(RewardAdFlowViewModel.ToastMessage message) {
        Toast.makeText(this, getString(message.getMessageResId(), message.getFormatArg()), Toast.LENGTH_LONG).show();
    }

    private void showFaceThumbnails(ArrayList<String> photoPathList) {
        // Works on a copy so the LiveData list is not changed. If a selected path is missing from
        // the list, it is put first. For example, list [A, B] with selection C becomes [C, A, B]
        // and shows three slots.
        ArrayList<String> dataList = new ArrayList<>(photoPathList);
        if (!TextUtils.isEmpty(selectedPath) && !dataList.contains(selectedPath)) {
            // 将当前选中的照片插入首位
            dataList.add(0, selectedPath);
        }

        // The size comes from the merged list, so it is 0 only when both the list and selectedPath
        // are empty. Paths past the third are ignored.
        final int size = dataList.size();
        for (int i = 0; i < size; i++) {
            // This local shadows the imagePath field, and each click lambda captures its own
            // slot's path.
            String imagePath = dataList.get(i);
            switch (i) {
                case 0:
                    // The first slot always becomes the selection with the 3dp highlight, so each
                    // refresh resets the choice to the front photo.
                    selectedPath = imagePath;
                    binding.customContainer.setStrokeWidth(DisplayUtils.dpToPx(this, 3));
                    binding.gridPhotoButton.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                    binding.imageEditorButton.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
                    Glide.with(this)
                            .load(imagePath)
                            .placeholder(R.color.color_black_800)
                            .into(binding.customContainer);
                    binding.customContainer.setOnClickListener(view -> selectFirstFace(imagePath, view));
                    break;
                case 1:
                    Glide.with(this)
                            .load(imagePath)
                            .placeholder(R.color.color_black_800)
                            .into(binding.gridPhotoButton);
                    binding.gridPhotoButton.setOnClickListener(view -> selectSecondFace(imagePath, view));
                    break;
                case 2:
                    Glide.with(this)
                            .load(imagePath)
                            .placeholder(R.color.color_black_800)
                            .into(binding.imageEditorButton);
                    binding.imageEditorButton.setOnClickListener(view -> selectThirdFace(imagePath, view));
                    break;
                default:
                    break;
            }
        }

        //至少有1张脸，才显示 customContainer
        binding.customContainer.setVisibility(size >= 1 ? View.VISIBLE : View.GONE);
        //有2张及以上才显示 gridPhotoButton
        binding.gridPhotoButton.setVisibility(size >= 2 ? View.VISIBLE : View.GONE);
        //有3张及以上才显示 imageEditorButton
        binding.imageEditorButton.setVisibility(size >= 3 ? View.VISIBLE : View.GONE);

        // The floating hint bubble shows only while there are no faces, and its animation is
        // cleared when faces appear.
        if (size >= 1) {
            binding.imgToImgButton.clearAnimation();
            binding.imgToImgButton.setVisibility(View.GONE);
        } else {
            Animation bubbleFloatAnimation = AnimationUtils.loadAnimation(this, R.anim.bubble_float);
            binding.imgToImgButton.setAnimation(bubbleFloatAnimation);
            binding.imgToImgButton.setVisibility(View.VISIBLE);
        }

        // The selection may have changed, so enablement and label are recomputed.
        updateGenerateButton();
    }

    private void selectFirstFace(String imagePath, View view) {
        // Each of the three select methods sets selectedPath and gives a 3dp stroke to its own
        // slot and 0 to the other two.
        selectedPath = imagePath;
        binding.customContainer.setStrokeWidth(DisplayUtils.dpToPx(this, 3));
        binding.gridPhotoButton.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
        binding.imageEditorButton.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
    }

    private void selectSecondFace(String imagePath, View view) {
        selectedPath = imagePath;
        binding.customContainer.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
        binding.gridPhotoButton.setStrokeWidth(DisplayUtils.dpToPx(this, 3));
        binding.imageEditorButton.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
    }

    private void selectThirdFace(String imagePath, View view) {
        selectedPath = imagePath;
        binding.customContainer.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
        binding.gridPhotoButton.setStrokeWidth(DisplayUtils.dpToPx(this, 0));
        binding.imageEditorButton.setStrokeWidth(DisplayUtils.dpToPx(this, 3));
    }

    private void refreshPreview() {
        // Guards against Glide or the video view being used on a closing activity.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        float preferredRatio;
        // Template mode shows the looping video with tap-to-pause. Image mode shows the still
        // image loaded with IMMEDIATE priority. Each branch takes the aspect ratio from its own
        // file.
        if (template != null) {
            binding.rewardIntersCancelButton.setVisibility(View.GONE);
            binding.waitInBackgroundButton.setVisibility(View.VISIBLE);
            binding.unlockProButton.setVisibility(View.VISIBLE);
            binding.unlockProButton.setupVideoView(binding.waitInBackgroundButton);
            binding.unlockProButton.setOnClickListener(this::toggleVideoPlayback);

            binding.waitInBackgroundButton.setVideoUri(template.getFilePath());
            binding.waitInBackgroundButton.play();
            preferredRatio = ImageAspectUtils.getVideoAspectRatio(template.getFilePath());
        } else {
            binding.rewardIntersCancelButton.setVisibility(View.VISIBLE);
            binding.waitInBackgroundButton.setVisibility(View.GONE);
            binding.unlockProButton.setVisibility(View.GONE);

            Glide.with(this)
                    .load(imagePath)
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.color.color_black_800)
                    .into(binding.rewardIntersCancelButton);
            preferredRatio = ImageAspectUtils.getImageAspectRatio(imagePath);
        }
        final ConstraintLayout.LayoutParams previewContainerLayoutParams =
                (ConstraintLayout.LayoutParams) binding.reportButton.getLayoutParams();

        // Locale.US keeps any number written into the ratio string independent of the device
        // locale.
        previewContainerLayoutParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), preferredRatio);
        binding.reportButton.setLayoutParams(previewContainerLayoutParams);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void openMembership(View view) {
        // Tagged with SOURCE_NAME and the current mode, like the other billing entry points.
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, SOURCE_NAME, mode));
    }

    private void launchPicker(View view) {
        // Set before launching, so a back press during or after picking returns to MainActivity.
        pickingPhoto = true;
        PickerInput input = new PickerInput(mode.getName(), PickerConfig.standard());
        pickerLauncher.launch(input);
    }

    private void onGenerateClicked(View view) {
        // Only template mode goes to the video path, where the cost depends on clip duration.
        // Image mode goes to the credit and quota checks.
        if (template != null) {
            tryGenerateVideo();
        } else {
            tryGenerateImage();
        }
    }

    private void toggleVideoPlayback(View view) {
        if (binding.waitInBackgroundButton.isPlaying()) {
            binding.waitInBackgroundButton.pause();
            return;
        }
        binding.waitInBackgroundButton.play();
    }

    private void onPhotoPicked(AnalyzeStep.Output photo) {
        // The picked photo becomes the selection before the strip is rebuilt from all saved paths,
        // so showFaceThumbnails puts it in the first slot unless it is already listed.
        selectedPath = photo.getPhotoPath();
        ArrayList<String> allPhotoPathList = AppSettings.getPhotoPaths(this);
        showFaceThumbnails(allPhotoPathList);
    }

    private void tryGenerateImage() {

        // Without a credits view model the count falls back to 0, which leads to the free-quota
        // branch.
        int credits = 0;
        if (creditsViewModel != null) {
            credits = creditsViewModel.getCurrentCredits();
        }
        // -1 means credits have not loaded yet, and updateGenerateButton disables the button in
        // that state.
        if (credits == -1) {
            return;
        }

        if (credits > 0) {
            //积分充足
            LimitCondition limitCondition = LimitCondition.obtain(true, credits);
            BillingUtm billingUtm = BillingUtm.obtain(this, SOURCE_NAME, mode);
            checkLimitAndRun(limitCondition, billingUtm, this::startSwapTask);
        } else {
            int remainingFree = AppSettings.getRemainingFreeGen(this);
            int freeLimit = RemoteConfigManager.getInstance().getSettingsValue();
            boolean hasVip = AppSettings.hasVip(this);
            // VIP users skip the free quota and are stopped only when the daily premium allowance
            // is used up.
            if (hasVip) {
                boolean premiumExhaustInToday = AppSettings.isPremiumGenExhausted(this);
                if (premiumExhaustInToday) {
                    CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(),
                            getString(R.string.frequency_limit_title),
                            getString(R.string.frequency_limit_desc));
                } else {
                    startSwapTask();
                }
            } else {
                // 非VIP
                // 与免费额度判断
                if (remainingFree >= freeLimit || (remainingFree >= 1 && remainingFree == lastFreeQuota)) {
                    rewardAdViewModel.startFlow(RewardConfig.DEFAULT_CONFIG);
                } else {
                    lastFreeQuota = remainingFree;
                    // The dialog can start the swap once VIP is activated, start the same
                    // rewarded-ad flow, or close with no action.
                    LimitCustomSwapDialogFragment.showCustomSwapDialog(getSupportFragmentManager(), new LimitCustomSwapDialogFragment.CustomSwapCallback() {
                        @Override
                        public void onVipActivated() {
                            startSwapTask();
                        }

                        @Override
                        public void onWatchAd() {
                            rewardAdViewModel.startFlow(RewardConfig.DEFAULT_CONFIG);
                        }

                        @Override
                        public void onClose() {
                            // do nothing
                        }
                    });
                }

            }
        }
    }

    private void tryGenerateVideo() {
        if (template == null) {
            return;
        }
        // The video cost comes from the template duration, and startSwapTask runs only if
        // checkLimitAndRun lets it.
        LimitCondition limitCondition = LimitCondition.obtainVideoSwap(template.getDuration());
        BillingUtm billingUtm = BillingUtm.obtain(this, SOURCE_NAME, mode);
        checkLimitAndRun(limitCondition, billingUtm, this::startSwapTask);
    }

    private void resetAndStartSwap() {
        // Both ad dialogs are cleared before the swap so none is left above the task's loading
        // state.
        dismissAdLoading();
        dismissRewardAdDialog();
        startSwapTask();
    }

    /**
     * Callback of RewardAdDialogFragment: runs a limit check with zero credits under a retry
     * source tag, then clears dialogs and starts the swap.
     */
    private void retryAfterBilling() {
        BillingUtm retryUtm = BillingUtm.obtain(this, StringDecoder.decode("", ""), mode);
        checkLimitAndRun(LimitCondition.obtain(true, 0), retryUtm, this::resetAndStartSwap);
    }

    /**
     * Package-private so RetryDialogCallback can call it. It calls showLoading first, then sends
     * selectedPath with either the template or the target image path to the view model.
     */
    final void startSwapTask() {
        showLoading();
        if (template != null) {
            viewModel.swapFaceWithTemplate(selectedPath, template);
        } else {
            viewModel.swapFaceWithImage(selectedPath, imagePath);
        }
    }

    private void updateGenerateButton() {

        // Enabled only when a face is selected and there is a target, meaning a template or a
        // non-empty image path.
        boolean generateBtnEnable = !TextUtils.isEmpty(selectedPath) && (template != null || !TextUtils.isEmpty(imagePath));
        if (template != null) {
            //视频换脸
            long duration = template.getDuration();
            LimitCondition condition = LimitCondition.obtainVideoSwap(duration);
            int needCredit = condition.getCreditNum();
            binding.saveButton.setText(getString(R.string.sth_s_cost_sth_credits,
                    String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%.1f"), duration / 1000f),
                    String.valueOf(needCredit)
            ));

            binding.makeVideoButton.setVisibility(View.VISIBLE);
            int generateBtnBg = R.drawable.bg_btn_yellow_round30;
            // VIP type 0 gets the gradient background, and any other type gets yellow.
            if (AppSettings.getVipType(this) == 0) {
                generateBtnBg = R.drawable.bg_btn_gradient_round30;
            }
            binding.changeOriginButton.setBackgroundResource(generateBtnBg);

        } else {
            int return_creditDisplay = 0;
            if (creditsViewModel != null) {
                return_creditDisplay = creditsViewModel.getCurrentCredits();
            }

            // A positive count shows the credit label, singular for exactly 1 and plural
            // otherwise.
            if (return_creditDisplay > 0) {
                binding.saveButton.setText(getResources().getString(return_creditDisplay == 1
                        ? R.string.sth_credit
                        : R.string.sth_credits, String.valueOf(return_creditDisplay)));
                binding.makeVideoButton.setVisibility(View.VISIBLE);
                int generateBtnBg = R.drawable.bg_btn_yellow_round30;
                if (AppSettings.getVipType(this) == 0) {
                    generateBtnBg = R.drawable.bg_btn_gradient_round30;
                }
                binding.changeOriginButton.setBackgroundResource(generateBtnBg);
            } else if (return_creditDisplay == -1) {
                binding.saveButton.setText(getResources().getString(R.string.sth_credits, StringDecoder.decode("", "")));
                binding.makeVideoButton.setVisibility(View.VISIBLE);
                binding.changeOriginButton.setBackgroundResource(R.drawable.bg_btn_gradient_round30);
                // 积分未加载完成时不可生成
                generateBtnEnable = false;
            } else {
                // No credits: the label shows today's free generations, the extra marker is hidden
                // for VIP, and non-VIP users get the gradient only once the free count reaches 0.
                final int remainingFreeGen = AppSettings.getRemainingFreeGen(this);
                binding.saveButton.setText(getString(R.string.free_images_left_for_today_sth, String.valueOf(remainingFreeGen)));
                binding.makeVideoButton.setVisibility(AppSettings.hasVip(this) ? View.GONE : View.VISIBLE);
                int generateBtnBg = R.drawable.bg_btn_yellow_round30;
                if (AppSettings.getVipType(this) == 0 &&
                        remainingFreeGen <= 0) {
                    generateBtnBg = R.drawable.bg_btn_gradient_round30;
                }
                binding.changeOriginButton.setBackgroundResource(generateBtnBg);
            }
        }

        // The three views share one enabled state, so the label cannot be tapped while generation
        // is blocked.
        binding.changeOriginButton.setEnabled(generateBtnEnable);
        binding.seriesPhotoButton.setEnabled(generateBtnEnable);
        binding.saveButton.setEnabled(generateBtnEnable);
    }

    /**
     * 以视频模版启动
     */
    public static void startWithTemplate(Context context, CustomTemplateRecord template) {
        Intent videoGenerateIntent = new Intent(context, CustomSwapUploadActivity.class);
        // Only the template extra is set, so readArguments selects VIDEO_SWAP.
        videoGenerateIntent.putExtra(EXTRA_TEMPLATE, template);
        context.startActivity(videoGenerateIntent);
    }

    /**
     * 以图片启动
     */
    public static void startWithImage(Context context, String imagePath) {
        Intent imageGenerateIntent = new Intent(context, CustomSwapUploadActivity.class);
        // Only the image path extra is set, so readArguments selects IMAGE_SWAP and bindObservers
        // loads credits.
        imageGenerateIntent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        context.startActivity(imageGenerateIntent);
    }
}
