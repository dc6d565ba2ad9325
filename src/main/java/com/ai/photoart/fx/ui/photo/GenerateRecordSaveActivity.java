/*
 * Shows one finished generation record, image or video, and lets the user save it to the gallery,
 * share it, delete it or leave the page. The record arrives as a Parcelable under
 * EXTRA_GENERATE_RECORD, either in the launch intent built by start or in the saved-state bundle,
 * and restoreRecord loads it before the preview is built. A save tap goes through an optional
 * storage-permission check, then a background gallery insert, then a result callback on the UI
 * thread that may show a success dialog and a rating prompt. Every action reads the shared
 * generateRecord field and returns early when it or its result path is missing.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ai.photoart.fx.AppConstants;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.common.utils.ActivityLauncher;
import com.ai.photoart.fx.common.utils.FileUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.databinding.ActivityGenerateRecordSaveBinding;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.SaveSuccessDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ShareAdapter;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.VideoZoomActivity;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.google.android.material.snackbar.Snackbar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class GenerateRecordSaveActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");

    private ActivityGenerateRecordSaveBinding binding;

    /**
     * One key serves both the launch intent extra and the saved-instance bundle, so restoreRecord
     * can read either source with it.
     */
    public static final String EXTRA_GENERATE_RECORD = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_GENERATE_RECORD");

    /**
     * Set only by restoreRecord; it stays null when neither source carried a record, which is why
     * each action checks it first.
     */
    CustomGenerateRecord generateRecord;

    @Override
    public void onBackPressed() {
        // Back closes this page with finish instead of opening the home screen.
        exitPage(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGenerateRecordSaveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must run before showResultPreview, which reads generateRecord to decide what to display.
        restoreRecord(savedInstanceState, getIntent());

        initView();
        setupViews();
        showResultPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so openMarket is called
        // each time the page returns to the foreground.
        ActivityLauncher.openMarket(this, StringDecoder.decode("", ""));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the record lets a recreated activity take the bundle branch of restoreRecord
        // rather than depending on the intent.
        outState.putParcelable(GenerateRecordSaveActivity.EXTRA_GENERATE_RECORD, generateRecord);
    }

    private void initView() {

    }

    private void requestStoragePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission result per requested name; results go to
        // handlePermissionResult and errors go to onPermissionError.
        rxPermissions.requestEach(StringDecoder.decode("", ""))
                .subscribe(this::handlePermissionResult, GenerateRecordSaveActivity::onPermissionError);
    }

    private void saveWithPermissionCheck() {
        try {
            // The runtime storage check applies only up to API 29 (Q); newer versions go straight
            // to saveResult. Any exception is printed and the save is dropped.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (!new RxPermissions(this).isGranted(StringDecoder.decode("", ""))) {
                    requestStoragePermission();
                    return;
                }
            }
            saveResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePermissionResult(Permission permission) throws Exception {
        // Granted leads straight to saving. A denial that still allows a rationale offers a
        // re-request, while a denial without one can only be undone from the app settings page.
        if (permission.granted) {
            saveResult();
        } else {
            if (permission.shouldShowRequestPermissionRationale) { // 需要再次请求权限
                Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                        .setAction(android.R.string.ok, this::onRequestPermissionClick)
                        .show();
            } else { // 跳转到应用设置界面
                Snackbar.make(binding.getRoot(), R.string.please_open_permission, Snackbar.LENGTH_SHORT)
                        .setAction(android.R.string.ok, this::onOpenSettingsClick)
                        .show();
            }
        }
    }

    private void onRequestPermissionClick(View view) {
        requestStoragePermission();
    }

    private static void onPermissionError(Throwable throwable) throws Exception {

    }

    private void onOpenSettingsClick(View view) {
        DisplayUtils.openAppSettings(this);
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.btnHome.setOnClickListener(this::onHomeClick);
        binding.layoutPreview.setOnClickListener(this::onPreviewClick);
        binding.btnMore.setOnClickListener(this::onOptionsClick);

        ShareAdapter shareAdapter = new ShareAdapter();
        shareAdapter.setOnItemClickListener(this::onShareItemClick);
        ArrayList<ShareItemModel> shareItemModels = IntroCatalog.createShareItems();
        // Inserted at index 0 so save is the first entry; its type 20 is the value
        // onShareItemClick checks to tell saving from sharing.
        shareItemModels.add(0, new ShareItemModel(20, R.string.action_save, 2131231372));
        shareAdapter.setData(shareItemModels);
        shareAdapter.setShowLabel(true);
        binding.rvShare.setAdapter(shareAdapter);
    }

    private void onBackClick(View view) {
        exitPage(false);
    }

    private void onHomeClick(View view) {
        exitPage(true);
    }

    private void onPreviewClick(View view) {
        // A path containing the decoded marker opens the video viewer, any other path opens the
        // picture viewer, and both receive layoutPreview as the view to animate from.
        if (null == generateRecord || TextUtils.isEmpty(generateRecord.getResultFilePath())) {
            return;
        }
        String savePath = generateRecord.getResultFilePath();
        if (savePath.contains(StringDecoder.decode("", ""))) {
            VideoZoomActivity.start(this, binding.layoutPreview, savePath);
        } else {
            PictureZoomActivity.launch(this, binding.layoutPreview, savePath);
        }
    }

    private void onOptionsClick(View view) {
        CommonDialogFragment.showDeleteConfirmDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            public String[] data() {
                return new String[]{
                        getString(R.string.action_delete)
                };
            }

            @Override
            public void onConfirm() {
                // Confirming the dialog is handled the same way as picking entry 0, the delete
                // action.
                onItemClick(0, null);
            }

            public void onItemClick(int i, String linkData) {
                if (i == 0) {
                    if (null == generateRecord) {
                        return;
                    }
                    // The database delete is subscribed on the io scheduler with no result
                    // handling, so the files below are removed and the page closes without waiting
                    // for it.
                    CustomRecordRepository.getInstance().delete(generateRecord).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();

                    FileUtils.deleteFileOrFolder(new File(generateRecord.getTemplateFilePath()));
                    FileUtils.deleteFileOrFolder(new File(generateRecord.getResultFilePath()));
                    // Leaving through onBackPressed ends in finish, so the deleted record is no
                    // longer shown.
                    onBackPressed();
                }

            }

        });
    }

    private void onShareItemClick(ShareItemModel item) {
        // Type 20 is the save entry; every other type is passed to shareResult, where
        // shareToTarget maps it to a share channel.
        if (item.getType() == 20) {
            saveWithPermissionCheck();
        } else {
            shareResult(item.getType());
        }
    }

    private void onVideoPlayClick(View view) {
        if (binding.videoView.isPlaying()) {
            binding.videoView.pause();
        } else {
            binding.videoView.play();
        }
    }

    private void onImageSaveResult(boolean saveSuccess) {
        // The background save can finish after the user has left, so this guard keeps dialogs and
        // toasts off a finishing or destroyed activity.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        dismissLoading();
        if (saveSuccess) {
            SaveSuccessDialogFragment.show(getSupportFragmentManager());
            showSaveSuccess();
        } else {
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    private void onVideoSaveResult(boolean saveSuccess) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        dismissLoading();

        if (saveSuccess) {
            SaveSuccessDialogFragment.show(getSupportFragmentManager());
            showSaveSuccess();
        } else {
            Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Type 10 opens the generic share flow and types 11 to 15 each call a specific ShareUtils
     * target; any other value and a null Uri both do nothing.
     */
    private void shareToTarget(Uri fileUri, int target) {
        if (fileUri == null) {
            return;
        }
        switch (target) {
            case 10: {
                ShareUtils.shareFile(this, fileUri);
                break;
            }
            case 11: {
                ShareUtils.shareViaFirstTarget(this, fileUri, null, null);
                break;
            }
            case 12: {
                ShareUtils.shareViaSecondTarget(this, fileUri, null, null);
                break;
            }
            case 13: {
                ShareUtils.shareViaThirdTarget(this, fileUri, null, null);
                break;
            }
            case 14: {
                ShareUtils.shareViaFourthTarget(this, fileUri, null, null);
                break;
            }
            case 15: {
                ShareUtils.shareViaFifthTarget(this, fileUri, null, null);
                break;
            }
            default:
                break;
        }
    }

    private void saveVideo(@NonNull String videoPath) {
        // The loading indicator is shown on the UI thread here and is dismissed in
        // onVideoSaveResult once the background insert reports back.
        showLoading();

        ThreadUtils.runOnBackground(() -> saveVideoInBackground(videoPath));
    }

    private void saveVideoInBackground(@NonNull String videoPath) {
        File videoFile = new File(videoPath);

        // The gallery insert runs off the main thread, and its boolean result is posted back so
        // the UI is only touched from the UI thread.
        final boolean saveSuccess = ImageFileUtils.insertVideoToGallery(this, videoFile);
        runOnUiThread(() -> onVideoSaveResult(saveSuccess));
    }

    private void saveImage(@NonNull String imagePath) {
        // As with video, loading stays visible until onImageSaveResult dismisses it.
        showLoading();

        ThreadUtils.runOnBackground(() -> saveImageInBackground(imagePath));
    }

    private void saveImageInBackground(@NonNull String imagePath) {
        boolean saveSuccess;
        Uri saveUri = ImageFileUtils.insertImageToGallery(this, imagePath);
        // The insert counts as successful only when the gallery returned a Uri; null means it
        // failed.
        saveSuccess = null != saveUri;
        runOnUiThread(() -> onImageSaveResult(saveSuccess));
    }

    private void shareResult(int shareTarget) {
        if (null == generateRecord || TextUtils.isEmpty(generateRecord.getResultFilePath())) {
            return;
        }
        String savePath = generateRecord.getResultFilePath();
        // Builds a file Uri straight from the local result path and hands it to the chosen share
        // channel.
        Uri resultUri = Uri.fromFile(new File(savePath));
        shareToTarget(resultUri, shareTarget);
    }

    private void saveResult() {
        if (null == generateRecord || TextUtils.isEmpty(generateRecord.getResultFilePath())) {
            return;
        }
        String savePath = generateRecord.getResultFilePath();
        // Uses the same path-marker test as the preview to choose between the video and the image
        // gallery insert.
        if (savePath.contains(StringDecoder.decode("", ""))) {
            saveVideo(savePath);
        } else {
            saveImage(savePath);
        }
    }

    private void showSaveSuccess() {
        // If neither LuckyChancePrefs flag has been used, the in-app rate dialog appears after
        // 1500 ms; otherwise the market page opens after 200 ms.
        if (!(AppSettings.LuckyChancePrefs.isFirstFlagUsed(this) || AppSettings.LuckyChancePrefs.isSecondFlagUsed(this))) {
            ThreadUtils.runDelayed(this::showRateTip, 1500L);
        } else {
            ThreadUtils.runDelayed(this::openRatingPage, 200L);
        }

    }

    private void showRateTip() {
        FiveRateTipDialogFragment.showRateDialog(getSupportFragmentManager());
    }

    private void openRatingPage() {
        ActivityLauncher.openMarket(this, StringDecoder.decode("", ""));
    }

    private void exitPage(boolean goHome) {
        // Going home starts MainActivity without calling finish, so this page stays in the back
        // stack.
        if (goHome) {
            MainActivity.startFromSource(this);
        } else {
            finish();
        }
    }

    private void showResultPreview() {
        // The preview is skipped when the activity is closing or there is no record or result
        // path, which leaves the default layout in place.
        if (isDestroyed() || isFinishing() || generateRecord == null) {
            return;
        }
        if (TextUtils.isEmpty(generateRecord.getResultFilePath())) {
            return;
        }
        final String resultUrl = generateRecord.getResultFilePath();

        final float originRatio;
        if (resultUrl.contains(StringDecoder.decode("", ""))) {
            // 视频
            binding.ivPreview.setVisibility(View.GONE);
            binding.videoView.setVisibility(View.VISIBLE);
            binding.videoController.setVisibility(View.VISIBLE);

            binding.videoController.setupVideoView(binding.videoView);
            binding.videoController.setOnClickListener(this::onVideoPlayClick);
            binding.videoView.setVideoUri(resultUrl);
            // Playback starts at once; the controller's click listener then toggles between pause
            // and play through onVideoPlayClick.
            binding.videoView.play();
            originRatio = ImageAspectUtils.getVideoRatio(resultUrl);
        } else {
            // 图片
            binding.ivPreview.setVisibility(View.VISIBLE);
            binding.videoView.setVisibility(View.GONE);
            binding.videoController.setVisibility(View.GONE);

            // IMMEDIATE priority puts this load ahead of others, and a failed load leaves the
            // preview filled with the color_black_800 resource.
            Glide.with(this).load(resultUrl)
                    .priority(Priority.IMMEDIATE)
                    .error(R.color.color_black_800)
                    .into(binding.ivPreview);
            originRatio = ImageAspectUtils.getImageRatio(resultUrl);
        }

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.layoutPreview.getLayoutParams();
        // Writes the media's width-to-height ratio into the constraint dimensionRatio so the
        // preview box matches the content's shape; Locale.US ensures any decimal is written with a
        // dot whatever the device locale.
        layoutParams.dimensionRatio = String.format(Locale.US, StringDecoder.decode("", ""), originRatio);
        binding.layoutPreview.setLayoutParams(layoutParams);
    }

    private void restoreRecord(@Nullable Bundle bundle, @Nullable Intent intent) {
        // A saved bundle takes precedence over the intent, so after recreation the stored record
        // is used; if both are null the field keeps its current value.
        if (null != bundle) {
            generateRecord = bundle.getParcelable(EXTRA_GENERATE_RECORD);
        } else if (null != intent) {
            generateRecord = intent.getParcelableExtra(EXTRA_GENERATE_RECORD);
        }
    }

    /**
     * launch
     */
    public static void start(Context context, CustomGenerateRecord record) {
        // The record travels as a Parcelable extra under EXTRA_GENERATE_RECORD, the same key
        // restoreRecord reads back in onCreate.
        Intent intent = new Intent(context, GenerateRecordSaveActivity.class);
        intent.putExtra(GenerateRecordSaveActivity.EXTRA_GENERATE_RECORD, record);
        context.startActivity(intent);
    }

}
