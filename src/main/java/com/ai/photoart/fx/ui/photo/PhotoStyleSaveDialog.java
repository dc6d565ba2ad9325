/*
 * Bottom-sheet dialog that shows one generated photo or video result and lets the user save it to
 * the gallery, share it, open it in the editor, or run an AI repair pass on a photo. The caller
 * hands over the result parameters, a video flag and a dismiss callback through show, and
 * onCreateView then wires the buttons, starts observing VIP state and ad-load results, and sizes
 * the preview. The unlocked flag is raised by VIP status, a successful ad load, a video result or
 * a custom style, and it decides whether saved or shared images carry a watermark. Image saving
 * and sharing run on a background thread and return to the UI thread for dialogs and share
 * intents. savedPathCache keeps one output path per combination of lock state and repair toggle,
 * so a combination already produced is reused.
 */
package com.ai.photoart.fx.ui.photo;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.IntroCatalog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.beans.AiRepairConfig;
import com.ai.photoart.fx.beans.CustomStyle;
import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.quametix.common.utils.ToastUtils;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.databinding.DialogPhotoStyleSaveBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.dialog.AdLoadViewModel;
import com.ai.photoart.fx.ui.dialog.AdLoadingDialogFragment;
import com.ai.photoart.fx.ui.dialog.SaveSuccessDialogFragment;
import com.ai.photoart.fx.ui.dialog.ToolPreviewDialogFragment;
import com.ai.photoart.fx.ui.dialog.UnlockAdDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.VideoZoomActivity;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.ai.photoart.fx.ui.tools.PhotoToolGenerateDialogFragment;
import com.ai.photoart.fx.utils.WatermarkUtils;
import com.ai.photoart.fx.StringDecoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.google.android.material.snackbar.Snackbar;
import com.vellaria.ad.manager.RewardedAdManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.AppOpenManager;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quametix.common.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import entry.EntryRecorder;

public class PhotoStyleSaveDialog extends BaseBottomSheetDialogFragment {

    private static final String TAG  = StringDecoder.decode("", "");
    /**
     * Inflated in onCreateView; every view access in this class goes through it.
     */
    private DialogPhotoStyleSaveBinding binding;
    /**
     * Set by show and also used as mutable state: the AI repair path and the repair toggle are
     * written back onto this object, and the preview, editor, zoom and save paths all read them
     * from here.
     */
    private PhotoStyleParamsResult      styleParams;
    /**
     * Chooses between the video branch and the image branch for preview, saving and sharing.
     */
    private boolean                     isVideo;
    /**
     * Read by getSavePath; false selects the watermarked outputs. It is set in initViews and can
     * later become true from a VIP change or an ad-load result, but nothing here sets it back to
     * false.
     */
    private boolean                     unlocked = false;

    @Nullable
    private PhotoStyleSaveCallback callback;

    /**
     * Kept so that a VIP change can close the unlock prompt that is open.
     */
    private UnlockAdDialogFragment unlockAdDialog;
    private AdLoadViewModel        adViewModel;
    /**
     * Cleared after dismissal so repeated calls to dismissAdLoadingDialog do nothing.
     */
    private AdLoadingDialogFragment       adLoadingDialog;
    /**
     * Keys are the four ShareTypeDef values; values are file paths ready to save or share, either
     * the source image or a watermarked copy.
     */
    private final HashMap<Integer, String> savedPathCache = new HashMap<>();

