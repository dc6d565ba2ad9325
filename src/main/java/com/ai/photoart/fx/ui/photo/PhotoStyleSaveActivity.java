/*
 * Shows a generated style photo and lets the user preview it, toggle an AI-repaired version,
 * remove the watermark through an ad unlock or a VIP state, edit it, save it to the gallery or
 * share it. onCreate reads a PhotoStyleParamsResult from the intent or saved state. It then calls
 * initViews to wire buttons and the share list, initViewModels to observe VIP and ad-load results,
 * and updatePreview to size and load the preview. The mutable styleParams holds the watermark and
 * AI repair flags that getCurrentPhotoPath reads to choose, and lazily build, the file to save or
 * share. Saving and sharing run that lookup on a background thread and post back to the UI thread
 * for dialogs and share intents.
 */
package com.ai.photoart.fx.ui.photo;

import com.ai.photoart.fx.IntroCatalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.AiRepairConfig;
import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.ActivityLauncher;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityPhotoStyleSaveBinding;
import com.ai.photoart.fx.AppConstants;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.AdLoadViewModel;
import com.ai.photoart.fx.ui.dialog.AdLoadingDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.SaveSuccessDialogFragment;
import com.ai.photoart.fx.ui.dialog.ToolPreviewDialogFragment;
import com.ai.photoart.fx.ui.dialog.UnlockAdDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.ai.photoart.fx.ui.tools.PhotoToolGenerateDialogFragment;
import com.ai.photoart.fx.utils.WatermarkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.generator.art.ai.R;
import com.google.android.material.snackbar.Snackbar;
import com.vellaria.ad.manager.RewardedAdManager;
import com.vellaria.ad.manager.AppOpenManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.RewardedInterstitialAdManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quametix.common.utils.LogUtils;
import analytics.EventLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Save and share page for a photo style result.
 */
public class PhotoStyleSaveActivity extends BaseActivity {
    private static final String LOG_TAG = StringDecoder.decode("", "");

    /**
     * One key serves the launch intent, the saved instance state and the result intent built in
     * exitPage, so all three carry styleParams under the same name.
     */
    public static final String EXTRA_STYLE_PARAMS = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PARAMS_RESULT");
    /**
     * True only when launched through startForResult; exitPage reads it to decide whether back
     * returns a result instead of asking for confirmation.
     */
    public static final String EXTRA_FOR_RESULT = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_FOR_RESULT");

    private ActivityPhotoStyleSaveBinding binding;

    /**
     * Package-private so ShareCallback can read it. onCreate finishes the page when it is null, so
     * every other method assumes it is set. Its watermark and AI repair flags are changed in place
     * and returned to the caller.
     */
    PhotoStyleParamsResult styleParams;
    private AdLoadViewModel adLoadViewModel;
    /**
     * Kept after dismissal, so dismissUnlockAdDialog may be called on an already dismissed dialog,
     * which is why that call is wrapped in a try.
     */
    private UnlockAdDialogFragment unlockAdDialog;
    /**
     * Nulled on dismissal, so at most one loading dialog is tracked at a time.
     */
    private AdLoadingDialogFragment adLoadingDialog;

    private boolean isForResult;

    public @interface PreviewPathType {
        /**
         * Watermark-free photo address
         */
        int TYPE_WATERMARK_FREE = 1;
        /**
         * Original photo with watermark address
         */
        int TYPE_ORIGINAL = 2;
        /**
         * Watermark-free AI repair result photo address
         */
        int TYPE_WATERMARK_FREE_AI_REPAIR = 3;
        /**
         * AI repair result photo with watermark address
         */
        int TYPE_AI_REPAIR = 4;
    }

    /**
     * Used to cache separately and quickly switch generated images of different path types
     */
    private final HashMap<Integer, String> pathCache = new HashMap<>();

