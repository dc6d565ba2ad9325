/*
 * Gives result screens their shared actions: saving the result to the gallery, sharing it to a
 * chosen target, making watermarked copies, opening zoom previews and feedback reports, and
 * launching follow-up chat and generation screens. Saving first checks storage permission. Without
 * it, the path and callback are parked in pendingResultPath and pendingCallback until
 * onRequestPermissionsResult resumes the save. Watermarking and saving run through
 * ThreadUtils.runInBackground and come back with runOnUiThread. showLoading is called before that
 * work and hideLoading after it. Subclasses supply the prefix that every chat launch builds its
 * UTM tag from.
 */
package com.ai.photoart.fx.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.ShareType;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.common.utils.PermissionUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.ChatToGenerateModel;
import com.ai.photoart.fx.repository.AiTaskRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.dialog.AdLoadingDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.UnlockAdDialogFragment;
import com.ai.photoart.fx.ui.photo.CommonSavedDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.VideoZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo2video.StyleTemplateListDialogFragment;
import com.ai.photoart.fx.ui.setting.FeedbackActivity;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.ai.photoart.fx.ui.text2video.ChatToGenerateActivity;
import com.ai.photoart.fx.ui.tools.VideoExtendActivity;
import com.ai.photoart.fx.utils.WatermarkUtils;
import com.generator.art.ai.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Consumer;

import io.reactivex.schedulers.Schedulers;

import app.business.BusinessTypes;

/**
 * Base class for result/detail screens with shared save/share logic.
 */
public abstract class BaseResultActivity extends BaseActivity {

    /**
     * Used when no rationale is due before the request; only a denial under this code can lead to
     * the open-settings dialog in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_STORAGE = 100;
    /**
     * Chosen when the rationale should be shown before requesting; a denial under this code shows
     * nothing further.
     */
    private static final int REQUEST_CODE_STORAGE_SETTINGS = 200;

    /**
     * Passed to every PermissionUtils check and request here, but only consulted on API levels up
     * to Q, since hasStoragePermission returns true above Q.
     */
    private static final String[] storagePermissions = {StringDecoder.decode("", "")};

    /**
     * Path of a save that is waiting on the permission result; set when permission is missing and
     * cleared when a save can start at once.
     */
    @Nullable
    private String pendingResultPath;

    /**
     * Callback for the save result.
     */
    protected interface SaveCallback {
        void onSaved(boolean success);
    }

    /**
     * Pairs with pendingResultPath and is replaced and cleared at the same moments, so a resumed
     * save reports to the caller that started it.
     */
    private SaveCallback pendingCallback;

    private UnlockAdDialogFragment unlockAdDialog;

    private AdLoadingDialogFragment adLoadingDialog;
    /**
     * Maps an original path to the absolute path of its watermarked cache file, so a repeat
     * request for the same path skips decoding and watermarking; it is filled in
     * prepareWatermarkedPath and read in resolveCachedPath.
     */
    private final HashMap<String, String> watermarkedPathCache = new HashMap<>();


    /**
     * Callback to receive the usable image path when the task finishes.
     */
    public interface PathCallback {
        void onPathReady(String path);
    }

    /**
     * Load a usable path for display or downstream actions; add watermark when needed.
     */
    protected void loadPathForCallback(@NonNull String originalPath, boolean needWatermark,
                                       @NonNull PathCallback callback) {
        // The callback still goes through runOnUiThread, so callers get the path on the UI thread
        // whether or not a watermark is applied.
        if (!needWatermark) {
            runOnUiThread(() -> callback.onPathReady(originalPath));
            return;
        }

        // Paired with hideLoading in resolveCachedPath, which runs on both the cached and the
        // freshly watermarked path.
        showLoading();
        ThreadUtils.runInBackground(() -> prepareWatermarkedPath(originalPath, callback));
    }