    /**
     * Both observers use the fragment itself as lifecycle owner. preloadAd starts loading an ad
     * before the user asks to unlock; results from the view model arrive in onAdLoadResult.
     */
    private void observeViewModels() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onUnlockStateChanged);
        adViewModel = new ViewModelProvider(this).get(AdLoadViewModel.class);
        adViewModel.getAdLoadResult().observe(this, this::onAdLoadResult);
        adViewModel.preloadAd(getContext());
    }

    /**
     * requestEach emits one Permission result per requested permission to onPermissionResult;
     * errors go to onPermissionError.
     */
    private void requestStoragePermission() {
        new RxPermissions(getActivity())
                .requestEach(StringDecoder.decode("", ""))
                .subscribe(this::onPermissionResult, PhotoStyleSaveDialog::onPermissionError);
    }

    /**
     * Any exception from dismissing is caught and printed. The reference is not cleared, so a
     * later call targets the same instance again.
     */
    private void dismissUnlockAdDialog() {
        if (unlockAdDialog != null) {
            try {
                unlockAdDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissAdLoadingDialog() {
        if (adLoadingDialog != null) {
            adLoadingDialog.dismissAllowingStateLoss();
            adLoadingDialog = null;
        }
    }

    /**
     * Videos and custom styles start out unlocked with the unlock button hidden. For images, a
     * business type that matches neither fixed value shows the download and AI repair buttons and
     * hides save; otherwise only save is shown. Save and download both lead to
     * checkPermissionAndSave.
     */
    private void initViews() {
        binding.ivClose.setOnClickListener(this::onCloseClick);
        binding.cardPreview.setOnClickListener(this::onPreviewClick);

        boolean temporaryUnlocked = isVideo || styleParams.getPhotoStyle() instanceof CustomStyle;
        binding.btnUnlock.setVisibility(temporaryUnlocked ? View.GONE : View.VISIBLE);
        unlocked = temporaryUnlocked;

        binding.btnUnlock.setOnClickListener(this::onUnlockClick);

        if(isVideo) {
            binding.layoutImageOptions.setVisibility(View.GONE);
            binding.btnDownload.setVisibility(View.VISIBLE);
        } else {
            binding.layoutImageOptions.setVisibility(View.VISIBLE);
            // The style's business type is compared with fixed values; AI repair is offered only
            // when it equals neither of them.
            boolean aiRepairEnabled = !StringDecoder.decode("", "").equals(styleParams.getPhotoStyle().getBusinessType())
                    && !StringDecoder.decode("", "").equals(styleParams.getPhotoStyle().getBusinessType());
            if(aiRepairEnabled) {
                binding.btnDownload.setVisibility(View.VISIBLE);
                binding.btnAiRepair.setVisibility(View.VISIBLE);
                binding.btnSave.setVisibility(View.GONE);
            } else {
                binding.btnDownload.setVisibility(View.GONE);
                binding.btnAiRepair.setVisibility(View.GONE);
                binding.btnSave.setVisibility(View.VISIBLE);
            }
        }

        binding.btnEdit.setOnClickListener(this::onEditClick);
        binding.btnAiRepair.setOnClickListener(this::onAiRepairToggleClick);
        binding.btnSave.setOnClickListener(this::onSaveClick);
        binding.btnDownload.setOnClickListener(this::onDownloadClick);

        // Share items come from IntroCatalog; a click passes the item's type code on to shareItem.
        ShareAdapter shareAdapter = new ShareAdapter();
        shareAdapter.setOnItemClickListener(this::onShareItemClick);
        shareAdapter.setData(IntroCatalog.createShareItems());
        shareAdapter.setDarkMode(true);
        binding.rvShare.setAdapter(shareAdapter);
    }

    /**
     * Any non-zero VIP type unlocks the dialog and closes the unlock prompt. Zero changes nothing,
     * so a locked state never re-locks a dialog that is already unlocked.
     */
    private void onUnlockStateChanged(Integer lockState) {
        if(lockState != 0) {
            binding.btnUnlock.setVisibility(View.GONE);
            unlocked = true;

            dismissUnlockAdDialog();
        }
    }

    /**
     * The loading dialog is always dismissed first. -1 means failure: the unlock prompt is shown
     * again with a toast and the dialog stays locked. Any other value unlocks and logs, and codes
     * 1 to 4 pick which ad manager shows an ad; 0 unlocks without showing one.
     */
    private void onAdLoadResult(Integer adLoadState) {
        dismissAdLoadingDialog();
        if (adLoadState != -1) {
            EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
            binding.btnUnlock.setVisibility(View.GONE);
            unlocked = true;
        } else {
            showUnlockAdDialog();
            Toast.makeText(getContext(), R.string.ad_load_failure, Toast.LENGTH_SHORT).show();
        }

        switch (adLoadState) {
            case -1:
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                break;
            case 0:
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                break;
            case 1:
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                RewardedAdManager.getInstance().showAd(getActivity(), StringDecoder.decode("", ""), null);
                break;
            case 2:
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                AppOpenManager.getInstance().showAd(getActivity(), StringDecoder.decode("", ""));
                break;
            case 3:
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                AdInterstitialManager.getInstance().showAd(getActivity(), StringDecoder.decode("", ""));
                break;
            case 4:
                LogUtils.info(TAG, StringDecoder.decode("", ""));
                InterstitialAdManager.getInstance().showAd(getActivity(), StringDecoder.decode("", ""));
                break;
        }
    }

    private void onPermissionRetryClick(View view) {
        requestStoragePermission();
    }

    private void openAppSettings(View view) {
        DisplayUtils.openAppSettings(getContext());
    }

    /**
     * Granted leads straight to saving. When denied and a rationale may still be shown, the
     * snackbar action asks again; otherwise the system will not prompt, so the action opens the
     * app settings page instead.
     */
    private void onPermissionResult(Permission permission) throws Exception {
        if(permission.granted) {
            saveToAlbum();
        } else {
            if (permission.shouldShowRequestPermissionRationale) {
                Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                        .setAction(android.R.string.ok, this::onPermissionRetryClick)
                        .show();
            } else {
                Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                        .setAction(android.R.string.ok, this::openAppSettings)
                        .show();
            }
        }
    }

    private static void onPermissionError(Throwable t) throws Exception {

    }

    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
    }

    /**
     * The card view is passed as the shared element for the zoom transition. For photos, the
     * repaired image is shown when the repair toggle is on.
     */
    private void onPreviewClick(View view) {
        if(isVideo) {
            VideoZoomActivity.start(getActivity(), binding.cardPreview, styleParams.getPhotoPath());
        } else {
            PictureZoomActivity.launch(getActivity(), binding.cardPreview, styleParams.isAiRepairOn() ? styleParams.getAiRepairPhotoPath() : styleParams.getPhotoPath());
        }
    }

    private void onUnlockClick(View view) {
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
        showUnlockAdDialog();
    }

    private void onEditClick(View view) {
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
        EntryRecorder.getInstance().setEntry(EntryRecorder.Entry.SAVE_DIALOG);
        // The editor receives whichever image the repair toggle currently selects.
        PhotoResultEditorActivity.start(getContext(), styleParams.isAiRepairOn() ? styleParams.getAiRepairPhotoPath() : styleParams.getPhotoPath());
    }

    /**
     * Stores the repaired image path and turns the toggle on; updatePreview then redraws the icon
     * and preview from these values.
     */
    private void onAiRepairResult(PhotoToolParamsResult resultParams) {
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()), new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        styleParams.setAiRepairPhotoPath(resultParams.getPhotoPath());
        styleParams.setAiRepairOn(true);
        updatePreview();
    }

    /**
     * The repair always starts from the original photoPath, with the style's business type and the
     * result's gender carried in the config. Its result comes back through onAiRepairResult.
     */
    private void openAiRepairDialog() {
        PhotoStyle photoStyle = styleParams.getPhotoStyle();
        AiRepairConfig repairConfig = new AiRepairConfig();
        repairConfig.setBusinessType(photoStyle.getBusinessType());
        repairConfig.setGender(styleParams.getGender());
        EntryRecorder.getInstance().setEntry(EntryRecorder.Entry.SAVE_DIALOG);
        PhotoToolGenerateDialogFragment.showDialog(getChildFragmentManager(), new PhotoToolParamsOrigin(StringDecoder.decode("", ""), styleParams.getPhotoPath(), repairConfig), this::onAiRepairResult);
    }

    /**
     * If a repaired image already exists, the click only flips the toggle and swaps the icon and
     * preview image, without recomputing the layout. If none exists, a tool preview is shown, and
     * its confirmation opens the repair dialog.
     */
    private void onAiRepairToggleClick(View view) {
        if(!TextUtils.isEmpty(styleParams.getAiRepairPhotoPath())) {
            if(styleParams.isAiRepairOn()) {
                styleParams.setAiRepairOn(false);
                binding.ivAiRepair.setImageResource(R.drawable.ic_fix_photo_off);
                Glide.with(PhotoStyleSaveDialog.this)
                        .load(styleParams.getPhotoPath())
                        .priority(Priority.IMMEDIATE)
                        .placeholder(R.color.color_black_900)
                        .into(binding.ivPreview);
            } else {
                styleParams.setAiRepairOn(true);
                binding.ivAiRepair.setImageResource(R.drawable.ic_fix_photo_on);
                Glide.with(PhotoStyleSaveDialog.this)
                        .load(styleParams.getAiRepairPhotoPath())
                        .priority(Priority.IMMEDIATE)
                        .placeholder(R.color.color_black_900)
                        .into(binding.ivPreview);
            }

        } else {
            EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()), new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            ToolPreviewDialogFragment.show(getChildFragmentManager(), StringDecoder.decode("", ""), this::openAiRepairDialog);
        }

    }

    private void onSaveClick(View view) {
        checkPermissionAndSave();
    }

    private void onDownloadClick(View view) {
        checkPermissionAndSave();
    }

    private void onShareItemClick(ShareItemModel itemModel) {
        shareItem(itemModel.getType());
    }

    /**
     * Runs on the UI thread, posted from the background save. The event is logged first, and the
     * success UI is skipped if the fragment has been detached in the meantime.
     */
    private void onImageSaveSuccess() {
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
        if(!isAdded() || getActivity() == null) {
            return;
        }
        SaveSuccessDialogFragment.show(getChildFragmentManager());
        showSaveSuccessDialog();
    }

    /**
     * Runs on a background thread (see saveImage), because getSavePath may decode, watermark and
     * write a bitmap. If the gallery insert returns null, the method returns without showing
     * anything.
     */
    private void saveImageToAlbum() {
        // 保存图片时，需要添加水印或者只保存AI修复后的图片
        String imagePath = getSavePath();
        //保存到相册
        Uri uri = ImageFileUtils.saveImageToGallery(App.context(), imagePath);
        if (uri == null) {
            return;
        }
        if(getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(this::onImageSaveSuccess);

    }

    private void onVideoSaveSuccess() {
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
        if(!isAdded() || getActivity() == null) {
            return;
        }
        SaveSuccessDialogFragment.show(getChildFragmentManager());
        showSaveSuccessDialog();
    }

    /**
     * Runs on a background thread. The video file is copied as-is, with no watermark step; a
     * failed copy ends silently.
     */
    private void saveVideoToAlbum() {
        File file = new File(styleParams.getPhotoPath());
        if(!ImageFileUtils.saveVideoToGallery(App.context(), file)) {
            return;
        }
        if(getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(this::onVideoSaveSuccess);

    }

    /**
     * Builds a file-scheme Uri from the local path and passes it to openWithApp.
     */
    private void shareFileByType(String imagePath, int type) {
        Uri saveUri = Uri.fromFile(new File(imagePath));
        openWithApp(saveUri, type);
    }

    /**
     * Called on a background thread by shareImageAsync, so any watermarking in getSavePath happens
     * off the UI thread; only the share launch is posted back to it.
     */
    private void shareImageOnUiThread(int type) {
        String imagePath = getSavePath();
        if(getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> shareFileByType(imagePath, type));
    }

    /**
     * Posted with a delay from showSaveSuccessDialog, so it checks again that the fragment is
     * still attached.
     */
    private void showFiveRateTip() {
        if(!isAdded() || getActivity() == null) {
            return;
        }
        FiveRateTipDialogFragment.showRateDialog(getChildFragmentManager());
    }

    /**
     * Delayed like showFiveRateTip and guarded against detachment in the same way.
     */
    private void showSaveSuccessToast() {
        if(!isAdded() || getActivity() == null) {
            return;
        }
        ToastUtils.showToast(getActivity(), StringDecoder.decode("", ""), Toast.LENGTH_SHORT);
    }

    /**
     * Called by the unlock prompt. The loading dialog stays up until the result reaches
     * onAdLoadResult, which dismisses it and applies the unlock or failure.
     */
    private void onUnlockAdRewarded() {
        showAdLoading();
        adViewModel.loadAd(getContext(), 1);
    }

    /**
     * Computes the preview aspect ratio as width over height. A 1080x1920 video gives 0.5625, and
     * a 1024x1280 image gives 0.8. Missing or zero sizes fall back to 9/16 for video and 4/5 for
     * images. Returns early when the fragment is detached or being removed.
     */
    private void updatePreview() {
        if(isDetached() || isRemoving()) {
            return;
        }
        String photoPath = styleParams.getPhotoPath();
        float ratio;
        if(isVideo) {
            ratio = 9f / 16;
            // Metadata errors are printed and leave the 9/16 fallback in place. The retriever is
            // released in finally whether or not reading succeeded.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(photoPath);
                String widthString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if(!TextUtils.isEmpty(widthString) && !TextUtils.isEmpty(heightString)) {
                    int width = Integer.parseInt(widthString);
                    int height = Integer.parseInt(heightString);
                    if (width > 0 && height > 0) {
                        ratio = (width * 1f) / height;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ImageBaseInfo baseInfo = ImageAspectUtils.getImageInfo(photoPath);
            if(baseInfo.getWidth() > 0  && baseInfo.getHeight() > 0) {
                ratio = baseInfo.getWidth() * 1f / baseInfo.getHeight();
            } else {
                ratio = 4f / 5;
            }
        }

        // The preview container is made square-sized in height at 80% of the screen width, so a
        // 1080 px wide screen gives 864 px. The card inside it is then shaped by dimensionRatio.
        float previewWidthPercent = 0.8f;
        float previewWidth = DisplayUtils.getScreenWidth(getContext()) * (previewWidthPercent);

        FrameLayout.LayoutParams previewLayoutParams = (FrameLayout.LayoutParams) binding.layoutPreview.getLayoutParams();
        previewLayoutParams.height = (int) previewWidth;
        binding.layoutPreview.setLayoutParams(previewLayoutParams);

        ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams) binding.cardPreview.getLayoutParams();
        // Locale.US keeps the ratio formatted with a period as decimal separator whatever the
        // device locale is.
        contentLayoutParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), ratio);
        binding.cardPreview.setLayoutParams(contentLayoutParams);

        if(isVideo) {
            binding.videoPreview.setVideoUri(photoPath);
            binding.videoPreview.play();
        } else {
            String aiRepairImagePath = styleParams.getAiRepairPhotoPath();
            // With no repaired image, the toggle is forced off so that saving, editing and zoom
            // all use the original.
            if(TextUtils.isEmpty(aiRepairImagePath)) {
                styleParams.setAiRepairOn(false);
                binding.ivAiRepair.setImageResource(R.drawable.ic_fix_photo_off_dark);
                Glide.with(PhotoStyleSaveDialog.this)
                        .load(photoPath)
                        .priority(Priority.IMMEDIATE)
                        .placeholder(R.color.color_black_900)
                        .into(binding.ivPreview);
            } else {
                if (styleParams.isAiRepairOn()) {
                    binding.ivAiRepair.setImageResource(R.drawable.ic_fix_photo_on);
                    Glide.with(PhotoStyleSaveDialog.this)
                            .load(aiRepairImagePath)
                            .priority(Priority.IMMEDIATE)
                            .placeholder(R.color.color_black_900)
                            .into(binding.ivPreview);
                } else {
                    binding.ivAiRepair.setImageResource(R.drawable.ic_fix_photo_off);
                    Glide.with(PhotoStyleSaveDialog.this)
                            .load(photoPath)
                            .priority(Priority.IMMEDIATE)
                            .placeholder(R.color.color_black_900)
                            .into(binding.ivPreview);
                }
            }
        }
    }

    /**
     * Picks a cache key from lock state and repair toggle: unlocked gives 1 (original) or 3
     * (repaired), and locked gives 2 (original) or 4 (repaired). For example, locked with repair
     * on gives key 4: the repaired image is decoded, watermarked, written under the source file
     * name and cached. Unlocking afterwards moves the selection to key 1 or 3, which return the
     * unmodified path.
     */
    private String getSavePath() {
        String photoPath = styleParams.getPhotoPath();
        int targetType;
        if(unlocked) {
            if (styleParams.isAiRepairOn()) {
                targetType = 3;
                photoPath = styleParams.getAiRepairPhotoPath();
            } else {
                targetType = 1;
            }
        } else {
            if (styleParams.isAiRepairOn()) {
                targetType = 4;
                photoPath = styleParams.getAiRepairPhotoPath();
            } else {
                targetType = 2;
            }
        }

        String targetPath = savedPathCache.get(targetType);
        if(targetPath == null) {
            if(targetType == 2 || targetType == 4) {
                // Locked results are saved with a watermark
                Bitmap sourceBitmap = ImageAspectUtils.decodeBitmap(photoPath);
                // If decoding fails, the unwatermarked path is cached and returned for that key.
                if(sourceBitmap != null) {
                    Bitmap targetBitmap = WatermarkUtils.addWatermark(App.context(), sourceBitmap, BitmapFactory.decodeResource(App.context().getResources(), R.drawable.icon_logo_watermark));
                    File targetFile = ImageFileUtils.saveBitmap(targetBitmap, ImageAspectUtils.getFileName(photoPath));
                    savedPathCache.put(targetType, targetFile.getPath());
                } else {
                    savedPathCache.put(targetType, photoPath);
                }
            } else {
                savedPathCache.put(targetType, photoPath);
            }
        }

        return savedPathCache.get(targetType);
    }

    /**
     * Only Android Q (API 29) and below check the storage permission first; newer versions save
     * directly. Any exception during the check is printed and nothing is saved.
     */
    private void checkPermissionAndSave() {
        try {
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !new RxPermissions(getActivity()).isGranted(StringDecoder.decode("", ""))){
                requestStoragePermission();
            } else {
                saveToAlbum();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveImage() {
        ThreadUtils.runInBackground(this::saveImageToAlbum);
    }

    /**
     * Entry point after the permission is settled; both save branches move the work to a
     * background thread.
     */
    private void saveToAlbum() {
        if(isVideo) {
            saveVideo();
        } else {
            saveImage();
        }
    }

    private void saveVideo() {
        ThreadUtils.runInBackground(this::saveVideoToAlbum);
    }

    /**
     * A null Uri aborts before logging. Type codes 10 to 15 pick the share target; any other code
     * logs the event but shares nothing.
     */
    private void openWithApp(Uri saveUri, int type) {
        if (saveUri == null) {
            return;
        }
        EventTracker.logEvent(StringDecoder.decode("", ""), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getBusinessType()), new Pair<>(StringDecoder.decode("", ""), styleParams.getPhotoStyle().getStyleId()));
        switch (type) {
            case 10:
                ShareUtils.shareFile(getActivity(), saveUri);
                break;
            case 11:
                ShareUtils.shareViaFirstTarget(getActivity(), saveUri, null, null);
                break;
            case 12:
                ShareUtils.shareViaSecondTarget(getActivity(), saveUri, null, null);
                break;
            case 13:
                ShareUtils.shareViaThirdTarget(getActivity(), saveUri, null, null);
                break;
            case 14:
                ShareUtils.shareViaFourthTarget(getActivity(), saveUri, null, null);
                break;
            case 15:
                ShareUtils.shareViaFifthTarget(getActivity(), saveUri, null, null);
                break;
            default:
                break;
        }
    }

    private void shareImageAsync(int type) {
        ThreadUtils.runInBackground(() -> shareImageOnUiThread(type));
    }

    /**
     * Videos are shared from the original file right away; images go through the background path
     * so the watermark rule in getSavePath applies.
     */
    private void shareItem(int shareType) {
        if(isVideo) {
            shareVideoFile(shareType);
        } else {
            shareImageAsync(shareType);
        }
    }

    private void shareVideoFile(int shareType) {
        Uri saveUri = Uri.fromFile(new File(styleParams.getPhotoPath()));
        if (saveUri == null) {
            return;
        }
        openWithApp(saveUri, shareType);
    }

    /**
     * Fields are assigned directly instead of through arguments, so they must be set before show
     * is called. Any exception from showing is printed and the dialog is not shown.
     */
    public static void show(FragmentManager fragmentManager, PhotoStyleParamsResult styleParams, boolean isVideo, PhotoStyleSaveCallback callback) {
        try {
            PhotoStyleSaveDialog dialog = new PhotoStyleSaveDialog();
            dialog.styleParams = styleParams;
            dialog.isVideo = isVideo;
            dialog.callback = callback;
            dialog.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Until the preference flag is marked used, a successful save is followed 1.5 s later by the
     * rating prompt; after that, it is followed 0.2 s later by a toast.
     */
    private void showSaveSuccessDialog() {
        if(!AppSettings.LuckyChancePrefs.isSecondFlagUsed(getContext())) {
            ThreadUtils.postDelayed(this::showFiveRateTip, 1500L);
        } else {
            ThreadUtils.postDelayed(this::showSaveSuccessToast, 200L);
        }
    }

    /**
     * The returned instance is kept so that dismissUnlockAdDialog can close it when VIP status
     * arrives.
     */
    private void showUnlockAdDialog() {
        unlockAdDialog = UnlockAdDialogFragment.show(getChildFragmentManager(), this::onUnlockAdRewarded);
    }

    /**
     * Any earlier loading dialog is removed first, so at most one instance is referenced at a
     * time.
     */
    private void showAdLoading() {
        dismissAdLoadingDialog();
        if(!isAdded() || getActivity() == null) {
            return;
        }
        adLoadingDialog = AdLoadingDialogFragment.launch(getChildFragmentManager());
    }

    /**
     * Invoked from onDismiss, whatever the way the dialog was closed.
     */
    public interface PhotoStyleSaveCallback {
        void onDismiss();
    }

    /**
     * These values are the keys that getSavePath uses for savedPathCache.
     */
    public @interface ShareTypeDef {
        int UNLOCKED_ORIGINAL = 1;
        int LOCKED_ORIGINAL = 2;
        int UNLOCKED_REPAIRED = 3;
        int LOCKED_REPAIRED = 4;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogPhotoStyleSaveBinding.inflate(inflater, container, false);

        // A missing styleParams, for example after the fragment is recreated without going through
        // show, closes the dialog before any view that reads it is set up.
        if(styleParams == null) {
            LogUtils.error(TAG, StringDecoder.decode("", ""));
            dismissAllowingStateLoss();
            return binding.getRoot();
        }

        // initViews runs first because it sets the initial unlocked value and the buttons that the
        // observers later change; updatePreview needs the inflated views and the final visibility
        // of the buttons.
        initViews();
        observeViewModels();
        updatePreview();

      return binding.getRoot();
    }

    /**
     * Called for every dismissal, including the close button and swiping the sheet away, and
     * forwards it to the optional callback.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(callback != null) {
            callback.onDismiss();
        }
    }
}