    /**
     * The VIP LiveData delivers its current value once the page is started, so a user who is
     * already VIP has the watermark button hidden without any tap.
     */
    private void initViewModels() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onWatermarkUnlockResult);

        adLoadViewModel = new ViewModelProvider(this).get(AdLoadViewModel.class);
        adLoadViewModel.getAdLoadResult().observe(this, this::onAdLoadResult);
        // Starts an ad load right away; completed loads report through onAdLoadResult.
        adLoadViewModel.preloadAd(this);
    }

    /**
     * requestEach emits one Permission per requested permission to onPermissionResult; errors go
     * to onPermissionError, which drops them.
     */
    private void requestStoragePermission() {
        new RxPermissions(this)
                .requestEach(StringDecoder.decode("", ""))
                .subscribe(this::onPermissionResult, PhotoStyleSaveActivity::onPermissionError);
    }

    private void dismissUnlockAdDialog() {
        if (null != unlockAdDialog) {
            try {
                unlockAdDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing the field makes repeated calls no-ops and lets showAdLoadingDialog start from a
     * clean state.
     */
    private void dismissAdLoadingDialog() {
        if (null != adLoadingDialog) {
            adLoadingDialog.dismissAllowingStateLoss();
            adLoadingDialog = null;
        }
    }

    /**
     * Requires styleParams and its PhotoStyle to be non-null, which onCreate checks before calling
     * this.
     */
    private void initViews() {
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.btnHome.setOnClickListener(this::onHomeClick);
        binding.ivPreview.setOnClickListener(this::onPreviewClick);
        binding.btnClose.setOnClickListener(this::onCloseClick);
        // Visibility follows the flag as it stands at creation, including the forced removal done
        // in onCreate for one business type.
        binding.btnRemoveWatermark.setVisibility(styleParams.isRemovedWatermark() ? View.GONE : View.VISIBLE);
        binding.btnRemoveWatermark.setOnClickListener(this::onRemoveWatermarkClick);
        binding.btnEdit.setOnClickListener(this::onEditClick);

        // The AI repair toggle is hidden for two business types
        boolean verifyAiRepair = ! StringDecoder.decode("", "").equals(styleParams.getPhotoStyle().getBusinessType())
                && ! StringDecoder.decode("", "").equals(styleParams.getPhotoStyle().getBusinessType());
        binding.btnAiRepair.setVisibility(verifyAiRepair ? View.VISIBLE : View.GONE);
        binding.btnAiRepair.setOnClickListener(this::onAiRepairToggleClick);

        ShareAdapter shareAdapter = new ShareAdapter();
        shareAdapter.setOnItemClickListener(this::onShareItemClick);
        ArrayList<ShareItemModel> shareItemList = IntroCatalog.createShareItems();
        // The save entry, type 20, goes first in the list; onShareItemClick routes 20 to saving
        // and every other type to sharing, so share types must not use 20.
        shareItemList.add(0, new ShareItemModel(
                20, R.string.action_save, R.drawable.ic_share_save));
        shareAdapter.setData(shareItemList);
        shareAdapter.setShowLabel(true);
        binding.rvShare.setAdapter(shareAdapter);
    }

    /**
     * Any non-zero VIP type counts as unlocked. Setting the flag makes the next
     * getCurrentPhotoPath pick a watermark-free path type.
     */
    private void onWatermarkUnlockResult(Integer unlockResult) {
        if (unlockResult.intValue() != 0) {
            binding.btnRemoveWatermark.setVisibility(View.GONE);
            styleParams.setRemovedWatermark(true);
            dismissUnlockAdDialog();
        }
    }

    /**
     * The loading dialog is closed first whatever the outcome. Any code except -1 grants watermark
     * removal at once, before an ad is shown; -1 brings the unlock dialog back with a failure
     * toast. The switch then picks the ad to show: 1 rewarded, 2 interstitial, 3 rewarded
     * interstitial, 4 app-open, 0 nothing. For example, code 2 hides the watermark button and
     * shows an interstitial.
     */
    private void onAdLoadResult(Integer code) {
        dismissAdLoadingDialog();

        if (code.intValue() != -1) {
            EventTracker.logEvent(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()),
                    new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
            binding.btnRemoveWatermark.setVisibility(View.GONE);
            styleParams.setRemovedWatermark(true);
        } else {
            showUnlockAdDialog();
            Toast.makeText(this, R.string.ad_load_failure, Toast.LENGTH_SHORT).show();
        }

        switch (code) {
            case -1: {
                LogUtils.info(LOG_TAG, StringDecoder.decode("", ""));
                break;
            }
            case 0: {
                LogUtils.info(LOG_TAG, StringDecoder.decode("", ""));
                break;
            }
            case 1: {
                LogUtils.info(LOG_TAG, StringDecoder.decode("", ""));
                RewardedAdManager.getInstance().showAd(this, StringDecoder.decode("", ""), null);
                break;
            }
            case 2: {
                LogUtils.info(LOG_TAG, StringDecoder.decode("", ""));
                InterstitialAdManager.getInstance().showAd(this, StringDecoder.decode("", ""));
                break;
            }
            case 3: {
                LogUtils.info(LOG_TAG, StringDecoder.decode("", ""));
                RewardedInterstitialAdManager.getInstance().showAd(this, StringDecoder.decode("", ""));
                break;
            }
            case 4: {
                LogUtils.info(LOG_TAG, StringDecoder.decode("", ""));
                AppOpenManager.getInstance().showAd(this, StringDecoder.decode("", ""));
                break;
            }
        }
    }

    private void onRetryPermissionClick(View view) {
        requestStoragePermission();
    }

    private void openAppSettings(View view) {
        DisplayUtils.openAppSettings(this);
    }

    /**
     * Granted starts the save. Denied with a rationale allowed offers a retry. Denied without one,
     * which is the permanent denial case, sends the user to the app settings instead.
     */
    private void onPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            saveImage();
        } else if (permission.shouldShowRequestPermissionRationale) {
            Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                    .setAction(android.R.string.ok, this::onRetryPermissionClick)
                    .show();
        } else {
            Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                    .setAction(android.R.string.ok, this::openAppSettings)
                    .show();
        }
    }

    private static void onPermissionError(Throwable throwable) throws Exception {
    }

    private void onBackClick(View view) {
        exitPage(false);
    }

    private void onHomeClick(View view) {
        exitPage(true);
    }

    /**
     * The zoom view gets the raw photo or repair path, not the watermarked file built by
     * getCurrentPhotoPath.
     */
    private void onPreviewClick(View view) {
        PictureZoomActivity.launch(this, binding.layoutPreview, styleParams.isAiRepairOn() ?
                styleParams.getAiRepairPhotoPath() : styleParams.getPhotoPath());
    }

    /**
     * Confirming this dialog runs ShareCallback, which always shares a freshly watermarked copy of
     * the original photo, whatever the watermark and AI repair flags say.
     */
    private void onCloseClick(View view) {
        CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), R.string.action_share, 0, R.string.action_share, new ShareCallback(this));
    }

    /**
     * The unlock dialog's action runs loadAndShowRewardedAd; removal itself happens in
     * onAdLoadResult or onWatermarkUnlockResult.
     */
    private void onRemoveWatermarkClick(View view) {
        EventTracker.logEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
        showUnlockAdDialog();
    }

    private void onEditClick(View view) {
        EventTracker.logEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));

        EventLogger.getInstance().record(EventLogger.EventType.PHOTO_TOOL);
        // The editor gets the unwatermarked path that matches the current AI repair toggle.
        PhotoResultEditorActivity.start(this,
                styleParams.isAiRepairOn() ? styleParams.getAiRepairPhotoPath() : styleParams.getPhotoPath());
    }

    /**
     * Stores the new repair path and turns repair on. updatePreview then takes its "repair on"
     * branch and shows the repaired image with the selected icon.
     */
    private void onAiRepairResult(PhotoToolParamsResult resultParams) {
        EventTracker.logEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        styleParams.setAiRepairPhotoPath(resultParams.getPhotoPath());
        styleParams.setAiRepairOn(true);

        updatePreview();
    }

    /**
     * Repair always starts from the original photo path, never a watermarked copy; the result
     * comes back through onAiRepairResult.
     */
    private void showAiRepairDialog() {
        PhotoStyle photoStyle = styleParams.getPhotoStyle();
        AiRepairConfig aiRepairConfig = new AiRepairConfig();
        aiRepairConfig.setBusinessType(photoStyle.getBusinessType());
        aiRepairConfig.setGender(styleParams.getGender());

        EventLogger.getInstance().record(EventLogger.EventType.PHOTO_TOOL);
        PhotoToolGenerateDialogFragment.showDialog(getSupportFragmentManager(),
                new PhotoToolParamsOrigin(StringDecoder.decode("", ""), styleParams.getPhotoPath(), aiRepairConfig),
                this::onAiRepairResult);
    }

    /**
     * While no repair image exists, a tap only opens a preview dialog that can lead to
     * showAiRepairDialog. Once a repair path exists, each tap flips aiRepairOn and reloads the
     * preview directly. The aspect ratio is not recomputed because it always comes from the
     * original photo. The flip also changes which path type getCurrentPhotoPath resolves next.
     */
    private void onAiRepairToggleClick(View view) {
        if (TextUtils.isEmpty(styleParams.getAiRepairPhotoPath())) {
            EventTracker.logEvent(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()),
                    new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()),
                    new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            ToolPreviewDialogFragment.show(getSupportFragmentManager(),
                    StringDecoder.decode("", ""),
                    this::showAiRepairDialog);
            return;
        }


        if (styleParams.isAiRepairOn()) {
            styleParams.setAiRepairOn(false);

            binding.ivAiRepair.setImageResource(R.drawable.photo_result_reptair_unselected);
            binding.tvAiRepair.setTextColor(getColor(R.color.white));

            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(styleParams.getPhotoPath())
                    .priority(Priority.IMMEDIATE);
            requestBuilder.placeholder(R.color.color_black_900)
                    .into(binding.ivPreview);
        } else {
            styleParams.setAiRepairOn(true);

            binding.ivAiRepair.setImageResource(R.drawable.photo_result_reptair_selected);
            binding.tvAiRepair.setTextColor(getColor(R.color.color_yellow));

            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(styleParams.getAiRepairPhotoPath())
                    .priority(Priority.IMMEDIATE);
            requestBuilder.placeholder(R.color.color_black_900)
                    .into(binding.ivPreview);
        }

    }

    /**
     * Saves the photo for the save item, shares it for every other item
     */
    private void onShareItemClick(ShareItemModel shareItemModel) {
        switch (shareItemModel.getType()) {
            case 20: {
                onSaveButtonClick();
                break;
            }
            default: {
                onShareTypeSelected(shareItemModel.getType());
                break;
            }
        }

    }

    /**
     * Reached on the UI thread through runOnUiThread in saveImageToGallery.
     */
    private void showSaveSuccessDialog() {
        EventTracker.logEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
        SaveSuccessDialogFragment.show(getSupportFragmentManager());
        showPostSaveFeedback();
    }

    /**
     * Runs on a background thread because getCurrentPhotoPath may decode and watermark a bitmap.
     * When saveToGallery returns null, no success dialog or feedback appears.
     */
    private void saveImageToGallery() {
        if (ImageFileUtils.saveToGallery(this, getCurrentPhotoPath()) != null) {
            runOnUiThread(this::showSaveSuccessDialog);
        }
    }

    private void sharePhotoFile(String path, int type) {
        shareImageUri(Uri.fromFile(new File(path)), type);
    }

    /**
     * Called off the UI thread, so any watermarking in getCurrentPhotoPath stays in the
     * background; only the share intent is posted to the UI thread.
     */
    private void shareImageByType(int type) {
        String path = getCurrentPhotoPath();
        runOnUiThread(() -> {
            sharePhotoFile(path, type);
        });
    }

    /**
     * Shows the five-star rating tip dialog
     */
    private void showFiveRateTip() {
        FiveRateTipDialogFragment.showRateDialog(getSupportFragmentManager());
    }

    private void requestInAppReview() {
        ActivityLauncher.launch(this, StringDecoder.decode("", ""));
    }

    /**
     * The loading dialog stays up until onAdLoadResult reports and dismisses it.
     */
    private void loadAndShowRewardedAd() {
        showAdLoadingDialog();
        adLoadViewModel.loadAd(this, 1);
    }

    /**
     * Skips work once the page is finishing or destroyed.
     */
    private void updatePreview() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // The frame's ratio always comes from the original photo; the AI repair image is shown
        // inside the same frame.
        final String originalPath = styleParams.getPhotoPath();
        ImageBaseInfo originalInfo = BitmapUtils.getImageInfo(originalPath);
        // Falls back to 0.8 when the size cannot be read. For example, 1080 by 1350 gives 1080 /
        // 1350 = 0.8, and 1024 by 1024 gives 1.0.
        float imageRatio = (originalInfo.getWidth() > 0 && originalInfo.getHeight() > 0)
                ? originalInfo.getWidth() * 1.0f / originalInfo.getHeight()
                : 0.8f;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.layoutPreview.getLayoutParams();
        // Locale.US keeps the decimal separator a dot whatever the device language, so the ratio
        // text is formatted the same in every locale.
        params.dimensionRatio = String.format(
                Locale.US,
                StringDecoder.decode("", ""),
                imageRatio
        );
        binding.layoutPreview.setLayoutParams(params);

        final String aiRepairPath = styleParams.getAiRepairPhotoPath();
        // Three states: no repair image forces the flag off and shows the neutral icon; repair on
        // shows the repaired image with the selected icon; repair off shows the original with the
        // unselected icon.
        if (TextUtils.isEmpty(aiRepairPath)) {
            // No AI repair image generated yet
            styleParams.setAiRepairOn(false);

            binding.ivAiRepair.setImageResource(R.drawable.photo_result_reptair_normal);
            binding.tvAiRepair.setTextColor(getColor(R.color.white));

            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(originalPath)
                    .priority(Priority.IMMEDIATE);
            requestBuilder.placeholder(R.color.color_black_900)
                    .into(binding.ivPreview);
        } else if (styleParams.isAiRepairOn()) {
            binding.ivAiRepair.setImageResource(R.drawable.photo_result_reptair_selected);
            binding.tvAiRepair.setTextColor(getColor(R.color.color_yellow));

            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(aiRepairPath)
                    .priority(Priority.IMMEDIATE);
            requestBuilder.placeholder(R.color.color_black_900)
                    .into(binding.ivPreview);

        } else {
            binding.ivAiRepair.setImageResource(R.drawable.photo_result_reptair_unselected);
            binding.tvAiRepair.setTextColor(getColor(R.color.white));

            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(originalPath)
                    .priority(Priority.IMMEDIATE);
            requestBuilder.placeholder(R.color.color_black_900)
                    .into(binding.ivPreview);
        }
    }

    /**
     * Returns the path of the photo to save or share for the current watermark and AI repair state.
     * <p>
     * When the watermark has not been removed, a watermarked copy is generated; each result is cached per path type.
     */
    private String getCurrentPhotoPath() {
        String originalFile = styleParams.getPhotoPath();
        // Mapping from the two flags: removed plus repair on gives 3, removed alone gives 1,
        // repair alone gives 4, neither gives 2. Types 3 and 4 switch the source to the repair
        // path.
        int previewPathType;
        if (styleParams.isRemovedWatermark()) {
            if (styleParams.isAiRepairOn()) {
                previewPathType = PreviewPathType.TYPE_WATERMARK_FREE_AI_REPAIR;
                originalFile = styleParams.getAiRepairPhotoPath();
            } else {
                previewPathType = PreviewPathType.TYPE_WATERMARK_FREE;
            }
        } else {
            if (styleParams.isAiRepairOn()) {
                previewPathType = PreviewPathType.TYPE_AI_REPAIR;
                originalFile = styleParams.getAiRepairPhotoPath();
            } else {
                previewPathType = PreviewPathType.TYPE_ORIGINAL;
            }
        }

        // A cache miss builds the entry once. Types 1 and 3 store the source path as is; types 2
        // and 4 write a watermarked copy.
        if (pathCache.get(previewPathType) == null) {
            if (previewPathType != PreviewPathType.TYPE_ORIGINAL && previewPathType != PreviewPathType.TYPE_AI_REPAIR) {
                // Watermark removed, use the photo as it is
                pathCache.put(previewPathType, originalFile);
            } else {
                // Add watermark
                Bitmap originalBitmap = BitmapUtils.decodeFile(originalFile);
                if (originalBitmap != null) {
                    Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                    // The watermarked copy is named after the source file's name as returned by
                    // BitmapUtils.getFileName.
                    File waterMarkFile = ImageFileUtils.saveBitmapToFile(WatermarkUtils.addWatermark(this, originalBitmap, watermarkBitmap), BitmapUtils.getFileName(originalFile));
                    pathCache.put(previewPathType, waterMarkFile.getPath());
                } else {
                    // Photo could not be decoded, fall back to the file without watermark
                    pathCache.put(previewPathType, originalFile);
                }
            }
        }

        return pathCache.get(previewPathType);
    }

    /**
     * Above Android Q (API 30 and up) it saves without any permission check. On older versions it
     * saves only when the permission is already granted and otherwise asks first. Exceptions are
     * printed and swallowed.
     */
    private void onSaveButtonClick() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || new RxPermissions(this).isGranted(StringDecoder.decode("", ""))) {
                saveImage();
            } else {
                requestStoragePermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveImageInBackground() {
        ThreadUtils.runInBackground(this::saveImageToGallery);
    }

    private void saveImage() {
        saveImageInBackground();
    }

    /**
     * Types 10 to 15 each pick one ShareUtils target, with 10 as a plain file share. The share
     * event is logged before the switch, so an unknown type is logged but shares nothing.
     */
    private void shareImageUri(Uri uri, int type) {
        if (uri != null) {
            EventTracker.logEvent(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()),
                    new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
            switch (type) {
                case 10: {
                    ShareUtils.shareFile(this, uri);
                    break;
                }
                case 11: {
                    ShareUtils.shareViaFirstTarget(this, uri, null, null);
                    break;
                }
                case 12: {
                    ShareUtils.shareViaSecondTarget(this, uri, null, null);
                    break;
                }
                case 13: {
                    ShareUtils.shareViaThirdTarget(this, uri, null, null);
                    break;
                }
                case 14: {
                    ShareUtils.shareViaFourthTarget(this, uri, null, null);
                    break;
                }
                case 15: {
                    ShareUtils.shareViaFifthTarget(this, uri, null, null);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private void shareImageInBackground(int shareType) {
        ThreadUtils.runInBackground(() -> shareImageByType(shareType));
    }

    private void onShareTypeSelected(int shareType) {
        shareImageInBackground(shareType);
    }

    /**
     * Back on a page started for result returns the possibly updated styleParams with RESULT_OK
     * and finishes at once. Home, and back on a normally started page, first ask for confirmation;
     * confirming opens MainActivity or just finishes this page.
     */
    private void exitPage(boolean isHome) {
        if (isForResult && !isHome) {
            Intent result = new Intent();
            result.putExtra(EXTRA_STYLE_PARAMS, styleParams);
            setResult(RESULT_OK, result);
            finish();
            return;
        }

        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                if (isHome) {
                    MainActivity.startFromSource(PhotoStyleSaveActivity.this);
                } else {
                    PhotoStyleSaveActivity.this.finish();
                }
            }
        });
    }

    /**
     * While neither prompt flag has been used, the rating tip appears after 1500 ms; otherwise an
     * in-app review is requested after 200 ms.
     */
    private void showPostSaveFeedback() {
        if (!(AppSettings.LuckyChancePrefs.isFirstFlagUsed(this) || AppSettings.LuckyChancePrefs.isSecondFlagUsed(this))) {
            ThreadUtils.postDelayed(this::showFiveRateTip, 1500L);
        } else {
            ThreadUtils.postDelayed(this::requestInAppReview, 200L);
        }
    }

    private void showUnlockAdDialog() {
        // The reference is stored so onWatermarkUnlockResult can close the dialog when VIP status
        // arrives while it is open.
        unlockAdDialog = UnlockAdDialogFragment.show(getSupportFragmentManager(), this::loadAndShowRewardedAd);
    }

    private void showAdLoadingDialog() {
        // Closes any earlier loading dialog first, so repeated unlock attempts do not stack
        // dialogs.
        dismissAdLoadingDialog();
        adLoadingDialog = AdLoadingDialogFragment.launch(getSupportFragmentManager());
    }

    /**
     * Normal launch: isForResult ends up false, so leaving always goes through the close
     * confirmation.
     */
    public static void start(Context context, PhotoStyleParamsResult paramsResult) {
        Intent starter = new Intent(context, PhotoStyleSaveActivity.class);
        starter.putExtra(EXTRA_STYLE_PARAMS, paramsResult);
        starter.putExtra(EXTRA_FOR_RESULT, false);
        context.startActivity(starter);
    }

    /**
     * Launch for result: back returns styleParams to the caller under EXTRA_STYLE_PARAMS with the
     * given request code.
     */
    public static void startForResult(Activity activity, PhotoStyleParamsResult paramsResult,
                                      int requestCode) {
        Intent starter = new Intent(activity, PhotoStyleSaveActivity.class);
        starter.putExtra(EXTRA_STYLE_PARAMS, paramsResult);
        starter.putExtra(EXTRA_FOR_RESULT, true);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    public void onBackPressed() {
        exitPage(false);
    }

    /**
     * On recreation, saved state takes priority over the intent, so watermark and repair flags
     * changed on this page survive. The page finishes when no params or no photo style is present.
     * The order initViews, initViewModels, updatePreview matters because the observers and the
     * preview touch views and flags that initViews has set up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPhotoStyleSaveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (savedInstanceState == null) {
            styleParams = getIntent().getParcelableExtra(EXTRA_STYLE_PARAMS);
            isForResult = getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false);
        } else {
            styleParams = savedInstanceState.getParcelable(EXTRA_STYLE_PARAMS);
            isForResult = savedInstanceState.getBoolean(EXTRA_FOR_RESULT, false);
        }

        if (styleParams == null || styleParams.getPhotoStyle() == null) {
            LogUtils.debug(LOG_TAG, StringDecoder.decode("", ""));
            finish();
            return;
        }

        // One business type is always treated as watermark-free; this runs before initViews so the
        // remove-watermark button starts hidden.
        if (StringDecoder.decode("", "").equals(styleParams.getPhotoStyle().getBusinessType())) {
            styleParams.setRemovedWatermark(true);
        }

        initViews();
        initViewModels();
        updatePreview();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first.
        ActivityLauncher.launch(this, StringDecoder.decode("", ""));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putParcelable(EXTRA_STYLE_PARAMS, styleParams);
            outState.putBoolean(EXTRA_FOR_RESULT, isForResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