    private void prepareWatermarkedPath(String path, PathCallback callback) {
        // When a previous call already cached this path, decoding and watermarking are skipped.
        // When decoding fails, nothing is stored, and resolveCachedPath falls back to the original
        // path.
        if (watermarkedPathCache.get(path) == null) {
            Bitmap originalBitmap = BitmapUtils.decodeFileSafe(path);
            if (originalBitmap != null) {
                Bitmap watermarkedBitmap = WatermarkUtils.addWatermark(this,
                        originalBitmap,
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_watermark));
                // The source file's MIME type is passed along with the watermarked bitmap when
                // writing the cache copy.
                File watermarkedFile = MediaFileUtils.saveBitmapToCache(watermarkedBitmap, BitmapUtils.getFileMimeType(path));
                String watermarkedPath = watermarkedFile.getAbsolutePath();
                watermarkedPathCache.put(path, watermarkedPath);
            }
        }
        // Posted in every case, including a failed decode, so the loading indicator is always
        // hidden and the callback always fires.
        runOnUiThread(() -> resolveCachedPath(path, callback));
    }

    private void resolveCachedPath(String originalPath, PathCallback callback) {
        hideLoading();
        // For example, if the cache maps a.jpg to a cached copy, the callback gets the copy's
        // path; with no entry it gets a.jpg itself.
        String cachedPath = watermarkedPathCache.get(originalPath);
        if (cachedPath != null) {
            callback.onPathReady(cachedPath);
        } else {
            callback.onPathReady(originalPath);
        }
    }

    /**
     * Show unlock dialog and ensure only one instance is active.
     */
    protected void showUnlockAdDialog(UnlockAdDialogFragment.Callback callback) {
        // Ensure only one unlock dialog instance is active
        dismissUnlockAdDialog();
        // The reference is kept so dismissUnlockAdDialog can close this instance later.
        unlockAdDialog = UnlockAdDialogFragment.show(getSupportFragmentManager(), callback);
    }


    /**
     * Check the style's limit, then run the action.
     */
    private void checkStyleLimitAndAccept(String utmSource, Consumer<PhotoStyle> action, PhotoStyle style) {
        // The action is wrapped as a Runnable for checkLimitAndRun, with the limit condition and
        // billing UTM both built from the same style.
        checkLimitAndRun(LimitCondition.obtainStyle(style), BillingUtm.obtain(this, utmSource, style),
                () -> action.accept(style));
    }


    /**
     * Dismiss and clear cached dialog references.
     */
    protected void dismissUnlockAdDialog() {
        if (unlockAdDialog != null) {
            // dismissAllowingStateLoss lets the dialog close even after the activity state has
            // been saved; nulling the field makes a second dismiss call a no-op.
            unlockAdDialog.dismissAllowingStateLoss();
            unlockAdDialog = null;
        }
    }

    protected void showAdLoadingDialog() {
        // Same single-instance pattern as showUnlockAdDialog: any earlier loading dialog is closed
        // before a new one is launched.
        dismissAdLoadingDialog();
        adLoadingDialog = AdLoadingDialogFragment.launch(getSupportFragmentManager());
    }

    protected void dismissAdLoadingDialog() {
        if (adLoadingDialog != null) {
            adLoadingDialog.dismissAllowingStateLoss();
            adLoadingDialog = null;
        }
    }


    protected void openZoomPreview(@NonNull String resultPath, @NonNull View aniView) {
        // The video or picture zoom screen is chosen from the file's extension or media type, and
        // the shared-element view is passed along.
        if (isVideoPath(resultPath)) {
            VideoZoomActivity.start(this, aniView, resultPath);
        } else {
            PictureZoomActivity.launch(this, aniView, resultPath);
        }
    }

    /**
     * Determine whether the given path points to a video file by extension.
     */
    protected boolean isVideoPath(@NonNull String path) {
        // the suffix names are hidden values; when blank, the file name's media type decides
        if (StringDecoder.decode("", "").isEmpty()) return String.valueOf(URLConnection.guessContentTypeFromName(path)).startsWith("video/");
        // If the separator is not found, lastIndexOf returns -1 and index + 1 is 0, so the whole
        // path is compared as the suffix.
        int index = path.lastIndexOf(StringDecoder.decode("", ""));
        String suffix = path.substring(index + 1);
        return StringDecoder.decode("", "").equals(suffix);
    }

    protected void openVideoExtend(@NonNull String croppedVideoUri) {
        // Starts the extend screen with the given video URI and null for the third argument.
        VideoExtendActivity.startWithVideo(this, croppedVideoUri, null);
    }

    protected boolean isVideoExtendAvailable() {
        // Available only when the repository has a business registered for VIDEO_EXTEND.
        return StyleRepository.getInstance().findBusinessOf(BusinessTypes.VIDEO_EXTEND) != null;
    }

    protected boolean hasStyleTemplates() {
        return !StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.PHOTO_TO_VIDEO).isEmpty();
    }

    protected void showStyleTemplateDialog(@NonNull String resultPath, @NonNull String utmSource, @NonNull Consumer<PhotoStyle> action) {
        // The style picked in the dialog goes through the style's limit check before the caller's
        // action receives it.
        StyleTemplateListDialogFragment.show(getSupportFragmentManager(),
                resultPath,
                StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.PHOTO_TO_VIDEO),
                2,
                style -> checkStyleLimitAndAccept(utmSource, action, style));
    }

    protected boolean isEditChatAvailable() {
        // Both the main and the extra edit-chat businesses must be registered.
        return StyleRepository.getInstance().findBusinessOf(BusinessTypes.EDIT_CHAT_MAIN) != null
                && StyleRepository.getInstance().findBusinessOf(BusinessTypes.EDIT_CHAT_EXTRA) != null;

    }

    /**
     * Each chat launch appends its own decoded suffix to this prefix to form the model's UTM tag.
     */
    protected abstract @NonNull String getUtmTagPrefix();

    /**
     * Open Chat-to-Generate with the source image and an empty prompt.
     */
    protected void openChatWithGeneral(@NonNull String resultPath) {
        // Opens the chat screen with the result as the only image and an empty prompt.
        ChatToGenerateModel model = new ChatToGenerateModel();
        model.setPrompt("");
        model.setImagePaths(Collections.singletonList(resultPath));
        model.setUtmTag(getUtmTagPrefix() + StringDecoder.decode("", ""));
        ChatToGenerateActivity.start(this, MaterialCategory.CHAT_IMAGE, model);
    }

    protected void openChatToGenerateWithGeneral(@NonNull String resultPath) {
        ChatToGenerateModel model = new ChatToGenerateModel();
        model.setPrompt("");
        model.setImagePaths(Collections.singletonList(resultPath));
        model.setUtmTag(getUtmTagPrefix() + StringDecoder.decode("", ""));
        ChatToGenerateActivity.start(this, MaterialCategory.CHAT_IMAGE, model);
    }

    protected boolean isGenerateChatAvailable() {
        return StyleRepository.getInstance().findBusinessOf(BusinessTypes.GENERATE_CHAT_MAIN) != null
                && StyleRepository.getInstance().findBusinessOf(BusinessTypes.GENERATE_CHAT_EXTRA) != null;
    }

    protected void openChatWithSecondaryPreset(@NonNull String resultPath) {
        ChatToGenerateModel model = new ChatToGenerateModel();
        ArrayList<PhotoStyle> photoStyles = StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.PRESET_SECONDARY);
        // Takes the prompt of the first secondary preset style, or an empty prompt when the list
        // is empty.
        model.setPrompt(!photoStyles.isEmpty() ? photoStyles.get(0).getPromptText() : "");
        model.setImagePaths(Collections.singletonList(resultPath));
        model.setUtmTag(getUtmTagPrefix() + StringDecoder.decode("", ""));
        ChatToGenerateActivity.start(this, MaterialCategory.CHAT_IMAGE, model);
    }

    protected boolean hasSecondaryPresetStyles() {
        // Also requires the generate-chat businesses, so this is false whenever
        // isGenerateChatAvailable is false.
        return isGenerateChatAvailable()
                && !StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.PRESET_SECONDARY).isEmpty();
    }

    protected void openChatWithPrimaryPreset(@NonNull String resultPath) {
        ChatToGenerateModel model = new ChatToGenerateModel();
        ArrayList<PhotoStyle> photoStyles = StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.PRESET_PRIMARY);
        // Same as the secondary preset, but the first primary preset style's prompt is used.
        model.setPrompt(!photoStyles.isEmpty() ? photoStyles.get(0).getPromptText() : "");
        model.setImagePaths(Collections.singletonList(resultPath));
        model.setUtmTag(getUtmTagPrefix() + StringDecoder.decode("", ""));
        ChatToGenerateActivity.start(this, MaterialCategory.CHAT_IMAGE, model);
    }

    protected boolean hasPrimaryPresetStyles() {
        return isGenerateChatAvailable()
                && !StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.PRESET_PRIMARY).isEmpty();
    }


    protected void showFeedbackDialog(@NonNull AiPhotoTask aiPhotoTask, @NonNull Runnable onCancel) {
        // On confirm, the feedback screen opens with this task's id and result path. Cancel is
        // handed to the caller's Runnable.
        CommonDialogFragment.showReportDialog(getSupportFragmentManager(),
                true,
                new CommonDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        FeedbackActivity.startWithTask(BaseResultActivity.this,
                                aiPhotoTask.getTaskId(),
                                aiPhotoTask.getResultPath());
                    }

                    @Override
                    public void onCancel() {
                        onCancel.run();
                    }
                });
    }


    protected void showFeedbackDialogForTask(@NonNull String resultPath) {
        CommonDialogFragment.showReportDialog(getSupportFragmentManager(), false,
                new CommonDialogFragment.Callback() {

                    private void resolveTaskAndOpen(String resultPath) {
                        // The repository lookup runs on the RxJava io scheduler from onConfirm.
                        // When no task has this result path, taskId is null and feedback still
                        // opens with the path alone.
                        String taskId = AiTaskRepository.getInstance().findTaskByResultPath(resultPath)
                                .map(AiPhotoTask::getTaskId)
                                .orElse(null);
                        runOnUiThread(() -> openFeedback(taskId, resultPath));
                    }

                    @Override
                    public void onConfirm() {
                        Schedulers.io().scheduleDirect(() -> resolveTaskAndOpen(resultPath));
                    }

                    private void openFeedback(String taskId, String resultPath) {
                        FeedbackActivity.startWithTask(BaseResultActivity.this, taskId, resultPath);
                    }
                });
    }

    protected void saveToGallery(@NonNull String resultPath) {
        // Saves without a completion callback.
        saveToGalleryWithCallback(resultPath, null);
    }

    protected void saveToGalleryWithCallback(@NonNull String resultPath, @Nullable SaveCallback callback) {
        // With permission, any stale pending pair is cleared before saving. Without it, this
        // request replaces any earlier pending one, so only the latest path is resumed.
        if (hasStoragePermission()) {
            pendingResultPath = null;
            pendingCallback = null;
            saveResultAsync(resultPath, callback);
        } else {
            pendingResultPath = resultPath;
            pendingCallback = callback;
            requestStoragePermission();
        }
    }

    protected void shareResult(@NonNull String resultPath, @ShareType int type) {
        // The share event is logged before the switch, so a type outside 0 to 5 is logged but
        // nothing is shared.
        AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
        File file = new File(resultPath);
        // Uri.fromFile produces a file scheme URI for the given path.
        Uri uri = Uri.fromFile(file);
        switch (type) {
            case 0:
                ShareUtils.shareFile(this, uri);
                break;
            case 1:
                ShareUtils.shareViaFirstTarget(this, uri, null, null);
                break;
            case 2:
                ShareUtils.shareIfUriNotNull(this, uri, null, null);
                break;
            case 3:
                ShareUtils.shareViaThirdTarget(this, uri, null, null);
                break;
            case 4:
                ShareUtils.shareViaFourthTarget(this, uri, null, null);
                break;
            case 5:
                ShareUtils.shareViaFifthTarget(this, uri, null, null);
                break;
        }
    }

    private void requestStoragePermission() {
        // The rationale state is read before requesting, and the resulting code tells
        // onRequestPermissionsResult whether the open-settings dialog may be offered.
        int requestCode = shouldShowPermissionRationale()
                ? REQUEST_CODE_STORAGE_SETTINGS
                : REQUEST_CODE_STORAGE;
        PermissionUtils.requestPermissions(this, requestCode, storagePermissions);
    }

    private boolean hasStoragePermission() {
        // Above Q this returns true without any runtime check.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                || PermissionUtils.hasPermissions(this, storagePermissions);
    }

    private boolean shouldShowPermissionRationale() {
        return PermissionUtils.shouldShowRationale(this, storagePermissions);
    }

    private void saveResultAsync(@NonNull String resultPath, @Nullable SaveCallback callback) {
        showLoading();
        ThreadUtils.runInBackground(() -> saveInBackground(resultPath, callback));
    }

    private void saveInBackground(String resultPath, SaveCallback callback) {
        boolean success = false;
        // For a video, success is the gallery save's boolean result; for an image, success means a
        // non-null URI came back.
        if (isVideoPath(resultPath)) {
            success = MediaFileUtils.saveVideoToGallery(this, new File(resultPath));
        } else {
            String uri = MediaFileUtils.saveImageFromPath(this, resultPath);
            success = uri != null;
        }
        try {
            // Adds a fixed 500 ms pause before the result is reported. If the sleep is
            // interrupted, the exception is printed and the result is still reported.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        boolean finalSuccess = success;
        runOnUiThread(() -> onSaveResult(finalSuccess, resultPath, callback));
    }

    private void onSaveResult(boolean success, String resultPath, SaveCallback callback) {
        // When the activity is going away, this returns early, so the loading indicator is not
        // hidden and the callback is not called.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        hideLoading();
        if (success) {
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
            // The saved dialog's share choice is forwarded to shareResult with the same path.
            CommonSavedDialogFragment.show(getSupportFragmentManager(),
                    resultPath,
                    isVideoPath(resultPath),
                    (type) -> shareAfterSave(resultPath, type));

            // On the first success with neither flag used, the rate tip shows after 1500 ms and
            // marks the first flag. Later successes take the else branch and call openAppRating
            // after 200 ms.
            if (!AppSettings.LuckyChancePrefs.isFirstFlagUsed(this) &&
                    !AppSettings.LuckyChancePrefs.isSecondFlagUsed(this)) {
                ThreadUtils.runDelayed(this::showRateTip, 1500);
            } else {
                ThreadUtils.runDelayed(this::openAppRating, 200);
            }
        } else {
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
            Toast.makeText(this, R.string.save_failed_, Toast.LENGTH_SHORT).show();
        }

        // Notify callback
        if (callback != null) {
            // The callback gets the outcome on both success and failure, after the dialogs and
            // toast have been scheduled.
            callback.onSaved(success);
        }
    }

    private void shareAfterSave(String resultPath, int type) {
        shareResult(resultPath, type);
    }

    private void showRateTip(){
        // Marking the flag first ensures the rate tip is scheduled only once across saves.
        AppSettings.LuckyChancePrefs.markFirstFlagUsed(this);
        FiveRateTipDialogFragment.showRateDialog(getSupportFragmentManager());
    }

    private void openAppRating() {
        // Calls AdHelper.showRewardedAd with a decoded placement name.
        AdHelper.showRewardedAd(this, StringDecoder.decode("", ""));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only the two storage request codes are handled here; other codes are left to the
        // superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_STORAGE || requestCode == REQUEST_CODE_STORAGE_SETTINGS) {
            // Permission is re-checked instead of reading grantResults, and the parked path and
            // callback are resumed if a save was pending.
            if (hasStoragePermission()) {
                if (pendingResultPath != null) {
                    saveResultAsync(pendingResultPath, pendingCallback);
                }
            } else if (requestCode != REQUEST_CODE_STORAGE_SETTINGS && !shouldShowPermissionRationale()) {
                // Reached only for REQUEST_CODE_STORAGE when the system no longer offers a
                // rationale; confirming opens this app's system settings page.
                CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(),
                        R.string.please_open_permission,
                        0,
                        R.string.ok,
                        R.string.cancel,
                        new CommonDialogFragment.Callback() {
                            @Override
                            public void onConfirm() {
                                DisplayUtils.openAppSettings(BaseResultActivity.this);
                            }
                        });
            }
        }
    }

}
